/*
 * Lombok bean for a notice. viewRangeId keeps department ids as one comma-separated string, e.g.
 * "2,5".
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 通知
 */
@Data
public class Notice {
    private Integer id;
    private String title;       // 标题
    private String content;     // 内容
    private Long time;          // 发布时间
    private Integer userId;     // 发布人
    private String viewRangeId; // 可见范围(企业微信部门id,逗号分隔)
}
