package com.beldarix.depository_manage.config.QyWx_template_card;

/**
 * 引用文献样式（未设置内容）
 */
public class Template_quote_area {
}
