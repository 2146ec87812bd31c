/*
 * Derives a per-user key and token from the user's number and password using MD5 and SHA-1 hex
 * digests. An instance pairs one code string with the class-level appkey, and Algorithm hashes
 * them through two nested MD5 rounds. getUserKeyAndUserToken calls Algorithm once on the user's
 * number to get the key, and once on the appkey itself to get part of the token input.
 */
package com.beldarix.depository_manage.utils;

import com.beldarix.depository_manage.entity.UserByPort;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @description: 加密算法工具类
 **/
@Data
@NoArgsConstructor
public class EncryptionAlgorithmUtil {

    private static final Logger log = LogManager.getLogger(EncryptionAlgorithmUtil.class); // log4j2

    private static String CONSTANT_CONFIG_AppKey = "YOUR_APP_KEY";

    private String code ; //需要加密的code

    private String appkey ;//对code MD5 后 +appkey 再MD5的这个appKey

    /**
     * This constructor always takes appkey from the class-level constant, so instances built this
     * way share the same key material.
     */
    public EncryptionAlgorithmUtil (String code){
        this.code = code ;
        this.appkey = CONSTANT_CONFIG_AppKey ;
    }

    /**
     * 加密算法： HEX(MD5(MD5(MD5(code)+MD5(appkey))+appkey))
     * @return
     */
    public String Algorithm(){
        // Each md5Hex result is 32 lowercase hex characters, so one is 64 characters long before
        // hashing again, and the returned value is 32 characters.
        String keyMd5 = DigestUtils.md5Hex(appkey);
        String codeMd51 = DigestUtils.md5Hex(code);
        String one = codeMd51 + keyMd5;
        String oneMd5 = DigestUtils.md5Hex(one);
        String two = oneMd5 + appkey;
        String twoMd5 = DigestUtils.md5Hex(two);
        return twoMd5 ;
    }

    /**
     * 获取自己的存入 登录状态容器的key 和 token
     * @param userByPort
     * @return
     */
    public Map<String,String> getUserKeyAndUserToken(UserByPort userByPort) {

        Map<String,String> result = new HashMap<>() ;

        // A null user returns null rather than the empty map created above.
        if (userByPort==null){
            return null ;
        }

        //token的加密算法 是 hex(sha1(key + number + password + Algorithm(appkey)))

        //1、获取用户自己的key
        EncryptionAlgorithmUtil md5EncryptionForNumber = new EncryptionAlgorithmUtil(userByPort.getNumber());
        String userKey = md5EncryptionForNumber.Algorithm();
        //2、获取用户自己的token
        EncryptionAlgorithmUtil md5Encryption = new EncryptionAlgorithmUtil(CONSTANT_CONFIG_AppKey);
        // The token input combines the user key, the number, the raw password and the appkey's own
        // Algorithm output. Changing the password therefore changes the token but leaves the key
        // the same.
        String sha1Str = userKey + userByPort.getNumber() + userByPort.getPassword() + md5Encryption.Algorithm();
        // sha1Hex produces 40 lowercase hex characters.
        String userToken = DigestUtils.sha1Hex(sha1Str);

        result.put("key",userKey);
        result.put("token",userToken);

        return result ;

    }

}
