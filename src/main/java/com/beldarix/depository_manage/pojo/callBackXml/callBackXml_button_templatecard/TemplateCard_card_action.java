/*
 * Carries an action's type, URL, app id and page path, which JAXB fills from XML elements named
 * exactly like the fields.
 */
package com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class TemplateCard_card_action {
    /**
     * This is an Integer rather than an int, so a missing element leaves it null instead of zero.
     */
    private Integer Type;

    private String Url;

    private Integer AppId;

    private String PagePath;
}
