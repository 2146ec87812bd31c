/*
 * Lombok data bean for an approval request, with generated accessors, equals, hashCode and
 * toString; snake_case fields keep their names under field-named JSON mapping.
 */
package com.beldarix.depository_manage.config.QyWx_approval_template;

import lombok.Data;

import java.util.List;

@Data
public class ApprovalTemplate {

    private String creator_userid;

    private String template_id;

    /**
     * Int fields left unset default to 0.
     */
    private int use_template_approver;

    private int choose_department;

    private List<String> notifyer;

    private int notify_type;

    private Approval_template_apply_data apply_data;

    private List<Object> summary_list;

    private List<Approval_template_approver> approver;
}
