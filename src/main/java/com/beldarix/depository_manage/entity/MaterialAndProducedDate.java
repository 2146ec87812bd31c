/*
 * Lombok data holder that pairs a material id with its quantity counts, a produced date kept as a
 * Long, and bar and QR code strings.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

@Data
public class MaterialAndProducedDate {
    private Integer id;
    private Integer inid;
    private Integer mid;
    private Integer quantity;
    private Integer expendnum;
    private Integer inventory;
    private Long producedDate;
    private String barCode;
    private String qrCode;
}
