/*
 * Holds the commenting user's value as a plain string, bound straight from its field by JAXB field
 * access.
 */
package com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * CommentUserInfo为ApprovalInfo_Comments集合元素之一
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ApprovalInfo_Comment_CommentUserInfo {
    private String CommentUserInfo;

}
