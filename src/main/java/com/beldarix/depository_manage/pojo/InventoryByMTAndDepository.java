/*
 * Serializable Lombok @Data holder pairing mtId and depositoryId with a Double inventory value.
 */
package com.beldarix.depository_manage.pojo;

import lombok.Data;

import java.io.Serializable;

@Data
public class InventoryByMTAndDepository implements Serializable {

    /**
     * A fixed value keeps the serialized form compatible after recompiling.
     */
    private static final long serialVersionUID = 8050571915914604633L;

    private Long mtId;
    private Long depositoryId;
    private Double inventory;
}
