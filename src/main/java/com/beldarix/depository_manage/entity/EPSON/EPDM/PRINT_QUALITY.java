package com.beldarix.depository_manage.entity.EPSON.EPDM;

import lombok.Data;

/**
 * 获取打印质量信息
 */
@Data
public class PRINT_QUALITY {
    // 名称
    public String StrPrintQuality;
    // 打印质量ID
    public int PrintQualityID;
}
