/*
 * Exposes printer selection over HTTP under /Epson. GetPrinterInfoList caches the printer list and
 * returns the device names, PrintSettingLoad picks one entry by index and builds a
 * PrintSettingsDlg for it, and updatePrintSettingPage runs that dialog's load. The calls must come
 * in that order, because each uses the field set by the one before. The fields live on a Spring
 * singleton controller, so every client shares the same cached list and dialog.
 */
package com.beldarix.depository_manage.controller.EPSON;

import com.beldarix.depository_manage.EPSON.Other.MessageString;
import com.beldarix.depository_manage.EPSON.Other.SelectPrinterInfo;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 打印操作窗口
 */
@RestController
@RequestMapping("/Epson")
public class PrinterIndexDlg {

    /**
     * 全局变量
     */
    private List<SelectPrinterInfo.PRINTER_INFO> _printerInfoList;
    private PrintSettingsDlg printSettingsDlg;

    @PostMapping("/GetPrinterInfoList")
    public RestResponse GetPrinterInfoList() {

        try {
            // 打印设备信息标签信息
            List<String> list = new ArrayList<>();

            // 获取打印设备信息
            _printerInfoList = SelectPrinterInfo.GetPrinterInfoList();
            // An empty list reports system error 7 and returns a response carrying null data.
            if (_printerInfoList.size() == 0) {
                MessageString.GetSystemError(7);
                return new RestResponse(null);
            }

            // 在打印设备信息标签中设置打印设备信息
            for (SelectPrinterInfo.PRINTER_INFO printerInfo : _printerInfoList) {
                // The names come out in list order, so a name's position is the index
                // PrintSettingLoad expects.
                list.add(printerInfo.devName);
            }
            return new RestResponse(list);
        } catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }

    @PostMapping("/PrintSettingLoad")
    public RestResponse PrintSettingLoad(@RequestBody Map<String,Object> map){
        if(map.containsKey("index")) {
            Integer index = ObjectFormatUtil.toInteger(map.get("index"));
            // Uses the list cached by GetPrinterInfoList; without that earlier call the field is
            // null, and an out-of-range index throws.
            printSettingsDlg = new PrintSettingsDlg(_printerInfoList.get(index).devName,_printerInfoList.get(index).portName);
            // The dialog is only constructed here; the device is opened later by
            // updatePrintSettingPage.
            return new RestResponse(200);
        }else{
            throw new MyException("缺少必要参数");
        }
    }
    @PostMapping("/updatePrintSettingPage")
    public RestResponse updatePrintSettingPage() {
        // Fails with a null dialog unless PrintSettingLoad has run first.
        Map<String, List<String>> listMap = printSettingsDlg.PrintSettings_Load();
        return new RestResponse(listMap);
    }
}
