/*
 * View of one outbound child row: the constructor copies the stored columns and scales the
 * quantities, while the material, depository, place, checker and price fields stay null for the
 * caller to fill.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.ApplicationOutRecordMin;
import lombok.Data;

@Data
public class ApplicationOutRecordMinP {
    private Integer id;
    private Integer parentId;       // 出库主单id
    private Integer mid;            // 库存id
    private Integer depositoryId;   // 仓库id
    private Integer placeId;        // 出库库位id
    private Double quantity;        // 申请数量
    private Double trueOut;         // 已出库数量
    private String unit;            // 单位,-1为物料基础单位
    private Integer checkId;        // 出库处理人id
    private Integer transferId;     // 调拨记录id

    private String mname;           // 物料名称
    private String mcode;           // 物料编码
    private String version;         // 规格型号
    private String brand;           // 品牌
    private String depositoryName;  // 仓库名称
    private String placeCode;       // 库位编码
    private String checkerName;     // 出库处理人
    private Double price;           // 金额

    public ApplicationOutRecordMinP(ApplicationOutRecordMin min) {
        this.id = min.getId();
        this.parentId = min.getParentId();
        this.mid = min.getMid();
        this.depositoryId = min.getDepositoryId();
        this.placeId = min.getPlaceId();
        // 数量按百倍存储
        this.quantity = min.getQuantity() / 100.0;
        // Same hundredfold scaling as quantity: a stored 250 shows as 2.5 and a stored 1 as 0.01.
        this.trueOut = min.getTrueOut() / 100.0;
        this.unit = min.getUnit();
        this.checkId = min.getCheckId();
        this.transferId = min.getTransferId();
    }
}
