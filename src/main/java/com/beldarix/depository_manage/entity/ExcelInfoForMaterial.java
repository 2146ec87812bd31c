/*
 * One material import row read by EasyExcel. Each field is matched to the column whose header
 * equals its annotation text, so renaming a header in the template unlinks that field.
 */
package com.beldarix.depository_manage.entity;

import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Data;

/**
 * 物料导入的一行,按表头文字对应列
 */
@Data
public class ExcelInfoForMaterial {
    @ExcelProperty("物料ID")
    private Integer id;

    @ExcelProperty("物料名称")
    private String mname;

    @ExcelProperty("物料编码")
    private String code;

    @ExcelProperty("规格型号")
    private String version;

    @ExcelProperty("单位")
    private String unit;

    @ExcelProperty("材质")
    private String texture;

    @ExcelProperty("品牌")
    private String brand;

    /**
     * Read as Double; a non-numeric cell fails conversion for that row.
     */
    @ExcelProperty("单价")
    private Double price;

    // 物料类型编码(oldId),为空时按类型名称查找
    @ExcelProperty("类型编码")
    private Long typeId;

    @ExcelProperty("物料类型")
    private String typeName;
}
