/*
 * Carries one comment: its author as a nested object, plus the time, content and id kept as
 * unconverted strings.
 */
package com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Comments为ApprovalInfo的子元素
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ApprovalInfo_Comments {
    private ApprovalInfo_Comment_CommentUserInfo CommentUserInfo;
    private String CommentTime;
    private String CommentContent;
    private String CommentId;
}
