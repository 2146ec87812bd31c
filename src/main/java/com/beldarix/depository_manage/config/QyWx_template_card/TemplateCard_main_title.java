package com.beldarix.depository_manage.config.QyWx_template_card;

import lombok.Data;

/**
 * 模版卡片的主要内容
 */
@Data
public class TemplateCard_main_title {
    /** 一级标题*/
    private String title;
    /** 标题辅助信息*/
    private String desc;
}
