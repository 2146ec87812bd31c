/*
 * Holds the list of control entries (type, id, value) submitted with an approval application.
 */
package com.beldarix.depository_manage.config.QyWx_approval_template;

import lombok.Data;

import java.util.List;

/**
 * 审批申请数据
 */
@Data
public class Approval_template_apply_data {

    private List<Approval_template_apply_data_contents> contents;
}
