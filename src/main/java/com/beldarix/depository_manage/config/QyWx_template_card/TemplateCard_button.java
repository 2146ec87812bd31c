package com.beldarix.depository_manage.config.QyWx_template_card;

import lombok.Data;

/**
 * 按钮
 */
@Data
public class TemplateCard_button {
    /** 按钮文案*/
    private String text;
    /** 按钮样式*/
    private Integer style;
    /** 按钮key值，用户点击后回调给开发者*/
    private String key;
}
