/*
 * Java mirror of one 52-byte native media type range record: minimum and maximum paper, label, gap
 * and print-area sizes plus a media type ID. The constructor allocates a private block and fills
 * in the version, the size and zeroed limits, with type ID DIECUT. It then writes and reads the
 * block once, which also registers the struct in a shared map. EPDMMediaLayoutRange builds the
 * inner struct directly over slices of its own buffer, so both classes depend on this layout.
 */
package com.beldarix.depository_manage.EPSON.EPDM;

import com.beldarix.depository_manage.config.EPSON.EPDM.Global_MEDIA_EPDM;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EPDMMediaTypeRange extends EPDM {

    @Override
    public void PtrToStructure() {
        // Refreshes from memory, then registers _struct in the map keyed by the block's
        // first int.
        _struct.read();
        Global_MEDIA_EPDM.epdm_mediatyperangeMap.put(_ptrToStruct.getInt(0), _struct);
    }

    @Override
    public void StructureToPtr() {
        // The key is the int at offset 0, which is dwVersion and is 1 after construction.
        _struct.write();
        Global_MEDIA_EPDM.epdm_mediatyperangeMap.put(_ptrToStruct.getInt(0), _struct);
    }

    /**
     * JNA lays the fields out in this order: two ints then 22 shorts, 8 + 44 = 52 bytes with no
     * padding. This is the stride EPDMMediaLayoutRange uses to step through its buffer.
     */
    public class EPDM_MEDIATYPERANGE extends Structure {
        protected List<String> getFieldOrder() {
            return new ArrayList<String>(Arrays.asList("dwVersion", "dwSize", "iMaxPaperWid", "iMaxPaperHig", "iMaxLabelWid", "iMaxLabelHig",
                    "iMaxLabelGap", "iMaxBMGap", "iMaxPrintWid", "iMaxPrintHig", "iMaxPrintX", "iMaxPrintY", "iMinPaperWid", "iMinPaperHig",
                    "iMinLabelWid", "iMinLabelHig", "iMinLabelGap", "iMinBMGap", "iMinPrintWid", "iMinPrintHig", "iMinPrintX", "iMinPrintY",
                    "iTypeID", "iRsv"));
        }
        public int dwVersion;// 0-4=4
        public int dwSize;//4-8
        public short iMaxPaperWid;//UI设置时最大纸宽
        public short iMaxPaperHig;
        public short iMaxLabelWid;
        public short iMaxLabelHig;
        public short iMaxLabelGap;
        public short iMaxBMGap;
        public short iMaxPrintWid;//UI设置时最大打印可能区域
        public short iMaxPrintHig;
        public short iMaxPrintX;
        public short iMaxPrintY;
        public short iMinPaperWid;//UI设置时最小纸宽
        public short iMinPaperHig;
        public short iMinLabelWid;
        public short iMinLabelHig;
        public short iMinLabelGap;
        public short iMinBMGap;
        public short iMinPrintWid;//UI设置时最小打印可能区域
        public short iMinPrintHig;
        public short iMinPrintX;
        public short iMinPrintY;
        public short iTypeID;//标签种类(MEDIA_TYPEID类型使用)
        public short iRsv;//末尾补0

        public EPDM_MEDIATYPERANGE() { }
        public EPDM_MEDIATYPERANGE(Pointer p) { super(p); }
    }

    private boolean _disposed = false;
    public EPDM_MEDIATYPERANGE _struct;

    /**
     * Plain fields not tied to the struct; the getters below read _struct instead.
     */
    public short MaxPaperWid;//UI设置时最大纸宽
    public short MaxPaperHig;

    /**
     * Returns the value as of the last read() or write() of _struct.
     */
    public short getMaxPaperWid() {
        return _struct.iMaxPaperWid;
    }

    public short getMaxPaperHig() {
        return _struct.iMaxPaperHig;
    }

    public EPDMMediaTypeRange() {
        // Hard-coded to match the 52-byte layout above rather than taken from JNA's size().
        int struct_size = 52;
        _ptrToStruct = new Memory(struct_size);
        _struct = new EPDM_MEDIATYPERANGE(_ptrToStruct);
        _struct.dwVersion = EPDMEnumrations.StructVersion.EPDM_STVER_MEDIATYPERANGE.getI();
        _struct.dwSize = struct_size;
        _struct.iMaxPaperWid = 0;
        _struct.iMaxPaperHig = 0;
        _struct.iMaxLabelWid = 0;
        _struct.iMaxLabelHig = 0;
        _struct.iMaxLabelGap = 0;
        _struct.iMaxBMGap = 0;
        _struct.iMaxPrintWid = 0;
        _struct.iMaxPrintHig = 0;
        _struct.iMaxPrintX = 0;
        _struct.iMaxPrintY = 0;
        _struct.iMinPaperWid = 0;
        _struct.iMinPaperHig = 0;
        _struct.iMinLabelWid = 0;
        _struct.iMinLabelHig = 0;
        _struct.iMinLabelGap = 0;
        _struct.iMinBMGap = 0;
        _struct.iMinPrintWid = 0;
        _struct.iMinPrintHig = 0;
        _struct.iMinPrintX = 0;
        _struct.iMinPrintY = 0;
        // The default type ID is 0, the plain die-cut type.
        _struct.iTypeID = EPDMEnumrations.MediaTypeID.EPDM_MEDIATYPE_DIECUT.getI();
        _struct.iRsv = 0;

        StructureToPtr();
        PtrToStructure();
    }
}
