/*
 * Popup menu data with a description and an action list, marked as a JAXB root element for XML
 * binding.
 */
package com.beldarix.depository_manage.config.QyWx_template_card;

import lombok.Data;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 点击后弹出的二级菜单
 */
@XmlRootElement
@Data
public class TemplateCard_action_menu {
    private String desc;

    private List<TemplateCard_action> action_list;
}
