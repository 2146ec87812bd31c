package com.beldarix.depository_manage.config.QyWx_template_card;

import lombok.Data;

/**
 * 卡片跳转样式
 */
@Data
public class TemplateCard_card_action {
    /** 跳转事件类型，1 跳转url*/
    private Integer type;
    /** 跳转的url*/
    private String url;
}
