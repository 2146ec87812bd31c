/*
 * Exposes Excel import endpoints under /excel, which resolve the caller from the "user-token"
 * header or, failing that, the "userToken" session attribute. The three upload handlers pass the
 * multipart file and the user to ExcelService and return its ResultVo unchanged. The three
 * realImport handlers then either execute the matching import for that user or call
 * clearImportFileData, depending on the "result" field.
 */
package com.beldarix.depository_manage.controller;

import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.security.pool.AuthenticationTokenPool;
import com.beldarix.depository_manage.service.ExcelService;
import com.beldarix.depository_manage.utils.CrudUtil;
import com.beldarix.depository_manage.utils.ResultVo;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/excel")
public class ExcelController {

    @Autowired
    ExcelService excelService;

    @PostMapping("/importExcelByMaterial")
    public ResultVo importExcelByMaterial(@RequestParam("file") MultipartFile excel, HttpServletRequest request) {
        // The header token is preferred, and the session attribute is only read when the header is
        // absent.
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // Parsing, validation and the response content all come from ExcelService.
        return excelService.importExcelMaterial(excel, userToken);
    }

    @PostMapping("/importExcelByMT")
    public ResultVo importExcelByMT(@RequestParam("file") MultipartFile excel, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        return excelService.importExcelMaterialType(excel, userToken);
    }

    @PostMapping("/importInventory")
    public ResultVo importInventory(@RequestParam("file") MultipartFile excel, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        return excelService.importExcelInventory(excel,userToken);
    }

    @PostMapping("/realImportInventory")
    public RestResponse realImportInventory(@RequestBody Map<String, String> map,HttpServletRequest request){
        // Only the exact string "yes" runs the import. Any other value, or a missing "result",
        // clears the user's import data instead.
        String s = map.get("result");
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        if ("yes".equals(s)){
            excelService.executeImportForInventory(userToken);
        }else {
            excelService.clearImportFileData(userToken);
        }
        // The response always reports one success out of one, whichever branch ran.
        return CrudUtil.insertHandle(1,1);
    }

    @PostMapping("/realImportMaterialType")
    public RestResponse realImportMaterialType(@RequestBody Map<String, String> map,HttpServletRequest request){
        String s = map.get("result");
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        if ("yes".equals(s)){
            // Runs the material-type import for the same user who uploaded through
            // importExcelByMT.
            excelService.executeImportForMaterialType(userToken);
        }else {
            excelService.clearImportFileData(userToken);
        }
        return CrudUtil.insertHandle(1,1);
    }

    @PostMapping("/realImportMaterial")
    public RestResponse realImportMaterial(@RequestBody Map<String, String> map,HttpServletRequest request){
        String s = map.get("result");
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);

        if ("yes".equals(s)){
            // Runs the material import for the same user token that importExcelByMaterial
            // received.
            excelService.executeImportForMaterial(userToken);
        }else {
            excelService.clearImportFileData(userToken);
        }
        return CrudUtil.insertHandle(1,1);
    }
}
