/*
 * Binds one card-event XML document whose root element is xml, reading each child element into the
 * field of the same name.
 */
package com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "xml")
public class TemplateCard {
    /**
     * Field access binds by field name, so renaming a field changes which element it reads.
     */
    private String ToUserName;
    private String FromUserName;
    private String CreateTime;
    private String MsgType;
    private String  AgentID;
    private String CardType;
    private String SubTitleText;
    private String EventKey;
    private String TaskId;
    private String Event;
    private TemplateCard_SelectedItems SelectedItems;
    private String ReplaceText;
    private String ResponseCode;

}
