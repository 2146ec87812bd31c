package com.beldarix.depository_manage.config.QyWx_approval_template;

import lombok.Data;

/**
 * 审批申请数据中的一个控件
 */
@Data
public class Approval_template_apply_data_contents {
    /** 控件类型*/
    private String control;
    /** 控件id*/
    private String id;
    /** 控件值*/
    private Object value;
}
