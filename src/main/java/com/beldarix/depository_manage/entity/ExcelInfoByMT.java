/*
 * Maps spreadsheet rows to category records: EasyExcel fills each field from the column whose
 * header text matches its @ExcelProperty value.
 */
package com.beldarix.depository_manage.entity;

import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Data;

@Data
public class ExcelInfoByMT {
    @ExcelProperty("分类名称")
    private String tname;

    @ExcelProperty("编码")
    private Long oldId;

    @ExcelProperty("上级编码")
    private Long parentId;

    @ExcelProperty("介绍")
    private String introduce;
}
