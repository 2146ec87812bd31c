/*
 * Builds a two-round MD5 digest from a code and an app key with Commons Codec: the hex MD5s of
 * code and key are joined and hashed, the key is appended and the result hashed again. Both
 * algorithm methods call Md5EncryptionInit when appkey is null or empty, so a caller may set only
 * code first. The Fj variant computes the same value but logs each step, with the key text masked.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @Desc: MD5加密验证算法工具类
 */
@Data
public class Md5Encryption {

    private final static Logger log = LogManager.getLogger(Md5Encryption.class);
    private static String CONSTANT_CONFIG_AppKey =  "YOUR_APP_KEY";
    /**
     * 验证码
     */
    private String code;
    /**
     * 校验码
     */
    private String appkey;

    /**
     * The result is always a 32-character lowercase hex string, because the last step is md5Hex.
     */
    public String Md5EncryptionAlgorithm(){
        //判断 是否初始化过令牌码
        if(appkey == null || appkey.isEmpty()){
            // Passing the current code leaves code unchanged, so in effect only appkey gets
            // filled.
            Md5EncryptionInit(code);
        }

        //1、 对密钥进行MD5加密
        String keyMd5 = DigestUtils.md5Hex(appkey);

        //2、 对验证码进行MD5加密
        String codeMd1 = DigestUtils.md5Hex(code);

        //3、 将两个MD5拼接在一起
        String yiCeng = codeMd1 + keyMd5;

        //4、 再将------>>拼接起来的字符串进行MD5加密
        String yiCengMd5 = DigestUtils.md5Hex(yiCeng);

        //5、 拼接方式 第四步加密出来一层字符串 + 密钥
        String erCeng =  yiCengMd5 + appkey;

        //6、 最终结果
        String md5Val = DigestUtils.md5Hex(erCeng);

        return md5Val;
    }

    /**
     * For the same code and key it returns exactly what Md5EncryptionAlgorithm returns.
     */
    public String Md5EncryptionAlgorithmFj(){
        //判断 是否初始化过令牌码
        if(appkey == null || appkey.isEmpty()){
            this.Md5EncryptionInit(code);
        }
        log.info("Code ===> " +  code);
        log.info("AppKey ===> ******");
        //1、 对密钥进行MD5加密
        String keyMd5 = DigestUtils.md5Hex(appkey);
        log.info("Step1:--AppKey-加密->" + keyMd5);

        //2、 对验证码进行MD5加密
        String codeMd1 = DigestUtils.md5Hex(code);
        log.info("Step2:--CodeString-加密->" + codeMd1);
        //3、 将两个MD5拼接在一起
        String yiCeng = codeMd1 + keyMd5;
        log.info("Step3:--CodeString+AppKey-->" + yiCeng);

        //4、 再将------>>拼接起来的字符串进行MD5加密
        String yiCengMd5 = DigestUtils.md5Hex(yiCeng);
        log.info("Step4:--one-加密->" + yiCengMd5);

        //5、 拼接方式 第四步加密出来一层字符串 + 密钥
        String erCeng =  yiCengMd5 + appkey;
        log.info("Step5:--one + AppKey->" + yiCengMd5 + "******");

        //6、 最终结果
        String erCengMd5 = DigestUtils.md5Hex(erCeng);
        // Log4j fills the {} placeholder with the final digest, and the newline is joined into the
        // pattern before that.
        log.info("Step6:--therr--加密-->{}" + "\n" , erCengMd5);

        return erCengMd5;
    }

    /**
     * 初始化令牌加密数据
     */
    public void Md5EncryptionInit(String code) {

        this.code = code;
        // Replaces any appkey set earlier through the generated setter with the static constant.
        this.appkey = CONSTANT_CONFIG_AppKey;
    }
}
