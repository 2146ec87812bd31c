/*
 * Holds quote-area settings read by JAXB from same-named elements; the app id field is spelled
 * Appid, so its element must be Appid too.
 */
package com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Template_quote_area {
    private Integer Type;

    private String Url;

    private Integer Appid;

    private String PagePath;

    private String Title;

    private String QuoteText;
}
