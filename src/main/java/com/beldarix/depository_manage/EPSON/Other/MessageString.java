/*
 * Maps SDK error codes, driver-layer error codes, printer status and system states to message text
 * and a boolean, where true means the caller may go on and false means a problem was found. Each
 * Get method builds its message in a local variable; the caller receives only the returned flag.
 * STATE_ numbers select the switch cases and line up with the STR_ texts of the same name.
 */
package com.beldarix.depository_manage.EPSON.Other;

import com.beldarix.depository_manage.EPSON.ENS.ENSEnumrations;
import com.beldarix.depository_manage.EPSON.EPDM.EPDMEnumrations;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.service.impl.EPSON.ENS.ENSWrapperImpl;

public class MessageString {
    //Message string ( Error )
    public static final int STATE_ENS_ERROR = 1;
    public static final int STATE_MEDIA_LAYOUT_ERROR = 2;
    public static final int STATE_MEDIA_POSITION_ERROR = 3;
    public static final int STATE_PRINT_SETTING_ERROR = 4;
    public static final int STATE_EPDI_DLL_NOT_FOUND = 5;
    public static final int STATE_ENS_DLL_NOT_FOUND = 6;
    public static final int STATE_DRIVER_NOT_FOUND = 7;
    public static final int STATE_SYSTEM_PARAM_ERROR = 8;
    public static final int STATE_DRAWIMAGE_ERROR = 9;

    /**
     * Texts ending in a label are completed with the error code name. STR_EPDI_DLL_NOT_FOUND
     * starts lowercase because GetSystemError puts the device name in front of it.
     */
    public static final String STR_ENS_ERROR = "Can't get the printer status.\n\nEpsonNet SDK error code : ";
    public static final String STR_MEDIA_LAYOUT_ERROR = "Fail to add the media layout.\r\n\r\nEPDI error code : ";
    public static final String STR_MEDIA_POSITION_ERROR = "Fail to change the media position detection setting.\r\n\r\nEPDI error code : ";
    public static final String STR_PRINT_SETTING_ERROR = "Fail to change the print settings.\r\n\r\nEPDI error code : ";
    public static final String STR_STATUS_BUSY = "Printer is busy.\r\nStop the printing...";
    public static final String STR_STATUS_PRINTING = "Printer is printing now.\r\nStop the printing...";
    public static final String STR_STATUS_CLEANING = "Printer is cleaning the print head.\r\nStop the printing...";
    public static final String STR_STATUS_OTHER = "Printer is busy.\r\nStop the printing...";
    public static final String STR_ERROR_PAPERJAM = "Paper jam error.\r\nStop the printing...";
    public static final String STR_ERROR_PAPEROUT = "Paper out error.\r\nStop the printing...";
    public static final String STR_ERROR_INKEND = "Ink cartridge error.\r\nStop the printing...";
    public static final String STR_ERROR_OTHER = "Other error.\r\nStop the printing...";
    public static final String STR_WARNING_INKLOW = "Ink is low.\r\n";
    public static final String STR_WARNING_OTHER = "Other warning.\r\n";
    public static final String STR_EPDI_DLL_NOT_FOUND = "doesn't support this function.\r\nOr check if program architecture(x86/x64) and OS architecture are correct.";
    public static final String STR_ENS_DLL_NOT_FOUND = "EpsonNet SDK isn't installed in this PC.\r\nPerfoming the printing without printer status check.";
    public static final String STR_DRIVER_NOT_FOUND = "Epson printer doesn't exist. \r\n\r\nPlease install the printer driver before starting the sample program.";
    public static final String STR_SYSTEM_PARAM_ERROR = "Specified value is out of range.";
    public static final String STR_DRAWIMAGE_ERROR = "Failed to print image.";


    /**
     * Returns true only when errorCode equals ERR_BASE's value. Any other code returns false, and
     * the message gets the code's enum name when getENSErrorCode finds one. Lookup failures are
     * rethrown as MyException.
     */
    public static boolean GetSDKError(int errorCode, int state){
        boolean err = true;
        String strMessage = "";
        try{
            if(errorCode != ENSEnumrations.ENSErrorCode.ERR_BASE.getI()){
                strMessage = STR_ENS_ERROR;
                err = false;
                ENSEnumrations.ENSErrorCode ensErrorCode = ENSEnumrations.ENSErrorCode.getENSErrorCode(errorCode);
                if(ensErrorCode != null){
                    strMessage = STR_ENS_ERROR + ensErrorCode.toString();
                }
            }

        }catch(Exception e){
            throw new MyException(e.getMessage());
        }
        return err;
    }

    /**
     * Returns true only for EPDM_ERR_NORMAL; every other code returns false whatever the state.
     * Only states 2 to 4 produce a message, suffixed with the looked-up code. Exceptions are
     * swallowed and the flag set so far is returned.
     */
    public static boolean GetEPDMError(int errorCode, int state){
        boolean err = true;
        String strMessage = "";
        try{
            if(errorCode != EPDMEnumrations.EPDMErrorCode.EPDM_ERR_NORMAL.getI()){
                switch(state){
                    case MessageString.STATE_MEDIA_LAYOUT_ERROR:
                        strMessage = MessageString.STR_MEDIA_LAYOUT_ERROR;
                        err = false;
                        break;
                    case MessageString.STATE_MEDIA_POSITION_ERROR:
                        strMessage = MessageString.STR_MEDIA_POSITION_ERROR;
                        err = false;
                        break;
                    case MessageString.STATE_PRINT_SETTING_ERROR:
                        strMessage = MessageString.STR_PRINT_SETTING_ERROR;
                        err = false;
                        break;
                    default:
                        strMessage = "";
                        err = false;
                        break;
                }
                if(strMessage.length() > 0){
                    strMessage = strMessage + EPDMEnumrations.EPDMErrorCode.getEPDMErrorCode(errorCode);
                }
            }
        }catch(Exception e){

        }
        return err;
    }

    /**
     * Only ST_Idle returns true, and warnings append text without changing the flag. Busy, Wait,
     * Cleaning, Error with any error code and every other status return false. A null status, or a
     * null warningInfo when idle, throws inside the try, is swallowed and gives true.
     */
    public static boolean GetPrinterStatusError(ENSEnumrations.StatusCode statusCode,
                                                ENSEnumrations.ErrorCode errorCode,
                                                ENSWrapperImpl.WARNING_INFO warningInfo){
        boolean err = true;
        String strMessage = "";
        try{
            switch (statusCode){
                case ST_Busy:
                    strMessage = STR_STATUS_BUSY;
                    err = false;
                    break;
                case ST_Wait:
                    strMessage = STR_STATUS_PRINTING;
                    err = false;
                    break;
                case ST_Cleaning:
                    strMessage = STR_STATUS_CLEANING;
                    err = false;
                    break;
                case ST_Error:
                    switch(errorCode){
                        case ERR_PaperJam:
                            strMessage = STR_ERROR_PAPERJAM;
                            err = false;
                            break;
                        case ERR_Paperout:
                            strMessage = STR_ERROR_PAPEROUT;
                            err = false;
                            break;
                        case ERR_Inkout:
                            strMessage = STR_ERROR_INKEND;
                            err = false;
                            break;
                        default:
                            strMessage = STR_ERROR_OTHER;
                            err = false;
                            break;
                    }
                    break;
                case ST_Idle:
                    // Idle with both warnings yields the ink-low text followed by the
                    // other-warning text, and still returns true.
                    if(warningInfo.InkLowWarning) {
                        strMessage += STR_WARNING_INKLOW;
                        err = true;
                    }
                    if(warningInfo.OtherWarning) {
                        strMessage += STR_WARNING_OTHER;
                        err = true;
                    }
                    break;
                default:
                    strMessage = STR_STATUS_BUSY;
                    err = false;
                    break;
            }
            if(strMessage.length() > 0){
            }
        }catch(Exception e){

        }
        return err;
    }

    /**
     * Every state returns false. State 5 builds "<devName> <text>", so device "LX" gives "LX
     * doesn't support this function..."; a null devName becomes empty, leaving a leading space.
     */
    public static boolean GetSystemError(int state, String devName){
        boolean err = true;
        String strMessage = "";
        if(devName == null) devName = "";
        try{
            switch(state){
                case STATE_EPDI_DLL_NOT_FOUND:
                    strMessage = String.format("%s %s", devName, STR_EPDI_DLL_NOT_FOUND);
                    err = false;
                    break;
                default:
                    strMessage = "";
                    err = false;
                    break;
            }
            if(strMessage.length() > 0){
            }
        }catch(Exception e){

        }
        return err;
    }

    /**
     * Also returns false for every state; states 6 to 9 select a message and any other state
     * leaves it empty.
     */
    public static boolean GetSystemError(int state){
        boolean err = true;
        String strMessage = "";
        try{
            switch(state){
                case STATE_ENS_DLL_NOT_FOUND:
                    strMessage = STR_ENS_DLL_NOT_FOUND;
                    err = false;
                    break;
                case STATE_DRIVER_NOT_FOUND:
                    strMessage = STR_DRIVER_NOT_FOUND;
                    err = false;
                    break;
                case STATE_SYSTEM_PARAM_ERROR:
                    strMessage = MessageString.STR_SYSTEM_PARAM_ERROR;
                    err = false;
                    break;
                case STATE_DRAWIMAGE_ERROR:
                    strMessage = MessageString.STR_DRAWIMAGE_ERROR;
                    err = false;
                    break;
                default:
                    strMessage = "";
                    err = false;
                    break;
            }
            if(strMessage.length() > 0){
            }
        }catch(Exception e){

        }
        return err;
    }
}
