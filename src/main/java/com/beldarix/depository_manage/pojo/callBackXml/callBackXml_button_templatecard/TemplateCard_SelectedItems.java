/*
 * Wraps the single SelectedItem child of the SelectedItems element.
 */
package com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class TemplateCard_SelectedItems {
    /**
     * Package-private, yet still bound under field access.
     */
    TemplateCard_button_selection SelectedItem;
}
