/*
 * Uniform response wrapper: status starts at 200 and count at 0, and the static factories put a
 * generated image into data as a PNG data URL string.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.utils.CreateQrCodeUtil;
import lombok.Data;

import java.io.IOException;

/**
 * 接口统一返回
 */
@Data
public class RestResponse {
    /**
     * 状态码（200 成功）
     */
    private int status = 200;
    /**
     * 数据
     */
    private Object data;
    /**
     * 数据总数（分页用）
     */
    private int count;
    /**
     * 状态说明
     */
    private StatusInfo statusInfo;

    public RestResponse() {
    }

    public RestResponse(Object data) {
        this.data = data;
    }

    /**
     * Here count comes before status; a call passing (data, status, count) by mistake still
     * compiles, since both are int.
     */
    public RestResponse(Object data, int count, int status) {
        this.data = data;
        this.count = count;
        this.status = status;
    }

    public RestResponse(Object data, int status, StatusInfo statusInfo) {
        this.data = data;
        this.status = status;
        this.statusInfo = statusInfo;
    }

    /**
     * 生成条形码（Code128，下方带文字），data 为 png 图片的 data URL
     */
    public static RestResponse CreateBarCode(String code, String caption) throws IOException {
        // The prefix only forms a valid data URL if CreateBarCode128 returns Base64 text; its
        // IOException propagates to the caller.
        return new RestResponse("data:image/png;base64," + CreateQrCodeUtil.CreateBarCode128(code, caption, 60, 200));
    }

    /**
     * 生成二维码，data 为 png 图片的 data URL
     */
    public static RestResponse CreateQrCode(String code) throws IOException {
        return new RestResponse("data:image/png;base64," + CreateQrCodeUtil.CreateQrCode(code));
    }
}
