package com.beldarix.depository_manage.entity.EPSON.EPDM;

import lombok.Data;

/**
 * 获取媒体类型信息
 */
@Data
public class MEDIA_TYPE {
    // 名称
    public String StrMediaType;
    // 类型ID
    public int MediaTypeID;
}
