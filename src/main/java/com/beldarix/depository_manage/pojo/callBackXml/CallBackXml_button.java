/*
 * Callback message that adds a nested template card to the base fields; it has no root-element
 * annotation of its own.
 */
package com.beldarix.depository_manage.pojo.callBackXml;

import com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard.TemplateCard;
import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class CallBackXml_button extends CallBackBaseXml{
    // 模板卡片
    private TemplateCard TemplateCard;
}
