package com.beldarix.depository_manage.pojo.callBackXml;

import lombok.Data;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element "xml" of a location event callback, adding event, coordinate, precision and
 * app-type fields to the base fields.
 */
@Data
@XmlRootElement(name = "xml")
public class CallBackXMl_DLWZ extends CallBackBaseXml{
    // 事件类型
    private String Event;
    // 事件KEY值
    private String EventKey;
    // 地理位置维度
    private String Latitude;
    // 地理位置经度
    private String Longitude;
    // 精度
    private String Precision;
    // 应用类型
    private String AppType;
}
