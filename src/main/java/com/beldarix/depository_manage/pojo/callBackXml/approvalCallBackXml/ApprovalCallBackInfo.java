/*
 * Root "xml" element of an approval-change callback: the base header fields plus the event type
 * and a nested ApprovalInfo holding the approval details.
 */
package com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Repeats the base header fields rather than extending CallBackBaseXml. Field access means each
 * element name must match a field name exactly, including case; CreateTime and AgentID stay as
 * text.
 */
@Data
@XmlRootElement(name = "xml")
@XmlAccessorType(XmlAccessType.FIELD)
public class ApprovalCallBackInfo {
    // 企业微信CorpID
    private String ToUserName;
    // 成员UserID
    private String FromUserName;
    // 消息创建时间
    private String CreateTime;
    // 消息类型 event
    private String MsgType;
    // 企业应用的id，整型。可在应用的设置页面查看
    private String AgentID;
    /**
      *事件类型
      * 审批申请状态变化 sys_approval_change
      */
    private String Event;
    // 审批信息
    private ApprovalInfo ApprovalInfo;
}
