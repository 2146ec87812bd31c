/*
 * Tells phones and tablets from other clients by searching the user-agent for any of a few device
 * words, ignoring case.
 */
package com.beldarix.depository_manage.utils;

import java.util.regex.Pattern;

/**
 * 终端判断
 */
public class DeviceUtil {

    private static final Pattern MOBILE = Pattern.compile("Mobile|Android|iPhone|iPod|iPad|Windows Phone", Pattern.CASE_INSENSITIVE);

    /**
     * 根据 user-agent 判断是否为移动端
     */
    public static boolean checkAgentIsMobile(String userAgent) {
        // find() matches anywhere in the string, and null counts as not mobile.
        return userAgent != null && MOBILE.matcher(userAgent).find();
    }
}
