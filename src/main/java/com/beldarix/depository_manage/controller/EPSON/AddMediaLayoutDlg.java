/*
 * Opens an EPDM device by device and port name, reads its media layout ranges and turns each
 * dimension's minimum and maximum into a display string stored in the four public range fields.
 * AddMediaLayoutDlg_Load drives the flow: open the device, fetch the range object, then format
 * each bound. Each bound is divided by 10 and printed with six decimals, and two non-empty bounds
 * are joined as "( min - max )". A failure while loading closes the device through ExceptionClose.
 */
package com.beldarix.depository_manage.controller.EPSON;

import com.beldarix.depository_manage.entity.EPSON.EPDM.MEDIA_LAYOUT_RANGE;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.service.impl.EPSON.EPDM.EPDMWrapperImpl;

/**
 * 添加纸尺寸窗口
 */
public class AddMediaLayoutDlg {

    /**
     * 是否打开过设备
     */
    private boolean _isEPDMOpen = true;
    /**
     * 开启设备，创建EPDM端口
     */
    private String _devName;
    private String _portName;
    /**
     * 纸宽、标签宽、标签高、标签间隙的长度范围，由AddMediaLayoutDlg_Load读取
     */
    public String PaperWidRange, LabelWidRange, LabelHigRange, LabelGapRange;
    /**
     * 构造函数
     */
    public AddMediaLayoutDlg(String devName, String portName) {
        _devName = devName;
        _portName = portName;
    }

    /**
     * Must run before the range fields are read, since they stay null until it succeeds; any
     * exception closes the device and is not passed to the caller.
     */
    public void AddMediaLayoutDlg_Load() {
        try {
            EPDMWrapperImpl.GetInstance().Open(_devName, _portName);

            //更新纸尺寸长度范围
            UpdateMediaLayoutRangeString();

        } catch (Exception e) {
            ExceptionClose();
        }
    }

    private void UpdateMediaLayoutRangeString() {
        // One call returns all eight bounds, so the four range strings come from the same
        // snapshot.
        MEDIA_LAYOUT_RANGE obj = EPDMWrapperImpl.GetInstance().GetMediaLayoutRangeValue();

        // Each call pairs the minimum and maximum of one dimension and keeps the range string.
        PaperWidRange = GetMediaLayoutRangeString(MediaLayoutRangeToString(obj.MinPaperWid), MediaLayoutRangeToString(obj.MaxPaperWid));
        LabelWidRange = GetMediaLayoutRangeString(MediaLayoutRangeToString(obj.MinLabelWid), MediaLayoutRangeToString(obj.MaxLabelWid));
        LabelHigRange = GetMediaLayoutRangeString(MediaLayoutRangeToString(obj.MinLabelHig), MediaLayoutRangeToString(obj.MaxLabelHig));
        LabelGapRange = GetMediaLayoutRangeString(MediaLayoutRangeToString(obj.MinLabelGap), MediaLayoutRangeToString(obj.MaxLabelGap));
    }

    /**
     * Returns an empty string unless both bounds are non-empty, e.g. "1.000000" and "8.000000"
     * give "( 1.000000 - 8.000000 )"; a null argument fails on length() and comes back as a
     * MyException.
     */
    private String GetMediaLayoutRangeString(String minRangeString, String maxRangeString) {
        try {
            String rangeString = "";

            if ((minRangeString.length() > 0) && (maxRangeString.length() > 0)) {
                rangeString = "( " + minRangeString + " - " + maxRangeString + " )";
            }

            return rangeString;
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    private String MediaLayoutRangeToString(double size) {
        try {
            // The raw value is divided by 10 and %01f keeps the default six decimals, so 125
            // becomes 12.5 and then "12.500000".
            double d = size / 10;
            return String.format("%01f", d);
        } catch (Exception e) {
            // The device is closed before the rethrow, and the exception then reaches the Load
            // catch, which calls ExceptionClose again.
            ExceptionClose();

            throw new MyException(e.getMessage());
        }
    }

    private void ExceptionClose() {
        EPDMClose();
    }

    private void EPDMClose() {
        // _isEPDMOpen starts true and nothing in this class sets it false, so every call reaches
        // Close.
        if (_isEPDMOpen) {
            EPDMWrapperImpl.GetInstance().Close();
        }
    }

}
