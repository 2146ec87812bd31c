/*
 * Turns a material type id into its type name when writing Excel cells. It loads every type
 * through MaterialTypeService and matches on id. As in the depository converter, init stores the
 * Spring-managed bean in a static field, and the write path reads the service through that field,
 * so init must run before any write.
 */
package com.beldarix.depository_manage.converter;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;
import com.beldarix.depository_manage.entity.MaterialType;
import com.beldarix.depository_manage.service.MaterialTypeService;

import java.util.List;
import java.util.Objects;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExcelMaterialTypeInfoConverter implements Converter<Integer> {

    @Autowired
    private MaterialTypeService materialTypeService;
    /**
     * Set by init. The conversion methods use this field rather than the injected field of the
     * current instance.
     */
    private static ExcelMaterialTypeInfoConverter excelMaterialTypeInfoConverter;

    @Override
    public Class supportJavaTypeKey() {
        return Integer.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }

    /**
     * 这里读的时候会调用
     *
     * @param cellData            NotNull
     * @param contentProperty     Nullable
     * @param globalConfiguration NotNull
     * @return
     */
    @Override
    public Integer convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty,
                                     GlobalConfiguration globalConfiguration) throws Exception {
        Integer data = 0;
        return data;
    }

    /**
     * 这里是写的时候会调用 不用管
     *
     * @param value
     * @param contentProperty     Nullable
     * @param globalConfiguration NotNull
     * @return
     */
    @Override
    public WriteCellData<?> convertToExcelData(Integer value, ExcelContentProperty contentProperty,
                                               GlobalConfiguration globalConfiguration) throws Exception {
        // Objects.equals compares the boxed ids, so a null value matches no type instead of
        // throwing. The loop has no break, so with repeated ids the last type in the list wins.
        // For example, a value of 3 matching a type with id 3 writes that type's tname into the
        // cell.
        List<MaterialType> materialTypeAll = excelMaterialTypeInfoConverter.materialTypeService.findMaterialTypeAll();
        String data = null;
        for (int i = 0; i < materialTypeAll.size(); i++) {
            if (Objects.equals(value, materialTypeAll.get(i).getId())) {
                data = materialTypeAll.get(i).getTname();
            }
        }
        // When no type matches, the cell is written with an empty string.
        return new WriteCellData<String>(data == null ? "" : data);
    }
    /**
     * Must run on the managed bean before any export, because convertToExcelData dereferences the
     * static field.
     */
    @PostConstruct
    public void init() {
        excelMaterialTypeInfoConverter = this;
        excelMaterialTypeInfoConverter.materialTypeService = materialTypeService;
    }
}
