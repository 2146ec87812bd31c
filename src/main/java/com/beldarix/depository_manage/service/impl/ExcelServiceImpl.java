/*
 * Validates and imports spreadsheet rows for materials, material types and inventory in two
 * phases, and renders printable sheets for an outbound application record. In the first phase, an
 * import method checks and stores the upload, reads its rows with a parallel list of row labels,
 * and splits the rows into batches of 100. Each batch is checked on a fixed thread pool by one of
 * the inner Callable classes. Rows that pass are appended to a per-user list in ExcelFileInfoPool,
 * keyed by the user's number, and the error lists are merged into the response. In the second
 * phase, the matching execute method must be called later: it reads that pooled list, inserts each
 * row, pushes progress over WebSocket every 100 rows, and then removes the list.
 * writeExcelForPrint fills a classpath template once per page and returns the temporary file
 * paths.
 */
package com.beldarix.depository_manage.service.impl;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.enums.WriteDirectionEnum;
import com.alibaba.excel.util.ListUtils;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.metadata.fill.FillConfig;
import com.alibaba.excel.write.metadata.fill.FillWrapper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.controller.WebSocketController;
import com.beldarix.depository_manage.entity.Administration;
import com.beldarix.depository_manage.entity.ApplicationOutRecord;
import com.beldarix.depository_manage.entity.ApplicationOutRecordMin;
import com.beldarix.depository_manage.entity.ConstructionUnit;
import com.beldarix.depository_manage.entity.ExcelInfoByInventory;
import com.beldarix.depository_manage.entity.ExcelInfoByMT;
import com.beldarix.depository_manage.entity.ExcelInfoByMinWrite;
import com.beldarix.depository_manage.entity.ExcelInfoByWrite;
import com.beldarix.depository_manage.entity.ExcelInfoForMaterial;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.MaterialType;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.entity.SplitInfo;
import com.beldarix.depository_manage.entity.SplitInventory;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.depository_mapper.ConstructionUnitMapper;
import com.beldarix.depository_manage.mapper.DepositoryRecordMapper;
import com.beldarix.depository_manage.mapper.MaterialMapper;
import com.beldarix.depository_manage.security.pool.ExcelFileInfoPool;
import com.beldarix.depository_manage.service.ExcelService;
import com.beldarix.depository_manage.service.MaterialService;
import com.beldarix.depository_manage.service.MaterialTypeService;
import com.beldarix.depository_manage.service.PlaceService;
import com.beldarix.depository_manage.service.SplitUnitService;
import com.beldarix.depository_manage.utils.CollectionUtil;
import com.beldarix.depository_manage.utils.DateUtil;
import com.beldarix.depository_manage.utils.FileUtil;
import com.beldarix.depository_manage.utils.LinkInterfaceUtil;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;
import com.beldarix.depository_manage.utils.ResultVo;
import com.beldarix.depository_manage.utils.ResultVoUtil;
import com.beldarix.depository_manage.utils.excelUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ExcelServiceImpl implements ExcelService {

    private static final Logger log = LoggerFactory.getLogger(ExcelServiceImpl.class);

    @Autowired
    excelUtil excelutil;
    @Autowired
    MaterialService materialService;
    @Autowired
    MaterialTypeService materialTypeService;
    @Autowired
    PlaceService placeService;
    @Autowired
    MaterialMapper materialMapper;
    @Autowired
    SplitUnitService splitUnitService;
    @Autowired
    DepositoryRecordMapper depositoryRecordMapper;
    @Autowired
    ConstructionUnitMapper constructionUnitMapper;

    /**
     * Validation phase for material rows. It returns the read map with "errMsg" extended by every
     * batch's errors and "dataList" swapped for the rows that passed. Call
     * executeImportForMaterial afterwards to actually insert them.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ResultVo importExcelMaterial(MultipartFile file, UserByPort userByPort) {
        // A rejected upload is returned before anything is written to disk, so there is no
        // temporary file to clean up on this path.
        ResultVo<String> checkExcelParam = excelutil.checkExcelParam(file);
        if (!checkExcelParam.checkSuccess()) {
            log.error(checkExcelParam.getMsg());
            return checkExcelParam;
        }
        // The stored copy's path comes back as the result data; every later exit must delete that
        // file.
        ResultVo resultVo = FileUtil.uploadFile(file);
        if (resultVo.checkSuccess() == false) {
            return resultVo;
        }
        String filePath = (String) resultVo.getData();
        if (StringUtils.isBlank(filePath)) {
            return ResultVoUtil.error("【导入Excel文件】生成的Excel文件的路径为空");
        }
        // The read map carries three lists: "dataList" holds the parsed rows, "errMsg" holds
        // read-time errors, and "dataIndex" holds one label per row, at the same position. Workers
        // prefix each of their messages with that label.
        Map<String, Object> readResult = excelutil.simpleExcelRead(filePath, ExcelInfoForMaterial.class);
        List<ExcelInfoForMaterial> excelVosForMaterialList = (List<ExcelInfoForMaterial>) readResult.get("dataList");
        List<String> errMsg = (List<String>) readResult.get("errMsg");
        List<String> dataIndex = (List<String>) readResult.get("dataIndex");
        // The empty-file error is returned only when there are no rows and no read errors. A file
        // whose rows all failed to parse goes on, so its read errors still reach the caller in the
        // response.
        if (CollectionUtil.isEmpty(excelVosForMaterialList) && errMsg.size() < 1 || excelVosForMaterialList.size() < 1 && errMsg.size() < 1) {
            log.error("【导入Excel文件】上传Excel文件{}为空", file.getOriginalFilename());
            FileUtil.deleteFile(new File(filePath));
            return ResultVoUtil.error("上传Excel文件为空");
        }

        // The pool list registered next is synchronized because every batch task appends its
        // accepted rows to it from its own thread. It is registered even when totalVal is 0, so
        // the response then carries an empty list.
        int totalVal = excelVosForMaterialList.size();
        //用户导入附加数据池
        ExcelFileInfoPool.addUserExcelMaterialInfo(userByPort.getNumber(), Collections.synchronizedList(new ArrayList<>()));
        if (totalVal > 0) {
            //处理100条数据为1个线程
            double size = 100.0;
            //确定线程数
            int threadSize = (int) (Math.ceil(totalVal / size));
            int openThreadSize = 0;
            // One thread per batch, so every batch can run at once. For example, 250 rows give
            // ceil(250 / 100.0) = 3 threads. Dividing by a double matters here: integer division
            // would give 2.
            ExecutorService exs = Executors.newFixedThreadPool(threadSize);
            List<Future<List<String>>> futureList = new ArrayList<>();
            // The completion service hands back results in the order tasks finish, not the order
            // they were submitted, so batch errors are merged in finishing order.
            CompletionService<List<String>> completionService = new ExecutorCompletionService<>(exs);
            List<ExcelInfoForMaterial> excelInfoForMaterialS = new ArrayList<>();
            List<String> dataIndexList = new ArrayList<>();
            System.out.println(excelVosForMaterialList.size());
            // Row i joins the current batch, and the row where (i + 1) is a multiple of 100 closes
            // it. Rows 0–99 are therefore submitted when i is 99, and rows 100–199 when i is 199.
            for (int i = 0; i < excelVosForMaterialList.size(); i++) {
                if ((i + 1) % 100 == 0) {
                    //开始执行上一批存储数据，生成新的
                    excelInfoForMaterialS.add(excelVosForMaterialList.get(i));
                    dataIndexList.add(dataIndex.get(i));
                    Future<List<String>> future = completionService.submit(new disposeImportMaterialFileData(excelInfoForMaterialS, dataIndexList, userByPort));
                    openThreadSize++;
                    futureList.add(future);
                    // Fresh lists are needed after each submit because the submitted task keeps
                    // references to the old ones; reusing them would change rows under a running
                    // task.
                    excelInfoForMaterialS = new ArrayList<>();
                    dataIndexList = new ArrayList<>();
                } else {
                    excelInfoForMaterialS.add(excelVosForMaterialList.get(i));
                    dataIndexList.add(dataIndex.get(i));
                }
            }
            // This sends the remainder batch. With 250 rows, the third task gets rows 200–249;
            // with exactly 200 rows nothing is left over and no extra task is sent.
            if (excelInfoForMaterialS.size() > 0) {
                Future<List<String>> future = completionService.submit(new disposeImportMaterialFileData(excelInfoForMaterialS, dataIndexList, userByPort));
                futureList.add(future);
                openThreadSize++;
            }
            // openThreadSize equals the number of submitted tasks, so take() is called exactly
            // once per task and never blocks forever. A task that threw adds one generic message
            // in place of its per-row errors, and the other batches are still collected.
            for (int i = 0; i < openThreadSize; i++) {
                List<String> strings = new ArrayList<>();
                try {
                    strings = completionService.take().get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    strings.add("物料数据校验出现异常，部分数据未能完成校验");
                }
                errMsg.addAll(strings);
            }
            // Shutdown comes only after every result has been taken, so no task is still running
            // when the pool stops.
            exs.shutdown();
        }
        System.out.println(ExcelFileInfoPool.getUserExcelMaterialInfo(userByPort.getNumber()).size());
        // The caller sees only rows that passed validation. Their order follows thread
        // interleaving, not the order of the sheet.
        readResult.put("dataList", ExcelFileInfoPool.getUserExcelMaterialInfo(userByPort.getNumber()));
        //校验成功,删除临时文件
        boolean deleteFile = FileUtil.deleteFile(new File(filePath));
        // Even when deletion fails, the accepted rows stay pooled, and a later execute call would
        // still insert them.
        if (!deleteFile) {
            log.error("【导入Excel文件】删除临时文件失败，临时文件路径为{}", filePath);
            return ResultVoUtil.error("删除临时文件失败");
        }
        log.info("【导入Excel文件】删除临时文件成功，临时文件路径为：{}", filePath);
        // The 200 code wraps the whole map, so errors and accepted rows travel together and the
        // caller decides whether to execute.
        return ResultVoUtil.returnResultVo(200, readResult, "结果");
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResultVo importExcelMaterialType(MultipartFile file, UserByPort userByPort) {
        ResultVo<String> checkExcelParam = excelutil.checkExcelParam(file);
        if (!checkExcelParam.checkSuccess()) {
            log.error(checkExcelParam.getMsg());
            return checkExcelParam;
        }
        ResultVo resultVo = FileUtil.uploadFile(file);
        if (resultVo.checkSuccess() == false) {
            return resultVo;
        }
        String filePath = (String) resultVo.getData();
        if (StringUtils.isBlank(filePath)) {
            return ResultVoUtil.error("【导入Excel文件】生成的Excel文件的路径为空");
        }
        Map<String, Object> readResult = excelutil.simpleExcelRead(filePath, ExcelInfoByMT.class);
        List<ExcelInfoByMT> excelInfoByMTList = (List<ExcelInfoByMT>) readResult.get("dataList");
        List<String> errMsg = (List<String>) readResult.get("errMsg");
        List<String> dataIndex = (List<String>) readResult.get("dataIndex");
        if (CollectionUtil.isEmpty(excelInfoByMTList) && errMsg.size() < 1 || excelInfoByMTList.size() < 1 && errMsg.size() < 1) {
            log.error("【导入Excel文件】上传Excel文件{}为空", file.getOriginalFilename());
            FileUtil.deleteFile(new File(filePath));
            return ResultVoUtil.error("上传Excel文件为空");
        }
        if (CollectionUtil.isEmpty(excelInfoByMTList) && errMsg.size() < 1 || excelInfoByMTList.size() < 1 && errMsg.size() < 1) {
            log.error("【导入Excel文件】上传Excel文件{}为空", file.getOriginalFilename());
            return ResultVoUtil.error("上传Excel文件为空");
        }
        // A new synchronized list is registered for this user's material types before any batch
        // task appends to it.
        int totalVal = excelInfoByMTList.size();
        //用户导入附加数据池
        ExcelFileInfoPool.addUserExcelMaterialTypeInfo(userByPort.getNumber(), Collections.synchronizedList(new ArrayList<>()));
        if (totalVal > 0) {
            //处理100条数据为1个线程
            double size = 100.0;
            //确定线程数
            int threadSize = (int) (Math.ceil(totalVal / size));
            int openThreadSize = 0;
            ExecutorService exs = Executors.newFixedThreadPool(threadSize);
            List<Future<List<String>>> futureList = new ArrayList<>();
            CompletionService<List<String>> completionService = new ExecutorCompletionService<>(exs);
            List<ExcelInfoByMT> excelInfoByMTS = new ArrayList<>();
            List<String> dataIndexList = new ArrayList<>();
            for (int i = 0; i < excelInfoByMTList.size(); i++) {
                if ((i + 1) % 100 == 0) {
                    //开始执行上一批存储数据，生成新的
                    excelInfoByMTS.add(excelInfoByMTList.get(i));
                    dataIndexList.add(dataIndex.get(i));
                    // Each type batch is checked only for an existing type with the same old id.
                    Future<List<String>> future = completionService.submit(new disposeImportMaterialTypeFileData(excelInfoByMTS, dataIndexList, userByPort));
                    openThreadSize++;
                    futureList.add(future);
                    excelInfoByMTS = new ArrayList<>();
                    dataIndexList = new ArrayList<>();
                } else {
                    excelInfoByMTS.add(excelInfoByMTList.get(i));
                    dataIndexList.add(dataIndex.get(i));
                }
            }
            if (excelInfoByMTS.size() > 0) {
                Future<List<String>> future = completionService.submit(new disposeImportMaterialTypeFileData(excelInfoByMTS, dataIndexList, userByPort));
                futureList.add(future);
                openThreadSize++;
            }
            for (int i = 0; i < openThreadSize; i++) {
                List<String> strings = new ArrayList<>();
                try {
                    strings = completionService.take().get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    strings.add("物料类型数据校验出现异常，部分数据未能完成校验");
                }
                errMsg.addAll(strings);
            }
            exs.shutdown();
        }
        // Only type rows with no existing old id in the database are returned, and only those will
        // be inserted by executeImportForMaterialType.
        readResult.put("dataList", ExcelFileInfoPool.getUserExcelMaterialTypeInfo(userByPort.getNumber()));
        //校验成功,删除临时文件
        boolean deleteFile = FileUtil.deleteFile(new File(filePath));
        if (!deleteFile) {
            log.error("【导入Excel文件】删除临时文件失败，临时文件路径为{}", filePath);
            return ResultVoUtil.error("删除临时文件失败");
        }
        log.info("【导入Excel文件】删除临时文件成功，临时文件路径为：{}", filePath);
        return ResultVoUtil.returnResultVo(200, readResult, "结果");
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResultVo importExcelInventory(MultipartFile file, UserByPort userByPort) {
        ResultVo<String> checkExcelParam = excelutil.checkExcelParam(file);
        if (!checkExcelParam.checkSuccess()) {
            log.error(checkExcelParam.getMsg());
            return checkExcelParam;
        }
        ResultVo resultVo = FileUtil.uploadFile(file);
        if (resultVo.checkSuccess() == false) {
            return resultVo;
        }
        String filePath = (String) resultVo.getData();
        if (StringUtils.isBlank(filePath)) {
            return ResultVoUtil.error("【导入Excel文件】生成的Excel文件的路径为空");
        }
        Map<String, Object> readResult = excelutil.simpleExcelRead(filePath, ExcelInfoByInventory.class);
        List<ExcelInfoByInventory> excelInfoByInventories = (List<ExcelInfoByInventory>) readResult.get("dataList");
        List<String> errMsg = (List<String>) readResult.get("errMsg");
        List<String> dataIndex = (List<String>) readResult.get("dataIndex");
        if (CollectionUtil.isEmpty(excelInfoByInventories) && errMsg.size() < 1 || excelInfoByInventories.size() < 1 && errMsg.size() < 1) {
            log.error("【导入Excel文件】上传Excel文件{}为空", file.getOriginalFilename());
            FileUtil.deleteFile(new File(filePath));
            return ResultVoUtil.error("上传Excel文件为空");
        }
        if (CollectionUtil.isEmpty(excelInfoByInventories) && errMsg.size() < 1 || excelInfoByInventories.size() < 1 && errMsg.size() < 1) {
            log.error("【导入Excel文件】上传Excel文件{}为空", file.getOriginalFilename());
            return ResultVoUtil.error("上传Excel文件为空");
        }
        // A new synchronized inventory list is registered for this user; the batch tasks append
        // accepted rows to it.
        int totalVal = excelInfoByInventories.size();
        //用户导入附加数据池
        ExcelFileInfoPool.addUserExcelInventoryInfo(userByPort.getNumber(), Collections.synchronizedList(new ArrayList<>()));
        if (totalVal > 0) {
            //处理100条数据为1个线程
            double size = 100.0;
            //确定线程数
            int threadSize = (int) (Math.ceil(totalVal / size));
            int openThreadSize = 0;
            ExecutorService exs = Executors.newFixedThreadPool(threadSize);
            List<Future<List<String>>> futureList = new ArrayList<>();
            CompletionService<List<String>> completionService = new ExecutorCompletionService<>(exs);
            List<ExcelInfoByInventory> excelInfoByInventoryList = new ArrayList<>();
            // This map goes from place id to remaining capacity in hundredths. It is shared by
            // every batch of this import, so capacity taken by one batch is seen by the others.
            // The tasks lock on the map itself when they read or update it.
            Map<Integer, Integer> placeToQuantity = new HashMap<>();
            List<String> dataIndexList = new ArrayList<>();
            for (int i = 0; i < excelInfoByInventories.size(); i++) {
                if ((i + 1) % 100 == 0) {
                    //开始执行上一批存储数据，生成新的
                    excelInfoByInventoryList.add(excelInfoByInventories.get(i));
                    dataIndexList.add(dataIndex.get(i));
                    // The same ledger instance goes to every task. Only the row list and label
                    // list are new per batch.
                    Future<List<String>> future = completionService.submit(new disposeImportInventoryFileData(excelInfoByInventoryList, dataIndexList, userByPort, placeToQuantity));
                    openThreadSize++;
                    futureList.add(future);
                    excelInfoByInventoryList = new ArrayList<>();
                    dataIndexList = new ArrayList<>();
                } else {
                    excelInfoByInventoryList.add(excelInfoByInventories.get(i));
                    dataIndexList.add(dataIndex.get(i));
                }
            }
            if (excelInfoByInventoryList.size() > 0) {
                Future<List<String>> future = completionService.submit(new disposeImportInventoryFileData(excelInfoByInventoryList, dataIndexList, userByPort, placeToQuantity));
                futureList.add(future);
                openThreadSize++;
            }
            for (int i = 0; i < openThreadSize; i++) {
                List<String> strings = new ArrayList<>();
                try {
                    strings = completionService.take().get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    strings.add("库存数据校验出现异常，部分数据未能完成校验");
                }
                errMsg.addAll(strings);
            }
            exs.shutdown();
        }
        // Inventory rows come back here only if the material exists and, when a place code is
        // given, the place exists and has room.
        readResult.put("dataList", ExcelFileInfoPool.getUserExcelInventoryInfo(userByPort.getNumber()));
        //校验成功,删除临时文件
        boolean deleteFile = FileUtil.deleteFile(new File(filePath));
        if (!deleteFile) {
            log.error("【导入Excel文件】删除临时文件失败，临时文件路径为{}", filePath);
            return ResultVoUtil.error("删除临时文件失败");
        }
        log.info("【导入Excel文件】删除临时文件成功，临时文件路径为：{}", filePath);
        return ResultVoUtil.returnResultVo(200, readResult, "结果");
    }


    @Override
    public List<String> writeExcelForPrint(Integer id, Integer pageSize, UserByPort userToken) {
        List<String> fileNameList = new ArrayList<>();
        ApplicationOutRecord record = depositoryRecordMapper.findApplicationOutRecordPById(id);
        List<ApplicationOutRecordMin> recordMinList = depositoryRecordMapper.findApplicationOutRecordMinByParent(id);
        // Page count, for example: 23 lines with a page size of 10 give ceil(2.3) = 3 pages. At
        // most 10 lines give 1 page, and zero lines still print one page with no items.
        int pagesum = 1;
        if (recordMinList.size() > pageSize) {
            pagesum = (int) Math.ceil((double) recordMinList.size() / pageSize);
        }
        // This path is resolved on the classpath, not the file system, when each page is written.
        String templateFileName = "static/upload/PrintTemplate.xlsx";
        List<ExcelInfoByWrite> data = ListUtils.newArrayList();
        ExcelInfoByWrite excelInfoByWrite = new ExcelInfoByWrite();
        String outTime = record.getOutTime();
        // A non-blank outTime is parsed as a long timestamp and shown as a day; blank or null
        // prints empty.
        if (outTime == null || "".equals(outTime)) {
            excelInfoByWrite.setOutTime("");
        } else {
            excelInfoByWrite.setOutTime(DateUtil.TimeStampToDateTimeForDay(Long.valueOf(outTime)));
        }
        excelInfoByWrite.setDname(record.getDepositoryName());
        excelInfoByWrite.setCode(record.getCode());
        // Names are looked up through LinkInterfaceUtil using the requesting user's token.
        UserByPort applicanter = LinkInterfaceUtil.FindUserById(record.getApplicantId(), userToken);
        excelInfoByWrite.setApplicantName(applicanter.getName());
        Integer unitId = record.getConstructionUnitId();
        if (unitId != null) {
            ConstructionUnit constructionUnitById = constructionUnitMapper.findConstructionUnitById(unitId);
            excelInfoByWrite.setConstructionUnitName(constructionUnitById.getName());
        } else {
            excelInfoByWrite.setConstructionUnitName("");
        }
        // The field holds comma-separated user ids. Empty pieces, such as the trailing one in
        // "3,5,", are skipped, and the names are joined with no separator.
        String recordDepartmenthead = record.getDepartmenthead();
        if (recordDepartmenthead != null) {
            StringBuilder sb = new StringBuilder();
            String[] split = recordDepartmenthead.split(",");
            for (String s : split) {
                if (!"".equals(s)) {
                    UserByPort checker = LinkInterfaceUtil.FindUserById(ObjectFormatUtil.toInteger(s), userToken);
                    sb.append(checker.getName());
                }
            }
            excelInfoByWrite.setCheckerName(sb.toString());
        } else {
            excelInfoByWrite.setCheckerName("");
        }
        // The producer is always the user asking for the print, not anyone stored on the record.
        excelInfoByWrite.setProducerName(userToken.getName());
        Integer adminorgId = record.getAdminorgId();
        if (adminorgId != null) {
            Administration company = LinkInterfaceUtil.getCompany(adminorgId, userToken);
            excelInfoByWrite.setAdminorgName(company.getName());
        } else {
            excelInfoByWrite.setAdminorgName("");
        }
        // Page i covers items (i - 1) * pageSize up to min(i * pageSize, size) - 1. For 23 items
        // and size 10, page 3 covers indexes 20–22.
        for (int i = 1; i <= pagesum; i++) {
            List<ExcelInfoByMinWrite> dataMin = ListUtils.newArrayList();
            double total = 0;
            int ceil = i * pageSize;
            if (ceil > recordMinList.size()) {
                ceil = recordMinList.size();
            }
            for (int j = (i - 1) * pageSize; j < ceil; j++) {
                ApplicationOutRecordMin recordMin = recordMinList.get(j);
                ExcelInfoByMinWrite excelInfoByMinWrite = new ExcelInfoByMinWrite();
                // The child's mid is an inventory id. It is resolved to the inventory first, and
                // that inventory's mid gives the material.
                Material materialById = materialMapper.findMaterialById(materialMapper.findInventoryById(recordMin.getMid()).getMid());
                excelInfoByMinWrite.setMname(materialById.getMname());
                excelInfoByMinWrite.setMcode(materialById.getCode());
                // A unit of "-1", or one equal to the material's own unit, prints the material's
                // unit; any other value prints the child record's unit as it is.
                if ("-1".equals(recordMin.getUnit()) || materialById.getUnit().equals(recordMin.getUnit())) {
                    excelInfoByMinWrite.setMunit(materialById.getUnit());
                } else {
                    excelInfoByMinWrite.setMunit(recordMin.getUnit());
                }
                excelInfoByMinWrite.setMversion(materialById.getVersion());
                Integer placeId = recordMin.getPlaceId();
                String pcode = "";
                if (placeId != null) {
                    // Items with no place print an empty place code.
                    Place placeById = placeService.findPlaceById(placeId);
                    pcode = placeById.getKingdeecode();
                }
                excelInfoByMinWrite.setPcode(pcode);
                // Quantities are stored scaled by 100, as the inventory import's hundredths are,
                // so both the printed amount and the page total divide by 100.
                excelInfoByMinWrite.setQuantity(String.valueOf(recordMin.getQuantity() / 100));
                excelInfoByMinWrite.setProject(recordMin.getProject());
                dataMin.add(excelInfoByMinWrite);
                total += (recordMin.getQuantity() / 100);
            }
            // The type is set on the shared header object again on every page; the value is the
            // same each time.
            if (record.getOutType() != null) {
                excelInfoByWrite.setType(record.getOutType());
            } else {
                excelInfoByWrite.setType("");
            }
            // The header object is added only once, and the same instance is reused for every
            // page's fill.
            if (data.size() <= 0) {
                data.add(excelInfoByWrite);
            }
            // Each page writes its own file in the JVM temp directory, named with the current
            // milliseconds.
            String fileName = System.getProperty("java.io.tmpdir") + File.separator + "PrintTemplate" + System.currentTimeMillis() + ".xlsx";
            ClassPathResource classPathResourceForTemplate = new ClassPathResource(templateFileName);
            // Try-with-resources closes the writer, which finishes the file, and the template
            // stream, even when filling fails.
            try (InputStream fileForTemplate = classPathResourceForTemplate.getInputStream();
                 ExcelWriter excelWriter = EasyExcel.write(fileName).withTemplate(fileForTemplate).build()) {
                WriteSheet writeSheet = EasyExcel.writerSheet().build();
                // The header list fills horizontally under the "data" prefix. The item list uses
                // the default direction under "mindata". The plain map then supplies date, total,
                // page and pagesum.
                FillConfig fillConfig = FillConfig.builder().direction(WriteDirectionEnum.HORIZONTAL).build();
                excelWriter.fill(new FillWrapper("data", data), fillConfig, writeSheet);
                excelWriter.fill(new FillWrapper("mindata", dataMin), writeSheet);
                Map map = new HashMap();
                map.put("date", DateUtil.TimeStampToDateTime(System.currentTimeMillis()));
                map.put("total", total);
                map.put("page", i);
                map.put("pagesum", pagesum);
                excelWriter.fill(map, writeSheet);
                // Every sheet in the written workbook is protected, using the record's applicant
                // time as the password.
                Workbook workbook = excelWriter.writeContext().writeWorkbookHolder().getWorkbook();
                int numberOfSheets = workbook.getNumberOfSheets();
                for (int x = 0; x < numberOfSheets; x++) {
                    Sheet sheetAt = workbook.getSheetAt(x);
                    sheetAt.protectSheet(record.getApplicantTime());
                }
            } catch (IOException e) {
                // An IO failure is rethrown unchecked, so files already written for earlier pages
                // are left in the temp directory.
                throw new UncheckedIOException(e);
            }
            fileNameList.add(fileName);
        }
        return fileNameList;
    }

    @Override
    public void executeImportForInventory(UserByPort userByPort) {
        List<Object> success = new ArrayList<>();
        String number = userByPort.getNumber();
        List<ExcelInfoByInventory> excelVosForInventory = ExcelFileInfoPool.getUserExcelInventoryInfo(number);
        for (int i = 0; i < excelVosForInventory.size(); i++) {
            ExcelInfoByInventory excelInfoByInventory = excelVosForInventory.get(i);
            Map<String, Object> insert = new HashMap<>();
            insert.put("mname", excelInfoByInventory.getMname());
            insert.put("version", excelInfoByInventory.getVersion());
            // Material lookup mirrors the validation: name and version first, then code, then the
            // first match by name and version from the mapper.
            Material material = materialService.findMaterialByMnameAndVersion(insert);
            if (material == null) {
                String code = excelInfoByInventory.getCode();
                if (code != null && !"".equals(code)) {
                    material = materialService.findMaterialByCode(code);
                } else {
                    material = (Material) materialMapper.findMaterialByCondition(insert).get(0);
                }
            }
            Integer depositoryId = excelInfoByInventory.getDepositoryId();
            // This quantity is in whole units, for example 12.75; it is converted to hundredths
            // only after any split.
            Double quantity = ObjectFormatUtil.toDouble(excelInfoByInventory.getQuantity());
            insert.put("tempPlaceCode", excelInfoByInventory.getDepositoryCode());
            insert.put("quantity", String.valueOf(quantity));
            insert.put("depositoryId", depositoryId);
            insert.put("depositoryCode", excelInfoByInventory.getDepositoryCode());
            insert.put("mid", material.getId());
            // After this call the code reads "isNew" and "id" back from the same map, so the call
            // must set them there.
            materialService.insertInventoryForImport(insert);
            String placeCode = excelInfoByInventory.getDepositoryCode();
            Place placeById = null;
            Boolean isNew = (Boolean) insert.get("isNew");
            // Place booking and split handling happen only when the import created a new inventory
            // entry.
            if (isNew) {
                SplitInfo baseSplitInfoForMid = splitUnitService.findBaseSplitInfoForMid(material.getId());
                double quantity_residue = 0;
                if (baseSplitInfoForMid != null) {
                    // When the material has a base split unit, the fraction is split off. For
                    // 12.75, the residue is 0.75 and the whole part is 12.
                    quantity_residue = quantity - Math.floor(quantity);
                    quantity = quantity - quantity_residue;
                }
                MaterialAndPlace placeAndMaterialByMidAndPid = null;
                // Rounding avoids float truncation: 12.0 gives 1200, while a plain cast of 0.29 *
                // 100 could give 28.
                int hundredths = (int) Math.round(quantity * 100);
                // An empty code, or "0", "0000" or "000000", counts as no place. Validation itself
                // stores "0" for rows without a code, and such rows are booked on place 0.
                if (placeCode != null && !placeCode.isEmpty() && !"0".equals(placeCode) && !"0000".equals(placeCode) && !"000000".equals(placeCode)) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("did", depositoryId);
                    param.put("kingdeecode", placeCode);
                    // The first place matching depository and code is used. Validation already
                    // confirmed that at least one exists and had room.
                    placeById = (Place) placeService.findPlaceByCondition(param).get(0);
                    placeById.setQuantity(placeById.getQuantity() + hundredths);
                    placeService.UpdatePlace(placeById);
                    param.put("pid", placeById.getId());
                    param.put("mid", insert.get("id"));
                    param.put("quantity", hundredths);
                    placeService.addMaterialOnPlace(param);
                    // The code relies on addMaterialOnPlace putting the new link's id into param
                    // under "id".
                    placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialById(ObjectFormatUtil.toInteger(param.get("id")));
                } else {
                    Map<String, Object> param = new HashMap<>();
                    placeById = placeService.findPlaceById(0);
                    // Place 0 collects all inventory with no place code, so its quantity grows by
                    // each such row.
                    placeById.setQuantity(placeById.getQuantity() + hundredths);
                    placeService.UpdatePlace(placeById);
                    param.put("mid", insert.get("id"));
                    param.put("pid", 0);
                    param.put("quantity", hundredths);
                    placeService.addMaterialOnPlace(param);
                    placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialById(ObjectFormatUtil.toInteger(param.get("id")));
                }
                // The residue is passed in split units: residue times the scale quantity. For
                // example, 0.75 with a scale of 4 gives 3.
                if (baseSplitInfoForMid != null) {
                    Map<String, Object> insertForSplitInfoStringObjectMap = new HashMap<>();
                    insertForSplitInfoStringObjectMap.put("depositoryId", depositoryId);
                    insertForSplitInfoStringObjectMap.put("quantity", quantity_residue);
                    insertForSplitInfoStringObjectMap.put("placeId", placeById.getId().toString());
                    insertForSplitInfoStringObjectMap.put("mid", material.getId());
                    insertForSplitInfoStringObjectMap.put("unit", baseSplitInfoForMid.getNewUnit());
                    SplitInventory splitInventoryByIidAndSid = splitUnitService.findSplitInventoryByIidAndSid(placeAndMaterialByMidAndPid.getId(), baseSplitInfoForMid.getId());
                    int splitInfoScaleQuantity = splitUnitService.findSplitInfoScaleQuantity(baseSplitInfoForMid, -1);
                    splitUnitService.realInInventoryToDepository(quantity_residue * splitInfoScaleQuantity, splitInventoryByIidAndSid, insertForSplitInfoStringObjectMap, baseSplitInfoForMid, placeAndMaterialByMidAndPid, true);
                    // If the split inbound step created an inbound application record, it is
                    // deleted, so the import leaves only inventory behind.
                    if (insertForSplitInfoStringObjectMap.containsKey("applicationInId")) {
                        depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(insertForSplitInfoStringObjectMap.get("applicationInId")));
                    }
                }
            }
            success.add(excelInfoByInventory);
            // Progress is pushed after every 100th row and after the last one; 250 rows push at
            // 100, 200 and 250. If a send fails, the list is not reset, so the next push repeats
            // those rows.
            if ((i + 1) % 100 == 0 || excelVosForInventory.size() - 1 == i) {
                try {
                    WebSocketController.sendInfo(JSONObject.toJSONString(success), number);
                    success = new ArrayList<>();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The pooled list is removed only after the loop. If an insert throws part way, the rows
        // stay pooled and a rerun would insert the earlier ones again.
        ExcelFileInfoPool.removeUserExcelInventoryInfo(number);
        log.info("【批量添加】批量添加数据：{}", JSON.toJSONString(excelVosForInventory));
    }

    @Override
    public void executeImportForMaterialType(UserByPort userByPort) {
        List<Object> success = new ArrayList<>();
        String number = userByPort.getNumber();
        List<ExcelInfoByMT> excelVosForMaterialType = ExcelFileInfoPool.getUserExcelMaterialTypeInfo(number);
        for (int i = 0; i < excelVosForMaterialType.size(); i++) {
            ExcelInfoByMT excelInfoByMT = excelVosForMaterialType.get(i);
            Map<String, Object> insert = new HashMap<>();
            ExcelInfoByMT info = excelInfoByMT;
            insert.put("oldId", info.getOldId());
            insert.put("tname", info.getTname());
            insert.put("introduce", info.getIntroduce());
            // A missing parent id becomes 0, the value stored for types with no parent.
            if (info.getParentId() == null) {
                insert.put("materialTypeId", 0);
            } else {
                insert.put("materialTypeId", info.getParentId());
            }
            materialTypeService.insertMaterialType(insert);
            success.add(info);
            if ((i + 1) % 100 == 0 || excelVosForMaterialType.size() - 1 == i) {
                try {
                    WebSocketController.sendInfo(JSONObject.toJSONString(success), number);
                    success = new ArrayList<>();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Clearing happens only after every row is inserted; the validated list is then gone.
        ExcelFileInfoPool.removeUserExcelMaterialTypeInfo(number);
        log.info("【批量添加】批量添加数据：{}", JSON.toJSONString(excelVosForMaterialType));
    }

    @Override
    public void executeImportForMaterial(UserByPort userByPort) {
        List<Object> success = new ArrayList<>();
        String number = userByPort.getNumber();
        List<ExcelInfoForMaterial> excelVosForMaterial = ExcelFileInfoPool.getUserExcelMaterialInfo(number);
        for (int i = 0; i < excelVosForMaterial.size(); i++) {
            ExcelInfoForMaterial excelVo = excelVosForMaterial.get(i);
            Map<String, Object> param = new HashMap<>();
            param.put("mname", excelVo.getMname());
            param.put("code", excelVo.getCode());
            param.put("unit", excelVo.getUnit());
            param.put("version", excelVo.getVersion());
            param.put("texture", excelVo.getTexture());
            // The typeId column holds a type's old id, and a name lookup also yields the old id,
            // so both branches put an old id here.
            Long typeId = excelVo.getTypeId();
            if (typeId != null) {
                param.put("typeId", typeId);
            } else {
                String typeName = excelVo.getTypeName();
                MaterialType materialTypeByName = materialTypeService.findMaterialTypeByName(typeName);
                param.put("typeId", materialTypeByName.getOldId());
            }
            // When a code is given, typeId stays the old id. Only code-less rows have it swapped
            // for the type's own id.
            if (excelVo.getCode() == null) {
                // 未填编码时 insertMaterial 按类型 id 取类型生成编码
                param.put("typeId", materialTypeService.findMaterialTypeByOldId((Long) param.get("typeId")).getId());
            }
            param.put("id", excelVo.getId());
            param.put("brand", excelVo.getBrand());
            // A missing price is stored as "0".
            param.put("price", excelVo.getPrice() == null ? "0" : excelVo.getPrice());
            materialService.insertMaterial(param);
            success.add(excelVo);
            if ((i + 1) % 100 == 0 || excelVosForMaterial.size() - 1 == i) {
                try {
                    WebSocketController.sendInfo(JSONObject.toJSONString(success), number);
                    success = new ArrayList<>();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // As with the other execute methods, the pool list is dropped only after every row
        // succeeds.
        ExcelFileInfoPool.removeUserExcelMaterialInfo(number);
        log.info("【批量添加】批量添加数据：{}", JSON.toJSONString(excelVosForMaterial));
    }

    @Override
    public void clearImportFileData(UserByPort userByPort) {
        ExcelFileInfoPool.removeUserExcelInventoryInfo(userByPort.getNumber());
        ExcelFileInfoPool.removeUserExcelMaterialInfo(userByPort.getNumber());
        ExcelFileInfoPool.removeUserExcelMaterialTypeInfo(userByPort.getNumber());
    }

    /**
     * 清单校验(分线程操作)
     */
    class disposeImportInventoryFileData implements Callable<List<String>> {
        List<ExcelInfoByInventory> excelInfoByInventories;
        List<String> dataIndex;
        UserByPort userByPort;
        /**
         * This is the capacity ledger shared by every inventory batch of one import; each read and
         * update is done while holding its lock.
         */
        Map<Integer, Integer> placeToQuantity;

        public disposeImportInventoryFileData(List<ExcelInfoByInventory> excelInfoByInventories, List<String> dataIndex, UserByPort userByPort,
                                              Map<Integer, Integer> placeToQuantity) {
            this.excelInfoByInventories = excelInfoByInventories;
            this.dataIndex = dataIndex;
            this.userByPort = userByPort;
            this.placeToQuantity = placeToQuantity;
        }

        /**
         * Checks each inventory row and adds accepted ones to the user's pool. It returns one
         * labelled message per rejected row and none for accepted rows.
         */
        @Override
        public List<String> call() throws Exception {
            List<String> errMsg = new ArrayList<>();
            for (int i = 0; i < excelInfoByInventories.size(); i++) {
                ExcelInfoByInventory excelInfoByInventory = excelInfoByInventories.get(i);
                String mname = excelInfoByInventory.getMname();
                String version = excelInfoByInventory.getVersion();
                Map<String, Object> map = new HashMap<>();
                map.put("mname", mname);
                map.put("version", version);
                // A row passes the material check if name and version match, or else if a
                // non-blank code matches. With neither, it is rejected before any place check.
                List<Material> materialPByCondition = materialService.findMaterialPByConditionForTable(map);
                if (materialPByCondition.size() == 0) {
                    Material materialByCode = null;
                    if (excelInfoByInventory.getCode() != null && !"".equals(excelInfoByInventory.getCode())) {
                        materialByCode = materialService.findMaterialByCode(excelInfoByInventory.getCode());
                    }
                    if (materialByCode == null) {
                        //当物料不存在时
                        String s = dataIndex.get(i);
                        String msg = s + "出现异常：" + excelInfoByInventory.getMname() + " 系统中并未存在该物料";
                        errMsg.add(msg);
                        continue;
                    }
                }
                String placeCode = excelInfoByInventory.getDepositoryCode();
                Integer depositoryId = excelInfoByInventory.getDepositoryId();
                // Rows with a place code must name an existing place in the row's depository that
                // still has room.
                if (placeCode != null && !placeCode.isEmpty()) {
                    Map<String, Object> placeMap = new HashMap<>();
                    placeMap.put("did", depositoryId);
                    placeMap.put("kingdeecode", placeCode);
                    List<Place> placeByCondition = placeService.findPlaceByCondition(placeMap);
                    if (placeByCondition.size() > 0) {
                        // The row quantity is converted to hundredths to match the place's max and
                        // quantity. For example, 3.5 gives 350.
                        Place place = placeByCondition.get(0);
                        //判断库位容量是否足够
                        int quantity = (int) Math.round(ObjectFormatUtil.toDouble(excelInfoByInventory.getQuantity()) * 100);
                        // Reading, checking and writing the remaining capacity are atomic across
                        // threads. For a place with max 1000 and 400 stored, 600 remain; a 350 row
                        // leaves 250, and a following 300 row is rejected.
                        synchronized (placeToQuantity) {
                            Integer pQuantity = placeToQuantity.get(place.getId());
                            if (pQuantity == null) {
                                // The first row for a place starts from its free room as stored;
                                // later rows use the ledger.
                                pQuantity = place.getMax() - place.getQuantity();
                            }
                            if (quantity > pQuantity) {
                                String s = dataIndex.get(i);
                                String msg = s + "出现异常：" + excelInfoByInventory.getDepositoryCode() + " 该库位无法存放当前数目的物料";
                                errMsg.add(msg);
                            } else {
                                // An accepted row is appended while the lock is held, so the
                                // ledger and the pool stay consistent.
                                ExcelFileInfoPool.getUserExcelInventoryInfo(userByPort.getNumber()).add(excelInfoByInventory);
                                pQuantity = pQuantity - quantity;
                                placeToQuantity.put(place.getId(), pQuantity);
                            }
                        }

                    } else {
                        String s = dataIndex.get(i);
                        String msg = s + "出现异常：" + excelInfoByInventory.getDepositoryCode() + " 该仓库没有该库位";
                        errMsg.add(msg);
                    }
                } else {
                    // A row without a code is marked "0" and accepted with no capacity check; the
                    // execute phase books such rows on place 0.
                    excelInfoByInventory.setDepositoryCode("0");
                    ExcelFileInfoPool.getUserExcelInventoryInfo(userByPort.getNumber()).add(excelInfoByInventory);
                }
            }
            return errMsg;
        }
    }

    /**
     * 物料类型校验(分线程操作)
     */
    class disposeImportMaterialTypeFileData implements Callable<List<String>> {
        List<ExcelInfoByMT> excelInfoByMTS;
        List<String> dataIndex;
        UserByPort userByPort;

        /**
         * The constructor just stores the batch of type rows, its matching row labels, and the
         * user whose pool list receives the accepted rows.
         */
        public disposeImportMaterialTypeFileData(List<ExcelInfoByMT> excelInfoByMT, List<String> dataIndex, UserByPort userByPort) {
            this.excelInfoByMTS = excelInfoByMT;
            this.userByPort = userByPort;
            this.dataIndex = dataIndex;
        }

        @Override
        public List<String> call() throws Exception {
            List<String> errMsg = new ArrayList<>();
            for (int i = 0; i < excelInfoByMTS.size(); i++) {
                ExcelInfoByMT excelInfoByMT = excelInfoByMTS.get(i);
                // Only the database is checked, so two rows in the same file with one old id are
                // both accepted.
                MaterialType materialTypeByOldId = materialTypeService.findMaterialTypeByOldId(excelInfoByMT.getOldId());
                //判断该物料类型是否已存在
                if (materialTypeByOldId != null) {
                    // The row label from dataIndex is the same position as the row, so messages
                    // point at the sheet row.
                    String s = dataIndex.get(i);
                    errMsg.add(s + "出现异常，编码为" + excelInfoByMT.getOldId() + "已存在对应类型");
                } else {
                    ExcelFileInfoPool.getUserExcelMaterialTypeInfo(userByPort.getNumber()).add(excelInfoByMT);
                }
            }
            return errMsg;
        }
    }

    /**
     * 物料校验(分线程操作)
     */
    class disposeImportMaterialFileData implements Callable<List<String>> {
        List<ExcelInfoForMaterial> excelInfoByMaterialS;
        List<String> dataIndex;
        UserByPort userByPort;

        /**
         * The constructor just stores the batch of material rows, its matching row labels, and the
         * user whose pool list receives the accepted rows.
         */
        public disposeImportMaterialFileData(List<ExcelInfoForMaterial> excelInfoByMaterialS, List<String> dataIndex, UserByPort userByPort) {
            this.excelInfoByMaterialS = excelInfoByMaterialS;
            this.dataIndex = dataIndex;
            this.userByPort = userByPort;
        }

        @Override
        public List<String> call() throws Exception {
            List<String> errMsg = new ArrayList<>();
            for (int i = 0; i < excelInfoByMaterialS.size(); i++) {
                ExcelInfoForMaterial excelInfoForMaterial = excelInfoByMaterialS.get(i);
                Map<String, Object> paramForMaterial = new HashMap<>();
                //判断物料是否存在
                String mname = excelInfoForMaterial.getMname();
                // A missing name rejects the row without any lookup.
                if (mname == null) {
                    String s = dataIndex.get(i);
                    String msg = s + "出现异常,未填写物料名称";
                    errMsg.add(msg);
                } else {
                    paramForMaterial.put("mname", mname);
                    paramForMaterial.put("version", excelInfoForMaterial.getVersion());
                    // The same name with the same version already stored rejects the row, whatever
                    // its code.
                    Material material = materialMapper.findMaterialByMnameAndVersion(paramForMaterial);
                    if (material != null) {
                        String s = dataIndex.get(i);
                        String msg = s + "出现异常,名称为：" + mname + "，型号为：" + excelInfoForMaterial.getVersion() + "的物料已存在";
                        errMsg.add(msg);
                    } else {
                        //判断物料编码是否存在
                        if (excelInfoForMaterial.getCode() != null) {
                            // A given code already in use rejects the row; continue skips the type
                            // check.
                            Material materialByCode = materialMapper.findMaterialByCode(excelInfoForMaterial.getCode());
                            if (materialByCode != null) {
                                String s = dataIndex.get(i);
                                String msg = s + "出现异常,编码为：" + excelInfoForMaterial.getCode() + "的物料已存在";
                                errMsg.add(msg);
                                continue;
                            }
                        }
                        //判断该物料类型是否为系统含有类型
                        if (excelInfoForMaterial.getTypeId() == null) {
                            // With neither type id nor type name, the row cannot be typed and is
                            // rejected.
                            if (excelInfoForMaterial.getTypeName() == null) {
                                String s = dataIndex.get(i);
                                String msg = s + "出现异常,未填写物料类型";
                                errMsg.add(msg);
                            } else {
                                // The type name must match an existing type; the execute phase
                                // looks it up again to get the old id.
                                MaterialType materialTypeByName = materialTypeService.findMaterialTypeByName(excelInfoForMaterial.getTypeName());
                                if (materialTypeByName == null) {
                                    String s = dataIndex.get(i);
                                    String msg = s + "出现异常" + excelInfoForMaterial.getTypeName() + "的物料类型不存在";
                                    errMsg.add(msg);
                                } else {
                                    ExcelFileInfoPool.getUserExcelMaterialInfo(userByPort.getNumber()).add(excelInfoForMaterial);
                                }
                            }
                        } else {
                            //查询旧版本物料类型
                            MaterialType materialTypeByOldId = materialTypeService.findMaterialTypeByOldId(excelInfoForMaterial.getTypeId());
                            // The typeId column is matched against old ids, not database ids,
                            // which is also how the execute phase reads it.
                            if (materialTypeByOldId == null) {
                                String s = dataIndex.get(i);
                                String msg = s + "出现异常,类型编码为" + excelInfoForMaterial.getTypeId() + "的物料类型不存在";
                                errMsg.add(msg);
                            } else {
                                ExcelFileInfoPool.getUserExcelMaterialInfo(userByPort.getNumber()).add(excelInfoForMaterial);
                            }
                        }
                    }
                }
            }
            return errMsg;
        }
    }
}
