/*
 * Integer codes exchanged with the native EPDM layer, wrapped as enums so Java code can pass and
 * compare them by name. Each enum stores its raw code, and getI hands it back for native calls.
 * Most enums also have a static switch that maps a raw code back to its constant. These reverse
 * lookups return null for any code they do not list, so callers must check the result before using
 * it. StructVersion has no reverse lookup, and many of its constants share a value, so a version
 * number alone cannot tell them apart.
 */
package com.beldarix.depository_manage.EPSON.EPDM;

public class EPDMEnumrations {

    /**
     * Zero marks success, and each failure kind has its own negative value from -1 to -19.
     */
    public enum EPDMErrorCode {
        EPDM_ERR_NORMAL (0),                //正常结束
        EPDM_ERR_CMD (-1),                //命令指定错
        EPDM_ERR_PARAM (-2),                //参数异常
        EPDM_ERR_NOTSUPPORT (-3),             //版本不一致，非支持功能
        EPDM_ERR_DLLNOTFOUND (-4),            //库文件没有找到
        EPDM_ERR_NOMEM (-5),               //没有内存空间
        EPDM_ERR_OPENPRT (-6),               //端口开启失败
        EPDM_ERR_FAIL (-7),                //其他失败
        EPDM_ERR_VERSION (-8),               //版本异常(用于错误检查用)
        EPDM_ERR_NOTVALID (-9),              //用于件的异常(与要求的不一致)
        EPDM_ERR_COMMUNICATION (-10),             //通信错误
        EPDM_ERR_FATAL (-11),                //引起Fatal错误的可能性
        EPDM_ERR_NOTFOUND(-12),               //查找对象没有找到
        EPDM_ERR_FILEFORMAT(-13),             //档案形式错误
        EPDM_ERR_READFILE (-14),               //档案读取错误
        EPDM_ERR_WRITEFILE (-15),              //档案写入时错误
        EPDM_ERR_OVERWRITE (-16),              //不允许重写
        EPDM_ERR_LONGERNAME(-17),           //字符串太长
        EPDM_ERR_MAXDATA (-18),              //数据最大件数
        EPDM_ERR_FWVERSION (-19);             //固件版本异常
        /**
         * The raw code as the native layer uses it; it is assigned only in the constructor.
         */
        private  int value;
        EPDMErrorCode(int value){
            this.value = value;
        }
        /**
         * Returns the raw code for passing to native calls or comparing with a returned int; for
         * example, EPDM_ERR_PARAM gives -2.
         */
        public  int getI(){
            return value;
        }
        /**
         * Maps a native return value back to its constant by listing each code; for example, -10
         * gives EPDM_ERR_COMMUNICATION. Any value outside -19..0, including every positive value,
         * falls through to null, so a caller that switches on the result or calls a method on it
         * must handle null first.
         */
        public static EPDMErrorCode  getEPDMErrorCode(int code){
            switch(code){
                case -19:  return EPDMErrorCode.EPDM_ERR_FWVERSION;
                case -18:  return EPDMErrorCode.EPDM_ERR_MAXDATA;
                case -17:  return EPDMErrorCode.EPDM_ERR_LONGERNAME;
                case -16:  return EPDMErrorCode.EPDM_ERR_OVERWRITE;
                case -15:  return EPDMErrorCode.EPDM_ERR_WRITEFILE;
                case -14:  return EPDMErrorCode.EPDM_ERR_READFILE;
                case -13:  return EPDMErrorCode.EPDM_ERR_FILEFORMAT;
                case -12:  return EPDMErrorCode.EPDM_ERR_NOTFOUND;
                case -11:  return EPDMErrorCode.EPDM_ERR_FATAL;
                case -10:  return EPDMErrorCode.EPDM_ERR_COMMUNICATION;
                case -9:   return EPDMErrorCode.EPDM_ERR_NOTVALID;
                case -8:   return EPDMErrorCode.EPDM_ERR_VERSION;
                case -7:   return EPDMErrorCode.EPDM_ERR_FAIL;
                case -6:   return EPDMErrorCode.EPDM_ERR_OPENPRT;
                case -5:   return EPDMErrorCode.EPDM_ERR_NOMEM;
                case -4:   return EPDMErrorCode.EPDM_ERR_DLLNOTFOUND;
                case -3:   return EPDMErrorCode.EPDM_ERR_NOTSUPPORT;
                case -2:   return EPDMErrorCode.EPDM_ERR_PARAM;
                case -1:   return EPDMErrorCode.EPDM_ERR_CMD;
                case 0:   return EPDMErrorCode.EPDM_ERR_NORMAL;
            }
            // Reached for any code not in the table above.
            return null;
        }


    }

    /**
     * Open modes with codes 0, 1 and 2, in declaration order.
     */
    public enum OpenType {
        EPDM_OPENTYPE_CUR (0),      //自当前设备被管理状态开始的情况
        EPDM_OPENTYPE_ORG (1),      //重写原始状态的情况（会对设置设备动作）
        EPDM_OPENTYPE_IN (2);      //当当前设备未被管理时的情况

        private  int value;
        OpenType(int value){
            this.value = value;
        }
        public  int getI(){
            return value;
        }
        /**
         * Reverse of getI: 1 gives EPDM_OPENTYPE_ORG, and any value other than 0, 1 or 2 gives
         * null.
         */
        public static OpenType  getEPDMOpenType(int code){
            switch(code){
                case 0: return OpenType.EPDM_OPENTYPE_CUR ;
                case 1: return OpenType.EPDM_OPENTYPE_ORG;
                case 2: return OpenType.EPDM_OPENTYPE_IN ;
            }
            return null;
        }
    }

    /**
     * Command IDs are not contiguous (60, 213, 500 to 507, 600 to 603, 1024), so ordinal() cannot
     * stand in for getI().
     */
    public enum Command {
        EPDM_CMD_MEDIA (60),             //剩余打印长度
        EPDM_CMD_STRING (213),            //机种名称
        EPDM_CMD_FAVORITE (500),          //Favorite 数据
        EPDM_CMD_FAVORITEW (501),          //UNICODE Favorite 数据
        EPDM_CMD_MEDIALAYOUT (502),        //Media Layout 情报
        EPDM_CMD_MEDIALAYOUTW (503),        //UNICODE Media Layout 情报
        EPDM_CMD_QUALITY (504),            //打印品质ID
        EPDM_CMD_AUTOCUT (505),            //自动切状态
        EPDM_CMD_AUTOCUTNUM (506),            //自动切出张数
        EPDM_CMD_MEDIAPOSITION (507),         //标签裁切位置
        EPDM_CMD_DRIVERSETTINGS (600),        //Driver Settings
        EPDM_CMD_DRIVERSETTINGSW (601),       //UNICODE Driver Settings
        EPDM_CMD_PRINTERSETTINGS (602),       //Printer Settings
        EPDM_CMD_PRINTERSETTINGSW (603),      //UNICODE Printer Settings

        EPDM_CMD_STRINGW (1024);           //UNICODE机种名称
        private  int value;
        Command(int value){
            this.value = value;
        }
        public  int getI(){
            return value;
        }
        /**
         * The cases are listed out of numeric order (1024 sits among the 500s), but each listed
         * code maps to exactly one constant. An unlisted code such as 214 yields null.
         */
        public static Command  getCommand(int code){
            switch(code){
                case 60:   return EPDM_CMD_MEDIA;            //剩余打印长度
                case 213:  return EPDM_CMD_STRING;           //机种名称
                case 500:  return EPDM_CMD_FAVORITE;          //Favorite 数据
                case 1024: return EPDM_CMD_STRINGW;           //UNICODE机种名称
                case 501:  return EPDM_CMD_FAVORITEW;         //UNICODE Favorite 数据
                case 502:  return EPDM_CMD_MEDIALAYOUT;       //Media Layout 情报
                case 503:  return EPDM_CMD_MEDIALAYOUTW;      //UNICODE Media Layout 情报
                case 504:  return EPDM_CMD_QUALITY;           //打印品质ID
                case 505:  return EPDM_CMD_AUTOCUT;           //自动切状态
                case 506:  return EPDM_CMD_AUTOCUTNUM;         //自动切出张数
                case 507:  return EPDM_CMD_MEDIAPOSITION;       //标签裁切位置
                case 600:  return EPDM_CMD_DRIVERSETTINGS;       //Driver Settings
                case 601:  return EPDM_CMD_DRIVERSETTINGSW;      //UNICODE Driver Settings
                case 602:  return EPDM_CMD_PRINTERSETTINGS;      //Printer Settings
                case 603:  return EPDM_CMD_PRINTERSETTINGSW;     //UNICODE Printer Settings
            }
            return null;
        }
    }

    /**
     * Version numbers written into the dwVersion field of each struct. Constants ending in _2
     * carry 2 and the others carry 1, so most constants share the value 1; no reverse lookup
     * exists because 1 would match twenty constants.
     */
    public enum StructVersion {
        EPDM_STVER_STRING_1 (1),
        EPDM_STVER_STRINGW_1 (1),
        EPDM_STVER_FAVORITEINF (1),
        EPDM_STVER_FAVORITEINFW (1),
        EPDM_STVER_FAVORITERANGE (1),
        EPDM_STVER_MEDIALAYOUTINF (1),
        EPDM_STVER_MEDIALAYOUTINF_2 (2),
        EPDM_STVER_MEDIATYPERANGE (1),
        EPDM_STVER_MEDIATYPERANGE_2 (2),
        EPDM_STVER_MEDIALAYOUTRANGE (1),
        EPDM_STVER_MEDIALAYOUTRANGE_2 (2),
        EPDM_STVER_MEDIALAYOUTADD (1),
        EPDM_STVER_MEDIALAYOUTADD_2 (2),
        EPDM_STVER_MEDIALAYOUTADDW (1),
        EPDM_STVER_MEDIALAYOUTADDW_2 (2),
        EPDM_STVER_PRINTERSETTINGS (1),
        EPDM_STVER_EXPORTDATA (1),
        EPDM_STVER_EXPORTDATAW (1),
        EPDM_STVER_FAVORITEADD (1),
        EPDM_STVER_FAVORITEADDW (1),
        EPDM_STVER_EXPORT_DRIVERSETTINGS (1),
        EPDM_STVER_EXPORT_DRIVERSETTINGSW (1),
        EPDM_STVER_EXPORT_PRINTERSETTINGS (1),
        EPDM_STVER_EXPORT_PRINTERSETTINGSW (1);

        /**
         * Several constants hold the same number, so compare constants by identity rather than by
         * getI to tell them apart.
         */
        private  int value;
        StructVersion(int value){
            this.value = value;
        }
        /**
         * EPDMMediaLayoutRange and EPDMMediaTypeRange call this to fill dwVersion;
         * EPDM_STVER_MEDIALAYOUTRANGE and EPDM_STVER_MEDIATYPERANGE both give 1.
         */
        public  int getI(){
            return value;
        }
    }

    /**
     * String IDs use codes 3 and 15 to 19; the gap between 3 and 15 means ordinal() differs from
     * the code.
     */
    public enum StringID {
        EPDM_STRING_MEDIA (3),              //媒体名
        EPDM_STRING_FAVORITE (15),           //Favorite
        EPDM_STRING_MEDIALAYOUT (16),         //Media Layout ID
        EPDM_STRING_MEDIATYPE (17),           //Media Type
        EPDM_STRING_AUTOCUT (18),              //自动切出状态
        EPDM_STRING_MEDIAPOSITION (19);         //切断位置

        private  int value;
        StringID(int value){
            this.value = value;
        }
        public  int getI(){
            return value;
        }
        /**
         * Returns null for codes outside that set, for example 4 or 14.
         */
        public static StringID  getStringID(int code){
            switch(code){
                case 3:   return EPDM_STRING_MEDIA;                //媒体名
                case 15:   return EPDM_STRING_FAVORITE;           //Favorite
                case 16:   return EPDM_STRING_MEDIALAYOUT;         //Media Layout ID
                case 17:  return EPDM_STRING_MEDIATYPE;          //Media Type
                case 18:   return EPDM_STRING_AUTOCUT;             //自动切出状态
                case 19: return EPDM_STRING_MEDIAPOSITION;     //切断位置
            }
            return null;
        }
    }

    //Media Type ID 定义
    public enum MediaTypeID{
        /**
         * Media type codes are shorts from 0 to 8 in declaration order. They are held as short so
         * they can be compared directly with the short iTypeID field of a media type range struct.
         */
        EPDM_MEDIATYPE_DIECUT ((short)0),           //标准普通（有间隔）
        EPDM_MEDIATYPE_BMDIECUT ((short)1),         //Black Mark（标签）
        EPDM_MEDIATYPE_BMDIECUTGAP ((short)2),      //Black Mark（标签间隔）
        EPDM_MEDIATYPE_ALLLABEL ((short)3),         //连续用（No Gap）
        EPDM_MEDIATYPE_BMALLLABEL ((short)4),       //连续用（位置判断 Gap）
        EPDM_MEDIATYPE_RECEIPT ((short)5),          //连续用纸
        EPDM_MEDIATYPE_BMRECEIPT ((short)6),        //连续用纸（位置判断）
        EPDM_MEDIATYPE_TPDIECUT ((short)7),         //标准普通用（热转印，有间隔）
        EPDM_MEDIATYPE_TPALLLABEL ((short)8);       //连续用（热转印）
        /**
         * Kept as short to match iTypeID, so getI() needs no cast when it is compared with or
         * stored into that field.
         */
        private  short value;
        MediaTypeID(short value){
            this.value = value;
        }
        public  short getI(){
            return value;
        }
        /**
         * Takes a short so an iTypeID can be passed straight in; for example, 7 gives
         * EPDM_MEDIATYPE_TPDIECUT, while 9 or any negative value gives null.
         */
        public static MediaTypeID  getMediaTypeID(short code){
            switch(code){
                case 0:  return EPDM_MEDIATYPE_DIECUT;           //标准普通（有间隔）
                case 1:  return EPDM_MEDIATYPE_BMDIECUT;         //Black Mark（标签）
                case 2:  return EPDM_MEDIATYPE_BMDIECUTGAP;      //Black Mark（标签间隔）
                case 3:  return EPDM_MEDIATYPE_ALLLABEL;         //连续用（No Gap）
                case 4:  return EPDM_MEDIATYPE_BMALLLABEL;       //连续用（位置判断 Gap）
                case 5:  return EPDM_MEDIATYPE_RECEIPT;          //连续用纸
                case 6:  return EPDM_MEDIATYPE_BMRECEIPT;        //连续用纸（位置判断）
                case 7:  return EPDM_MEDIATYPE_TPDIECUT;         //标准普通用（热转印，有间隔）
                case 8:  return EPDM_MEDIATYPE_TPALLLABEL;       //连续用（热转印）
            }
            return null;
        }
    }

    //Print Quality ID定义
    public enum PrintQualityID {
        /**
         * Quality codes from 0 to 2, one per resolution named in the constant.
         */
        EPDM_QUALITY_360X180 (0),              //360x180dpi
        EPDM_QUALITY_360X360 (1),              //360x360dpi
        EPDM_QUALITY_720X360 (2);              //720x360dpi
        private  int value;
        PrintQualityID(int value){
            this.value = value;
        }
        public  int getI(){
            return value;
        }
        /**
         * Out-of-range codes, such as 3, return null.
         */
        public static PrintQualityID  getPrintQualityID(int code){
            switch(code){
                case 0:  return EPDM_QUALITY_360X180;           //360x180dpi
                case 1:  return EPDM_QUALITY_360X360;         //360x360dpi
                case 2:  return EPDM_QUALITY_720X360;      //720x360dpi
            }
            return null;
        }
    }

    //Overwrite所用
    public enum OverWriteID {
        /**
         * Only 0 and 1 are defined; getOverWriteID returns null for any other value rather than
         * treating non-zero as on.
         */
        EPDM_OVERWRITE_OFF (0),        //不可重写
        EPDM_OVERWRITE_ON (1);         //可以重写
        private  int value;
        OverWriteID(int value){
            this.value = value;
        }
        public  int getI(){
            return value;
        }
        public static OverWriteID  getOverWriteID(int code){
            switch(code){
                case 0:  return EPDM_OVERWRITE_OFF;           //不可重写
                case 1:  return EPDM_OVERWRITE_ON;         //可以重写
            }
            return null;
        }
    }
}
