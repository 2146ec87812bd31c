/*
 * Holds an icon URL, a description and a description color, and JAXB can unmarshal a standalone
 * Source element directly into it.
 */
package com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@Data
@XmlRootElement(name = "Source")
public class TemplateCard_source
{
    private String IconUrl;

    private String Desc;

    /**
     * This is an Integer, so when the element is absent it stays null rather than zero.
     */
    private Integer DescColor;
}
