/*
 * Fills ResultVo's code, data and msg. success() gives code 200 and error() gives 500, both with
 * null data, so only success() passes checkSuccess.
 */
package com.beldarix.depository_manage.utils;

/**
 * ResultVo 构造工具类
 */
public class ResultVoUtil {

    public static <T> ResultVo<T> success() {
        return returnResultVo(200, null, "成功");
    }

    public static <T> ResultVo<T> error(String msg) {
        return returnResultVo(500, null, msg);
    }

    public static <T> ResultVo<T> returnResultVo(int code, T data, String msg) {
        ResultVo<T> resultVo = new ResultVo<>();
        resultVo.setCode(code);
        resultVo.setData(data);
        resultVo.setMsg(msg);
        return resultVo;
    }
}
