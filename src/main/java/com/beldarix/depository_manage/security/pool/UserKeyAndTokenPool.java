/*
 * Keeps one static, thread-safe map from a number string to a combined key-and-token string,
 * shared by every caller in the process.
 */
package com.beldarix.depository_manage.security.pool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户门户 key 与 token 池：工号 -> "key&token"
 */
public class UserKeyAndTokenPool {

    private static final Map<String, String> keyAndTokenPool = new ConcurrentHashMap<>();

    public static void addKeyAndToken(String number, String keyAndToken) {
        keyAndTokenPool.put(number, keyAndToken);
    }

    public static String getKeyAndToken(String number) {
        // Yields null when no entry was stored for that number.
        return keyAndTokenPool.get(number);
    }
}
