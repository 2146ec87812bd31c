/*
 * Unchecked exception carrying a business error message, so it can be thrown without a throws
 * clause.
 */
package com.beldarix.depository_manage.exception;

/**
 * 业务异常（非受检）
 */
public class MyException extends RuntimeException {

    public MyException(String message) {
        super(message);
    }
}
