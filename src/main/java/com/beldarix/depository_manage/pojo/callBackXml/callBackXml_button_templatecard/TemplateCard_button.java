/*
 * Holds one card button's text, style, key and link.
 */
package com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

//业务层--多行文本型--按钮事件对象
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class TemplateCard_button {
    /**
     * Boxed like Style, so it stays null when its element is absent.
     */
    private Integer Yype;
    private String Text;
    private Integer Style;
    private String Key;
    private String Url;
}
