/*
 * Carries one material-and-storage-place row for display, combining material, depository and place
 * fields with stock-taking inputs and unit-split details; Lombok's @Data generates the accessors,
 * equals, hashCode and toString.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.SplitInfo;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * @class: com.beldarix.depository_manage.pojo.MaterialAndPlaceForViewP
 * @description: 用于查看物料与库位信息的数据类
 */

@Data
public class MaterialAndPlaceForViewP {
    private Integer id;
    private Integer mid;
    private Integer pid;
    /**
     * Held as a Double, so fractional stock fits here, while stockTakingQuantity below is an
     * Integer.
     */
    private Double inventory;
    private Integer depository_id;
    private Integer type_id;
    private Integer iid;
    private String dcode;
    private String dname;
    private String pcode;
    private String texture;
    private String unit;
    private String version;
    /**
     * Stored as an Integer, so fractional prices cannot be held.
     */
    private Integer price;
    private String mcode;
    private String tname;
    private String adminorg;
    private String mname; // 物品名称

    private Integer stockTakingQuantity; // 要盘点的数量
    private String takingResult; // 盘点的结果
    private String takingInventory; // 盘点的误差
    private String takingResultString; // 盘点的结果，字符串
    private String takingUnit; // 盘点的单位

    private String kingdeecode;

    private List<SplitInfo> splitInfoList; // 拆分对应的拆分项
    private Map<String, Double> splitInventory; // 每个单位的总量

}
