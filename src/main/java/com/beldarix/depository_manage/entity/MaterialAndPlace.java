/*
 * Lombok bean linking a stock record (mid) to a place (pid) with a quantity.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 库位上的物料
 */
@Data
public class MaterialAndPlace {
    private Integer id;
    private Integer pid;        // 库位id
    private Integer mid;        // 库存id
    private Integer quantity;   // 数量(百倍存储)
}
