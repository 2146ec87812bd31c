package com.beldarix.depository_manage.config.QyWx_template_card;

import lombok.Data;

/**
 * 下拉式选择器的选项
 */
@Data
public class TemplateCard_button_selection_option {
    /** 选项id*/
    private String id;
    /** 选项文案*/
    private String text;
}
