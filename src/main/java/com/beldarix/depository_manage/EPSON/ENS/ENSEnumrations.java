/*
 * Maps the integer codes of the ENS printer status interface to Java enums and back. Each enum
 * keeps its code in a private field read through getI(). Every enum except ENSType also has a
 * static lookup that switches on the raw int and returns null for any value it does not list.
 * ENSErrorCode holds negative error values counting down from a zero base. StatusCode, ErrorCode
 * and WarningCode decode the status, error and warning bytes that ENSStatus exposes from its
 * native status record.
 */
package com.beldarix.depository_manage.EPSON.ENS;

public class ENSEnumrations {
    /**
     * Every constant except ERR_OTHER is ERR_BASE minus an offset. ERR_BASE is constructed first,
     * so later constants read 0 from it: ERR_TIMEOUT is 0 - 17 = -17. ERR_OTHER uses the literal
     * -31, which only continues the sequence while ERR_BASE is 0.
     */
    public enum ENSErrorCode{
        ERR_BASE(0),
        ERR_PARAMETER(ERR_BASE.getI()-1),
        ERR_INITIALIZE(ERR_BASE.getI()-2),
        ERR_NOTSUPPORT(ERR_BASE.getI()-3),
        ERR_PRINTER(ERR_BASE.getI()-4),
        ERR_NOTFOUND(ERR_BASE.getI()-5),
        ERR_BUFFERSIZE(ERR_BASE.getI()-6),
        ERR_TEMPORARY(ERR_BASE.getI()-7),
        ERR_COMMUNICATION(ERR_BASE.getI()-8),
        ERR_INVALIDDATA(ERR_BASE.getI()-9),

        ERR_CHANNEL(ERR_BASE.getI()-10),

        ERR_HANDLE(ERR_BASE.getI()-11),
        ERR_BUSY(ERR_BASE.getI()-12),
        ERR_LOADDLL(ERR_BASE.getI()-13),
        ERR_DEVICEID(ERR_BASE.getI()-14),
        ERR_PRNHANDLE(ERR_BASE.getI()-15),
        ERR_PORT(ERR_BASE.getI()-16),
        ERR_TIMEOUT(ERR_BASE.getI()-17),
        ERR_JOB1(ERR_BASE.getI()-18),

        ERR_JOB2(ERR_BASE.getI()-19),
        ERR_JOB3(ERR_BASE.getI()-20),
        ERR_INVALIDHANDLE(ERR_BASE.getI()-21),
        ERR_USERCANCEL(ERR_BASE.getI()-22),
        ERR_THREADSTART(ERR_BASE.getI()-23),
        ERR_TRAPRESOURCE(ERR_BASE.getI()-24),
        ERR_SERVICE(ERR_BASE.getI()-25),
        ERR_JOBNOTSUPPORT(ERR_BASE.getI()-26),

        ERR_TRAPNOTSUPPORT(ERR_BASE.getI()-27),

        ERR_SETTRAP(ERR_BASE.getI()-28),
        ERR_NOTRAPDATA(ERR_BASE.getI()-29),
        ERR_GSTNOTSUPPORT(ERR_BASE.getI()-30),
        ERR_OTHER(-31);

        private ENSErrorCode(int i) {
            this.i = i;
        }

        private int i;

        public int getI() {
            return i;
        }

        /**
         * The reverse lookup uses literal case values, not getI(), so the cases and the
         * constructor arguments must be changed together. Positive numbers and anything below -31,
         * such as 1 or -32, return null, so callers need a null check before using the result.
         */
        public static ENSErrorCode getENSErrorCode(int i){
            switch(i){
                case 0:
                    return ERR_BASE;
                case -1:
                    return ERR_PARAMETER;
                case -2:
                    return ERR_INITIALIZE;
                case -3:
                    return ERR_NOTSUPPORT;
                case -4:
                    return ERR_PRINTER;
                case -5:
                    return ERR_NOTFOUND;
                case -6:
                    return ERR_BUFFERSIZE;
                case -7:
                    return ERR_TEMPORARY;
                case -8:
                    return ERR_COMMUNICATION;
                case -9:
                    return ERR_INVALIDDATA;

                case -10:
                    return ERR_CHANNEL;

                case -11:
                    return ERR_HANDLE;
                case -12:
                    return ERR_BUSY;
                case -13:
                    return ERR_LOADDLL;
                case -14:
                    return ERR_DEVICEID;
                case -15:
                    return ERR_PRNHANDLE;
                case -16:
                    return ERR_PORT;
                case -17:
                    return ERR_TIMEOUT;
                case -18:
                    return ERR_JOB1;

                case -19:
                    return ERR_JOB2;
                case -20:
                    return ERR_JOB3;
                case -21:
                    return ERR_INVALIDHANDLE;
                case -22:
                    return ERR_USERCANCEL;
                case -23:
                    return ERR_THREADSTART;
                case -24:
                    return ERR_TRAPRESOURCE;
                case -25:
                    return ERR_SERVICE;
                case -26:
                    return ERR_JOBNOTSUPPORT;

                case -27:
                    return ERR_TRAPNOTSUPPORT;

                case -28:
                    return ERR_SETTRAP;
                case -29:
                    return ERR_NOTRAPDATA;
                case -30:
                    return ERR_GSTNOTSUPPORT;
                case -31:
                    return ERR_OTHER;
                default:
                    return null;

            }
        }
    }
    /**
     * Codes 0 to 2, with no reverse lookup; only getI() exposes the number.
     */
    public enum ENSType{
        TYPE_PORT(0),
        TYPE_PRINTER(1),
        TYPE_IPX(2);
        private ENSType(int i) {
            this.i = i;
        }

        private int i;

        public int getI() {
            return i;
        }
    }
    /**
     * The codes are not contiguous: 0 and 1, then 100 for TYPE_UNKNOWN.
     */
    public enum ENSPathType{

        TYPE_EJL(0),
        TYPE_REMOTE(1),
        TYPE_UNKNOWN(100);

        private ENSPathType(int i) {
            this.i = i;
        }

        private int i;

        public int getI() {
            return i;
        }
        /**
         * Any code other than 0, 1 or 100 returns null rather than TYPE_UNKNOWN, so an unexpected
         * value does not fall into the unknown constant.
         */
        public static ENSPathType getENSPathType(int i){
            switch(i){
                case 0:
                    return TYPE_EJL;
                case 1:
                    return TYPE_REMOTE;
                case 100:
                    return TYPE_UNKNOWN;
                default:
                    return null;
            }
        }
    }
    /**
     * Codes 0x00 to 0x07, the values expected in the status byte returned by
     * ENSStatus.getStatusCode.
     */
    public enum StatusCode{
        ST_Error(0x00),
        ST_TestPrint(0x01),
        ST_Busy(0x02),
        ST_Wait(0x03),
        ST_Idle(0x04),
        ST_NotPrint(0x05),
        ST_Inkdrying(0x06),
        ST_Cleaning(0x07);
        private StatusCode(int i) {
            this.i = i;
        }

        private int i;

        public int getI() {
            return i;
        }
        /**
         * Takes an int, so a byte from ENSStatus is sign-extended first. Bytes 0 to 7 map to a
         * constant. Any other byte yields null, including negative ones such as (byte)0x80, which
         * widens to -128.
         */
        public static StatusCode getStatusCode(int i){
            switch(i){
                case 0x00:
                    return ST_Error;
                case 0x01:
                    return ST_TestPrint;
                case 0x02:
                    return ST_Busy;
                case 0x03:
                    return ST_Wait;
                case 0x04:
                    return ST_Idle;
                case 0x05:
                    return ST_NotPrint;
                case 0x06:
                    return ST_Inkdrying;
                case 0x07:
                    return ST_Cleaning;
                default:
                    return null;
            }
        }
    }
    /**
     * The codes are sparse: 0x01 and 0x03 have no constant, so the lookup below returns null for
     * them.
     */
    public enum ErrorCode{
        ERR_FatalError(0x00),
        ERR_CoverOpen(0x02),
        ERR_PaperJam(0x04),
        ERR_Inkout(0x05),
        ERR_Paperout(0x06);
        private ErrorCode(int i) {
            this.i = i;
        }

        private int i;

        public int getI() {
            return i;
        }
        /**
         * Follows the same null-on-miss rule as the other lookups: 0x04 gives ERR_PaperJam, and
         * 0x03 gives null.
         */
        public static ErrorCode getErrorCode(int i){
            switch(i){
                case 0x00:
                    return ERR_FatalError;
                case 0x02:
                    return ERR_CoverOpen;
                case 0x04:
                    return ERR_PaperJam;
                case 0x05:
                    return ERR_Inkout;
                case 0x06:
                    return ERR_Paperout;
                default:
                    return null;
            }
        }
    }
    /**
     * Four consecutive codes from 0x10 to 0x13, one for each letter suffix.
     */
    public enum WarningCode{
        WAR_InkLow_B(0x10),
        WAR_InkLow_C(0x11),
        WAR_InkLow_M(0x12),
        WAR_InkLow_Y(0x13)
        ;
        private WarningCode(int i) {
            this.i = i;
        }

        private int i;

        public int getI() {
            return i;
        }
        /**
         * Any element of the 16-byte array from ENSStatus.getWarningCode can be passed here. Only
         * 0x10 to 0x13 map to a constant, so zero and every other byte come back null.
         */
        public static WarningCode getWarningCode(int i){
            switch(i){
                case 0x10:
                    return WAR_InkLow_B;
                case 0x11:
                    return WAR_InkLow_C;
                case 0x12:
                    return WAR_InkLow_M;
                case 0x13:
                    return WAR_InkLow_Y;
                default:
                    return null;
            }
        }
    }
}
