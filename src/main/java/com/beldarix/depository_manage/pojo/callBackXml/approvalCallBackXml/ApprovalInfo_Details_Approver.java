/*
 * Wraps only the approver's user id, so the id sits one level below each approval detail.
 */
package com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Approver为ApprovalInfo_Details的子元素
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ApprovalInfo_Details_Approver {
    private String UserId;
}
