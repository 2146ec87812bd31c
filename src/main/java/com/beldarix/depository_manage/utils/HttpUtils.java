/*
 * Sends a JSON body by POST over HttpURLConnection and returns the response body as text. The
 * first send looks up the user's stored key and token, and the second serialises the JSONObject.
 * Both end in post, which adds the user-key and user-token headers when present. doPost sends with
 * no identity and turns any IOException into null.
 */
package com.beldarix.depository_manage.utils;

import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.security.pool.UserKeyAndTokenPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求工具类（JSON POST）
 */
public class HttpUtils {

    /**
     * 以当前用户身份POST请求门户接口（用户的 key、token 取自 UserKeyAndTokenPool）
     */
    public static String send(String url, JSONObject jsonObject, String encoding, UserByPort userByPort) throws IOException {
        String userKey = null;
        String userToken = null;
        if (userByPort != null) {
            // The pool value is split on &: "k&t" gives key k and token t, while a value without &
            // gives a key and no token header.
            String keyAndToken = UserKeyAndTokenPool.getKeyAndToken(userByPort.getNumber());
            if (keyAndToken != null) {
                String[] split = keyAndToken.split("&");
                userKey = split[0];
                userToken = split.length > 1 ? split[1] : null;
            }
        }
        return send(url, jsonObject, encoding, userKey, userToken);
    }

    /**
     * POST请求，请求头带 user-key、user-token（为null时不带）
     */
    public static String send(String url, JSONObject jsonObject, String encoding, String userKey, String userToken) throws IOException {
        return post(url, jsonObject.toJSONString(), encoding, userKey, userToken);
    }

    /**
     * 不带用户身份的POST请求，失败时返回null
     */
    public static String doPost(String url, String json) {
        try {
            return post(url, json, "UTF-8", null, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String post(String url, String body, String encoding, String userKey, String userToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting waits at most 10 s and each read 30 s. Going over either throws
            // SocketTimeoutException, which send passes on and doPost turns into null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // The body is encoded with the charset named here. The response is later decoded with
            // the same charset, whatever the server declares.
            connection.setRequestProperty("Content-Type", "application/json;charset=" + encoding);
            if (userKey != null) {
                connection.setRequestProperty("user-key", userKey);
            }
            if (userToken != null) {
                connection.setRequestProperty("user-token", userToken);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(encoding));
            }
            // getInputStream throws IOException for an HTTP error status such as 404 or 500, so
            // only a successful response body is returned.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                in.transferTo(result);
                return result.toString(encoding);
            }
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            connection.disconnect();
        }
    }
}
