/*
 * Holds a selection question's key, title, options, chosen id and disable flag.
 */
package com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

//业务层--按钮选择型--事件对象
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class TemplateCard_button_selection {
    private String QuestionKey;
    private String Title;
    private TemplateCard_button_selection_option OptionIds;
    private String SelectedId;
    /**
     * Boxed Boolean, so null means the element was absent.
     */
    private Boolean Disable;
}
