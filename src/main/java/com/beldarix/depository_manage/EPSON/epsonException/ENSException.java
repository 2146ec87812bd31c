/*
 * Wraps an EpsonNet SDK error code in a checked exception whose message is the code's string form.
 */
package com.beldarix.depository_manage.EPSON.epsonException;

import com.beldarix.depository_manage.EPSON.ENS.ENSEnumrations;

/**
 * EpsonNet SDK 错误
 */
public class ENSException extends Exception {

    public ENSException(ENSEnumrations.ENSErrorCode code) {
        super(String.valueOf(code));
    }
}
