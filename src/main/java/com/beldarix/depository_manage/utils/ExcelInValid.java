/*
 * Checks a row object read from a spreadsheet: every field declared by the object's own class is
 * read by reflection. A field marked with ExcelValid whose value is null stops the read with an
 * ExcelDataConvertException. The exception carries the current row index from the context and the
 * temporary cell's column index plus one, so this is meant to be called for each row while a sheet
 * is being read.
 */
package com.beldarix.depository_manage.utils;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.exception.ExcelDataConvertException;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.read.metadata.holder.ReadSheetHolder;
import com.beldarix.depository_manage.converter.ExcelValid;

import java.lang.reflect.Field;
import java.util.Objects;

public class ExcelInValid {
    public static void valid(Object o, AnalysisContext analysisContext) {
        ReadSheetHolder readSheetHolder = analysisContext.readSheetHolder();
        // Only fields declared on the object's own class are checked, because getDeclaredFields
        // does not return inherited fields.
        Field[] fields = o.getClass().getDeclaredFields();
        ReadCellData<?> tempCellData = readSheetHolder.getTempCellData();

        for (Field f : fields) {
            f.setAccessible(true);
            Object value = null;
            try {
                value = f.get(o);
            } catch (IllegalAccessException e) {
                throw new ExcelDataConvertException(analysisContext.readRowHolder().getRowIndex(),
                        tempCellData.getColumnIndex() + 1, null, null, "必填字段为空");
            }
            // 判断是不是有注解限制,没有就往下运行
            boolean b = f.isAnnotationPresent(ExcelValid.class);
            if (b) {
                if (Objects.isNull(value)) {
                    throw new ExcelDataConvertException(analysisContext.readRowHolder().getRowIndex(),
                            tempCellData.getColumnIndex() + 1, null, null, "必填字段为空");
                }
            }
        }
    }

}
