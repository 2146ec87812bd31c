/*
 * Checked exception holding a message and, optionally, the underlying cause; callers must catch or
 * declare it.
 */
package com.beldarix.depository_manage.config.QyWxJMJM.com.qq.weixin.mp.aes;

/**
 * 企业微信回调加解密异常
 */
public class AesException extends Exception {

    public AesException(String message) {
        super(message);
    }

    /**
     * Wraps a lower-level failure and keeps its stack trace as the cause.
     */
    public AesException(String message, Throwable cause) {
        super(message, cause);
    }
}
