/*
 * Static in-memory token-to-user store shared by the whole JVM, backed by a ConcurrentHashMap so
 * concurrent logins and lookups need no extra locking. Expired users are evicted lazily: an entry
 * is only removed when getUserToken finds it invalid.
 */
package com.beldarix.depository_manage.security.pool;

import com.beldarix.depository_manage.entity.UserByPort;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 登录令牌池：token -> 用户
 */
public class AuthenticationTokenPool {

    private static final Map<String, UserByPort> tokenPool = new ConcurrentHashMap<>();

    public static void addUserToken(String token, UserByPort userByPort) {
        // A second login with the same token replaces the stored user; a null token or user makes
        // ConcurrentHashMap throw NullPointerException.
        tokenPool.put(token, userByPort);
    }

    /**
     * 根据token取用户，没有或已过期返回null
     */
    public static UserByPort getUserToken(String token) {
        // Needed because ConcurrentHashMap.get(null) throws NullPointerException.
        if (token == null) {
            return null;
        }
        UserByPort userByPort = tokenPool.get(token);
        if (userByPort != null && !userByPort.isValid()) {
            tokenPool.remove(token);
            return null;
        }
        return userByPort;
    }
}
