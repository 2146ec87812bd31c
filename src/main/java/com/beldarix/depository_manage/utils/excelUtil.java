/*
 * Reads and checks uploaded spreadsheet files with EasyExcel. checkExcelParam rejects a null or
 * empty upload with MyException, then uses checkExcelExtension to accept only names ending in xls
 * or xlsx. simpleExcelRead reads the first sheet of a file path through an ExcelListener. It
 * returns the rows, their indexes and the error messages together in one map.
 */
package com.beldarix.depository_manage.utils;

import com.alibaba.excel.EasyExcel;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.listener.ExcelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/*
 * excel帮助类，读取excel文件
 */
@Component
public class excelUtil<T> {
	private static final Logger log = LoggerFactory.getLogger(excelUtil.class);

	// Excel 2003扩展名
	private static final String EXCE_L2003 = "xls";

	// Excel 2007扩展名
	private static final String EXCEL_2007 = "xlsx";

	/**
	 * 校验Excel文件后缀
	 * @param excel
	 */
	public static boolean checkExcelExtension(MultipartFile excel) {
		String filename = excel.getOriginalFilename();

		if (StringUtils.isBlank(filename)) {

			log.info("【校验Excel文件后缀】Excel文件名为空");
			return false;

		} else {

			// The extension is the text after the last dot and is compared case-sensitively:
			// a.b.xlsx passes, while report.XLSX and file. fail.
			int index = filename.lastIndexOf(".");

			if (index == -1) {

				log.info("【校验Excel文件后缀】Excel文件名中没有点号");
				return false;

			} else {
				// xls xlsx
				String extension = filename.substring(index + 1);

				return Arrays.asList(EXCE_L2003, EXCEL_2007).contains(extension);
			}
		}
	}


	/**
	 * 简单的Excel读操作，读取第一个sheet
	 * 
	 * @param filePath
	 * @param clazz
	 * @return
	 */
	public Map<String, Object> simpleExcelRead(String filePath, Class<T> clazz) {
		// A new listener for each call keeps the rows and messages of separate reads apart.
		ExcelListener<T> excelListener = new ExcelListener<>();
		int ErrNum = 0;
		String readErr = null;
		try {
			// Any exception ends the read. Rows the listener collected before it are still
			// returned, along with its error messages and a message for the failed read.
			EasyExcel.read(filePath, clazz, excelListener).sheet().doRead();
		} catch (Exception e) {
			// The catch runs at most once per call, so ErrNum is 1 whenever it is logged.
			ErrNum++;
			log.error("有" + ErrNum + "行出错", e);
			readErr = "读取Excel文件失败: " + e.getMessage();
		}
		List<T> dataList = excelListener.getDataList();
		List<String> dataIndex = excelListener.getDataIndex();
		// The listener's messages are copied so that adding the read failure does not change the
		// listener's own list.
		List<String> errMsg = new ArrayList<>(excelListener.retrunErrMsg());
		if (readErr != null) {
			errMsg.add(readErr);
		}
		Map<String, Object> result = new HashMap<>();
		result.put("dataList", dataList);
		result.put("errMsg", errMsg);
		result.put("dataIndex", dataIndex);
		return result;
	}

	/**
	 * 上传Excel文件-公共
	 * @param file
	 * @return
	 */
	public ResultVo<String> checkExcelParam(MultipartFile file) {
		log.info("【上传Excel文件】进入到上传Excel文件方法...");

		// The null and empty check must come first, because checkExcelExtension dereferences the
		// file.
		if (null == file || file.isEmpty()) {
			log.error("【上传Excel文件】上传的文件为空，file={}", file);
			throw new MyException("上传文件为空");
		}

		// 校验Excel文件类型
		boolean b = checkExcelExtension(file);

		if (!b) {

			return ResultVoUtil.error("上传的不是Excel文件，请上传正确格式的Excel文件");
		}

		return ResultVoUtil.success();
	}

}
