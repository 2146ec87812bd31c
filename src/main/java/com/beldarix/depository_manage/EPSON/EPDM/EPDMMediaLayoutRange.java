/*
 * Java mirror of a native media-layout range struct, backed by its own native block in
 * _ptrToStruct. The constructor fills that block with the version, the size and placeholder
 * buffers, then reads it back. The struct holds two counts and pointers to two arrays: short
 * layout IDs and 52-byte media type range records, which the getters walk by count and byte
 * offset. Alloc must run after the counts are set and before the arrays are filled, because it
 * replaces both buffers with ones sized from the counts. Every write or read also registers the
 * struct in a shared Global_MEDIA_EPDM map.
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

public class EPDMMediaLayoutRange extends EPDM{

    /**
     * The field order given to JNA fixes the native layout; reordering the list or the fields
     * changes every later offset.
     */
    public class EPDM_MEDIALAYOUTRANGE extends Structure {
        protected List<String> getFieldOrder() {
            return new ArrayList<String>(Arrays.asList("dwVersion", "dwSize", "iIDCount", "iMediaTypeCount", "lpMediaLayoutID", "lpMediaTypeRange", "iMaxString", "iMaxCount"));
        }
        public int dwVersion;// 0-4=4
        public int dwSize;//4-8
        public short iIDCount;//Media Layout ID个数
        public short iMediaTypeCount;//MediaTypeRange结构的有效个数
        public Pointer lpMediaLayoutID;//支持Media Layout IDアドレス, short[0]
        public Pointer lpMediaTypeRange;
        public short iMaxString;//最大字符串数
        public short iMaxCount;//最大参数数

        public EPDM_MEDIALAYOUTRANGE() { }
        public EPDM_MEDIALAYOUTRANGE(Pointer p) { super(p); }
    }

    private boolean _disposed = false;

    private EPDM_MEDIALAYOUTRANGE _struct;

    public EPDMEnumrations.StructVersion Version;
    public short IDCount;
    public short[] MediaLayoutID;
    public EPDMMediaTypeRange.EPDM_MEDIATYPERANGE[] MediaTypeRange;

    /**
     * Reads the JNA field, which reflects native memory as of the last read() or write(), not the
     * public IDCount field.
     */
    public short getIDCount() {
        return _struct.iIDCount;
    }

    /**
     * Each ID takes two bytes, so entry i sits at byte 2*i; for example, an iIDCount of 3 reads
     * offsets 0, 2 and 4. A count of 0 gives an empty array, and any failure prints the stack
     * trace and returns null.
     */
    public short[] getMediaLayoutID() {
        try {
            // int8 is byte, int16 is short, int32 is int
            short[] Arr = new short[(_struct.iIDCount)];
            for (int i = 0; i < _struct.iIDCount; i++) {
                Arr[i] = _struct.lpMediaLayoutID.getShort(2 * i);
            }
            return Arr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public EPDMMediaTypeRange.EPDM_MEDIATYPERANGE[] getMediaTypeRange() {
        try {
            // int8 is byte, int16 is short, int32 is int
            EPDMMediaTypeRange.EPDM_MEDIATYPERANGE[] Arr = new EPDMMediaTypeRange.EPDM_MEDIATYPERANGE[_struct.iMediaTypeCount];

            // 52 bytes per record: two ints (8 bytes) plus 22 shorts (44 bytes), matching
            // EPDMMediaTypeRange's layout.
            int struct_size = 52;
            for (int i = 0; i < _struct.iMediaTypeCount; i++) {
                // share returns a pointer into the same buffer at offset 52*i, so record 2 starts
                // at byte 104; read() then loads those bytes into the new struct.
                Pointer currentlpMediaTypeRange = _struct.lpMediaTypeRange.share(struct_size * i);
                Arr[i] = new EPDMMediaTypeRange().new EPDM_MEDIATYPERANGE(currentlpMediaTypeRange);
                Arr[i].read();
            }
            return Arr;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // On failure the message is printed and the public MediaTypeRange field is returned
            // instead.
            return MediaTypeRange;
        }
    }


    public EPDMMediaLayoutRange() {
        // A throwaway instance is built only to get JNA's computed size, which includes any
        // alignment padding.
        int struct_size = new EPDM_MEDIALAYOUTRANGE().size();


        _ptrToStruct = new Memory(struct_size);
        _struct = new EPDM_MEDIALAYOUTRANGE(_ptrToStruct);

        _struct.dwVersion = EPDMEnumrations.StructVersion.EPDM_STVER_MEDIALAYOUTRANGE.getI();
        _struct.dwSize = struct_size;
        _struct.iIDCount = 0;
        _struct.iMediaTypeCount = 0;
        // Small placeholder buffers keep the pointer fields non-null before the counts are known;
        // Alloc closes and replaces them.
        _struct.lpMediaLayoutID = new Memory(10);
        _struct.lpMediaTypeRange = new Memory(10);
        _struct.iMaxString = 0;
        _struct.iMaxCount = 0;

        // Writing and then reading syncs the fields with the block and registers the struct in the
        // map.
        StructureToPtr();
        PtrToStructure();
    }

    @Override
    public void PtrToStructure() {
        _struct.read();

        // After read(), this instance's own _struct is registered under the block's first int.
        Global_MEDIA_EPDM.epdm_medialayoutrangeMap.put(_ptrToStruct.getInt(0), _struct);
    }

    @Override
    public void StructureToPtr() {
        _struct.write();

        // The key is the int at offset 0, which is the dwVersion field, so instances built here
        // all use key 1 unless native code changes that field.
        Global_MEDIA_EPDM.epdm_medialayoutrangeMap.put(_ptrToStruct.getInt(0), _struct);
    }


    public void Alloc()
    {
        try {

            // Both counts must be non-zero. Otherwise the exception is caught below, its message
            // is printed, and the old buffers are kept.
            if (_struct.iIDCount == 0 || _struct.iMediaTypeCount == 0) throw new EPDMException(EPDMEnumrations.EPDMErrorCode.EPDM_ERR_FAIL);

            ((Memory) _struct.lpMediaLayoutID).close();
            ((Memory) _struct.lpMediaTypeRange).close();

            // Two bytes per short ID; for example, an iIDCount of 5 gives a 10-byte buffer.
            _struct.lpMediaLayoutID =new Memory(_struct.iIDCount * 16/8);

            int sizeOfEPDM_MEDIATYPERANGE = 52;
            // For example, an iMediaTypeCount of 3 gives 156 bytes.
            _struct.lpMediaTypeRange = new Memory(_struct.iMediaTypeCount * sizeOfEPDM_MEDIATYPERANGE);


            EPDMMediaTypeRange.EPDM_MEDIATYPERANGE[] epdmMediaTypeRange = new EPDMMediaTypeRange.EPDM_MEDIATYPERANGE[_struct.iMediaTypeCount];

            for (int i = 0; i < _struct.iMediaTypeCount; i++)
            {
                Pointer currentlpMediaTypeRange = _struct.lpMediaTypeRange.share(sizeOfEPDM_MEDIATYPERANGE * i);
                epdmMediaTypeRange[i] = new EPDMMediaTypeRange().new EPDM_MEDIATYPERANGE(currentlpMediaTypeRange);
                // Each range is stamped with its version and a size of 52 in its place in the buffer.
                epdmMediaTypeRange[i].dwVersion =  EPDMEnumrations.StructVersion.EPDM_STVER_MEDIATYPERANGE.getI();
                epdmMediaTypeRange[i].dwSize = 52;
                // write() copies this record's fields into its slot of the shared buffer.
                epdmMediaTypeRange[i].write();
            }
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Searches the public MediaTypeRange array, not the native buffer, bounded by iMediaTypeCount.
     * Returns -1 when the count is 0 or less. When no entry matches, the loop ends with i equal to
     * the count (for example, 4 for 4 entries), and that value is returned. Any exception, such as
     * from a null or too-short array, is rethrown as MyException.
     */
    public int GetMediaTypeIndex(EPDMEnumrations.MediaTypeID mediaTypeID) //查找指定媒体种类在MediaTypeRange中的索引
    {
        try {
            int i = -1;
            if (_struct.iMediaTypeCount <= 0) return i;

            for (i = 0; i < _struct.iMediaTypeCount; i++)
            {
                short typeID = MediaTypeRange[i].iTypeID;

                if (typeID == mediaTypeID.getI()) return i;
            }
            return i;
        }
        catch (Exception e) {
            throw new MyException(e.getMessage());
        }
    }
}
