/*
 * Checks a material code during Excel reads by looking up the cell text through MaterialService.
 * The text is returned unchanged when a material with that code exists; otherwise the read fails
 * with an exception. The service is reached through a static instance set in init, so reads depend
 * on init having run on the Spring-managed bean.
 */
package com.beldarix.depository_manage.converter;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.service.MaterialService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExcelMaterialCodeConverter implements Converter<String> {

    @Autowired
    private MaterialService materialService;
    private static ExcelMaterialCodeConverter excelMaterialCodeConverter;

    @Override
    public Class<?> supportJavaTypeKey() {
        return String.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }

    @Override
    public String convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty, GlobalConfiguration globalConfiguration) throws Exception {
        // The lookup result only serves as an existence check. The value returned is the original
        // cell string, not anything taken from the material.
        Material material = excelMaterialCodeConverter.materialService.findMaterialByCode(cellData.getStringValue());
        if (material == null) {
            throw new RuntimeException("没有该物料");
        }
        return cellData.getStringValue();
    }

    @PostConstruct
    public void init() {
        excelMaterialCodeConverter = this;
        excelMaterialCodeConverter.materialService = materialService;
    }
}
