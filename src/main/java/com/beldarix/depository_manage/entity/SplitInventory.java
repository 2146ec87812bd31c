/*
 * Stock kept in a split unit for one place-material record, with in, out and current quantities on
 * the 100-times scale.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 拆分单位库存
 */
@Data
public class SplitInventory {
    private Integer id;
    private Integer sid;            // 拆分单位id
    private Integer iid;            // 库位物料id
    private Integer inQuantity;     // 入库数量(百倍存储)
    private Integer outQuantity;    // 出库数量(百倍存储)
    private Integer saveQuantity;   // 库存数量(百倍存储)

    /**
     * Object form of the split unit; nothing in this class keeps it consistent with sid.
     */
    private SplitInfo splitInfo;
}
