/*
 * Groups one approval stage: its status and approver attribute as strings, with the details for
 * each approver collected in a list.
 */
package com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml;

import java.util.List;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * SpRecord为ApprovalInfo的子元素
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ApprovalInfo_SpRecord {
    private String SpStatus;
    private String ApproverAttr;
    private List<ApprovalInfo_Details> Details;
}
