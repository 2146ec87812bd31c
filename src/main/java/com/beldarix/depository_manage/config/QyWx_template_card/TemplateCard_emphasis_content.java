package com.beldarix.depository_manage.config.QyWx_template_card;

/**
 * 关键数据样式（未设置内容）
 */
public class TemplateCard_emphasis_content {
}
