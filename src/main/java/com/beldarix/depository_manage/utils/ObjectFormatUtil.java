/*
 * Converts loosely typed values to boxed numbers or Boolean. A Number converts directly; anything
 * else has its trimmed toString parsed as a BigDecimal.
 */
package com.beldarix.depository_manage.utils;

import java.math.BigDecimal;

/**
 * 对象类型转换（null 或空串得到 null，toDouble 得到 0）
 */
public class ObjectFormatUtil {

    /**
     * Fractions are truncated: 3.9 and "3.9" both give 3. A non-numeric string such as "abc"
     * throws NumberFormatException.
     */
    public static Integer toInteger(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        BigDecimal value = toBigDecimal(o);
        return value == null ? null : value.intValue();
    }

    public static Double toDouble(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        BigDecimal value = toBigDecimal(o);
        // Unlike toInteger and toLong, a null or blank input gives 0.0 rather than null.
        return value == null ? 0.0 : value.doubleValue();
    }

    public static Long toLong(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        BigDecimal value = toBigDecimal(o);
        return value == null ? null : value.longValue();
    }

    public static Boolean toBoolean(Object o) {
        if (o == null || o instanceof Boolean) {
            return (Boolean) o;
        }
        // After trimming, only "true" in any case gives true, so " TRUE " is true while "yes" or
        // "1" is false.
        return Boolean.valueOf(o.toString().trim());
    }

    /**
     * 字符串形式的数字（如 "12"、"3.0"）
     */
    private static BigDecimal toBigDecimal(Object o) {
        if (o == null || o.toString().trim().isEmpty()) {
            return null;
        }
        return new BigDecimal(o.toString().trim());
    }
}
