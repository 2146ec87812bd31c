/*
 * Lists installed printers through a WMI query of Win32_PRINTER and keeps those whose Name
 * contains the filter text, recording name and port for each.
 */
package com.beldarix.depository_manage.EPSON.Other;

import com.profesorfalken.wmi4java.WMI4Java;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectPrinterInfo {
    public static class PRINTER_INFO{
        public String devName;
        public String portName;
    }

    public static List<PRINTER_INFO> GetPrinterInfoList(){
        List<PRINTER_INFO> printerInfoList = new ArrayList<PRINTER_INFO>();
        try{
            List<Map<String, String>> wmiObjectListProperties = WMI4Java.get().getWMIObjectList("Win32_PRINTER");
            PRINTER_INFO printerInfo;
            for(Map<String, String> printer : wmiObjectListProperties){
                printerInfo = new PRINTER_INFO();
                printerInfo.devName = printer.get("Name");
                printerInfo.portName = printer.get("PortName");
                // The match is case-sensitive. A printer with no Name makes contains throw, and
                // any exception makes the method print the message and return null rather than an
                // empty list.
                if(printerInfo.devName.contains("EPSON")){
                    printerInfoList.add(printerInfo);
                }
            }
            return printerInfoList;
        }catch(Exception e){
            System.out.println(e.getMessage());
            return null;
        }
    }
}
