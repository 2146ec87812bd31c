/*
 * Holds one notified user's id as a string, which JAXB binds straight from the field.
 */
package com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Notifyer为ApprovalInfo的子元素
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ApprovalInfo_Notifyer {
    private String UserId;
}
