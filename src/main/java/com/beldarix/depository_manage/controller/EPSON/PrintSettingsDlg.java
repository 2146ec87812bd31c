/*
 * Runs the print settings for one EPDM device: PrintSettings_Load opens it and caches the media
 * layout, media type and print quality lists, returning their display strings. The handlers then
 * index into those cached lists, so Load must run first or they fail on a null list.
 * ApplyButton_Click sets layout, type and quality, pushes them with UpdateDevMode and closes the
 * device. EPDMClose clears _isEPDMOpen before calling Close, so each open is closed at most once.
 */
package com.beldarix.depository_manage.controller.EPSON;

import com.beldarix.depository_manage.entity.EPSON.EPDM.MEDIA_LAYOUT;
import com.beldarix.depository_manage.entity.EPSON.EPDM.MEDIA_TYPE;
import com.beldarix.depository_manage.entity.EPSON.EPDM.PRINT_QUALITY;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.service.impl.EPSON.EPDM.EPDMWrapperImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打印设置窗口
 */
public class PrintSettingsDlg {

    /**
     * 全局变量
     */
    private List<MEDIA_LAYOUT> _mediaLayoutList;
    private List<MEDIA_TYPE> _mediaTypeList;
    private List<PRINT_QUALITY> _printQualityList;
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
     * 构造函数
     */
    public PrintSettingsDlg(String devName, String portName) {
        _devName = devName;
        _portName = portName;
    }

    /**
     * The map has three fixed keys; a value is null when the wrapper returned no list. Any failure
     * closes the device and is rethrown as MyException.
     */
    public Map<String, List<String>> PrintSettings_Load() {
        try {
            // 打开设备
            EPDMWrapperImpl.GetInstance().Open(_devName, _portName);
            // Marks the device open so that a later EPDMClose actually calls Close.
            _isEPDMOpen = true;

            // 更新纸尺寸下拉列表框中的内容,返回纸尺寸长度值
            List<String> StrMediaLayoutList = UpdateMediaLayoutComboBox();

            // 更新纸类型下拉列表框中的内容,返回纸类型值
            List<String> StrMediaTypeList = UpdateMediaTypeComboBox();

            // 更新打印选项下拉列表框中的内容
            List<String> StrPrintQualityList = UpdatePrintQualityComboBox();

            // Callers read the lists back by these exact key strings, so renaming a key changes
            // the response shape.
            Map<String, List<String>> listMap = new HashMap<>();
            listMap.put("StrMediaLayoutList", StrMediaLayoutList);
            listMap.put("StrMediaTypeList", StrMediaTypeList);
            listMap.put("StrPrintQualityList", StrPrintQualityList);
            return listMap;

        } catch (Exception e) {
            ExceptionClose();
            throw new MyException(e.getMessage());
        }
    }

    /**
     * 选中下拉列表框的操作
     */
    private void MediaTypeComboBox_SelectedIndexChanged() {
        try {
            EPDMWrapperImpl obj = EPDMWrapperImpl.GetInstance();
            // 选择纸类型
            int[] index = {1};
            // Index 1 selects the second cached media type, so fewer than two entries throw, which
            // closes the device and rethrows.
            obj.SetMediaType(_mediaTypeList.get(index[0]).getMediaTypeID());

            // 更新打印选项下拉列表框中的内容
            _printQualityList = obj.GetPrintQualityList(index);
            if (_printQualityList == null) {
                return;
            } else {
                List<String> StrPrintQualityList = new ArrayList<>();
                for (PRINT_QUALITY printQuality : _printQualityList) {
                    StrPrintQualityList.add(printQuality.getStrPrintQuality());
                }
            }
        } catch (Exception ep) {
            ExceptionClose();
            throw new MyException(ep.getMessage());
        }
    }

    /**
     * 应用按钮事件
     */
    private void ApplyButton_Click() {
        EPDMWrapperImpl obj = EPDMWrapperImpl.GetInstance();
        try {
            // 设置纸尺寸，纸类型，打印选项
            int index = 0;
            // Index 0 takes the first entry of each cached list, so all three must be non-null and
            // non-empty from a prior Load.
            obj.SetMediaLayout(_mediaLayoutList.get(index).getMediaLayoutID());
            obj.SetMediaType(_mediaTypeList.get(index).getMediaTypeID());
            // With index fixed at 0 this branch always runs.
            if (index >= 0) {   //纸类型有选项
                obj.SetPrintQuality(_printQualityList.get(index).getPrintQualityID());
            }

            // 更新DEVMODE(系统定义数据结构)结构
            obj.UpdateDevMode();
        } catch (Exception e) {
            ExceptionClose();
            throw new MyException(e.getMessage());
        } finally {
            // On failure Close has already run in the catch, so this call does nothing.
            EPDMClose();
        }
    }

    /**
     * 更新打印选项下拉列表框中的内容
     * @return List
     */
    private List<String> UpdatePrintQualityComboBox() {
        List<String> StrPrintQualityList = new ArrayList<>();
        try {
            // 打印纸类型
            int[] index = {0};
            // A null list from the wrapper makes this method return null, and that null is stored
            // under StrPrintQualityList in the Load map.
            _printQualityList = EPDMWrapperImpl.GetInstance().GetPrintQualityList(index);
            if (_printQualityList == null) {
                return null;
            }

            // 打印设置参数添加到下拉列表框中
            for (PRINT_QUALITY printQuality : _printQualityList) {
                StrPrintQualityList.add(printQuality.getStrPrintQuality());
            }

            return StrPrintQualityList;
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    /**
     * 更新纸类型下拉列表框中的内容
     * @return List
     */
    private List<String> UpdateMediaTypeComboBox() {
        try {
            int[] index = {0};
            // The media type cache is replaced here, and the selection and apply handlers index
            // into it later.
            _mediaTypeList = EPDMWrapperImpl.GetInstance().GetMediaTypeList(index);
            if (_mediaTypeList == null) {
                return null;
            } else {
                List<String> StrMediaTypeList = new ArrayList<>();
                for (MEDIA_TYPE mediaType : _mediaTypeList) {
                    StrMediaTypeList.add(mediaType.getStrMediaType());
                }
                return StrMediaTypeList;
            }
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    /**
     * 更新纸尺寸下拉列表框中的内容
     * @return List
     */
    private List<String> UpdateMediaLayoutComboBox() {
        try {
            int[] index = {0};

            // 纸尺寸
            _mediaLayoutList = EPDMWrapperImpl.GetInstance().GetMediaLayoutList(index);

            if(_mediaLayoutList==null)
                return null;

            List<String> StrMediaLayoutList = new ArrayList<>();
            for (MEDIA_LAYOUT mediaLayout : _mediaLayoutList) {
                StrMediaLayoutList.add(mediaLayout.getStrMediaLayout());
            }
            return StrMediaLayoutList;
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    private void EPDMClose() {
        if (_isEPDMOpen) {
            // The flag is cleared before Close, so even when Close throws, a second call does
            // nothing.
            _isEPDMOpen = false;
            try {
                EPDMWrapperImpl.GetInstance().Close();
            } catch (Exception e) {
                throw new MyException(e.getMessage());
            }
        }
    }

    private void ExceptionClose() {
        EPDMClose();
    }

}
