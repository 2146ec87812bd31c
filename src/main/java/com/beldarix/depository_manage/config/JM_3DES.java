/*
 * Holds a Triple-DES key in a static field and decrypts Base64 ciphertext with it. Spring runs the
 * setter when it creates this component, so the static key matches configuration only after that
 * point.
 */
package com.beldarix.depository_manage.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 3DES解密
 */
@Component
public class JM_3DES {

    /**
     * 3DES密钥（至少24字节），启动时读取设置 jm3des.key
     */
    public static String JM_Key = "YOUR_3DES_KEY_24_BYTES__";

    /**
     * Setter injection is used because Spring does not inject static fields directly; the default
     * applies when jm3des.key is absent.
     */
    @Value("${jm3des.key:YOUR_3DES_KEY_24_BYTES__}")
    public void setJM_Key(String key) {
        JM_Key = key;
    }

    /**
     * 3DES解密（DESede/ECB/PKCS5Padding，密文为Base64），失败时返回null
     */
    public static String decode3Des(String key, String data) {
        try {
            // DESedeKeySpec uses the first 24 bytes of the UTF-8 key; a shorter key throws, and
            // the catch turns that into null.
            DESedeKeySpec keySpec = new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(keySpec));
            byte[] result = cipher.doFinal(Base64.getDecoder().decode(data));
            return new String(result, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad keys, bad Base64 and bad padding all print a stack trace and give null, so a
            // null result is the only sign of failure.
            e.printStackTrace();
            return null;
        }
    }
}
