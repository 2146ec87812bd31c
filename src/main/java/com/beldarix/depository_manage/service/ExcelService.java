/*
 * Declares Excel import of materials, material types and inventory from an uploaded MultipartFile,
 * each returning a ResultVo, plus a print export that returns a list of strings.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.utils.ResultVo;

import org.springframework.web.multipart.MultipartFile;

import java.util.List;

public interface ExcelService {

	ResultVo importExcelMaterial(MultipartFile file, UserByPort userByPort);

	ResultVo importExcelMaterialType(MultipartFile file, UserByPort userByPort);

	ResultVo importExcelInventory(MultipartFile file, UserByPort userByPort);

	List<String> writeExcelForPrint(Integer id, Integer pageSize, UserByPort userToken);

	/**
	 * The execute and clear methods take only a UserByPort, with no file, and return nothing.
	 */
	void executeImportForInventory(UserByPort userByPort);

	void executeImportForMaterialType(UserByPort userByPort);

	void executeImportForMaterial(UserByPort userByPort);

	void clearImportFileData(UserByPort userByPort);

}
