/*
 * Row type for DepositoryMapper.getToDayInventoryByDNameTest: one depository name with its
 * inventory figure for the day.
 */
package com.beldarix.depository_manage.pojo;

import lombok.Data;

/**
 * 仓库当日库存
 */
@Data
public class InventoryByDname {
    private String dname;       // 仓库名称
    private Double inventory;   // 库存
}
