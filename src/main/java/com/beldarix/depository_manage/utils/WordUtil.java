/*
 * Builds an uppercase initials string from the first letter of each Chinese character's first
 * pinyin reading.
 */
package com.beldarix.depository_manage.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字拼音工具类
 */
public class WordUtil {

    /**
     * 取汉字拼音首字母（大写），非汉字原样保留，如 "仓储中心" -> "CCZX"
     */
    public static String getPinYinHeadChar(String str) {
        StringBuilder result = new StringBuilder();
        for (char c : str.toCharArray()) {
            // pinyin4j returns null for characters that are not Chinese, so those characters are
            // kept as they are. The final toUpperCase raises them too, so "b仓1" gives "BC1".
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0) {
                result.append(pinyin[0].charAt(0));
            } else {
                result.append(c);
            }
        }
        return result.toString().toUpperCase();
    }
}
