/*
 * Wraps the native binding in one shared instance that reads a printer's status block. Initialize
 * stores the device name and port and starts the library. Each Get...Information call then runs
 * GetPrinterStatus, which looks up the device ID, opens a handle, sends a STATUS request whose
 * parameter is a random int key, and closes the handle again. The key's structure name and the
 * parsed result pass through maps in Global_MEDIA_ENS. Initialize must run before any status
 * query, and Release ends the session; callers see every failure as MyException.
 */
package com.beldarix.depository_manage.service.impl.EPSON.ENS;

import com.beldarix.depository_manage.EPSON.ENS.ENSEnumrations;
import com.beldarix.depository_manage.EPSON.ENS.ENSEnumrations.ENSErrorCode;
import com.beldarix.depository_manage.EPSON.ENS.ENSEnumrations.ENSType;
import com.beldarix.depository_manage.EPSON.ENS.ENSEnumrations.ErrorCode;
import com.beldarix.depository_manage.EPSON.ENS.ENSEnumrations.StatusCode;
import com.beldarix.depository_manage.EPSON.ENS.ENSEnumrations.WarningCode;
import com.beldarix.depository_manage.EPSON.ENS.ENSStatus.INKSIDMSTATUS_02;
import com.beldarix.depository_manage.EPSON.epsonException.ENSException;
import com.beldarix.depository_manage.config.EPSON.ENS.Global_MEDIA_ENS;
import com.beldarix.depository_manage.exception.MyException;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/// <summary>
/// ENS类，用于调用更高层的ENS接口，来实现实际功能，而无需关注底层具体实现
/// </summary>
public class ENSWrapperImpl {
    //定义打印机打印状态警告类
    public class WARNING_INFO
    {
        //是否墨量不足
        public boolean InkLowWarning;
        //是否其他警告
        public boolean OtherWarning;
        //初始化
        public WARNING_INFO()
        {
            // Both flags start false and GetWarningInformation only ever sets them to true, so a
            // flag left false means no matching warning code was seen.
            InkLowWarning =false;
            OtherWarning = false;
        }
    }

    //定义变量：
    //单例模式的实例
    private static ENSWrapperImpl _singleton = new ENSWrapperImpl();
    //设备名称
    private String _devName;
    //端口
    private String _portName;
    //ENS句柄，用于与设备通信
    private Pointer _ptrHandle;
    //获取通信信息是的打印机信息请求码
    private static final String INFO_COMMAND = "STATUS";



    //构造函数，单例模式，需要以下语句支持
    private ENSWrapperImpl()
    {
    }

    //获取该类的实例
    public static ENSWrapperImpl GetInstance()
    {
        // The instance is created eagerly when the class loads, so every caller shares the same
        // _devName, _portName and _ptrHandle.
        return _singleton;
    }
    //初始化，调用该函数时会自动完成ENS的初始化工作，传入设备名，这些数据会在打印过程中使用
    public void Initialize(String devName, String  portName)
    {
        try {
            //传入设备名和端口
            _devName = devName;
            // The names are stored before ENSInitialize runs, so they stay set even when
            // initialization fails; GetPrinterStatus later passes _devName to both the device
            // lookup and the open call.
            _portName = portName;
            //初始化ENS并获取返回码
            ENSErrorCode errCode = ENSEnumrations.ENSErrorCode.getENSErrorCode(ENSWrapper.instance.ENSInitialize());
            //如果获取的结果不正确，打包exception后返回
            if (errCode != ENSErrorCode.ERR_BASE)
                throw new ENSException(errCode);
        }
        catch (Exception e) {
            // A non-ERR_BASE code becomes ENSException and is rethrown here as MyException
            // carrying only its message, so callers deal with a single exception type.
            throw new MyException(e.getMessage());
        }
    }

    //获取打印状态，接口函数
    public void GetPrinterStatus(INKSIDMSTATUS_02 structINKSIDM) {
        //定义一堆空指针
        Pointer ptrInt=Pointer.NULL;
        // All three buffers start as Pointer.NULL so that the finally block can pass every one of
        // them to Native.free, whichever step threw.
        Pointer ptrTemp=Pointer.NULL;
        //定义用于返回值的指针
        Pointer ptrGetBuff = Pointer.NULL;
        //通信是否已开启
        boolean opened = false;

        try {
            // 1.先查询设备列表中的设备
            // 先获取容量,首次调用，第三个参数为空指针，第四个参数需空置
            //设置errCode,保存该函数执行的返回码
            IntByReference buffLen = new IntByReference(0);
            // Two-call pattern: the first call passes a null buffer, writes the needed length into
            // buffLen and must report ERR_BUFFERSIZE. Any other code, even ERR_BASE, is treated as a failure.
            ENSErrorCode errCode = ENSErrorCode.getENSErrorCode(ENSWrapper.instance.ENSGetDeviceID(ENSType.TYPE_PRINTER.getI(),
                                                                                _devName,
                                                                                Pointer.NULL,
                                                                                buffLen,
                                                                                1));
            //判断系统执行是否正常
            if (errCode != ENSErrorCode.ERR_BUFFERSIZE) {
                throw new ENSException(errCode);
            }

            //2. 再次调用 分离出各个设备ID
            //定义ptrTemp缓冲区
            ptrTemp = new Pointer(Native.malloc(buffLen.getValue()));
            //执行GetDeviceID函数，将设备信息写入ptrTemp
            errCode = ENSErrorCode.getENSErrorCode(ENSWrapper.instance.ENSGetDeviceID(ENSType.TYPE_PRINTER.getI(),
                                                                        _devName,
                                                                        ptrTemp,
                                                                        buffLen,
                                                                        1));
            //判读运行结果是否正常
            if (errCode != ENSErrorCode.ERR_BASE) {
                // After this call ptrTemp holds the device ID, and buffLen still holds its size.
                throw new ENSException(errCode);
            }

            // 3. 开启通信,将设备名和ID（地址）传入，返回句柄到_ptrHandle中
            PointerByReference handle = new PointerByReference();
            errCode = ENSErrorCode.getENSErrorCode(ENSWrapper.instance.ENSOpenCommunication(ENSType.TYPE_PRINTER.getI(),
                                                                            _devName,
                                                                            ptrTemp,
                                                                            handle));
            //判断是否成功
            if (errCode != ENSErrorCode.ERR_BASE) {
                // The ID buffer from step 2 identifies the device to open, and the handle it
                // writes is kept in _ptrHandle.
                throw new ENSException(errCode);
            }
            _ptrHandle = handle.getValue();
            // From here on, an exception thrown before the normal close leads to
            // ENSCloseCommunication in the finally block.
            opened = true;
            // 4.给ptrInt分配空间，作为参数传递给GetInformation()函数
            //定义结构体类型与码
            String structureText = "STRUCTURE=INKSIDMSTATUS_02";
            // The key lies in [0, Integer.MAX_VALUE); the native call receives only this int, and
            // the shared map pairs it with the structure text.
            int structureKey = (int) (Math.random() * Integer.MAX_VALUE);
            //申请空间
            ptrInt = new Pointer(Native.malloc(Integer.BYTES));
            // The key is written as a native int into a 4-byte block, and that block goes to the
            // native call as pCommandParams.
            ptrInt.setInt(0, structureKey);
            //随机数和解析结构体保存的map
            Global_MEDIA_ENS.ENS_STRUCTURE_Str.put(structureKey, structureText);

            //5. ptrInt作为参数传递给GetInformation()函数，第四个参数为空指针，第5个参数写入0
            buffLen.setValue(0);
            //获取返回值与码 errCode
            errCode = ENSErrorCode.getENSErrorCode(ENSWrapper.instance.ENSGetInformation(_ptrHandle,
                                                                    INFO_COMMAND,
                                                                    ptrInt,
                                                                    Pointer.NULL,
                                                                    buffLen));
            //如果运行结果与码不符
            if (errCode != ENSErrorCode.ERR_BUFFERSIZE) {
                // As with the device ID, this size query uses a null structure buffer and must
                // report ERR_BUFFERSIZE, leaving the required length in buffLen for the allocation
                // that follows.
                throw new ENSException(errCode);
            }

            // 6.再次调用GetInformation()函数，将STATUS和ptrInt作为参数传递
            ptrGetBuff = new Pointer(Native.malloc(buffLen.getValue()));

            errCode = ENSErrorCode.getENSErrorCode(ENSWrapper.instance.ENSGetInformation(_ptrHandle,
                                                                        INFO_COMMAND,//STATUS型结构体
                                                                        ptrInt,//结构体类型
                                                                        ptrGetBuff,
                                                                        buffLen));
            //判断运行返回与码是否正确
            if (errCode != ENSErrorCode.ERR_BASE) {
                throw new ENSException(errCode);
            }

            // 7.解析指针，返回值
            INKSIDMSTATUS_02 structResult = Global_MEDIA_ENS.integerINKSIDMSTATUS_02Map.get(ptrGetBuff.getInt(0));
            // The first int of the returned buffer is the key into integerINKSIDMSTATUS_02Map. If
            // there is no entry, structResult is null, the copy throws, and the caller gets
            // MyException. Only these four fields reach the caller's struct.
            structINKSIDM.StatusCode = structResult.StatusCode;
            structINKSIDM.ErrorCode = structResult.ErrorCode;
            structINKSIDM.AvailableWarningCode2 = structResult.AvailableWarningCode2;
            structINKSIDM.WarningCode2 = structResult.WarningCode2;

            // 8.关闭通信
            errCode = ENSErrorCode.getENSErrorCode(ENSWrapper.instance.ENSCloseCommunication(_ptrHandle));
            // opened is cleared before the return code is checked, so a failed close is reported
            // as an error and not attempted a second time in finally.
            opened = false;
            if (errCode != ENSErrorCode.ERR_BASE) {
                throw new ENSException(errCode);
            }
        }
        catch (Exception e) {
            throw new MyException(e.getMessage());
        }
        finally {
            if (opened) {
                // Runs only when a step after opening threw before the normal close; its return
                // code is ignored, so the exception being rethrown is the original one.
                ENSWrapper.instance.ENSCloseCommunication(_ptrHandle);
            }
            //释放多个分配空间
            Native.free(Pointer.nativeValue(ptrTemp));
            // Every allocation is released on both the success and the failure path.
            Native.free(Pointer.nativeValue(ptrInt));
            Native.free(Pointer.nativeValue(ptrGetBuff));
        }
    }


    //得到状态信息
    public StatusCode GetStatusInformation() {
        // Each call runs a complete open-query-close cycle, so successive calls to the three
        // Get...Information methods may reflect different printer states.
        try {
            //定义结构体
            INKSIDMSTATUS_02 structINKSIDM = new INKSIDMSTATUS_02();
            //获取最新的打印信息
            GetPrinterStatus(structINKSIDM);
            //返回结构体中的实时状态信息
            return StatusCode.getStatusCode(structINKSIDM.StatusCode);
        }
        catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }
    //获取设备信息，并返回错误类型
    public ErrorCode GetErrorInformation() {
        try {
            //定义结构体
            INKSIDMSTATUS_02 structINKSIDM = new INKSIDMSTATUS_02();
            //获取最新的打印信息
            GetPrinterStatus(structINKSIDM);
            //返回错误码
            return ErrorCode.getErrorCode(structINKSIDM.ErrorCode);
        }
        catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }
    //获取警告信息，并集成到WARNING_INFO类中
    public WARNING_INFO GetWarningInformation() {
        try {
            //声明结构体
            INKSIDMSTATUS_02 structINKSIDM = new INKSIDMSTATUS_02();
            //获取最新的打印信息
            GetPrinterStatus(structINKSIDM);
            //保存打印机的警告信息中警告的的信息的总可用数
            int awc= structINKSIDM.AvailableWarningCode2;
            //声明类
            WARNING_INFO warningInfo = new WARNING_INFO();

            //判断，将警告情况返回
            if (awc != 0) {
                // Only the first awc entries of WarningCode2 are read. If awc exceeds the array
                // length, indexing throws and the caller gets MyException.
                for (int i = 0; i < awc; i++) {
                    // Any of the four ink-low codes counts as ink low. For example, awc = 2 with
                    // WAR_InkLow_C and one non-ink code sets both flags to true.
                    if (structINKSIDM.WarningCode2[i]==WarningCode.WAR_InkLow_B.getI()||
                            structINKSIDM.WarningCode2[i]==WarningCode.WAR_InkLow_C.getI()||
                            structINKSIDM.WarningCode2[i]==WarningCode.WAR_InkLow_M.getI()||
                        structINKSIDM.WarningCode2[i] ==WarningCode.WAR_InkLow_Y.getI()) {
                        warningInfo.InkLowWarning = true;
                    }
                    else
                        warningInfo.OtherWarning = true;
                }
            }

            // With awc = 0 the loop is skipped and both flags stay false.
            return warningInfo;
        }
        catch (Exception  e) {
            throw new MyException(e.getMessage());
        }
    }
    //系统退出
    public void Release() {
        try {
            // Ends the library session started by Initialize; any code other than ERR_BASE reaches
            // the caller as MyException.
            ENSErrorCode errCode = ENSErrorCode.getENSErrorCode(ENSWrapper.instance.ENSRelease());
            if (errCode != ENSErrorCode.ERR_BASE) {
                throw new ENSException(errCode);
            }
        }
        catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }


}
