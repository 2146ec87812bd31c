/*
 * Base fields shared by the XML callback messages, stored as strings. Field access makes JAXB
 * match each element to a field of the same name, such as ToUserName.
 */
package com.beldarix.depository_manage.pojo.callBackXml;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class CallBackBaseXml {
    //企业微信CorpID
    private String ToUserName;
    //成员UserID
    private String FromUserName;
    //消息创建时间 （整型）
    private String CreateTime;
    //消息类型
    private String MsgType;
    //企业应用的id，整型。可在应用的设置页面查看
    private String AgentID;
}
