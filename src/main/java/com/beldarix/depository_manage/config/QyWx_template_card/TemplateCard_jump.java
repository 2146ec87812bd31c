package com.beldarix.depository_manage.config.QyWx_template_card;

import lombok.Data;

/**
 * 跳转指引
 */
@Data
public class TemplateCard_jump {
    /** 跳转类型，1 跳转url*/
    private String type;
    /** 跳转的url*/
    private String url;
    /** 跳转文案*/
    private String title;
}
