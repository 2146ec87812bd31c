/*
 * Handles stock-taking requests under /stockTaking: creating count records, listing a user's tasks
 * and applications, reviewing, completing and transferring them, reporting free place capacity,
 * and a two-step draft flow kept in Redis. Every endpoint resolves the caller through
 * AuthenticationTokenPool from the user-token header, falling back to the session's userToken
 * attribute, and most pass an MD5 of the User-Agent on to the service.
 * temporaryStorageForTakingResult saves one Redis hash per item under wms_stockTaking_<user
 * id>_<DateUtil.getNowTime()>_<id>, and submitStockTaking later gathers that same prefix, inserts
 * the records and flags the drafts as submitted. After inserting, background threads send an
 * approval through QyWxOperationService and keep sp_no and mainId in a Redis hash keyed by sp_no
 * for seven days.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.config.PublicConfig;
import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.pojo.SimpleStockTakingP;
import com.beldarix.depository_manage.pojo.StatusInfo;
import com.beldarix.depository_manage.security.pool.AuthenticationTokenPool;
import com.beldarix.depository_manage.service.MaterialService;
import com.beldarix.depository_manage.service.MaterialTypeService;
import com.beldarix.depository_manage.service.PlaceService;
import com.beldarix.depository_manage.service.StockTakingService;
import com.beldarix.depository_manage.service.impl.QyWxOperationService;
import com.beldarix.depository_manage.utils.CrudUtil;
import com.beldarix.depository_manage.utils.DateUtil;
import com.beldarix.depository_manage.utils.Md5;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/stockTaking")
public class StockTakingController {
    @Autowired
    MaterialService materialService;
    @Autowired
    MaterialTypeService materialTypeService;
    @Autowired
    StockTakingService stockTakingService;
    @Autowired
    PlaceService placeService;
    @Autowired
    QyWxOperationService qyWxOperationService;
    //引入redis
    @Autowired
    private RedisTemplate<String, String> redisTemplateForHash;

    /**
     * The body holds one unsuffixed item plus, for each index in params, fields with that index
     * appended, e.g. params [1, 2] reads mid1, barCode1 … and mid2, barCode2 …; each becomes one
     * record.
     */
    @PostMapping("/addStockTakingRecord")
    public RestResponse addStockTakingRecord(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String header = request.getHeader("user-agent");
        // The MD5 of the User-Agent is handed to the approval call made on the background thread.
        String crypt = Md5.crypt(header);
        //save record
        List<Object> params = (ArrayList<Object>) map.get("params");
        // departmentManagerId is a comma list of user numbers; it is copied to departmentManager
        // and later removed, so the insert sees only the new key.
        String departmentManagerId = (String) map.get("departmentManagerId");
        map.put("departmentManager", departmentManagerId);
        map.put("temp", 0);
        final StringBuilder QyWxDepartmentManager = new StringBuilder();
        // Blank pieces from leading, doubled or trailing commas are skipped; each number maps to
        // that user's Work WeChat id followed by a comma, so two managers give two ids and a
        // trailing comma.
        String[] split = departmentManagerId.split(",");
        for (String s : split) {
            if (!"".equals(s)) {
                UserByPort departmentManager = PublicConfig.findUserByPortByNumber(s);
                QyWxDepartmentManager.append(departmentManager.getWorkwechat() + ",");
            }
        }
        // state and departmentManagerState both start at 3 for every record inserted here.
        map.put("state", 3);
        map.put("departmentManagerState", 3);
        map.remove("departmentManagerId");
        map.put("originator", userToken.getId());
        String mCode = (String) map.get("code");
        map.remove("code");
        Integer success = 0;
        final Object mainId;
        // param is one map reused for every item: the shared header fields are set once and only
        // the per-item fields are overwritten on each pass.
        if (params.size() > 0) {
            Map<String, Object> param = new HashMap<>();
            param.put("depositoryId", map.get("depositoryId"));
            param.put("placeId", map.get("placeId"));
            param.put("departmentManager", map.get("departmentManager"));
            param.put("state", 3);
            param.put("departmentManagerState", 3);
            param.put("originator", userToken.getId());
            for (Object paramObject : params) {
                Integer temp = ObjectFormatUtil.toInteger(paramObject);
                map.remove("code");
                param.put("mid", map.get("mid" + temp));
                param.put("barCode", map.get("barCode" + temp));
                param.put("oldInventory", map.get("oldInventory" + temp));
                param.put("newInventory", map.get("newInventory" + temp));
                param.put("takingResult", map.get("takingResult" + temp));
                param.put("inventory", map.get("inventory" + temp));
                param.put("producedDate", map.get("producedDate" + temp));
                param.put("unit", map.get("unit" + temp));
                // temp records which index the row came from; the unsuffixed row gets the 0 put
                // into map earlier.
                param.put("temp", temp);
                success += stockTakingService.insertStockTaking(param);
                // The id key is cleared before the map is reused, so the next item does not carry
                // the previous one's id.
                param.remove("id");
            }
            // The unsuffixed item is inserted last, with the same header fields as the indexed
            // ones.
            param.put("temp", map.get("temp"));
            param.put("mid", map.get("mid"));
            param.put("barCode", map.get("barCode"));
            param.put("oldInventory", map.get("oldInventory"));
            param.put("newInventory", map.get("newInventory"));
            param.put("takingResult", map.get("takingResult"));
            param.put("inventory", map.get("inventory"));
            param.put("producedDate", map.get("producedDate"));
            param.put("unit", map.get("unit"));
            success += stockTakingService.insertStockTaking(param);
            // mainId is read back from param after the inserts, so it depends on insertStockTaking
            // having written it there; it is final so the thread can capture it.
            mainId = param.get("mainId");
            // The approval is sent on a new thread, so the response does not wait for it; the
            // sp_no it returns keys a Redis hash holding sp_no and mainId, kept for seven days.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //调用企业微信接口发送申请
                    JSONObject jsonObject = qyWxOperationService.sendApprovalTemplateStockTaking(crypt, userToken, ObjectFormatUtil.toInteger(mainId), QyWxDepartmentManager.toString());
                    String sp_no = jsonObject.getString("sp_no");
                    Map<String, Object> QyWxApprovalMap = new HashMap<>();
                    QyWxApprovalMap.put("sp_no", sp_no);
                    QyWxApprovalMap.put("mainId", mainId.toString());
                    redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                    redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);
                }
            }).start();

        } else {
            //正常处理申请
            success += stockTakingService.insertStockTaking(map);
            // Without params the request map itself is the single record, and mainId is read back
            // from it after the insert.
            mainId = (Object) map.get("mainId");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //调用企业微信接口发送申请
                    JSONObject jsonObject = qyWxOperationService.sendApprovalTemplateStockTaking(crypt, userToken, ObjectFormatUtil.toInteger(mainId), QyWxDepartmentManager.toString());
                    String sp_no = jsonObject.getString("sp_no");
                    Map<String, Object> QyWxApprovalMap = new HashMap<>();
                    QyWxApprovalMap.put("sp_no", sp_no);
                    QyWxApprovalMap.put("mainId", mainId.toString());
                    redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                    redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);
                }
            }).start();
        }
        // The expected count matches the inserts done: one per indexed item plus the base item, or
        // just 1.
        if (params.size() > 0) {
            return CrudUtil.insertHandle(success, params.size() + 1);
        }
        return CrudUtil.insertHandle(success, 1);
    }

    @GetMapping("/myTask")
    public RestResponse myTask(@RequestParam Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // Tasks are filtered by the caller's user number as departmentHead, and the same map feeds
        // both the page query and the count.
        map.put("departmentHead", userToken.getNumber());
        List<SimpleStockTakingP> myTask = stockTakingService.findMyTask(map, request);
        return new RestResponse(myTask, stockTakingService.findMyTaskCount(map), 200);
    }

    @PostMapping("/review")
    public RestResponse review(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String header = request.getHeader("user-agent");
        String crypt = Md5.crypt(header);
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Map<String, Object> review = stockTakingService.review(map, userToken, crypt);
        // Any errMsg key in the service's result turns the reply into code 666 with that map as
        // data; otherwise a fixed 1 of 1 is reported.
        if (review.containsKey("errMsg")) {
            return new RestResponse(review, 666, new StatusInfo("有错误", "发现错误"));
        }
        return CrudUtil.insertHandle(1, 1);
    }

    @PostMapping("/complete")
    public RestResponse complete(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String header = request.getHeader("user-agent");
        String crypt = Md5.crypt(header);
        Map<String, Object> complete = stockTakingService.completeStockTaking(map, userToken, crypt);
        // Same errMsg check as review: the result map is returned with code 666 when the service
        // reports an error.
        if (complete.containsKey("errMsg")) {
            return new RestResponse(complete, 666, new StatusInfo("有错误", "发现错误"));
        }
        return CrudUtil.insertHandle(1, 1);
    }

    @GetMapping("/myApply")
    public RestResponse myApply(@RequestParam Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // Applications are filtered by the caller's user id, not the user number that myTask uses.
        map.put("userId", userToken.getId());
        List<SimpleStockTakingP> myTask = stockTakingService.findMyApply(map, request);
        return new RestResponse(myTask, stockTakingService.findMyApplyCount(map), 200);
    }

    @PostMapping("/findInventoryByLocation")
    public RestResponse findInventoryByLocation(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        AuthenticationTokenPool.getUserToken(token);
        String depositoryId = (String) map.get("depositoryId");
        String placeId = (String) map.get("placeId");
        // placeId arrives as a string and is converted before the lookup; the reply is the place's
        // max minus its quantity, e.g. 500 and 320 give 180.
        Place placeById = placeService.findPlaceById(ObjectFormatUtil.toInteger(placeId));
        //RemainNum
        Integer inventory = placeById.getMax() - placeById.getQuantity();
        return new RestResponse(inventory);
    }

    @PostMapping("/stockTransfer")
    public RestResponse stockTransfer(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String header = request.getHeader("user-agent");
        String crypt = Md5.crypt(header);
        String minIds = (String) map.get("minIds");
        // minIds is a comma string; blank pieces are dropped, so "3,,7," becomes [3, 7], and that
        // list replaces the string in the map before the service call.
        String[] split = minIds.split(",");
        List<Integer> minIdList = new ArrayList<>();
        for (String s : split) {
            if (!"".equals(s)) {
                minIdList.add(ObjectFormatUtil.toInteger(s));
            }
        }
        map.put("minIds", minIdList);
        Integer transfer = stockTakingService.stockTakingTransfer(map, userToken, crypt);
        // The expected count is the number of parsed ids.
        return CrudUtil.insertHandle(transfer, minIdList.size());
    }

    @PostMapping("/temporaryStorageForTakingResult")
    public void temporaryStorageForTakingResult(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // The key ends with the item id, so saving the same item again while getNowTime returns
        // the same value overwrites its fields and resets it to unsubmitted.
        String key = "wms_stockTaking_" + userToken.getId() + "_" + DateUtil.getNowTime() + "_" + map.get("id");
        // flagForSubmit is stored as the string "false"; submitStockTaking reads it back through
        // ObjectFormatUtil.toBoolean.
        map.put("flagForSubmit", "false");
        redisTemplateForHash.opsForHash().putAll(key, map);
        // The draft expires after DateUtil.getSecondsNextEarlyMorning() seconds.
        redisTemplateForHash.expire(key, DateUtil.getSecondsNextEarlyMorning(), TimeUnit.SECONDS);
    }

    @PostMapping("/submitStockTaking")
    public RestResponse submitStockTaking(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String header = request.getHeader("user-agent");
        String crypt = Md5.crypt(header);
        // The pattern rebuilds the prefix used by temporaryStorageForTakingResult, so drafts are
        // found only while getNowTime returns the same value as when they were saved; keys() scans
        // Redis for the matches.
        String keyPatten = "wms_stockTaking_" + userToken.getId() + "_" + DateUtil.getNowTime() + "*";
        Set<String> keys = redisTemplateForHash.keys(keyPatten);
        int success = 0;
        int size = 0;
        // With no matching keys nothing is inserted and the reply compares 0 with 0.
        if (keys != null && keys.size() > 0) {
            Object mainId = null;
            // 只算本次提交的草稿（flagForSubmit 为 false），当天已提交的不算
            for (String key : keys) {
                // Boolean.FALSE.equals also leaves out a key whose flag is missing; this count
                // becomes the expected figure in the reply.
                if (Boolean.FALSE.equals(ObjectFormatUtil.toBoolean(redisTemplateForHash.opsForHash().get(key, "flagForSubmit")))) {
                    size++;
                }
            }
            Map<String, Object> param = new HashMap<>();
            // With depositoryId present, each draft becomes one record here; otherwise
            // insertStockTakingByMaterial handles all keys and mainId stays null.
            if (map.containsKey("depositoryId")) {
                for (String key : keys) {
                    Boolean flagForSubmit = ObjectFormatUtil.toBoolean(redisTemplateForHash.opsForHash().get(key, "flagForSubmit"));
                    // A null flag is skipped along with submitted ones.
                    if (flagForSubmit != null && !flagForSubmit) {
                        // The draft's id names a material-place link, which supplies the place id
                        // and the material id of the record.
                        Integer id = ObjectFormatUtil.toInteger(redisTemplateForHash.opsForHash().get(key, "id"));
                        MaterialAndPlace placeAndMaterial = placeService.findPlaceAndMaterialById(id);
                        Object unit = redisTemplateForHash.opsForHash().get(key, "unit");
                        String takingResult = (String) redisTemplateForHash.opsForHash().get(key, "takingResult");
                        Object number = redisTemplateForHash.opsForHash().get(key, "number");
                        Object oldInventory = redisTemplateForHash.opsForHash().get(key, "oldInventory");
                        // newInventory starts at oldInventory and moves by number according to
                        // takingResult, e.g. 50 with number 5 gives 45 for Inventory_down, 55 for
                        // Inventory_up, and stays 50 for any other value.
                        Integer newInventory = ObjectFormatUtil.toInteger(oldInventory);
                        if ("Inventory_down".equals(takingResult)) {
                            newInventory -= ObjectFormatUtil.toInteger(number);
                        } else if ("Inventory_up".equals(takingResult)) {
                            newInventory += ObjectFormatUtil.toInteger(number);
                        }
                        param.put("newInventory", newInventory);
                        param.put("depositoryId", map.get("depositoryId"));
                        param.put("placeId", placeAndMaterial.getPid().toString());
                        param.put("departmentManager", map.get("departmentManager"));
                        param.put("state", 3);
                        param.put("departmentManagerState", 3);
                        param.put("originator", userToken.getId());
                        param.put("mid", placeAndMaterial.getMid());
                        param.put("oldInventory", oldInventory);
                        param.put("takingResult", takingResult);
                        param.put("inventory", number);
                        param.put("unit", unit);
                        success += stockTakingService.insertStockTaking(param);
                        param.remove("id");
                    }
                    // This runs for every key, so mainId keeps the value left in param by the
                    // latest insert. Every matched key, submitted or not, is flagged "true", so a
                    // later submit skips it.
                    mainId = param.get("mainId");
                    redisTemplateForHash.opsForHash().put(key, "flagForSubmit", "true");
                }
            } else {
                success = stockTakingService.insertStockTakingByMaterial(map, keys, userToken);
            }
            // Managers here come from departmentManager and are turned into Work WeChat ids the
            // same way as in addStockTakingRecord.
            String departmentManagerId = (String) map.get("departmentManager");
            //部门经理
            final StringBuilder QyWxDepartmentManager = new StringBuilder();
            String[] split = departmentManagerId.split(",");
            for (String s : split) {
                if (!"".equals(s)) {
                    UserByPort departmentManager = PublicConfig.findUserByPortByNumber(s);
                    QyWxDepartmentManager.append(departmentManager.getWorkwechat() + ",");
                }
            }
            // mainIdList must already be in the map at this point. When it is, one approval thread
            // starts per id; otherwise a single thread starts for mainId when there is one.
            if (map.containsKey("mainIdList")) {
                List<Object> mainIdList = (List<Object>) map.get("mainIdList");
                for (Object main : mainIdList) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //调用企业微信接口发送申请
                            JSONObject jsonObject = qyWxOperationService.sendApprovalTemplateStockTaking(crypt, userToken, ObjectFormatUtil.toInteger(main), QyWxDepartmentManager.toString());
                            String sp_no = jsonObject.getString("sp_no");
                            Map<String, Object> QyWxApprovalMap = new HashMap<>();
                            QyWxApprovalMap.put("sp_no", sp_no);
                            QyWxApprovalMap.put("mainId", main.toString());
                            redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                            redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);
                        }
                    }).start();
                }
            } else if (mainId != null) {
                // A separate copy is needed because mainId is reassigned in the loop, and the
                // anonymous class can only capture effectively final locals.
                Object finalMainId = mainId;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //调用企业微信接口发送申请
                        JSONObject jsonObject = qyWxOperationService.sendApprovalTemplateStockTaking(crypt, userToken, ObjectFormatUtil.toInteger(finalMainId), QyWxDepartmentManager.toString());
                        String sp_no = jsonObject.getString("sp_no");
                        Map<String, Object> QyWxApprovalMap = new HashMap<>();
                        QyWxApprovalMap.put("sp_no", sp_no);
                        QyWxApprovalMap.put("mainId", finalMainId.toString());
                        redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                        redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);
                    }
                }).start();
            }
        }
        // Reports the inserted records against the number of unsubmitted drafts counted earlier.
        return CrudUtil.updateHandle(success, size);
    }
}
