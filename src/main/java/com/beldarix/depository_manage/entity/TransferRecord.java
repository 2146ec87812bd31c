/*
 * Lombok bean for a transfer, naming the target depository and place.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 调拨记录
 */
@Data
public class TransferRecord {
    private Integer id;
    private Integer toId;       // 目标仓库id
    private Integer toPlaceId;  // 目标库位id
}
