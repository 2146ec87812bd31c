/*
 * Maps a depository between its numeric id in Java and its code text in an Excel cell, for
 * EasyExcel reads and writes. Each conversion loads the full depository list from
 * DepositoryService and scans all of it. Spring injects the service into the managed bean, and
 * init then publishes that bean in a static field. Both conversion methods reach the service only
 * through that static field, so they depend on init having run first.
 */
package com.beldarix.depository_manage.converter;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;
import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.service.DepositoryService;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExcelDepositoryInfoConverter implements Converter<Integer> {

    @Autowired
    private DepositoryService depositoryService;
    /**
     * Set by init and shared by every instance of the class, so an instance that Spring did not
     * inject still finds the service here.
     */
    private static ExcelDepositoryInfoConverter excelDepositoryInfoConverter;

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
        // Compares the cell's string value with each depository code. The loop never breaks, so if
        // codes repeat, the last match in list order wins. For example, a cell "A01" matching a
        // depository with id 7 yields 7.
        List<Depository> depositoryAll = excelDepositoryInfoConverter.depositoryService.findDepositoryAll();
        Integer data = 0;
        for (int i = 0; i < depositoryAll.size(); i++) {
            if (cellData.getStringValue().equals(depositoryAll.get(i).getCode())) {
                data = depositoryAll.get(i).getId();
            }
        }
        // Zero doubles as the not-found marker, so an unmatched code stops the read with an
        // exception instead of returning an id.
        if (data == 0) {
            throw new RuntimeException("没有该仓库");
        }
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
    public WriteCellData<String> convertToExcelData(Integer value, ExcelContentProperty contentProperty,
                                                    GlobalConfiguration globalConfiguration) throws Exception {
        // This is the reverse lookup by id, which also runs to the end of the list. An id with no
        // matching depository leaves data as an empty string, so an empty cell is written.
        List<Depository> depositoryAll = excelDepositoryInfoConverter.depositoryService.findDepositoryAll();
        String data = "";
        for (int i = 0; i < depositoryAll.size(); i++) {
            if (Integer.compare(value, depositoryAll.get(i).getId()) == 0) {
                data = depositoryAll.get(i).getCode();
            }
        }
        return new WriteCellData<String>(data);
    }

    @PostConstruct
    public void init() {
        // Runs after injection, so the static field points at a bean whose service is already set.
        excelDepositoryInfoConverter = this;
        excelDepositoryInfoConverter.depositoryService = depositoryService;
    }
}
