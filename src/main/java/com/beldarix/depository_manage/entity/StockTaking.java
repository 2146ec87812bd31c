/*
 * Lombok bean for a stock-taking order. departmentManager holds several ids as one comma-separated
 * string.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 盘点单
 */
@Data
public class StockTaking {
    private Integer id;
    private String code;                        // 盘点单号
    private Integer depositoryId;               // 仓库id
    private Integer originator;                 // 发起人id
    private String departmentManager;           // 部门负责人工号(逗号分隔)
    private Integer departmentManagerState;     // 部门负责人审核状态
    /**
     * Three Long timestamps mark creation, review and completion of the order.
     */
    private Long createTime;                    // 创建时间
    private Long reviewTime;                    // 审核时间
    private Long completeTime;                  // 完成时间
}
