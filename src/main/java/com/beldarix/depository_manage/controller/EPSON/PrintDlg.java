/*
 * Prints one copy on the ENS device named at construction: the SDK is initialized, then the
 * printer status, error and warning are checked, and only if MessageString accepts them is a Print
 * run. Release is called exactly once per click, either in the catch or in the finally.
 */
package com.beldarix.depository_manage.controller.EPSON;

import com.beldarix.depository_manage.EPSON.ENS.ENSEnumrations;
import com.beldarix.depository_manage.EPSON.Other.MessageString;
import com.beldarix.depository_manage.EPSON.Other.Print;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.service.impl.EPSON.ENS.ENSWrapperImpl;

/**
 * 打印数据窗口
 */
public class PrintDlg {


    /**
     * 是否初始化完毕，ENS
     */
    private boolean _isENSInitialize = true;
    private String _devName;
    private String _portName;

    public PrintDlg(String devName, String portName) {
        _devName = devName;
        _portName = portName;
    }

    // 打印
    private void PrintButton_Click() {
        // 初始化SDK
        ENSWrapperImpl obj = ENSWrapperImpl.GetInstance();
        // 设定要打印的份数
        int printCountMax = 1;
        boolean released = false;
        try {
            try {

                // An initialization failure is wrapped and falls to the outer catch, which
                // releases the SDK.
                obj.Initialize(_devName, _portName);
            } catch (Exception ep) {
                throw new MyException(ep.getMessage());
            }

            // The flag starts true and is never changed here, so the status check always runs.
            if (_isENSInitialize) {
                // Check for status and error and warning of printer.
                ENSEnumrations.StatusCode sc = obj.GetStatusInformation();
                ENSEnumrations.ErrorCode ec = obj.GetErrorInformation();
                ENSWrapperImpl.WARNING_INFO wc = obj.GetWarningInformation();

                // When the status check rejects the printer, the early return still passes through
                // finally, which releases the SDK.
                if (!MessageString.GetPrinterStatusError(sc, ec, wc)) {
                    return;
                }
            }

            // printCountMax is 1, so Print is asked for a single copy.
            Print print = new Print(_devName, _portName, printCountMax);
            print.DoPrinting();
        } catch (Exception e) {
            // On this path Release runs once, here; finally skips it.
            released = true;
            ExceptionClose();
        } finally {
            if (!released) {
                ENSClose();
            }
        }
    }

    /**
     * A Release failure is rethrown as MyException, including from the finally block.
     */
    private void ENSClose() {
        // 关闭SDK
        if (_isENSInitialize) {
            try {
                ENSWrapperImpl.GetInstance().Release();
            } catch (Exception e) {
                throw new MyException(e.getMessage());
            }
        }
    }

    private void ExceptionClose() {
        ENSClose();
    }
}
