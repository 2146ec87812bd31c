package com.beldarix.depository_manage.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 返回状态说明
 */
@Data
@AllArgsConstructor
public class StatusInfo {
    /**
     * 提示
     */
    private String message;
    /**
     * 详细说明
     */
    private String detail;
}
