/*
 * One approval summary entry: a text plus its lang value, with Lombok-generated accessors.
 */
package com.beldarix.depository_manage.config.QyWx_approval_template;

import lombok.Data;

/**
 * 审批摘要信息
 */
@Data
public class Approval_template_summary_info {

    private String text;

    private String lang;
}
