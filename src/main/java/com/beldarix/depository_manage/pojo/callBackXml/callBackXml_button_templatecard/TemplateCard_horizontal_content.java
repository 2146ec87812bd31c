/*
 * Holds one key-and-value content row with optional link, media and user fields, which JAXB fills
 * from elements spelled exactly like the fields.
 */
package com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class TemplateCard_horizontal_content {
    private Integer Type;

    private String KeyName;

    private String Value;

    private String Url;

    private Integer MediaId;

    private String UserId;
}
