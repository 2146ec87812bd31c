package com.beldarix.depository_manage.service.impl.EPSON.EPDM;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * JNA binds each method by its name, so names and argument types must match the functions exported
 * by the loaded library.
 */
public interface EPDMWrapper extends Library {
    /**
     * DLL路径
     */
    String strLibrary = System.getProperty("epson.epdm-library", "C:/Windows/System32/spool/drivers/x64/3/E_BEPSET32");

    /**
     * Loaded once, when the interface is first initialised. If the library at strLibrary cannot be
     * loaded, that initialisation fails, and so does every use of instance.
     */
    EPDMWrapper instance = (EPDMWrapper) Native.load(strLibrary, EPDMWrapper.class);

    IntByReference number = new IntByReference(0);

    /**
     * 打开基础函数
     * @param devName
     * @param portName
     * @param flags
     * @param options
     * @param handle
     * @return
     */
    int EPDM_Open(String devName, String portName, int flags, Pointer options, Pointer handle);

    /**
     * 详细设置
     * @param handle
     * @param cmd
     * @param range
     * @return
     */
    int EPDM_GetRange(Pointer handle, int cmd, Pointer range);

    /**
     * 详细设置
     * @param handle
     * @param cmd
     * @param data
     * @return
     */
    int EPDM_GetData(Pointer handle, int cmd, Pointer data);

    /**
     * 设置并进行数据更新
     * @param handle
     * @param cmd
     * @param data
     * @return
     */
    int EPDM_SetData(Pointer handle, int cmd, int data);

    int EPDM_AddData(Pointer handle, int cmd, Pointer data);

    int EPDM_ImportData(Pointer handle, int cmd, Pointer size);

    /**
     * 更新
     * @param handle
     * @return
     */
    boolean EPDM_UpdateDevMode(Pointer handle);

    /**
     * 关闭
     * @param handle
     * @return
     */
    boolean EPDM_Close(Pointer handle);
}
