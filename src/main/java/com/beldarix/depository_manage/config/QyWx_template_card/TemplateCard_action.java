package com.beldarix.depository_manage.config.QyWx_template_card;

import lombok.Data;

/**
 * 二级菜单中的操作
 */
@Data
public class TemplateCard_action {
    /** 操作的描述文案*/
    private String text;
    /** 操作key值，用户点击后回调给开发者*/
    private String key;
}
