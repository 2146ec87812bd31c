/*
 * Brief inbound application. applicantTime is a String, so the millisecond timestamp must be
 * parsed before any date arithmetic.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 入库申请(简要)
 */
@Data
public class SimpleApplicationInRecord {
    private Integer id;
    private String applyRemark;     // 备注
    private String applicantTime;   // 申请时间(毫秒时间戳)
}
