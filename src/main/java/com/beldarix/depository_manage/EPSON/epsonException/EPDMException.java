/*
 * Wraps a driver-settings error code in a checked exception whose message is the code's string
 * form.
 */
package com.beldarix.depository_manage.EPSON.epsonException;

import com.beldarix.depository_manage.EPSON.EPDM.EPDMEnumrations;

/**
 * 打印机驱动设置(EPDM)错误
 */
public class EPDMException extends Exception {

    public EPDMException(EPDMEnumrations.EPDMErrorCode code) {
        super(String.valueOf(code));
    }
}
