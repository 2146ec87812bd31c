/*
 * Base holder for a native memory pointer; subclasses replace the default ten-byte block with
 * their own.
 */
package com.beldarix.depository_manage.EPSON.ENS;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

public class ENS {
    protected Pointer _ptrToStruct;
    private boolean _disposed = false;

    public ENS() {
        _ptrToStruct = new Memory(  10 );
    }
}
