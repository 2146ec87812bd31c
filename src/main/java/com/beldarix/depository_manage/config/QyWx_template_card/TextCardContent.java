package com.beldarix.depository_manage.config.QyWx_template_card;

import lombok.Data;

/**
 * 文本卡片内容
 */
@Data
public class TextCardContent {
    /** 标题*/
    private String title;
    /** 描述*/
    private String description;
    /** 点击后跳转的链接*/
    private String url;
    /** 按钮文字*/
    private String btntxt;
}
