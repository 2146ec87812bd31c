/*
 * Base for JNA-mapped structs: subclasses pair a native block in _ptrToStruct with a Structure,
 * and getStructurePointer writes the struct out before returning that block.
 */
package com.beldarix.depository_manage.EPSON.EPDM;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

/**
 * 使用JNA配置Struct对象, 通过专属Pointer与Struct之间同步数据.
 **/

public abstract class EPDM {
    protected Pointer _ptrToStruct = new Memory(24);
    private boolean _disposed = false;
    public Pointer StructurePointer;

    public Pointer getStructurePointer() {
        StructureToPtr();
        return _ptrToStruct;
    }


    // 从Pointer读取数据到Struct
    public abstract void PtrToStructure();

    // 将Struct数据写入Pointer
    public abstract void StructureToPtr();


}
