/*
 * Hashes a string with commons-codec MD5 over its UTF-8 bytes.
 */
package com.beldarix.depository_manage.utils;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 摘要
 */
public class Md5 {

    /**
     * 返回字符串的MD5（32位小写16进制）
     */
    public static String crypt(String str) {
        return DigestUtils.md5Hex(str);
    }
}
