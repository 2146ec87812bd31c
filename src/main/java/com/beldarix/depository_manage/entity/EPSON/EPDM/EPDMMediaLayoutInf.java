/*
 * Wraps a 32-byte native media layout record for JNA calls: the constructor allocates the memory,
 * maps the inner structure onto it, fills the version and size header and zeros the rest. Getters
 * and setters touch only the Java-side fields of _struct. StructureToPtr must therefore follow any
 * setter before the memory goes to native code, and PtrToStructure must run after native code
 * fills it before getters see the new values. Both sync methods also store _struct in a shared
 * global map keyed by the version int.
 */
package com.beldarix.depository_manage.entity.EPSON.EPDM;

import com.beldarix.depository_manage.EPSON.EPDM.EPDM;
import com.beldarix.depository_manage.EPSON.EPDM.EPDMEnumrations;
import com.beldarix.depository_manage.config.EPSON.EPDM.Global_MEDIA_EPDM;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EPDMMediaLayoutInf extends EPDM {

    public short PaperWid;
    public short LabelWid;
    public short LabelHig;
    public short LabelGap;
    public short MediaTypeID;
    public short MediaLayoutID;

    /**
     * Native layout is two 4-byte ints then twelve 2-byte shorts, 8 + 24 = 32 bytes, with no
     * padding since every short starts on an even offset.
     */
    public class EPDM_MEDIALAYOUTINF extends Structure {
        public int dwVersion;       // 構造体バージョン
        public int dwSize;          // 構造体サイズ

        public short iPaperWid;     // 用紙幅
        public short iPaperHig;     // 用紙長

        public short iLabelWid;     // 印字幅(mm)
        public short iLabelHig;     // 印字長(mm)
        public short iLabelGap;     // ラベル間幅(mm)
        public short iBMGap;        // Blackmark長(mm)

        public short iPrintWid;     // 印字幅(ドット)
        public short iPrintHig;     // 印字長(ライン)
        public short iPrintX;       // 印字左上X(ドット)
        public short iPrintY;       // 印字左上Y(ライン)

        public short iMediaTypeID;  // 選択Media-Type:ID
        public short iMediaLayoutID;// 選択Media-Layout:ID

        /**
         * JNA lays the fields out in exactly this order, which puts dwVersion at offset 0; each
         * name must match a declared field or JNA rejects the structure.
         */
        protected List<String> getFieldOrder() {
            return new ArrayList<>(Arrays.asList("dwVersion", "dwSize", "iPaperWid", "iPaperHig", "iLabelWid", "iLabelHig", "iLabelGap", "iBMGap", "iPrintWid", "iPrintHig", "iPrintX", "iPrintY", "iMediaTypeID", "iMediaLayoutID"));
        }

        public EPDM_MEDIALAYOUTINF() {
            super();
        }

        /**
         * Backs the structure with the given memory instead of allocating its own, so read and
         * write go through that pointer.
         */
        public EPDM_MEDIALAYOUTINF(Pointer p) {
            super(p);
        }
    }

    public short getPaperWid() {
        return _struct.iPaperWid;
    }

    public void setPaperWid(short paperWid) {
        this._struct.iPaperWid = paperWid;
    }

    public short getLabelWid() {
        return _struct.iLabelWid;
    }

    public void setLabelWid(short labelWid) {
        this._struct.iLabelWid = labelWid;
    }

    public short getLabelHig() {
        return _struct.iLabelHig;
    }

    public void setLabelHig(short labelHig) {
        this._struct.iLabelHig = labelHig;
    }

    public short getLabelGap() {
        return _struct.iLabelGap;
    }

    public void setLabelGap(short labelGap) {
        this._struct.iLabelGap = labelGap;
    }

    public short getMediaTypeID() {
        return _struct.iMediaTypeID;
    }

    public void setMediaTypeID(short mediaTypeID) {
        this._struct.iMediaTypeID = mediaTypeID;
    }

    public short getMediaLayoutID() {
        return _struct.iMediaLayoutID;
    }

    public void setMediaLayoutID(short mediaLayoutID) {
        this._struct.iMediaLayoutID = mediaLayoutID;
    }

    private boolean _disposed;
    public EPDM_MEDIALAYOUTINF _struct;

    public EPDMMediaLayoutInf() {
        // Must equal the laid-out size of the inner structure, 32 bytes, since it both sizes the
        // buffer and is written into dwSize.
        int structSize = 32;
        _disposed = false;
        _ptrToStruct = new Memory(structSize);
        _struct = new EPDM_MEDIALAYOUTINF(_ptrToStruct);

        _struct.dwVersion = EPDMEnumrations.StructVersion.EPDM_STVER_MEDIALAYOUTINF.getI();
        _struct.dwSize = structSize;

        _struct.iPaperWid = 0;
        _struct.iPaperHig = 0;
        _struct.iLabelWid = 0;
        _struct.iLabelHig = 0;
        _struct.iLabelGap = 0;
        _struct.iBMGap = 0;

        _struct.iPrintWid = 0;
        _struct.iPrintHig = 0;
        _struct.iPrintX = 0;
        _struct.iPrintY = 0;

        _struct.iMediaTypeID = 0;
        _struct.iMediaLayoutID = 0;

        // Writes the header and zeroed fields to memory, then reads them back.
        StructureToPtr();
        PtrToStructure();
    }

    /* Methods */
    @Override
    public void PtrToStructure() {
        _struct.read();
        // The key is the int at offset 0 (dwVersion), so instances with one version share an
        // entry; this instance keeps its own _struct and stores it under that key.
        Global_MEDIA_EPDM.epdm_medialayoutinfMap.put(_ptrToStruct.getInt(0), _struct);
    }

    @Override
    public void StructureToPtr() {
        // Copies the Java fields into native memory; setters alone do not.
        _struct.write();
        Global_MEDIA_EPDM.epdm_medialayoutinfMap.put(_ptrToStruct.getInt(0), _struct);
    }
}
