/*
 * Lombok bean for a material record. Alongside the stored columns it carries looked-up and display
 * fields such as type name, depository and place codes, and the show* text forms of the dates.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 物料
 */
@Data
public class Material {
    private Integer id;
    private String mname;               // 物料名称
    private String code;                // 物料编码
    private String version;             // 规格型号
    private String unit;                // 单位
    private String texture;             // 材质
    private Double price;               // 单价
    /**
     * quantity is an Integer, while price and amounts are Double.
     */
    private Integer quantity;           // 数量
    private Double amounts;             // 总额
    /**
     * This holds the type's oldId, not MaterialType.id, so type lookups must match on oldId.
     */
    private Long materialTypeId;        // 物料类型(oldId)
    private String typeName;            // 物料类型名称
    private Integer state;              // 状态
    private Integer depositoryId;
    private String depositoryCode;
    private String placeCode;
    /**
     * producedDate and shelfLife are Long values; showProducedDate and showShelfLife are their
     * paired String fields.
     */
    private Long producedDate;          // 生产日期
    private Long shelfLife;             // 保质期
    private String showProducedDate;
    private String showShelfLife;
    private String productionPlace;     // 产地
    private String brand;               // 品牌
    private String remark;              // 备注
}
