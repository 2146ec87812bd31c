/*
 * Wraps a native structure holding a count, an element size and a pointer to a packed array, and
 * reads that array as Java Long values. Each instance stores a fresh integer key in a 4-byte
 * block. StructureToPtr and PtrToStructure write or read the struct and keep it in a global map
 * under that key. Alloc sizes the buffer from iCount and iSize, and getData then reads it element
 * by element.
 */
package com.beldarix.depository_manage.EPSON.EPDM;

import com.beldarix.depository_manage.EPSON.epsonException.EPDMException;
import com.beldarix.depository_manage.config.EPSON.EPDM.Global_MEDIA_EPDM;
import com.beldarix.depository_manage.exception.MyException;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EPDMSelectData extends EPDM{
    @Override
    public void PtrToStructure(){
        // After read, _struct is swapped for the map entry under this instance's key, which the
        // constructor's StructureToPtr set to this same object.
        _struct.read();
        _struct = Global_MEDIA_EPDM.epdm_selectdataMap.get(_ptrToStruct.getInt(0));
    }

    @Override
    public void StructureToPtr(){
        _struct.write();
        Global_MEDIA_EPDM.epdm_selectdataMap.put(_ptrToStruct.getInt(0), _struct);
    }

    public static class EPDM_SELECTDATA extends Structure {
        public short iCount;
        public short iSize;
        public Pointer lpData;

        protected List<String> getFieldOrder() {
            ArrayList<String> arr = new ArrayList(Arrays.asList(
                    "iCount","iSize","lpData"
            ));
            return arr;
        }

        public EPDM_SELECTDATA(Pointer p) {
            super(p);
        }
        public EPDM_SELECTDATA(){}
    }

    /**
     * Shared by all instances so each gets a distinct key, starting at 1.
     */
    private static final AtomicInteger _nextKey = new AtomicInteger();
    private boolean _disposed = false;
    private EPDM_SELECTDATA _struct;
    public short Count;
    public Long[] Data;
    public short getCount(){
        return _struct.iCount;
    }
    public Long[] getData(){
        try{
            // Returns null when there is no buffer or the element size is over 8 bytes, because
            // GetSelectData reads only 8, 4 and smaller sizes.
            if(_struct.lpData == Pointer.NULL || _struct.iSize > 8)return null;
            Long[] arr = new Long[_struct.iCount];
            for(int i = 0; i < _struct.iCount; i++){
                // Element i starts iSize*i bytes in; with iSize 4, i = 3 is at byte 12.
                Pointer current = _struct.lpData.share(_struct.iSize * i);
                arr[i] = GetSelectData(current);
            }
            return arr;
        }catch(Exception e){
            throw new MyException(e.getMessage());
        }
    }

    public EPDMSelectData(){
        _ptrToStruct = new Memory(4);
        _ptrToStruct.setInt(0, _nextKey.incrementAndGet());
        _struct = new EPDM_SELECTDATA();
        StructurePointer = _struct.getPointer(); // 结构体自己的内存（_ptrToStruct 只存 map 的键）
        _struct.iCount = 0;
        _struct.iSize = 0;
        // Placeholder so that lpData is a Memory that Alloc can close and replace.
        _struct.lpData = new Memory(10);
        StructureToPtr();
        PtrToStructure();
    }

    /**
     * The width is chosen by iSize: 8 reads an int64, 4 an int32, and any other size an int16 at p.
     */
    private Long GetSelectData(Pointer p){
        try{
            Long data = 0L;
            // Values are sign-extended into Long, so a 2-byte 0xFFFF reads as -1.
            switch(_struct.iSize){
                case 8:
                    data = p.getLong(0);
                    break;
                case 4:
                    data = Long.valueOf(p.getInt(0));
                    break;
                default:
                    data = Long.valueOf(p.getShort(0));
                    break;
            }
            return data;
        }catch(Exception e){
            throw new MyException(e.getMessage());
        }
    }

    public void Alloc(){
        try{
            // A zero count or size raises EPDMException, which the catch rewraps as MyException.
            if(_struct.iCount == 0 || _struct.iSize == 0){
                throw new EPDMException(EPDMEnumrations.EPDMErrorCode.EPDM_ERR_FAIL);
            }
            ((Memory) _struct.lpData).close();
            // For example, 3 elements of 4 bytes give 12 bytes; StructureToPtr then writes the new
            // pointer to native memory and to the map.
            _struct.lpData = new Memory(_struct.iCount * _struct.iSize);
            StructureToPtr();
        }catch(Exception e){
            throw new MyException(e.getMessage());
        }
    }
}
