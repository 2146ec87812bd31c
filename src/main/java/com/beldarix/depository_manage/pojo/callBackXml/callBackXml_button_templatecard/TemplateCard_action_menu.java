/*
 * Binds an ActionMenu element: a description plus a list of TemplateCard_action entries.
 */
package com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ActionMenu")
public class TemplateCard_action_menu {
    private String Desc;
    /**
     * Each item is read from one repeated ActionList element.
     */
    private List<TemplateCard_action> ActionList;
}
