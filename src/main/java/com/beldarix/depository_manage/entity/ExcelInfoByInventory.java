/*
 * EasyExcel fills one instance per spreadsheet row. The two converters check or translate codes
 * while the row is read, and @ExcelValid marks the fields that the row validator looks at.
 */
package com.beldarix.depository_manage.entity;

import com.alibaba.excel.annotation.ExcelProperty;
import com.beldarix.depository_manage.converter.ExcelDepositoryInfoConverter;
import com.beldarix.depository_manage.converter.ExcelMaterialCodeConverter;
import com.beldarix.depository_manage.converter.ExcelValid;
import lombok.Data;

/**
 * 库存导入的一行,按表头文字对应列
 */
@Data
public class ExcelInfoByInventory {
    @ExcelProperty("物料名称")
    private String mname;

    @ExcelProperty("规格型号")
    private String version;

    // 读取时校验物料编码存在
    @ExcelProperty(value = "物料编码", converter = ExcelMaterialCodeConverter.class)
    private String code;

    // 表格中填仓库编码,读取时转为仓库id
    @ExcelValid
    @ExcelProperty(value = "仓库编码", converter = ExcelDepositoryInfoConverter.class)
    private Integer depositoryId;

    // 库位的金蝶编码
    @ExcelProperty("库位编码")
    private String depositoryCode;

    /**
     * A cell that cannot be read as a number raises ExcelDataConvertException, which ExcelListener
     * records as an error for that row.
     */
    @ExcelValid
    @ExcelProperty("数量")
    private Double quantity;
}
