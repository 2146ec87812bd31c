/*
 * Lombok generates accessors and equals for these fields; all are boxed types, so each may be
 * null.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

@Data
public class StockTakingChild {
    private Integer id;
    private Integer mid;
    private Integer oldInventory;
    private Integer newInventory;
    private String takingResult;
    private Integer inventory;
    private Long mainId;
}
