/*
 * Sets up a PrinterJob on a named printer and prints through PrintBarCode. The constructor picks
 * the print service. DoPrinting installs the Printable, checks the page count and then calls
 * print. A failure in that setup step is recorded in a flag and raised only after print returns.
 */
package com.beldarix.depository_manage.EPSON.Other;

import com.beldarix.depository_manage.exception.MyException;

import java.awt.print.PrinterJob;

import javax.print.PrintService;

public class Print {
    private int _pageNumber = 0;
    private int _totalPrintPage = 0;
    private PrinterJob _pdPrint;
    private boolean _exceptionFlag = false;

    private void PD_PrintPage(){
        try{
            PD_PrintPage_DrawBarcode();
            PD_PrintPage_Close();
        }catch(Exception e){
            _exceptionFlag = true;
        }
    }

    public Print(String devName, String portName, int totalPrintPage){
        try{
            _pdPrint = PrinterJob.getPrinterJob();
            PrintService[] printServices = PrinterJob.lookupPrintServices();
            for (PrintService printService : printServices){
                String name = printService.getName();
                // The first service whose name contains devName wins; if none matches, the job
                // keeps its default service.
                if(name.contains(devName)){
                    _pdPrint.setPrintService(printService);
                    break;
                }
            }
            _pdPrint.setJobName("Test Print");
            _totalPrintPage = totalPrintPage;
        }catch(Exception e){
            throw new MyException(e.getMessage());
        }
    }

    public void DoPrinting(){
        try{
            // Must run before print so the job has its Printable.
            PD_PrintPage();
            _pdPrint.print();
            // The flag is never cleared, so after one failure every later call on this instance
            // throws, with a null message.
            if(_exceptionFlag){
                throw new Exception();
            }
        }catch(Exception e){
            throw new MyException(e.getMessage());
        }
    }

    private void PD_PrintPage_DrawBarcode(){
        try{
            _pdPrint.setPrintable(new PrintBarCode());
        }catch(Exception e){
            throw new MyException(e.getMessage());
        }
    }
    private void PD_PrintPage_Close(){
        try{
            // _pageNumber is only set to 0 in this class, so the job is cancelled only when the
            // total page count is not above 0.
            if(_pageNumber >= _totalPrintPage){
                _pdPrint.cancel();
            }
        }catch(Exception e){
            throw new MyException(e.getMessage());
        }
    }
}
