/*
 * Approver entry pairing an int attribute with a list of user ids.
 */
package com.beldarix.depository_manage.config.QyWx_approval_template;

import lombok.Data;

import java.util.List;

@Data
public class Approval_template_approver {
    private int attr;

    private List<String> userid;
}
