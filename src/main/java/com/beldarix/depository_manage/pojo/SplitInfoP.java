/*
 * Flat view of a unit-split record joined with the basic details of its material. Lombok @Data
 * generates the getters, setters, equals/hashCode and toString. The copying constructor fills only
 * the split fields and leaves the rest for callers to set.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.SplitInfo;
import lombok.Data;

@Data
public class SplitInfoP {
    /**
     * splitinfo的id
     */
    private Integer id;
    /**
     * 管理表的id
     */
    private Integer mid;

    /**
     * 原来的单位
     */
    private String oldUnit;

    /**
     * 需要变成的单位
     */
    private String newUnit;

    /**
     * 字面上看是真实数量（InMaterialChild），但实际是新（拆分后）每组的数量
     */
    private Integer quantity;

    /**
     * splitinfo 的父id，和管理表的id对应（InMaterialOperation）
     */
    private Integer sparentId;

    /**
     * 拆分后的数量（没有扣除预览数量）
     */
    private Integer sstate;

/***  管理表的基本信息部分 ***/
    /**
     * 素材的名称
     */
    private String mname;
    /**
     * 素材分类
     */
    private String typeName;

    /**
     * 规格型号
     */
    private String version;
    /**
     * 材质
     */
    private String texture;
    /**
     * 素材编码
     */
    private String mcode;

    /**
     * 保质期
     */
    private Integer shelfLife;

    /**
     * 保质期显示
     */
    private String showShelfLife;

    /**
     * 生产地
     */
    private String productionPlace;

    /**
     * 品牌
     */
    private String brand;

    /**
     * 备注
     */
    private String remark;


    /**
     * mateiral_management表的库存数量
     */
    private Integer mstate;


    /**
     * Copies the id, mid and both units, puts parentId into sparentId and state into sstate.
     * Quantity, mname through remark and mstate stay null until set through their setters.
     */
    public SplitInfoP(SplitInfo splitInfo) {
        this.id = splitInfo.getId();
        this.mid = splitInfo.getMid();
        this.oldUnit = splitInfo.getOldUnit();
        this.newUnit = splitInfo.getNewUnit();
        this.sparentId = splitInfo.getParentId();
        this.sstate = splitInfo.getState();
    }

    /**
     * Declaring the copying constructor removes Java's implicit no-argument one, so this restores
     * it for building an empty instance.
     */
    public SplitInfoP() {
    }
}
