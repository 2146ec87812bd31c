package com.beldarix.depository_manage.config.QyWx_template_card;

import lombok.Data;

/**
 * 二级标题+文本
 */
@Data
public class TemplateCard_horizontal_content {
    /** 链接类型，0 普通文本，1 跳转url*/
    private Integer type;
    /** 二级标题*/
    private String keyname;
    /** 二级文本*/
    private String value;
    /** 跳转的url（type为1时）*/
    private String url;
}
