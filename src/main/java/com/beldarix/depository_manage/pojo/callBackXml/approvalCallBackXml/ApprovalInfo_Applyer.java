/*
 * Applicant block inside ApprovalInfo, holding the user id and department as strings.
 */
package com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Field access binds the UserId and Party elements by field name.
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ApprovalInfo_Applyer {
    // 申请人userid
    private String UserId;
    // 申请人所在部门
    private String Party;
}
