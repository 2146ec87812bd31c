/*
 * Common addressing and delivery fields for outgoing messages, which subclasses extend with a
 * message body.
 */
package com.beldarix.depository_manage.config.QyWx_template_card;

import lombok.Data;

@Data
public class BaseMessage {
    private String touser;

    private String toparty;

    private String totag;

    private String msgtype;

    /**
     * Int options stay 0 unless they are set.
     */
    private int agentid;

    private int enable_id_trans;

    private int enable_duplicate_check;

    private int duplicate_check_interval;
}
