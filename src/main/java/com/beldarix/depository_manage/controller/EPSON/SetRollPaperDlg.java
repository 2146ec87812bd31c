/*
 * Opens an EPDM device by device and port name, then loads its media position list and builds the
 * display strings from each entry's StrMediaPosition. A failure during the load closes the device
 * and is not passed on.
 */
package com.beldarix.depository_manage.controller.EPSON;

import com.beldarix.depository_manage.entity.EPSON.EPDM.MEDIA_POSITION;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.service.impl.EPSON.EPDM.EPDMWrapperImpl;

import java.util.ArrayList;
import java.util.List;

public class SetRollPaperDlg {

    //
    // 全局变量
    //
    /**
     * 纸位置信息
     */
    private List<MEDIA_POSITION> _mediaPositionList;

    /**
     * 是否打开过设备
     */
    private boolean _isEPDMOpen = true;
    /**
     * 开启设备，创建EPDM端口
     */
    private String _devName;
    private String _portName;


    public SetRollPaperDlg(String _devName, String _portName) {
        this._devName = _devName;
        this._portName = _portName;
    }

    /**
     * Opening comes before the list fetch because the wrapper is queried on the open device;
     * exceptions from either step close the device and are not passed to the caller.
     */
    private void SetRollPaperDlg_Load(){
        try{
            // 打开设备
            EPDMWrapperImpl.GetInstance().Open(_devName, _portName);

            // 更新纸位置下拉列表框中的内容
            UpdateMediaPositionComboBox();
        } catch (Exception e) {
            ExceptionClose();
        }
    }

    /**
     * 更新纸位置下拉列表框中的内容
     */
    private void UpdateMediaPositionComboBox() {
        List<String> StrMediaPositionList = new ArrayList<>();
        try {
            int[] index = {0};
            // The cached list is replaced, and a null result returns early with no strings built.
            _mediaPositionList = EPDMWrapperImpl.GetInstance().GetMediaPositionList(index);
            if (_mediaPositionList == null) {
                return;
            }

            // 打印设置参数添加到下拉列表框中
            for (MEDIA_POSITION mediaPosition : _mediaPositionList) {
                StrMediaPositionList.add(mediaPosition.StrMediaPosition);
            }
        } catch (Exception e) {
            // Errors here are rethrown, so the Load method's catch closes the device and stops
            // the load.
            throw new MyException(e.getMessage());
        }
    }

    private void EPDMClose() {
        // _isEPDMOpen starts true and is never cleared, so every call reaches Close, and a failing
        // Close is rethrown as MyException.
        if (_isEPDMOpen) {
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
