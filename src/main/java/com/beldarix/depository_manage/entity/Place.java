/*
 * Lombok bean for a storage position. It has x, y and z coordinates, two codes, a depository id,
 * limits and a current quantity.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 库位(托位)
 */
@Data
public class Place {
    private Integer id;
    private Integer x;
    private Integer y;
    private Integer z;
    private String code;            // 库位编码
    private String kingdeecode;     // 金蝶编码
    private Integer did;            // 仓库id
    /**
     * min, max and quantity share the 100-times scale, e.g. a max of 1000 means 10 units.
     */
    private Integer min;            // 下限(百倍存储)
    private Integer max;            // 上限(百倍存储)
    private Integer quantity;       // 当前数量(百倍存储)
    private Integer state;          // 状态
    private Integer flagForType;    // 1:库位 2:托位
}
