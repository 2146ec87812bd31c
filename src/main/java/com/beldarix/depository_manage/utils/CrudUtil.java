/*
 * Turns the row count from an insert, update or delete into a RestResponse. The three public
 * methods only choose the operation's word and pass both counts on to handle.
 */
package com.beldarix.depository_manage.utils;

import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.pojo.StatusInfo;

/**
 * 增删改结果的统一返回：两个数相等（实际条数与应有条数）即成功
 */
public class CrudUtil {

    public static RestResponse insertHandle(int result, int expected) {
        return handle(result, expected, "添加");
    }

    public static RestResponse updateHandle(int result, int expected) {
        return handle(result, expected, "修改");
    }

    public static RestResponse deleteHandle(int result, int expected) {
        return handle(result, expected, "删除");
    }

    /**
     * Example: an update that should touch 1 row but touched 0 gets status 666 with 修改失败，请重试. An
     * exact match of the two counts gets 200.
     */
    private static RestResponse handle(int result, int expected, String operation) {
        if (result == expected) {
            return new RestResponse("", 200, new StatusInfo(operation + "成功", operation + "成功"));
        }
        return new RestResponse("", 666, new StatusInfo(operation + "失败", operation + "失败，请重试"));
    }
}
