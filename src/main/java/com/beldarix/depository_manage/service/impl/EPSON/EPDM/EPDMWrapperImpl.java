/*
 * Drives the native EPDM printer-driver library through a single shared instance that opens one
 * driver handle, reads the media layout, media type, media position and print quality settings,
 * and writes new values back. Open must run first: EPDM_Open writes the handle into the 24-byte
 * _ptrGetParm buffer, and every later native call receives that buffer, so all methods share one
 * handle until Close. Variable-size queries use two passes: a first native call reports sizes into
 * a structure, Alloc sizes its buffers, and a second identical call fills them. The list methods
 * combine such a range, the current ID and a display string per ID into entity lists, reporting
 * the current entry's position through index[0].
 */
package com.beldarix.depository_manage.service.impl.EPSON.EPDM;

import com.beldarix.depository_manage.EPSON.EPDM.EPDMEnumrations;
import com.beldarix.depository_manage.EPSON.EPDM.EPDMMediaLayoutRange;
import com.beldarix.depository_manage.EPSON.EPDM.EPDMSelectData;
import com.beldarix.depository_manage.EPSON.EPDM.EPDMString;
import com.beldarix.depository_manage.EPSON.epsonException.EPDMException;
import com.beldarix.depository_manage.config.EPSON.EPDM.Global_MEDIA_EPDM;
import com.beldarix.depository_manage.entity.EPSON.EPDM.EPDMMediaLayoutInf;
import com.beldarix.depository_manage.entity.EPSON.EPDM.MEDIA_LAYOUT;
import com.beldarix.depository_manage.entity.EPSON.EPDM.MEDIA_LAYOUT_RANGE;
import com.beldarix.depository_manage.entity.EPSON.EPDM.MEDIA_POSITION;
import com.beldarix.depository_manage.entity.EPSON.EPDM.MEDIA_TYPE;
import com.beldarix.depository_manage.entity.EPSON.EPDM.PRINT_QUALITY;
import com.beldarix.depository_manage.exception.MyException;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.List;

public class EPDMWrapperImpl {
    /**
     * Created eagerly and returned by GetInstance, so all callers share this object and with it
     * the single handle buffer below; opening a second printer writes into the same buffer.
     */
    private static EPDMWrapperImpl _singleton = new EPDMWrapperImpl();
    /**
     * 字符串定义
     */
    private static String STR_PRINTQUALITY_360X180 = "360x180dpi";
    private static String STR_PRINTQUALITY_360X360 = "360x360dpi";
    private static String STR_PRINTQUALITY_720X360 = "720x360dpi";
    //将printerHandle初始化
    private Pointer _ptrGetParm = new Memory(24);

    /**
     * Sington
     *
     * @return
     */
    public static EPDMWrapperImpl GetInstance() {
        // Always the same object, built when the class loads.
        return _singleton;
    }

    /**
     * 打开
     *
     * @param printerCode
     */
    public void Open(String printerCode, String portName) {
        try {
            // Flags 0 and a null options pointer; the driver stores the opened handle in
            // _ptrGetParm, which every other method relies on.
            int returnCode = EPDMWrapper.instance.EPDM_Open(printerCode, portName, 0, Pointer.NULL, _ptrGetParm);
            // The raw int return code is mapped to the enum so it can be compared with
            // EPDM_ERR_NORMAL; any other code becomes an EPDMException.
            EPDMEnumrations.EPDMErrorCode errCode = EPDMEnumrations.EPDMErrorCode.getEPDMErrorCode(returnCode);

            if (errCode != EPDMEnumrations.EPDMErrorCode.EPDM_ERR_NORMAL) {
                throw new EPDMException(errCode);
            }
        } catch (Exception e) {
            // Catches the EPDMException thrown above as well as runtime errors from the native
            // call and rethrows them as MyException carrying only the message.
            throw new MyException(e.getMessage());
        }
    }

    /**
     * 得到MediaLayoutRange-->MEDIA_LAYOUT_RANGE的值
     *
     * @return
     */
    public MEDIA_LAYOUT_RANGE GetMediaLayoutRangeValue() {
        try {
            // A failure in GetMediaLayoutRange arrives as MyException, which the catch passes on.
            EPDMMediaLayoutRange epdmMediaLayoutRange = GetMediaLayoutRange();
            // Only the die-cut media type's entry is used; its position in MediaTypeRange selects
            // which bounds are copied below.
            int index = epdmMediaLayoutRange.GetMediaTypeIndex(EPDMEnumrations.MediaTypeID.EPDM_MEDIATYPE_DIECUT);

            // Copies four min/max pairs from the driver's range: paper width, label width, label
            // height and label gap.
            MEDIA_LAYOUT_RANGE mediaLayoutRange = new MEDIA_LAYOUT_RANGE();
            mediaLayoutRange.MinPaperWid = epdmMediaLayoutRange.MediaTypeRange[index].iMinPaperWid;
            mediaLayoutRange.MaxPaperWid = epdmMediaLayoutRange.MediaTypeRange[index].iMaxPaperWid;

            mediaLayoutRange.MinLabelWid = epdmMediaLayoutRange.MediaTypeRange[index].iMinLabelWid;
            mediaLayoutRange.MaxLabelWid = epdmMediaLayoutRange.MediaTypeRange[index].iMaxLabelWid;

            mediaLayoutRange.MinLabelHig = epdmMediaLayoutRange.MediaTypeRange[index].iMinLabelHig;
            mediaLayoutRange.MaxLabelHig = epdmMediaLayoutRange.MediaTypeRange[index].iMaxLabelHig;

            mediaLayoutRange.MinLabelGap = epdmMediaLayoutRange.MediaTypeRange[index].iMinLabelGap;
            mediaLayoutRange.MaxLabelGap = epdmMediaLayoutRange.MediaTypeRange[index].iMaxLabelGap;

            return mediaLayoutRange;
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    /**
     * 获取取得媒体布局范围
     *
     * @return
     */
    public EPDMMediaLayoutRange GetMediaLayoutRange() {
        try {
            EPDMMediaLayoutRange epdmMediaLayoutRange = new EPDMMediaLayoutRange();
            // First pass: the empty structure is sent so the driver can report how much data it
            // holds before buffers are sized.
            EPDMEnumrations.EPDMErrorCode errCode = EPDMEnumrations.EPDMErrorCode.getEPDMErrorCode(EPDMWrapper.instance.EPDM_GetRange
                    (_ptrGetParm, EPDMEnumrations.Command.EPDM_CMD_MEDIALAYOUT.getI(), epdmMediaLayoutRange.getStructurePointer()));
            if (errCode != EPDMEnumrations.EPDMErrorCode.EPDM_ERR_NORMAL) {
                // The error code is printed to standard output before being thrown, in addition to
                // the print in the catch below.
                System.out.println(errCode);
                throw new EPDMException(errCode);
            }
            //得到首地址给结构体
            epdmMediaLayoutRange.PtrToStructure();
            //初始化结构体
            epdmMediaLayoutRange.Alloc();
            // Registers the structure under the handle's first int before the second pass; the
            // second put stores the same object again, so the map entry reflects the filled data
            // either way.
            Global_MEDIA_EPDM.epdmMediaLayoutRangeMap.put(_ptrGetParm.getInt(0), epdmMediaLayoutRange);
            //再次获取range
            errCode = EPDMEnumrations.EPDMErrorCode.getEPDMErrorCode(EPDMWrapper.instance.EPDM_GetRange
                    (_ptrGetParm, EPDMEnumrations.Command.EPDM_CMD_MEDIALAYOUT.getI(), epdmMediaLayoutRange.getStructurePointer()));
            if (errCode != EPDMEnumrations.EPDMErrorCode.EPDM_ERR_NORMAL) {
                throw new EPDMException(errCode);
            }
            Global_MEDIA_EPDM.epdmMediaLayoutRangeMap.put(_ptrGetParm.getInt(0), epdmMediaLayoutRange);
            // Copies the count and the short ID array out of the filled native structure into Java
            // fields, which GetMediaLayoutList then iterates.
            epdmMediaLayoutRange.IDCount = epdmMediaLayoutRange.getIDCount();
            epdmMediaLayoutRange.MediaLayoutID = epdmMediaLayoutRange.getMediaLayoutID();
            return epdmMediaLayoutRange;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // Any failure, including a non-normal error code, is rethrown as MyException carrying
            // the original message.
            throw new MyException(e.getMessage());
        }
    }
    /**
     * 关闭
     */
    public void Close() {
        try {
            // EPDM_Close reports only success or failure, so false is turned into EPDM_ERR_FAIL.
            if (!EPDMWrapper.instance.EPDM_Close(_ptrGetParm)) {
                throw new EPDMException(EPDMEnumrations.EPDMErrorCode.EPDM_ERR_FAIL);
            }
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    //取得媒体下边类型list
    public List<MEDIA_POSITION> GetMediaPositionList(int[] index) {
        // index is an output parameter: index[0] must exist and receives the position of the
        // current media position in the returned list.
        try {
            List<MEDIA_POSITION> mediaPositionList = new ArrayList<>();
            EPDMSelectData epdmSelectData = GetMediaPositionRange();
            // The current position ID is a short while Data holds boxed values, so ArrayIndexOf
            // compares their string forms; a missing ID yields 0.
            index[0] = ArrayIndexOf(epdmSelectData.Data, GetMediaPositionID());
            for (int i = 0; i < epdmSelectData.Count; i++) {
                // One GetString call per entry, each making two native calls, to get the driver's
                // display text for that position ID.
                String strData = GetString(EPDMEnumrations.StringID.EPDM_STRING_MEDIAPOSITION.getI(), epdmSelectData.Data[i].intValue());
                MEDIA_POSITION mediaPosition = new MEDIA_POSITION();
                mediaPosition.StrMediaPosition = strData;
                mediaPosition.MediaPositionID = epdmSelectData.Data[i].intValue();
                mediaPositionList.add(mediaPosition);
            }
            return mediaPositionList;
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    //取得媒体布局列表
    public List<MEDIA_LAYOUT> GetMediaLayoutList(int[] index) {
        // Same pattern as GetMediaPositionList, but the layout IDs come from the layout range as a
        // short array.
        try {
            List<MEDIA_LAYOUT> mediaLayoutList = new ArrayList<>();
            EPDMMediaLayoutRange epdmMediaLayoutRange = GetMediaLayoutRange();
            // Finds the current layout ID by direct short comparison; if it is absent index[0]
            // becomes 0.
            index[0] = ArrayIndexOfForShort(epdmMediaLayoutRange.MediaLayoutID, GetMediaLayoutID());
            for (int i = 0; i < epdmMediaLayoutRange.IDCount; i++) {
                String strData = GetString(EPDMEnumrations.StringID.EPDM_STRING_MEDIALAYOUT.getI(), epdmMediaLayoutRange.MediaLayoutID[i]);
                MEDIA_LAYOUT mediaLayout = new MEDIA_LAYOUT();
                mediaLayout.StrMediaLayout = strData;
                mediaLayout.MediaLayoutID = epdmMediaLayoutRange.MediaLayoutID[i];
                mediaLayoutList.add(mediaLayout);
            }
            return mediaLayoutList;
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    /**
     * 获取媒体标号
     *
     * @return
     */
    public short GetMediaLayoutID() {

        try {
            // Single-pass read: the layout information structure has a fixed size, so no sizing
            // call is needed before EPDM_GetData.
            EPDMMediaLayoutInf epdmMeiaLayoutInf = new EPDMMediaLayoutInf();
            EPDMEnumrations.EPDMErrorCode errCode = EPDMEnumrations.EPDMErrorCode.getEPDMErrorCode(EPDMWrapper.instance.EPDM_GetData
                    (_ptrGetParm, EPDMEnumrations.Command.EPDM_CMD_MEDIALAYOUT.getI(), epdmMeiaLayoutInf.getStructurePointer()));
            if (errCode != EPDMEnumrations.EPDMErrorCode.EPDM_ERR_NORMAL) {
                throw new EPDMException(errCode);
            }
            // Copies native memory into the Java fields so MediaLayoutID holds the driver's
            // current value.
            epdmMeiaLayoutInf.PtrToStructure();
            return epdmMeiaLayoutInf.MediaLayoutID;
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    /**
     * 获取媒体位置范围
     *
     * @return
     */
    public EPDMSelectData GetMediaPositionRange() {
        try {
            // Delegates to the two-pass range query with the media position command.
            return GetSelectDataRange(EPDMEnumrations.Command.EPDM_CMD_MEDIAPOSITION);
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    /**
     * 获取媒体标识
     *
     * @return
     */
    public short GetMediaPositionID() {
        try {
            // Reads the current position ID as a 2-byte value through GetShortData.
            return GetShortData(EPDMEnumrations.Command.EPDM_CMD_MEDIAPOSITION);
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    /**
     * 更改媒体标识符和更新
     *
     * @param mediaLayoutID
     */
    public void SetMediaLayout(int mediaLayoutID) {
        // Delegates to SetData with the layout command; EPDM_UpdateDevMode is issued separately
        // through UpdateDevMode.
        try {
            //设置mediaLayoutID值并进行更新
            SetData(EPDMEnumrations.Command.EPDM_CMD_MEDIALAYOUT.getI(), mediaLayoutID);
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }

    }

    //取得媒体类型列表
    public List<MEDIA_TYPE> GetMediaTypeList(int[] index) {
        // Builds the media type list; the current type ID is read once before the loop and its
        // position stored in index[0].
        try {
            List<MEDIA_TYPE> mediaTypeList = new ArrayList<>();
            EPDMSelectData epdmSelectData = GetMediaTypeRange();
            short mediaTypeID = GetMediaTypeID();
            index[0] = ArrayIndexOf(epdmSelectData.Data, mediaTypeID);
            for (int i = 0; i < epdmSelectData.Count; i++) {
                // Media type names come from the driver's string table using the media string
                // command and each ID.
                String strData = GetString(EPDMEnumrations.StringID.EPDM_STRING_MEDIA.getI(), epdmSelectData.Data[i].intValue());
                MEDIA_TYPE mediaType = new MEDIA_TYPE();
                mediaType.StrMediaType = strData;
                mediaType.MediaTypeID = epdmSelectData.Data[i].intValue();
                mediaTypeList.add(mediaType);
            }
            return mediaTypeList;
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    /**
     * 得到媒体类型范围
     *
     * @return
     */
    public EPDMSelectData GetMediaTypeRange() {
        try {
            return GetSelectDataRange(EPDMEnumrations.Command.EPDM_CMD_MEDIA);
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    /**
     * 获得得到媒体类标识
     *
     * @return
     */
    public short GetMediaTypeID() {
        try {
            return GetShortData(EPDMEnumrations.Command.EPDM_CMD_MEDIA);
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    /**
     * @param cmd
     * @return
     */
    public EPDMSelectData GetSelectDataRange(EPDMEnumrations.Command cmd) {
//取得Media刷选的信息

        try {
            // Generic two-pass range query shared by the media type, media position and print
            // quality lookups.
            EPDMSelectData epdmSelectData = new EPDMSelectData();
            EPDMEnumrations.EPDMErrorCode errCode = EPDMEnumrations.EPDMErrorCode.getEPDMErrorCode(EPDMWrapper.instance.EPDM_GetRange
                    (_ptrGetParm, cmd.getI(), epdmSelectData.StructurePointer));
            if (errCode != EPDMEnumrations.EPDMErrorCode.EPDM_ERR_NORMAL) {
                throw new EPDMException(errCode);
            }
            // After the first pass the structure holds the element count; Alloc sizes the data
            // buffer so the second call has room to write every ID.
            epdmSelectData.PtrToStructure();
            epdmSelectData.Alloc();
            //再此获取range
            errCode = EPDMEnumrations.EPDMErrorCode.getEPDMErrorCode(EPDMWrapper.instance.EPDM_GetRange
                    (_ptrGetParm, cmd.getI(), epdmSelectData.StructurePointer));
            if (errCode != EPDMEnumrations.EPDMErrorCode.EPDM_ERR_NORMAL) {
                throw new EPDMException(errCode);
            }
            // The structure must be re-read after the second pass, otherwise Count and Data would
            // come from the first, unfilled copy.
            epdmSelectData.PtrToStructure();
            epdmSelectData.Count = epdmSelectData.getCount();
            epdmSelectData.Data = epdmSelectData.getData();
            return epdmSelectData;
        } catch (EPDMException e) {
            throw new MyException(e.getMessage());
        }
    }

    /**
     * 相应的命令获取shortData
     *
     * @param cmd
     * @return
     */
    public short GetShortData(EPDMEnumrations.Command cmd) {
        // Two bytes are allocated because the driver returns these values as a single short.
        Pointer ptrPosition = Pointer.NULL;
        try {
            ptrPosition = new Memory(2);
            EPDMEnumrations.EPDMErrorCode errCode;
            errCode = EPDMEnumrations.EPDMErrorCode.getEPDMErrorCode(EPDMWrapper.instance.EPDM_GetData(_ptrGetParm, cmd.getI(), ptrPosition));
            if (errCode != EPDMEnumrations.EPDMErrorCode.EPDM_ERR_NORMAL) {
                throw new EPDMException(errCode);
            }
            // The value is read before the finally block closes the native memory, so the returned
            // short is unaffected by the release.
            return ptrPosition.getShort(0);
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        } finally {
            //释放内存
            ((Memory) ptrPosition).close();
        }
    }

    /**
     * 获取所需要的string，通过传入string命令与标识符
     *
     * @param stringParam
     * @param id
     * @return
     */
    public String GetString(int stringParam, int id) {
        try {
            // The command and ID tell the driver which string-table entry is wanted, for example a
            // media type name for a given media type ID.
            EPDMString epdmString = new EPDMString();
            epdmString.setCommand(stringParam);
            epdmString.setID(id);
            EPDMEnumrations.EPDMErrorCode errCode;
            // First pass reports the string's length into the structure; Alloc then sizes the
            // character buffer before the second identical call fills it.
            errCode = EPDMEnumrations.EPDMErrorCode.getEPDMErrorCode(EPDMWrapper.instance.EPDM_GetData(_ptrGetParm, EPDMEnumrations.Command.EPDM_CMD_STRING.getI(), epdmString.getStructurePointer()));
            if (errCode != EPDMEnumrations.EPDMErrorCode.EPDM_ERR_NORMAL) {
                throw new EPDMException(errCode);
            }
            //得到首地址给结构体
            epdmString.PtrToStructure();
            //获取长度
            epdmString.Alloc();
            //再次获取指令
            errCode = EPDMEnumrations.EPDMErrorCode.getEPDMErrorCode(EPDMWrapper.instance.EPDM_GetData(_ptrGetParm, EPDMEnumrations.Command.EPDM_CMD_STRING.getI(), epdmString.getStructurePointer()));
            if (errCode != EPDMEnumrations.EPDMErrorCode.EPDM_ERR_NORMAL) {
                throw new EPDMException(errCode);
            }
            // Re-reads native memory so getString sees the text written by the second call.
            epdmString.PtrToStructure();
            return epdmString.getString();
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    /**
     * 更新media属性
     *
     * @param cmd
     * @param param
     */
    public void SetData(int cmd, int param) {
        try {
            // The value is passed by value; the return code is checked like every other EPDM call.
            EPDMEnumrations.EPDMErrorCode errCode = EPDMEnumrations.EPDMErrorCode.getEPDMErrorCode(EPDMWrapper.instance.EPDM_SetData(_ptrGetParm, cmd, param));
            if (errCode != EPDMEnumrations.EPDMErrorCode.EPDM_ERR_NORMAL) {
                throw new EPDMException(errCode);
            }
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

//更新
    public void UpdateDevMode() {
        try {
            // Like Close, only a boolean comes back, so false maps to EPDM_ERR_FAIL.
            if (!EPDMWrapper.instance.EPDM_UpdateDevMode(_ptrGetParm)) {
                throw new EPDMException(EPDMEnumrations.EPDMErrorCode.EPDM_ERR_FAIL);
            }
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }

    }

    /**
     * 更改媒体类型和更新
     *
     * @param mediaTypeID
     */
    public void SetMediaType(int mediaTypeID) {
        // Sends the media type ID through SetData with the media command.
        try {
            //设置mediaTypeID值并进行更新
            SetData(EPDMEnumrations.Command.EPDM_CMD_MEDIA.getI(), mediaTypeID);
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }

    }

    //取得打印质量列表
    public List<PRINT_QUALITY> GetPrintQualityList(int[] index) {
        try {
            List<PRINT_QUALITY> printQualityList = new ArrayList<>();
            EPDMSelectData epdmSelectData = GetPrintQualityRange();
            // A null range yields index -1 and a null list rather than an empty one.
            if (epdmSelectData == null) {
                index[0] = -1;
                return null;
            } else {
                index[0] = ArrayIndexOf(epdmSelectData.Data, GetPrintQualityID());
                for (int i = 0; i < epdmSelectData.Count; i++) {
                    String strData = "";
                    int ID = epdmSelectData.Data[i].intValue();
                    // Labels come from the fixed strings above rather than GetString; an ID
                    // matching none of the three known qualities keeps an empty label.
                    if (ID == EPDMEnumrations.PrintQualityID.EPDM_QUALITY_360X180.getI()) {
                        strData = STR_PRINTQUALITY_360X180;
                    } else if (ID == EPDMEnumrations.PrintQualityID.EPDM_QUALITY_360X360.getI()) {
                        strData = STR_PRINTQUALITY_360X360;
                    } else if (ID == EPDMEnumrations.PrintQualityID.EPDM_QUALITY_720X360.getI()) {
                        strData = STR_PRINTQUALITY_720X360;
                    }

                    PRINT_QUALITY printQuality = new PRINT_QUALITY();
                    printQuality.StrPrintQuality = strData;
                    printQuality.PrintQualityID = ID;
                    printQualityList.add(printQuality);
                }
                return printQualityList;
            }
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }

    }

    /**
     * 获得打印质量范围
     * @return
     */
    public EPDMSelectData GetPrintQualityRange() {
        try {
            // Two-pass range query with the quality command.
            return GetSelectDataRange(EPDMEnumrations.Command.EPDM_CMD_QUALITY);
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }

    }

    /**
     * 获得当前打印质量标识
     *
     * @return
     */
    public short GetPrintQualityID() {
        try {
            // Reads the current quality ID as a 2-byte value.
            return GetShortData(EPDMEnumrations.Command.EPDM_CMD_QUALITY);
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }

    }

    /**
     * 设置打印质量标识符和更新
     *
     * @param printQualityID
     */
    public void SetPrintQuality(int printQualityID) {

        try {
            //设置printQualityID值并进行更新
            SetData(EPDMEnumrations.Command.EPDM_CMD_QUALITY.getI(), printQualityID);
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }

    }

    /**
     * find index
     *
     * @param object
     * @param value
     * @return
     */
    public Integer ArrayIndexOf(Object[] object, Object value) {
        // Returns the last matching index, or 0 when nothing matches, so a miss looks the same as
        // a match at position 0; with elements {1, 3, 3} and value 3 the result is 2, with value 9
        // it is 0. A null element or value throws NullPointerException from toString.
        int num = 0;
        for (int i = 0; i < object.length; i++) {
            if (object[i].toString().equals(value.toString())) {
                num = i;
            }
        }
        return num;
    }

    /**
     * find index for short[]
     *
     * @param object
     * @param value
     * @return
     */
    public Integer ArrayIndexOfForShort(short[] object, short value) {
        // Same rule for a short array: with {5, 7} and value 7 the result is 1, and with value 4
        // it is 0.
        int num = 0;
        for (int i = 0; i < object.length; i++) {
            if ((object[i] == value)) {
                num = i;
            }
        }
        return num;
    }
}
