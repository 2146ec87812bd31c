package com.beldarix.depository_manage.entity.EPSON.EPDM;

import lombok.Data;

/**
 * 获取媒体配置信息
 */
@Data
public class MEDIA_LAYOUT {
    //媒体配置的名称
    public String StrMediaLayout;
    //媒体配置ID
    public int MediaLayoutID;
}
