/*
 * Holds one selectable option's id and display text, which JAXB reads from elements named OptionId
 * and Text.
 */
package com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class TemplateCard_button_selection_option {
    private String OptionId;

    private String Text;
}
