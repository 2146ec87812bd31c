/*
 * Allocates a 590-byte native block and a Java-side status record for the ENS printer status. It
 * then registers the record in Global_MEDIA_ENS.integerINKSIDMSTATUS_02Map, keyed by the int read
 * from the first four bytes of that block. The constructor sets the size field, zeroes the other
 * scalars it assigns and gives most nested records fresh instances. The getters read status, error
 * and warning values straight from that record. The static nested classes are JNA structures whose
 * @FieldOrder lists fix the native member order, so INKSIDMSTATUS_02 is laid out from them in
 * sequence.
 */
package com.beldarix.depository_manage.EPSON.ENS;

import com.beldarix.depository_manage.config.EPSON.ENS.Global_MEDIA_ENS;
import com.sun.jna.Memory;
import com.sun.jna.Structure.FieldOrder;

public class ENSStatus extends ENS {
    private boolean _disposed = false;
    public INKSIDMSTATUS_02 _struct;
    /**
     * This class neither reads nor writes these public fields; the getters below go to _struct
     * instead.
     */
    public byte StatusCode;
    public byte ErrorCode;
    public byte[] WarningCode;
    /**
     * Returns the raw signed byte; ENSEnumrations.StatusCode.getStatusCode turns 0 to 7 into a
     * constant.
     */
    public byte getStatusCode(){
        return _struct.StatusCode;
    }
    /**
     * Raw error byte for ENSEnumrations.ErrorCode.getErrorCode, which has constants only for 0x00,
     * 0x02, 0x04, 0x05 and 0x06.
     */
    public byte getErrorCode(){
        return _struct.ErrorCode;
    }
    /**
     * Returns the record's own 16-byte WarningCode2 array, not a copy, so writes made by the
     * caller land in _struct.
     */
    public byte[] getWarningCode(){
        return _struct.WarningCode2;
    }

    public ENSStatus () {
        // The same 590 goes into the native allocation and into StatusSize, so the record carries
        // the byte count of its buffer.
        int Size = 590;
        // Replaces the ten-byte block allocated by the ENS constructor.
        _ptrToStruct = new Memory(Size );
        _struct = new INKSIDMSTATUS_02();
        _struct .StatusSize = Size;
        // Each nested record assigned here gets a new instance, so no two fields share one object;
        // PaperPath and PaperPathError are distinct PAPERPATHINFO objects.
        _struct.Version = new STATUSVERSION();
        _struct.StatusCode = 0;
        _struct.ErrorCode = 0;
        _struct.SelfPrintCode = 0;
        _struct.PaperPath = new PAPERPATHINFO();
        _struct.PaperSizeError = 0;
        _struct.PaperTypeError = 0;
        _struct.PaperPathError = new PAPERPATHINFO();
        _struct.CharaStatus01 = new CHARASTATUSINFO01();
        _struct.CharaStatus02 = new CHARASTATUSINFO02();
        _struct.CharaStatus03 = new CHARASTATUSINFO03();
        _struct.CopyPrintNumber = 0;
        _struct.InkColorNumber = 0;
        _struct.MicroWeaveInfo = 0;
        _struct.CleaningTime = 0;
        _struct.PrintTec = 0;
        _struct.ReplaceCartridge = 0;
        _struct.RomCode = 0;
        _struct.CancelCode = 0;
        _struct.CutterInfo = 0;
        _struct.PaperJamInfo = 0;
        _struct.RouteChangeLeverInfo = 0;
        _struct.JobNameInfo = new JOBNAMEINFO();
        _struct.ColorimetricCalibrationIDSize = 0;
        _struct.PaperRestUnit = 0;
        _struct.PaperRestValue = 0;
        _struct.PaperWidth = 0;
        _struct.PaperInfoType = 0;
        _struct.PaperInfoValue = 0;
        _struct.InkSelect = 0;
        _struct.HeaterTemperature = new HEATERTEMPERATUREINFO();
        _struct.AvailableWarningCode2 = 0;
        _struct.PrinterMachineInfo2SetFlag = 0;
        _struct.FatalErrorCodeSetFlag = 0;
        _struct.FatalErrorCode = 0;
        // Registration is the last step, after all fields are set. The key is whatever int the
        // first four bytes of the new block hold, read in native byte order.
        Global_MEDIA_ENS.integerINKSIDMSTATUS_02Map.put(_ptrToStruct.getInt(0),_struct);
    }
    /**
     * The member records are static with their field order declared, so JNA can create them when
     * it lays out the status record.
     */
    @FieldOrder({"MajorVersion", "MinerVersion"})
    public static class STATUSVERSION extends com.sun.jna.Structure{
        public short MajorVersion;
        public short MinerVersion;
    }
    /**
     * Two single bytes, so this record is two bytes long with no padding.
     */
    @FieldOrder({"Type", "Path"})
    public static class PAPERPATHINFO extends com.sun.jna.Structure{
        public byte Type;
        public byte Path;
    }
    /**
     * Where int is four-byte aligned, JNA's default alignment puts StartDate at offset 4, leaving
     * three padding bytes after the one-byte Version.
     */
    @FieldOrder({"Version", "StartDate", "TotalPrintedLine", "TotalTime", "CSFBin1PaperSize", "CSFBin2PaperSize",
            "CSFBin3PaperSize", "SeriesPaperWidth"})
    public static class CHARASTATUSINFO01 extends com.sun.jna.Structure{
        public byte Version;
        public int StartDate;
        public int TotalPrintedLine;
        public short TotalTime;
        public short CSFBin1PaperSize;
        public short CSFBin2PaperSize;
        public short CSFBin3PaperSize;
        public short SeriesPaperWidth;
    }
    @FieldOrder({"Version", "StartDate", "TotalPrintedLine", "TotalTime", "ChangeRibonLine"})
    public static class CHARASTATUSINFO02 extends com.sun.jna.Structure{
        public byte Version;
        public int StartDate;
        public int TotalPrintedLine;
        public short TotalTime;
        public int ChangeRibonLine;
    }
    @FieldOrder({"Version", "CSFBin1PaperSize", "CSFBin1PaperType", "CSFBin1PaperRest", "CSFBin2PaperSize",
            "CSFBin2PaperType", "CSFBin2PaperRest", "SIMMVolume"})
    public static class CHARASTATUSINFO03 extends com.sun.jna.Structure{
        public byte Version;
        public short CSFBin1PaperSize;
        public byte CSFBin1PaperType;
        public byte CSFBin1PaperRest;
        public short CSFBin2PaperSize;
        public byte CSFBin2PaperType;
        public byte CSFBin2PaperRest;
        public byte SIMMVolume;
    }
    @FieldOrder({"FieldType", "Position"})
    public static class TRAYFIELDINFO extends com.sun.jna.Structure{
        public byte FieldType;
        public byte Position;
    }
    /**
     * TrayField is a nested TRAYFIELDINFO embedded by value, so its two bytes follow TrayType and
     * TrayVolume directly.
     */
    @FieldOrder({"TrayType", "TrayVolume", "TrayField"})
    public static class PAPERTRAYINFO extends com.sun.jna.Structure{
        public byte TrayType;
        public byte TrayVolume;
        public TRAYFIELDINFO TrayField;
    }
    @FieldOrder({"JobID", "Jobname"})
    public static class JOBNAMEINFO extends com.sun.jna.Structure{
        public int JobID;
        // JNA maps Java char to native wchar_t, so these 64 characters take 128 bytes where
        // wchar_t is two bytes wide and 256 where it is four.
        public char[] Jobname = new char[64];
    }
    @FieldOrder({"CartridgeType", "ColorType", "InkRest", "InkDimension"})
    public static class CARTRIDGEANDINKINFO extends com.sun.jna.Structure{
        public byte CartridgeType;
        public int ColorType;
        public byte InkRest;
        public byte InkDimension;
    }
    @FieldOrder({"TemperatureUnit", "TemperatureSetForPreHeater", "PreHeaterTemperature", "PreHeaterInfo",
            "TemperatureSetForPlatenHeater", "PlatenHeaterTemperature", "PlatenHeaterInfo",
            "TemperatureSetForAfterHeater", "AfterHeaterTemperature", "AfterHeaterInfo"})
    public static class HEATERTEMPERATUREINFO extends com.sun.jna.Structure{
        public byte TemperatureUnit;
        public byte TemperatureSetForPreHeater;
        public byte PreHeaterTemperature;
        public byte PreHeaterInfo;
        public byte TemperatureSetForPlatenHeater;
        public byte PlatenHeaterTemperature;
        public byte PlatenHeaterInfo;
        public byte TemperatureSetForAfterHeater;
        public byte AfterHeaterTemperature;
        public byte AfterHeaterInfo;
    }
    /**
     * A one-byte Size followed by a fixed array of 255 (0xff) bytes.
     */
    @FieldOrder({"Size", "Data"})
    public static class ROMCODEINFO extends com.sun.jna.Structure{
        public byte Size;
        public byte[] Data = new byte[0xff ];
    }
    /**
     * JNA reads this list to order the members and checks it against the public fields, so every
     * name here must exactly match a declared field. Adding a field means adding its name at the
     * matching position.
     */
    @FieldOrder({"StatusSize", "Version", "StatusCode", "ErrorCode", "SelfPrintCode", "WarmingCode", "RestCSFPaper",
            "ReserveRestCSFPaper", "PaperPath", "PaperSizeError", "PaperTypeError", "PaperPathError", "CharaStatus01",
            "CharaStatus02", "CharaStatus03", "CopyPrintNumber", "InkColorNumber", "MicroWeaveInfo", "CleaningTime",
            "PaperSelectStatus", "ReservePaperSelectStatus", "CartridgeInk", "PaperTray", "PrintTec",
            "ReplaceCartridge", "RomCode", "InkRemainInfo", "ReserveInkRemainInfo", "CancelCode", "CutterInfo",
            "PaperJamInfo", "RouteChangeLeverInfo", "JobNameInfo", "ColorimetricCalibrationIDSize",
            "ColorimetricCalibrationID", "PaperRestUnit", "PaperRestValue", "PaperWidth", "PaperInfoType",
            "PaperInfoValue", "InkSelect", "HeaterTemperature", "AvailableWarningCode2", "WarningCode2",
            "PrinterMachineInfo2SetFlag", "PrinterMachineInfo2", "FatalErrorCodeSetFlag", "FatalErrorCode",
            "ReprintInfo", "StatusReplyType", "SerialNo", "InkMaintenanceLimit", "RomCode2", "Reserved"})
    public static class INKSIDMSTATUS_02 extends com.sun.jna.Structure{
        // The ENSStatus constructor sets this to 590; it is not computed from this layout.
        public int StatusSize;
        public STATUSVERSION Version;
        public byte StatusCode;
        public byte ErrorCode;
        public byte SelfPrintCode;
        public int[] WarmingCode = new int[2];
        public byte[] RestCSFPaper = new byte[ 4];
        public byte[] ReserveRestCSFPaper = new byte[ 4];
        public PAPERPATHINFO PaperPath;
        public short PaperSizeError;
        public byte PaperTypeError;
        public PAPERPATHINFO PaperPathError;
        public CHARASTATUSINFO01 CharaStatus01;
        public CHARASTATUSINFO02 CharaStatus02;
        public CHARASTATUSINFO03 CharaStatus03;
        public short CopyPrintNumber;
        public byte InkColorNumber;
        public byte MicroWeaveInfo;
        public short CleaningTime;
        public byte[] PaperSelectStatus = new byte[11];
        public byte[] ReservePaperSelectStatus = new byte[5];
        // Array members of structure type are laid out inline: 16 CARTRIDGEANDINKINFO records one
        // after another.
        public CARTRIDGEANDINKINFO[] CartridgeInk = new CARTRIDGEANDINKINFO[16];
        public PAPERTRAYINFO[] PaperTray = new PAPERTRAYINFO[8];
        public byte PrintTec;
        public int ReplaceCartridge;
        public short RomCode;
        public byte[] InkRemainInfo = new byte[3];
        public byte[] ReserveInkRemainInfo = new byte[5];
        public byte CancelCode;
        public byte CutterInfo;
        public byte PaperJamInfo;
        public byte RouteChangeLeverInfo;
        public JOBNAMEINFO JobNameInfo;
        public int ColorimetricCalibrationIDSize;
        // Always 260 bytes, whatever ColorimetricCalibrationIDSize holds; the constructor sets
        // that size to 0.
        public byte[] ColorimetricCalibrationID = new byte[ 260];
        public byte PaperRestUnit;
        public int PaperRestValue;
        public short PaperWidth;
        public byte PaperInfoType;
        public byte PaperInfoValue;
        public byte InkSelect;
        public HEATERTEMPERATUREINFO HeaterTemperature;
        public byte AvailableWarningCode2;
        // Read by ENSStatus.getWarningCode; each byte can be passed to
        // ENSEnumrations.WarningCode.getWarningCode.
        public byte[] WarningCode2 = new byte[16];
        public byte PrinterMachineInfo2SetFlag;
        public byte[] PrinterMachineInfo2 = new byte[4];
        public byte FatalErrorCodeSetFlag;
        public byte FatalErrorCode;
        public byte ReprintInfo;
        public byte StatusReplyType;
        public byte[] SerialNo = new byte[10];
        public byte[] InkMaintenanceLimit = new byte[16];
        public ROMCODEINFO RomCode2;
        public byte[] Reserved = new byte[194];
    }


}
