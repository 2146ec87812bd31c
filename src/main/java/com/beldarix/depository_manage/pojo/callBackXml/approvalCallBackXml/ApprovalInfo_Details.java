/*
 * Records one approver's step: the approver as a nested object, with their remark, status and time
 * kept as raw strings.
 */
package com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Details为ApprovalInfo_SpRecord的子元素
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ApprovalInfo_Details {
    private ApprovalInfo_Details_Approver Approver;
    private String Speech;
    private String SpStatus;
    private String SpTime;
}
