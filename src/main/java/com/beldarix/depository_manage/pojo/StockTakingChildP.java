/*
 * Flat row for one stock-taking line, combining its initial and counted quantities and result with
 * material, barcode and batch details. Result and unit each keep a raw and a display form, and
 * nothing here derives one from the other.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.MaterialAndBarCode;
import lombok.Data;

import java.util.List;

@Data
public class StockTakingChildP {

    /**
     *  本表主键
     */
    private Long id;

    /**
     *  素材主键
     */
    private Integer mid;

    /**
     *  盘点单主键
     */
    private Integer pid;


    /**
     *  初始数量
     */
    private Integer oldInventory;

    /**
     *  盘点数量
     */
    private Integer newInventory;

    /**
     *  盘点结果
     */
    private String takingResult;

    /**
     *  盘点结果(展示型)
     */
    private String takingResultShow;

    /**
     *  库存
     */
    private Integer inventory;

    /**
     *  批次
     */
    private String code;

    /**
     * 素材名称
     */
    private String mname;

    /**
     *  素材编码
     */
    private String mcode;


   /**
     *  物料与条码对应列表
     */
    private List<MaterialAndBarCode> materialAndBarCodeList;

    /**
     *  物料条码的id
     */
    private Long mtId;

    /**
     *  物料条码
     */
    private String tname;

    /**
     *  物料条码材质
     */
    private String mtexture;

    /**
     *  物料条码型号
     */
    private String mversion;

    /**
     *  物料条码单位
     */
    private String munit;


    /**
     *  MATERIAL_CHILD的id
     */
    private Long mainId;

    /**
     *  生产日期
     */
    private Long producedDate;


    /**
     *  单位
     */
    private String unit;

    /**
     *  单位(展示型)
     */
    private String showUnit;
}
