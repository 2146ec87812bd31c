package com.beldarix.depository_manage.entity.EPSON.EPDM;

import lombok.Data;

/**
 * 获取 媒体配置可选范围信息
 */
@Data
public class MEDIA_LAYOUT_RANGE {
    // 最小用紙幅
    public short MinPaperWid;
    // 最大用紙幅
    public short MaxPaperWid;
    // 最小印字幅
    public short MinLabelWid;
    // 最大印字幅
    public short MaxLabelWid;
    // 最小印字长
    public short MinLabelHig;
    // 最大印字长
    public short MaxLabelHig;
    // 最小印字间隔
    public short MinLabelGap;
    // 最大印字间隔
    public short MaxLabelGap;
}
