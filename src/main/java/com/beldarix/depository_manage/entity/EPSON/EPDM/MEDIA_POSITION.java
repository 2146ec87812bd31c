package com.beldarix.depository_manage.entity.EPSON.EPDM;

import lombok.Data;

/**
 * 获取媒体起始位置信息
 */
@Data
public class MEDIA_POSITION {
    // 名称
    public String StrMediaPosition;
    // 媒体起始位置ID
    public int MediaPositionID;
}
