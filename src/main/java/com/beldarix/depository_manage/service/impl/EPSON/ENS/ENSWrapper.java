/*
 * JNA binding to a native device library: the class initializer loads the library once from the
 * absolute path in strLibrary, and each method calls the native function of the same name, which
 * returns an int status code.
 */
package com.beldarix.depository_manage.service.impl.EPSON.ENS;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Pointer and ByReference parameters are buffers or out-values that the native side writes into. A
 * missing library makes Native.load fail while the interface is being initialized, so the error
 * appears at the first use of instance.
 */
public interface ENSWrapper extends Library {
    //ENS接口类，用于直接调用动态库提供的函数接口

    //定义SDK相关参数
    //以下为动态库的绝对路径
    //调用过程中，系统将会自动加载动态库
    public static final String strLibrary="C:/Program Files (x86)/EpsonNet/EpsonNetSDK/EpsonNetSDK";
    //设置动态库的初始化
    public static final ENSWrapper instance=  Native.load(strLibrary,ENSWrapper.class);

    //初始化函数
    public int ENSInitialize();

    //退出函数
    public int ENSRelease();

    //获取设备ID以确定设备是否存在，返回设备ID，后用于打开通信
    public int ENSGetDeviceID(int iDeviceType,String pszDeviceName,Pointer pBuf,IntByReference iBufSize,int iSearchTime);

    //通过ENSGetDeviceID获取到的设备标识及通讯类型打开通信，返回句柄用于与设备沟通
    public int ENSOpenCommunication(int iDeviceType,String pszDeviceName,Pointer pID,PointerByReference pHandle);

    //关闭通信，终止所有与设备的沟通
    public int ENSCloseCommunication(Pointer hHandle);

    //获取设备信息
    public int ENSGetInformation(Pointer hHandle,String pszCommand,Pointer pCommandParams,Pointer pStructure,IntByReference iStructureLength);

}
