package com.beldarix.depository_manage.utils;

import lombok.Data;

/**
 * 结果返回（Excel 导入用）
 */
@Data
public class ResultVo<T> {
    /**
     * 状态码（200 成功）
     */
    private int code;
    /**
     * 提示信息
     */
    private String msg;
    /**
     * 数据
     */
    private T data;

    /**
     * 是否成功
     */
    public boolean checkSuccess() {
        return code == 200;
    }
}
