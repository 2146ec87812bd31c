/*
 * Wraps a versioned native string structure (version, size, string length, command, ID, string
 * pointer) whose bytes live in a block owned by the wrapper. The constructor sizes that block from
 * the struct layout, fills the header and registers the struct in a global map. The map key is the
 * int at offset 0, which with this field order is dwVersion. Setters change only the Java fields
 * until StructureToPtr writes them; Alloc replaces the string buffer and getString decodes it as
 * GBK.
 */
package com.beldarix.depository_manage.EPSON.EPDM;

import com.beldarix.depository_manage.EPSON.epsonException.EPDMException;
import com.beldarix.depository_manage.config.EPSON.EPDM.Global_MEDIA_EPDM;
import com.beldarix.depository_manage.exception.MyException;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EPDMString extends EPDM{
    public class EPDM_STRING_1 extends Structure {
        public int dwVersion;
        public int dwSize;
        public int dwStrSize;
        public int dwCommand;
        public int dwID;
        public Pointer lpString;

        protected List<String> getFieldOrder() {
            ArrayList<String> arr = new ArrayList(Arrays.asList(
                    "dwVersion","dwSize", "dwStrSize", "dwCommand", "dwID", "lpString"
            ));
            return arr;
        }

        public EPDM_STRING_1() {}
        public EPDM_STRING_1(Pointer p) {
            super(p);
        }
    }

    public int getCommand(){
        return _struct.dwCommand;
    }
    /**
     * Changes only the Java field; native memory sees it after the next StructureToPtr.
     */
    public void setCommand(int command){
        _struct.dwCommand = command;
    }
    public int getID(){
        return _struct.dwID;
    }
    public void setID(int ID){
        _struct.dwID = ID;
    }
    public String getString(){
        // The loop stops at the first zero byte; the zero bytes after the text are trimmed.
        byte[] StringData = new byte[_struct.dwStrSize];
        for(int i = 0; i < _struct.dwStrSize; i++){
            StringData[i] = _struct.lpString.getByte(i);
            if(StringData[i] == 0)break;
        }
        try{
            return new String(StringData, "gbk").trim();
        }catch(UnsupportedEncodingException e){
            throw new MyException(e.getMessage());
        }
    }

    private boolean _disposed = false;
    private EPDM_STRING_1 _struct;
    public int Command;
    public int ID;
    public String string;

    public EPDMString(){
        // A throwaway instance gives the laid-out size, so the block and dwSize match the field
        // order.
        int structSize = new EPDM_STRING_1().size();
        _ptrToStruct = new Memory(structSize);
        // The struct is backed by _ptrToStruct, so write() fills that block directly.
        _struct = new EPDM_STRING_1(_ptrToStruct);
        _struct.dwVersion = EPDMEnumrations.StructVersion.EPDM_STVER_STRING_1.getI();
        _struct.dwSize = structSize;
        _struct.dwStrSize = 0;
        _struct.dwCommand = 0;
        _struct.dwID = 0;
        _struct.lpString = new Memory(10);
        // The struct is written to its block and stored in the map, then read back.
        StructureToPtr();
        PtrToStructure();
    }

    @Override
    public void PtrToStructure(){
        _struct.read();
        Global_MEDIA_EPDM.epdm_string_1Map.put(_ptrToStruct.getInt(0), _struct);
    }

    @Override
    public void StructureToPtr(){
        _struct.write();
        Global_MEDIA_EPDM.epdm_string_1Map.put(_ptrToStruct.getInt(0), _struct);
    }

    public void Alloc(){
        try{
            // A zero dwStrSize raises EPDMException, which the catch rewraps as MyException.
            if(_struct.dwStrSize == 0){
                throw new EPDMException(EPDMEnumrations.EPDMErrorCode.EPDM_ERR_FAIL);
            }
            ((Memory) _struct.lpString).close();
            // The new pointer stays in the Java field until a later StructureToPtr writes it to
            // the block.
            _struct.lpString = new Memory(_struct.dwStrSize);
        }catch(Exception e){
            throw new MyException(e.getMessage());
        }
    }
}
