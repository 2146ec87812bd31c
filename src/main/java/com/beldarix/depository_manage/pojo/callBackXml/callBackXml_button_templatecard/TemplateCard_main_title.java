/*
 * Holds a title and description, and the root annotation lets JAXB unmarshal a standalone
 * MainTitle element straight into this class.
 */
package com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@Data
@XmlRootElement(name = "MainTitle")
public class TemplateCard_main_title
{
    private String Title;

    private String Desc;
}
