package com.beldarix.depository_manage.entity;

import lombok.Data;

//mcode mname mversion munit pcode quantity
//编码   名称    规格型号   单位   工程名称   数量

@Data
public class ExcelInfoByMinWrite {
    private String mcode;
    private String mname;
    private String mversion;
    private String munit;
    private String pcode;
    /**
     * quantity is a String, so nothing here checks it is numeric.
     */
    private String quantity;

    private String project;

}
