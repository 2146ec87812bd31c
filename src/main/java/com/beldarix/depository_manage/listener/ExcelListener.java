/*
 * Collects the results of an EasyExcel read. invoke validates each parsed row and keeps it with a
 * 1-based row label, and onException turns conversion errors into messages so reading continues.
 * Afterwards callers take the good rows, their labels and the errors through the getters. The
 * lists are never cleared, so a reused listener accumulates across reads.
 */
package com.beldarix.depository_manage.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.exception.ExcelDataConvertException;
import com.beldarix.depository_manage.utils.ExcelInValid;

import java.util.ArrayList;
import java.util.List;

/**
 * Excel 读取监听：收集校验通过的行、行号与出错信息
 */
public class ExcelListener<T> extends AnalysisEventListener<T> {

    /**
     * 读取成功的数据
     */
    private final List<T> dataList = new ArrayList<>();
    /**
     * 每条数据所在的行（与 dataList 一一对应）
     */
    private final List<String> dataIndex = new ArrayList<>();
    /**
     * 出错信息
     */
    private final List<String> errMsg = new ArrayList<>();

    @Override
    public void invoke(T data, AnalysisContext context) {
        // 必填字段校验，失败时交给 onException
        ExcelInValid.valid(data, context);
        // This is reached only when valid returns normally, so a rejected row never enters
        // dataList; adding to both lists here keeps dataList and dataIndex index-aligned.
        dataList.add(data);
        // getRowIndex is 0-based, so index 1 is labelled 第2行.
        dataIndex.add("第" + (context.readRowHolder().getRowIndex() + 1) + "行");
    }

    @Override
    public void onException(Exception exception, AnalysisContext context) throws Exception {
        // 数据转换或校验失败的行记下出错信息，继续读下一行
        if (exception instanceof ExcelDataConvertException) {
            ExcelDataConvertException e = (ExcelDataConvertException) exception;
            // The cause's message is preferred because it carries a converter's own error text
            // when a converter threw.
            String msg = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
            errMsg.add("第" + (e.getRowIndex() + 1) + "行，第" + (e.getColumnIndex() + 1) + "列出现异常," + msg);
        } else {
            // Any other exception is rethrown, which stops the read.
            throw exception;
        }
    }

    /**
     * Nothing is done at the end of the read; results are taken through the getters.
     */
    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
    }

    public List<T> getDataList() {
        return dataList;
    }

    public List<String> getDataIndex() {
        return dataIndex;
    }

    /**
     * Returns the live list, not a copy, as the other two getters do.
     */
    public List<String> retrunErrMsg() {
        return errMsg;
    }
}
