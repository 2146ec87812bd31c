/*
 * Null-safe emptiness check that treats a null collection the same as an empty one.
 */
package com.beldarix.depository_manage.utils;

import java.util.Collection;

/**
 * 集合工具类
 */
public class CollectionUtil {

    /**
     * 集合为null或没有元素
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
