/*
 * One per-material line of an outbound order, linked to its parent order through parentId.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 出库子单(每种物料一条)
 */
@Data
public class ApplicationOutRecordMin {
    private Integer id;
    private Integer parentId;       // 出库主单id
    private Integer mid;            // 库存id
    private Integer depositoryId;   // 仓库id
    private Integer placeId;        // 出库库位id
    /**
     * Stored at 100 times the real amount, e.g. 2.5 units is 250. trueOut uses the same scale, so
     * the two compare directly.
     */
    private Integer quantity;       // 申请数量(百倍存储)
    private Integer trueOut;        // 已出库数量(百倍存储)
    private String unit;            // 单位,-1为物料基础单位
    private String project;         // 工程名称
    private Integer checkId;        // 出库处理人id
    private Integer transferId;     // 调拨记录id
}
