/*
 * Spring REST controller under /depositoryRecord for warehouse stock applications: inbound,
 * outbound and transfer requests, their review, deletion, listing and printing. Each handler finds
 * the caller by the "user-token" header, falling back to the session attribute "userToken", then
 * passes a request map to DepositoryRecordService or the split-unit, place and material services.
 * Those services write generated keys such as id, parentId, applicationInId, mtId and inType back
 * into the same map, and the controller reads them after the call. Redis holds shared state: a
 * per-user cart of three index-aligned lists, a per-user "minRecord" hash field, and approval
 * hashes keyed by sp_no. Approval messages go out on background threads once records exist.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialAndProducedDate;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.entity.SplitInfo;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.pojo.ApplicationInRecordP;
import com.beldarix.depository_manage.pojo.ApplicationModel;
import com.beldarix.depository_manage.pojo.ApplicationOutRecordMinP;
import com.beldarix.depository_manage.pojo.ApplicationOutRecordP;
import com.beldarix.depository_manage.pojo.PlaceP;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.pojo.RoleAndMaterialType;
import com.beldarix.depository_manage.pojo.SimpleApplicationOutMinRecordP;
import com.beldarix.depository_manage.pojo.SimpleApplicationOutOrInRecordP;
import com.beldarix.depository_manage.pojo.StatusInfo;
import com.beldarix.depository_manage.security.pool.AuthenticationTokenPool;
import com.beldarix.depository_manage.service.DepositoryRecordService;
import com.beldarix.depository_manage.service.DepositoryService;
import com.beldarix.depository_manage.service.ExcelService;
import com.beldarix.depository_manage.service.MaterialService;
import com.beldarix.depository_manage.service.PlaceService;
import com.beldarix.depository_manage.service.RoleService;
import com.beldarix.depository_manage.service.SplitUnitService;
import com.beldarix.depository_manage.service.impl.QyWxOperationService;
import com.beldarix.depository_manage.utils.CrudUtil;
import com.beldarix.depository_manage.utils.DateUtil;
import com.beldarix.depository_manage.utils.LinkInterfaceUtil;
import com.beldarix.depository_manage.utils.Md5;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;
import com.beldarix.depository_manage.utils.ZipMultiFileUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 库存记录相关
 */
@RestController
@RequestMapping("/depositoryRecord")
public class DepositoryRecordController {

    /**
     * Main record service. Several inserts here depend on it putting generated keys such as id,
     * parentId and applicationInId into the map it receives.
     */
    @Autowired
    private DepositoryRecordService depositoryRecordService;

    @Autowired
    private DepositoryService depositoryService;

    @Autowired
    private MaterialService materialService;

    @Autowired
    private ExcelService excelService;

    /**
     * Despite its name, this template is used for hashes, lists and key expiry. The cart lists,
     * the "user:<id>" hashes and the sp_no approval hashes all go through it.
     */
    @Autowired
    private RedisTemplate<String, String> redisTemplateForHash;

    @Autowired
    private PlaceService placeService;

    /**
     * Sends the inbound and outbound approval templates. The returned JSON carries "sp_no", which
     * becomes the Redis key that maps the approval back to record ids.
     */
    @Autowired
    private QyWxOperationService qyWxOperationService;

    /**
     * Handles rows whose unit is anything other than "-1". Its addSplitInventory returns -1 when
     * the split-unit insert fails.
     */
    @Autowired
    private SplitUnitService splitUnitService;

    /**
     * Looks up which users hold roles on a material type or a depository. Those users become the
     * approval recipients for inbound records.
     */
    @Autowired
    private RoleService roleService;


    /**
     * 查看已申请项
     * @param map
     * @return
     */
    @GetMapping("/myApply")
    public RestResponse findDepositoryInAndOutRecordPByCondition(@RequestParam Map<String, Object> map, HttpServletRequest request) {
        // The header wins when present. The session attribute is only a fallback, so a browser
        // session and an API client resolve the same way.
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);

        // Overwriting applicantId limits both the in and out queries to the caller's own
        // applications, whatever the client sent. The same map feeds all four queries below, so
        // lists and counts are filtered alike.
        map.put("applicantId", userToken.getId());
        List<ApplicationInRecordP> applicationInRecordPlist = depositoryRecordService.findApplicationInRecordPByCondition(map, userToken);
        Integer InCount = depositoryRecordService.findApplicationInRecordPCountByCondition(map);
        for (ApplicationInRecordP applicationInRecordP : applicationInRecordPlist) {
            if (applicationInRecordP.getPrice() != null){
                // Stored prices are divided by 100 for display, so 1250 becomes 12.5. Records with
                // a null price keep null here, unlike the applicationInView endpoint, which sets
                // 0.
                applicationInRecordP.setPrice(applicationInRecordP.getPrice() / 100);
            }
        }

        List<ApplicationOutRecordP> applicationOutRecordPlist = depositoryRecordService.findApplicationOutRecordPByCondition(map, userToken);
        Integer OutCount = depositoryRecordService.findApplicationOutRecordPCountByCondition(map);

        for (ApplicationOutRecordP recordP : applicationOutRecordPlist) {
            if (recordP.getPrice() != null){
                recordP.setPrice(recordP.getPrice() / 100);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("applicationIn", applicationInRecordPlist);
        result.put("InCount", InCount);

        result.put("applicationOut", applicationOutRecordPlist);
        result.put("OutCount", OutCount);

        // The count passed here is result.size(), which is always 4, the number of keys in the
        // map. It is not the number of records, so clients must read InCount and OutCount instead.
        return new RestResponse(result, result.size(), 200);
    }

    /**
     * 查看我的出库待办
     * @param map
     * @return
     */
    @GetMapping("/myTaskOut")
    public RestResponse myTaskOut(@RequestParam Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);

        // userId is set on the map so that the list query and the count query select the same
        // rows.
        map.put("userId", userToken.getId());
        List<SimpleApplicationOutOrInRecordP> myTask = depositoryRecordService.findMyTaskOut(map, userToken);
        return new RestResponse(myTask, depositoryRecordService.findMyTaskOutCount(map), 200);
    }

    /**
     * 查看我的入库待办
     * @param map
     * @return
     */
    @GetMapping("/myTaskIn")
    public RestResponse myTaskIn(@RequestParam Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);

        map.put("userId", userToken.getId());
        List<SimpleApplicationOutOrInRecordP> myTask = depositoryRecordService.findMyTaskIn(map, userToken);
        return new RestResponse(myTask, depositoryRecordService.findMyTaskInCount(map), 200);
    }

    /**
     * 查看进行中或全部的最小记录，返回到前端
     * @param map
     * @return
     */
    @GetMapping("/myTashForScanQrCode")
    public RestResponse findAllMinRecordByUser(@RequestParam Map<String, Object> map, HttpServletRequest request) {
        // isDone selects the source. "0" reads ongoing minimum records from the caller's Redis
        // list. "1" reads records the caller has checked from the database. Results are grouped by
        // depository code.
        List<SimpleApplicationOutMinRecordP> result = new ArrayList<>();
        String isDone = (String) map.get("isDone");

        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // The Redis hash "user:<id>" holds a field "minRecord" whose value is a bracketed,
        // comma-separated list of keys such as "[minRecord:5,minRecord:9]".
        String key = "user:" + userToken.getId().toString();
        String minRecord = (String) redisTemplateForHash.opsForHash().get(key, "minRecord");
        // With nothing cached and only ongoing records requested, there is nothing to show, so an
        // empty list returns early.
        if (minRecord == null && "0".equals(isDone)) {
            return new RestResponse(result, result.size(), 200);
        }
        if(minRecord == null && "1".equals(isDone)){
            minRecord = "[]";
        }
        // Stripping the brackets and splitting on commas turns "[minRecord:5,minRecord:9]" into
        // the keys "minRecord:5" and "minRecord:9". Each key is itself a Redis hash whose "state"
        // field is read below.
        String [] split = minRecord.replace("[", "").replace("]", "").split(",");
        String completeSplit = "";
        String ongoingSplit = "";

        for (int i = 0; i < split.length; i++) {
            String state = (String) redisTemplateForHash.opsForHash().get(split[i], "state");
            // State "1" marks an ongoing record and "2" a completed one. Entries with any other
            // state, or with no hash, land in neither string.
            if ("1".equals(state)) {
                ongoingSplit += split[i] + ",";
            }else if ("2".equals(state)){
                completeSplit += split[i] + ",";
            }
        }
        Map<String, Object> userManageHouse = new HashMap<>();
        // For done records the Redis list is replaced by database rows. Each row is rewritten as
        // "minRecord:<id>" so the parsing loop below handles both sources the same way.
        if ("1".equals(isDone)){
            Map<String, Object> params = new HashMap<>();
            params.put("checkId", userToken.getId());
            List<ApplicationOutRecordMinP> applicationOutMinByCondition = depositoryRecordService.findApplicationOutMinByCondition(params);
            split = new String[applicationOutMinByCondition.size()];
            for (int i = 0; i < applicationOutMinByCondition.size(); i++) {
                String tempSplit = "minRecord:" + applicationOutMinByCondition.get(i).getId();
                split[i] = tempSplit;
            }
        }else{
            // For any other isDone value, only the keys found ongoing in Redis are processed. A
            // trailing comma yields no extra element, because split drops trailing empty strings.
            split = ongoingSplit.split(",");
        }
        for (String s1 : split) {
            String [] strings = s1.split(":");
            String id = "";
            // Keys without a colon leave id empty and are skipped. This covers an empty entry
            // produced from "[]".
            if (strings.length > 1) {
                id = strings[1];
            }
            if (!"".equals(id)) {
                // The id is trimmed because a cached list written with spaces after commas, such
                // as "minRecord:5, minRecord:9", leaves a leading space on later ids.
                ApplicationOutRecordMinP applicationOutMinById = depositoryRecordService.findApplicationOutMinById(ObjectFormatUtil.toInteger(id.trim()));
                Depository depositoryRecordById = depositoryService.findDepositoryById(applicationOutMinById.getDepositoryId());
                ApplicationOutRecordP applicationOutRecordPById = depositoryRecordService.findApplicationOutRecordPById(applicationOutMinById.getParentId());
                SimpleApplicationOutMinRecordP simpleApplicationOutMinRecordP = new SimpleApplicationOutMinRecordP(applicationOutMinById);
                simpleApplicationOutMinRecordP.setApplicantTime(DateUtil.TimeStampToDateTime(applicationOutRecordPById.getApplicantTime()));
                simpleApplicationOutMinRecordP.setApplyRemark(applicationOutRecordPById.getApplyRemark());
                simpleApplicationOutMinRecordP.setDepositoryId(depositoryRecordById.getId());
                simpleApplicationOutMinRecordP.setDepositoryName(depositoryRecordById.getDname());
                simpleApplicationOutMinRecordP.setCode(applicationOutRecordPById.getCode());
                // Records are bucketed by depository code. The response maps each code to its
                // list, so a client receives, say, {"D01":[...], "D02":[...]}.
                List<Object> objectList = (List<Object>) userManageHouse.get(depositoryRecordById.getCode());
                if (objectList == null) {
                    objectList = new ArrayList<>();
                }
                objectList.add(simpleApplicationOutMinRecordP);
                userManageHouse.put(depositoryRecordById.getCode(), objectList);
            }
        }
        return new RestResponse(userManageHouse);
    }

    /**
     * 根据仓库id和物料id申请出入库
     * @param map
     * @return
     */
    @PostMapping("/depositoryRecord")
    public RestResponse insertDepositoryRecord(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // The applicant comes from the token, never from the body.
        map.put("applicantId", userToken.getId());
        Integer depositoryId = ObjectFormatUtil.toInteger(map.get("depositoryId"));
        // The depository lookup runs before apply. Its return value is not used here.
        depositoryService.findDepositoryById(depositoryId);
        // insertHandle compares the service result with an expected count of 1 to build the
        // response.
        return CrudUtil.insertHandle(depositoryRecordService.apply(map), 1);
    }

    /**
     * 申请入库
     * @param depositoryMap
     * @return
     */
    @PostMapping("/applicationIn")
    @Transactional(rollbackFor = Exception.class)
    public RestResponse insertApplicationInRecord(@RequestBody Map<String, Object> depositoryMap, HttpServletRequest request) {
        // The user-agent header is MD5-hashed into a value that is handed to the approval service
        // with each notification.
        String s = request.getHeader("user-agent");
        String field = Md5.crypt(s);
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // "params" lists row suffixes. Row n arrives as keys such as mid3, quantity3, placeId3 and
        // unit3. The unsuffixed keys form one more row handled after the loop.
        List<Integer> params = (List<Integer>) depositoryMap.get("params");
        Integer integer = 0;
        depositoryMap.put("applicantId", userToken.getId());
        Map<String, Object> result = new HashMap<>();
        // These four lists are parallel, with one entry per successful insert at the same index.
        // The background thread reads them together, so every success branch must add to all four.
        List<Integer> recordIds = new ArrayList<>();
        List<Long> mtIdList = new ArrayList<>();
        List<Integer> depositoryIdList = new ArrayList<>();
        List<String> typeList = new ArrayList<>();

        // An empty params list with more than three keys means a single-row form built only from
        // the unsuffixed keys.
        if (params.size() < 1 && depositoryMap.size() > 3){
            String unit = (String) depositoryMap.get("unit");
            // A unit other than "-1" goes through split-unit inventory. The type "in" tells
            // addSplitInventory to record an inbound.
            if (!"-1".equals(unit)){
                depositoryMap.put("type", "in");
                //整单入库
                Integer addSplitInventory = splitUnitService.addSplitInventory(depositoryMap);
                if (addSplitInventory != -1){
                    //拆分入库成功
                    integer += addSplitInventory;
                    // applicationInId, mtId and inType are not sent by the client. The service
                    // puts them into depositoryMap during the call above.
                    recordIds.add(ObjectFormatUtil.toInteger(depositoryMap.get("applicationInId")));
                    mtIdList.add(ObjectFormatUtil.toLong(depositoryMap.get("mtId")));
                    typeList.add((String) depositoryMap.get("inType"));
                    depositoryIdList.add(ObjectFormatUtil.toInteger(depositoryMap.get("depositoryId")));
                }
            }else{
                Integer placeId = ObjectFormatUtil.toInteger(depositoryMap.get("placeId"));
                // In the single-row form a placeId of 0 selects the default place. The multi-row
                // branch uses -1 for the same choice and converts it to 0 before calling the
                // service.
                if (placeId == 0){
                    //整单入库默认库位
                    depositoryMap.put("placeId", 0);
                    integer += depositoryRecordService.applicationInPlace(depositoryMap, false);
                    recordIds.add(ObjectFormatUtil.toInteger(depositoryMap.get("applicationInId")));
                    mtIdList.add(ObjectFormatUtil.toLong(depositoryMap.get("mtId")));
                    typeList.add((String) depositoryMap.get("inType"));
                    depositoryIdList.add(ObjectFormatUtil.toInteger(depositoryMap.get("depositoryId")));
                }else{
                    //整单入库指定库位
                    Integer flag = depositoryRecordService.applicationInPlace(depositoryMap, false);
                    // The service returns -1 when the chosen place cannot take the stock. That
                    // case adds nothing to the tallies or the notification lists.
                    if (flag !=  -1){
                        integer += flag;
                        recordIds.add(ObjectFormatUtil.toInteger(depositoryMap.get("applicationInId")));
                        mtIdList.add(ObjectFormatUtil.toLong(depositoryMap.get("mtId")));
                        typeList.add((String) depositoryMap.get("inType"));
                        depositoryIdList.add(ObjectFormatUtil.toInteger(depositoryMap.get("depositoryId")));
                    }
                }
            }
        } else {
            // Multi-row form. Failed rows go to errMsg and successful ones to successMsg. Both are
            // returned to the client when not every row succeeds.
            List<Object> errMsg = new ArrayList<>();
            List<Object> successMsg = new ArrayList<>();
            for (Integer param : params) {
                Integer temp = ObjectFormatUtil.toInteger(param);
                // Each suffixed row is copied into a fresh map with the suffix removed, so the
                // services receive the same key names as in the single-row form.
                Map<String, Object> map = new HashMap<>();
                Integer placeId = ObjectFormatUtil.toInteger(depositoryMap.get("placeId" + temp));
                map.put("applicantId", userToken.getId());
                map.put("mid", depositoryMap.get("mid" + temp));
                map.put("quantity", depositoryMap.get("quantity" + temp));
                map.put("depositoryId", depositoryMap.get("depositoryId" + temp));
                map.put("applyRemark", depositoryMap.get("applyRemark" + temp));

                map.put("code", depositoryMap.get("code" + temp));
                map.put("producedDate", depositoryMap.get("producedDate" + temp));
                map.put("qrCode", depositoryMap.get("qrCode" + temp));
                map.put("barCode", depositoryMap.get("barCode" + temp));
                map.put("unit", depositoryMap.get("unit" + temp));
                map.put("placeId", depositoryMap.get("placeId" + temp));

                String unit = (String) depositoryMap.get("unit" + temp);
                if (!"-1".equals(unit)){
                    map.put("type", "in");
                    //拆分入库
                    Integer addSplitInventory = splitUnitService.addSplitInventory(map);
                    if (addSplitInventory != -1){
                        //拆分仓库成功
                        integer += addSplitInventory;
                        recordIds.add(ObjectFormatUtil.toInteger(map.get("applicationInId")));
                        mtIdList.add(ObjectFormatUtil.toLong(map.get("mtId")));
                        typeList.add((String) map.get("inType"));
                        depositoryIdList.add(ObjectFormatUtil.toInteger(map.get("depositoryId")));
                        successMsg.add(map);
                    }else{
                        errMsg.add(map);
                    }
                }else{
                    // A row placeId of -1 means the default place, which the service expects as 0.
                    if (placeId == -1) {
                        //默认库位
                        map.put("placeId", 0);
                        Integer add = depositoryRecordService.applicationInPlace(map, false);
                        if (add == -1) {
                            errMsg.add(map);
                        }else{
                            integer += add;
                            successMsg.add(map);
                            recordIds.add(ObjectFormatUtil.toInteger(map.get("applicationInId")));
                            mtIdList.add(ObjectFormatUtil.toLong(map.get("mtId")));
                            typeList.add((String) map.get("inType"));
                            depositoryIdList.add(ObjectFormatUtil.toInteger(map.get("depositoryId")));
                        }
                    } else {
                        //手动指定库位
                        map.put("placeId", placeId);
                        Integer flag = depositoryRecordService.applicationInPlace(map, false);
                        if (flag == -1) {
                            // The row map with this error text goes back in the "err" list, so the
                            // client can show which row needs another place.
                            map.put("err", "存储失败,请重新选择存储位");
                            errMsg.add(map);
                        }else{
                            integer += flag;
                            recordIds.add(ObjectFormatUtil.toInteger(map.get("applicationInId")));
                            mtIdList.add(ObjectFormatUtil.toLong(map.get("mtId")));
                            typeList.add((String) map.get("inType"));
                            depositoryIdList.add(ObjectFormatUtil.toInteger(map.get("depositoryId")));
                        }
                    }
                }
            }

            // After the suffixed rows, the unsuffixed keys of depositoryMap are submitted as one
            // more row. A request with two params rows therefore expects three successes.
            String unit = (String) depositoryMap.get("unit");
            if (!"-1".equals(unit)){
                //整单拆分入库
                depositoryMap.put("type", "in");
                Integer addSplitInventory = splitUnitService.addSplitInventory(depositoryMap);
                if (addSplitInventory != -1){
                    integer += addSplitInventory;
                    successMsg.add(depositoryMap);
                    recordIds.add(ObjectFormatUtil.toInteger(depositoryMap.get("applicationInId")));
                    mtIdList.add(ObjectFormatUtil.toLong(depositoryMap.get("mtId")));
                    typeList.add((String) depositoryMap.get("inType"));
                    depositoryIdList.add(ObjectFormatUtil.toInteger(depositoryMap.get("depositoryId")));
                }else{
                    errMsg.add(depositoryMap);
                }
            }else{
                //整单默认入库
                Integer placeId = ObjectFormatUtil.toInteger(depositoryMap.get("placeId"));
                // A missing placeId on the main row skips it entirely. The final count check then
                // sees one success fewer than params.size()+1.
                if (placeId != null){
                    if (placeId == -1) {
                        depositoryMap.put("placeId", 0);
                        Integer add = depositoryRecordService.applicationInPlace(depositoryMap, false);
                        if (add == -1) {
                            errMsg.add(depositoryMap);
                        }else{
                            integer += add;
                            successMsg.add(depositoryMap);
                            recordIds.add(ObjectFormatUtil.toInteger(depositoryMap.get("applicationInId")));
                            mtIdList.add(ObjectFormatUtil.toLong(depositoryMap.get("mtId")));
                            typeList.add((String) depositoryMap.get("inType"));
                            depositoryIdList.add(ObjectFormatUtil.toInteger(depositoryMap.get("depositoryId")));

                        }
                    }else{
                        Integer flag = depositoryRecordService.applicationInPlace(depositoryMap, false);
                        if (flag == -1) {
                            depositoryMap.put("err", "存储失败,请重新选择存储位");
                            errMsg.add(depositoryMap);
                        }else{
                            integer += flag;
                            recordIds.add(ObjectFormatUtil.toInteger(depositoryMap.get("applicationInId")));
                            mtIdList.add(ObjectFormatUtil.toLong(depositoryMap.get("mtId")));
                            typeList.add((String) depositoryMap.get("inType"));
                            depositoryIdList.add(ObjectFormatUtil.toInteger(depositoryMap.get("depositoryId")));
                        }
                    }
                }
            }
            // err and success only exist in the multi-row result. The single-row form returns
            // through insertHandle or the generic failure.
            result.put("err", errMsg);
            result.put("success", successMsg);
        }

        // Notifications run on a separate thread, so the response does not wait for them and
        // exceptions there do not reach the caller. Spring binds the transaction to the request
        // thread, so these Redis writes are outside it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Successful records are grouped by approval target. inType "mt" groups by
                // material type id; any other inType groups by depository id. Each group gets one
                // approval, so three records in one depository produce a single message.
                Map<Long,List<Integer>> MtIdToRecordId = new HashMap<>();
                Map<Integer,List<Integer>> depositoryIdToRecordId = new HashMap<>();
                for (int i = 0; i < recordIds.size(); i++) {
                    Integer recordId = recordIds.get(i);
                    // A null recordId, meaning the service set no applicationInId, is left out of
                    // every group.
                    if (recordId != null) {
                        String type = typeList.get(i);
                        if ("mt".equals(type)) {
                            Long mtId = mtIdList.get(i);
                            List<Integer> integers = MtIdToRecordId.get(mtId);
                            if (integers != null){
                                integers.add(recordId);
                            }else{
                                integers = new ArrayList<>();
                                integers.add(recordId);
                                MtIdToRecordId.put(mtId, integers);
                            }
                        }else{
                            Integer did = depositoryIdList.get(i);
                            List<Integer> integers = depositoryIdToRecordId.get(did);
                            if (integers != null){
                                integers.add(recordId);
                            }else{
                                integers = new ArrayList<>();
                                integers.add(recordId);
                                depositoryIdToRecordId.put(did, integers);
                            }
                        }
                    }
                }
                Iterator<Long> iterator = MtIdToRecordId.keySet().iterator();
                while (iterator.hasNext()){
                    Long next = iterator.next();
                    List<Integer> integerList = MtIdToRecordId.get(next);
                    // Recipients are the users holding a role on this material type. The user
                    // lookup goes through LinkInterfaceUtil with the caller's token.
                    List<RoleAndMaterialType> materialTypeIdForIn = roleService.findRoleAndMaterialTypeByMtId(next);
                    StringBuilder sb = new StringBuilder();
                    for (RoleAndMaterialType mt : materialTypeIdForIn) {
                        UserByPort userByPort = LinkInterfaceUtil.FindUserById(mt.getUid(), userToken);
                        String workwechat = userByPort.getWorkwechat();
                        // A user without a workwechat value falls back to wechat. Recipients are
                        // joined with a trailing comma, for example "a,b,".
                        if (workwechat == null || "".equals(workwechat)){
                            workwechat = userByPort.getWechat();
                        }
                        sb.append(workwechat).append(",");
                    }
                    JSONObject jsonObject = qyWxOperationService.sendApprovalTemplateIn(field, userToken, integerList, sb.toString());
                    String sp_no = jsonObject.getString("sp_no");
                    Map<String, Object> QyWxApprovalMap = new HashMap<>();
                    QyWxApprovalMap.put("sp_no", sp_no);
                    // mainId stores the list's toString, such as "[12, 15]". Whatever reads the
                    // sp_no hash later must parse that format.
                    QyWxApprovalMap.put("mainId", integerList.toString());
                    redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                    // The approval mapping lives for seven days and then expires from Redis.
                    redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);
                }
                Iterator<Integer> iterator1 = depositoryIdToRecordId.keySet().iterator();
                while (iterator1.hasNext()){
                    Integer next = iterator1.next();
                    List<Integer> integerList = depositoryIdToRecordId.get(next);

                    // Non-"mt" records go to users who hold a role on the depository, using the
                    // same recipient join as above.
                    List<RoleAndDepository> materialTypeIdForIn = roleService.findRoleAndDepositoryByDid(next);
                    StringBuilder sb = new StringBuilder();
                    for (RoleAndDepository mt : materialTypeIdForIn) {
                        UserByPort userByPort = LinkInterfaceUtil.FindUserById(mt.getUserId(), userToken);
                        String workwechat = userByPort.getWorkwechat();
                        if (workwechat == null || "".equals(workwechat)){
                            workwechat = userByPort.getWechat();
                        }
                        sb.append(workwechat).append(",");
                    }
                    JSONObject jsonObject = qyWxOperationService.sendApprovalTemplateIn(field, userToken, integerList, sb.toString());
                    String sp_no = jsonObject.getString("sp_no");
                    Map<String, Object> QyWxApprovalMap = new HashMap<>();
                    QyWxApprovalMap.put("sp_no", sp_no);
                    QyWxApprovalMap.put("mainId", integerList.toString());
                    redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                    redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);
                }
            }
        }).start();

        // Single-row form: any result other than 0 or -1 counts as success. Multi-row form: the
        // sum must equal params.size()+1, for example 3 for two rows plus the main row. Anything
        // less returns code 666 with the err and success lists.
        if (integer != 0 && params.size() < 1 && integer != -1) {
            return CrudUtil.insertHandle(integer, 1);
        } else if (integer != 0 && params.size() > 0) {
            if (integer == params.size() + 1){
                return CrudUtil.insertHandle(integer, params.size() + 1);
            }else{
                return new RestResponse(result, 666, new StatusInfo("错误", "含有错误信息"));
            }
        } else {
            // This branch also catches the single-row form when every insert failed, and the
            // multi-row form when the sum is 0.
            return new RestResponse("", 666, new StatusInfo("存储失败", "请重新选择存储位"));
        }
    }

    /**
     * 申请出库
     * @param map
     * @return
     */
    @PostMapping("/applicationOut")
    public RestResponse insertApplicationOutRecord(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String s = request.getHeader("user-agent");
        String field = Md5.crypt(s);
        map.put("applicantId", userToken.getId());
        //找出部门主管
        List<UserByPort> departmentHeadByUsers = LinkInterfaceUtil.findDepartmentHeadByUser(userToken, field);
        StringBuilder departmentHeadId = new StringBuilder();
        StringBuilder departMentHeadQyWxName = new StringBuilder();
        for (int i = 0; i < departmentHeadByUsers.size(); i++) {
            departmentHeadId.append(departmentHeadByUsers.get(i).getId()).append(",");
            departMentHeadQyWxName.append(departmentHeadByUsers.get(i).getWorkwechat() + ",");
        }

        map.put("departmenthead", departmentHeadId.toString());

        List<Integer> params = (List<Integer>) map.get("params");
        Integer integer = 0;
        // A blank constructionUnitId is removed from the map rather than passed on as an empty
        // string.
        if(map.containsKey("constructionUnitId")){
            String constructionUnitId = map.get("constructionUnitId").toString();
            if ("".equals(constructionUnitId)){
                map.remove("constructionUnitId");
            }
        }
        // adminorgId defaults to the caller's main department when it is absent or blank.
        if(map.containsKey("adminorgId")){
            String adminorgId = map.get("adminorgId").toString();
            if ("".equals(adminorgId)){
                map.put("adminorgId", userToken.getMaindeparment());
            }
        }else{
            map.put("adminorgId", userToken.getMaindeparment());
        }
        // Single-row out form: one main record plus one minimum record built from the same map.
        if (params.size() < 1 && map.size() > 3) {
            // insertApplicationOutRecord is expected to return 1 and to put the new main record's
            // key into map under "id".
            Integer res = depositoryRecordService.insertApplicationOutRecord(map, userToken);
            Object id = map.get("id");
            if (res == 1) {
                if (id != null) {
                    // id is moved to parentId so the same map can be reused to insert the minimum
                    // record linked to the main one. Leaving "id" in place would carry the main
                    // key into the minimum insert.
                    map.remove("id");
                    map.put("parentId", id);
                }
                integer += depositoryRecordService.insertApplicationOutMin(map);
                // The outbound approval is sent for the main record id, and sp_no is mapped to
                // that id in Redis for seven days.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = qyWxOperationService.sendOutApprovalTemplate(field, userToken, ObjectFormatUtil.toInteger(id));

                        String sp_no = jsonObject.getString("sp_no");
                        Map<String, Object> QyWxApprovalMap = new HashMap<>();
                        QyWxApprovalMap.put("sp_no", sp_no);
                        QyWxApprovalMap.put("mainId", id.toString());
                        redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                        redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);

                    }
                }).start();
            }
        } else {
            map.put("departmenthead", departmentHeadId.toString());
            //循环添加出库最小记录
            if (!map.containsKey("mid")) {
                Set<String> strings = map.keySet();
                String key = "";
                for (String s1 : strings) {
                    if (s1.contains("mid")) {
                        key = s1;
                        break;
                    }
                }
                String s1 = key.split("mid")[1];
            }
            Integer res = depositoryRecordService.insertApplicationOutRecord(map, userToken);
            if (res == 1) {
                Object id = map.get("id");
                // Each row becomes a minimum record under the same parent. mid, quantity, unit and
                // project come from the suffixed keys, but code and placeId come from the
                // unsuffixed main keys for every row.
                for (Integer temp : params) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("applicantId", userToken.getId());
                    map1.put("mid", map.get("mid" + temp));
                    map1.put("quantity", map.get("quantity" + temp));
                    map1.put("code", map.get("code"));
                    map1.put("placeId", map.get("placeId"));

                    map1.put("unit", map.get("unit" + temp));
                    map1.put("project", map.get("project" + temp));
                    map1.put("parentId", id);

                    integer += depositoryRecordService.insertApplicationOutMin(map1);
                }
                // After the rows, the unsuffixed fields are inserted as the last minimum record.
                // Two rows therefore produce three minimum records.
                map.put("parentId", id);
                map.remove("id");

                integer += depositoryRecordService.insertApplicationOutMin(map);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = qyWxOperationService.sendOutApprovalTemplate(field, userToken, ObjectFormatUtil.toInteger(id));

                        String sp_no = jsonObject.getString("sp_no");
                        Map<String, Object> QyWxApprovalMap = new HashMap<>();
                        QyWxApprovalMap.put("sp_no", sp_no);
                        QyWxApprovalMap.put("mainId", id.toString());
                        redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                        redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);

                    }
                }).start();
            }
        }

        // The multi-row form expects params.size()+1 inserts. insertHandle compares that figure
        // with the summed result.
        if (integer != 0 && params.size() < 1) {
            return CrudUtil.insertHandle(integer, 1);
        } else if (integer != 0 && params.size() >= 1) {
            return CrudUtil.insertHandle(integer, params.size() + 1);

        } else {
            return new RestResponse("", 666, new StatusInfo("出库失败", "请联系管理员进行操作"));
        }
    }


    /**
     * 根据申请人或审核人查看入库记录
     * @param map
     * @return
     */
    @GetMapping("/applicationInView")
    public RestResponse findApplicationInRecordByCondition(@RequestParam Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        List<ApplicationInRecordP> list = new ArrayList<>();
        Integer recordPCount = 0;
        // Callers whose main department equals 361 see the general condition query. Everyone else
        // gets the per-user query and count.
        if (Integer.compare(userToken.getMaindeparment(), 361) == 0){
            list = depositoryRecordService.findApplicationInRecordPByCondition(map, userToken);
            recordPCount = depositoryRecordService.findApplicationInRecordPCountByCondition(map);
        }else{
            list = depositoryRecordService.findApplicationInRecordPByUser(userToken, map);
            recordPCount = depositoryRecordService.findApplicationInRecordPCountByUser(userToken, map);
        }
        for (ApplicationInRecordP applicationInRecordP : list) {
            if (applicationInRecordP.getPrice() != null){
                applicationInRecordP.setPrice(applicationInRecordP.getPrice() / 100);
            }else{
                // A null price becomes 0, and others are divided by 100, so 1250 shows as 12.5.
                applicationInRecordP.setPrice((double) 0);
            }
        }
        return new RestResponse(list, recordPCount, 200);
    }

    /**
     * 根据库房Id查看其出库申请集合
     * @param map
     * @return
     */
    @GetMapping("/ApplicationOutMinByDid")
    public RestResponse ApplicationOutMinByDid(@RequestParam Map<String, Object> map, HttpServletRequest request) {
        List<SimpleApplicationOutMinRecordP> applicationOutRecordMinList = new ArrayList<>();
        // state 0 lists the caller's minimum records from Redis. state 1 lists records in this
        // depository that the caller has checked.
        Integer depositoryId = ObjectFormatUtil.toInteger(map.get("depositoryId"));
        Integer stateOnView = ObjectFormatUtil.toInteger(map.get("state"));
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Depository depositoryRecordById = depositoryService.findDepositoryById(depositoryId);
        String minRecord = (String) redisTemplateForHash.opsForHash().get("user:" + userToken.getId(), "minRecord");
        // With state 0 and nothing cached there is nothing to list, so an empty result returns
        // early.
        if (minRecord == null && Integer.compare(stateOnView, 0) == 0) {
            return new RestResponse(applicationOutRecordMinList, applicationOutRecordMinList.size(), 200);
        }
        if(minRecord == null && Integer.compare(stateOnView, 1) == 0){
            minRecord = "[]";
        }
        String[] split = minRecord.replace("[", "").replace("]", "").split(",");

        if (Integer.compare(stateOnView, 1) == 0) {
            Map<String, Object> param = new HashMap<>();
            param.put("depositoryId", depositoryId);
            param.put("checkId", userToken.getId());
            List<ApplicationOutRecordMinP> applicationOutMinByCondition = depositoryRecordService.findApplicationOutMinByCondition(param);
            // Database rows are rewritten as "minRecord:<id>" so the loop below can read the Redis
            // state and parse the id the same way for both sources.
            split = new String[applicationOutMinByCondition.size()];
            for (int i = 0; i < applicationOutMinByCondition.size(); i++) {
                split[i] = "minRecord:" + applicationOutMinByCondition.get(i).getId();
            }
        }

        for (int i = 0; i < split.length; i++) {
            String state = (String) redisTemplateForHash.opsForHash().get(split[i], "state");
            if ("1".equals(state)) {
                // Redis states "1" and "2" become display labels for ongoing and completed. Any
                // other value, including null for database-only records, is shown unchanged.
                state = "进行中";
            } else if ("2".equals(state)) {
                state = "已完成";
            }
            // The id is the text after the first colon, so "minRecord:42" gives 42.
            String minRecordId = split[i].split(":")[1];
            ApplicationOutRecordMinP applicationOutMinById = depositoryRecordService.findApplicationOutMinById(ObjectFormatUtil.toInteger(minRecordId));
            // Only minimum records in the requested depository are kept. The Redis list can hold
            // records from several depositories.
            if (Integer.compare(applicationOutMinById.getDepositoryId(), depositoryId) == 0){
                ApplicationOutRecordP applicationOutRecordPById = depositoryRecordService.findApplicationOutRecordPById(applicationOutMinById.getParentId());
                UserByPort userByPort = LinkInterfaceUtil.FindUserById(applicationOutRecordPById.getApplicantId(), userToken);
                SimpleApplicationOutMinRecordP simpleApplicationOutMinRecordP = new SimpleApplicationOutMinRecordP(applicationOutMinById);
                // The quantity shown is what is still to go out. A record for 10 with 4 already
                // out shows 6. If the record has a checker, this is reset to the full quantity
                // further down.
                simpleApplicationOutMinRecordP.setQuantity(applicationOutMinById.getQuantity() - applicationOutMinById.getTrueOut());
                Inventory materialById = materialService.findInventoryById(applicationOutMinById.getMid());

                // Unit "-1" means the material's own unit, so the label reads, for example,
                // "box:6". Otherwise the split unit stored on the record is shown.
                if ("-1".equals(applicationOutMinById.getUnit())){
                    simpleApplicationOutMinRecordP.setShowQuantity(materialById.getUnit() + ":" + (applicationOutMinById.getQuantity() - applicationOutMinById.getTrueOut()));
                }else{
                    simpleApplicationOutMinRecordP.setShowQuantity(applicationOutMinById.getUnit() + ":" + (applicationOutMinById.getQuantity() - applicationOutMinById.getTrueOut()));
                }

                // Every place in this depository that holds the material is listed, joined with
                // commas. Code "0000" is shown as the default-place label instead of its code.
                List<PlaceP> placeByMidAndDid = placeService.findPlaceByMidAndDid(materialById.getId(), applicationOutMinById.getDepositoryId());
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < placeByMidAndDid.size(); j++) {
                    PlaceP placeP = placeByMidAndDid.get(j);
                    String code = placeP.getCode();
                    if ("0000".equals(code)){
                        code = "默认库位";
                    }
                    sb.append(code).append(",");
                }

                Place placeByDid = placeService.findPlaceById(applicationOutMinById.getPlaceId());
                Integer checkId = applicationOutMinById.getCheckId();
                // Checker details are filled only once a checker is set.
                if (checkId != null) {
                    UserByPort checker = LinkInterfaceUtil.FindUserById(checkId, userToken);
                    simpleApplicationOutMinRecordP.setCheckerName(checker.getName());
                    simpleApplicationOutMinRecordP.setPcode(placeByDid.getCode());
                    simpleApplicationOutMinRecordP.setQuantity(applicationOutMinById.getQuantity());
                }
                List<MaterialAndProducedDate> materialAndProducedDateByMid = materialService.findMaterialAndProducedDateByMid(materialById.getId());
                if (materialAndProducedDateByMid.size() > 0) {
                    for (MaterialAndProducedDate materialAndProducedDate : materialAndProducedDateByMid) {
                        // The produced date is taken from the first batch, in the order the
                        // service returns them, whose inventory covers the requested quantity. If
                        // none covers it, no date is set.
                        if (materialAndProducedDate.getInventory() >= simpleApplicationOutMinRecordP.getQuantity()) {
                            String producedDate = DateUtil.TimeStampToDateTimeForDay(materialAndProducedDate.getProducedDate());
                            simpleApplicationOutMinRecordP.setProducedDate(producedDate);
                            break;
                        }
                    }
                }
                simpleApplicationOutMinRecordP.setApplicantTime(DateUtil.TimeStampToDateTime(applicationOutRecordPById.getApplicantTime()));
                simpleApplicationOutMinRecordP.setApplyRemark(applicationOutRecordPById.getApplyRemark());
                simpleApplicationOutMinRecordP.setDepositoryId(depositoryRecordById.getId());
                simpleApplicationOutMinRecordP.setDepositoryName(depositoryRecordById.getDname());
                simpleApplicationOutMinRecordP.setMname(materialById.getMname());
                simpleApplicationOutMinRecordP.setMcode(materialById.getCode());
                simpleApplicationOutMinRecordP.setApplicantName(userByPort.getName());
                simpleApplicationOutMinRecordP.setCode(applicationOutRecordPById.getCode());
                simpleApplicationOutMinRecordP.setPcode(sb.toString());
                simpleApplicationOutMinRecordP.setPid(placeByDid.getId());
                simpleApplicationOutMinRecordP.setState(state);
                simpleApplicationOutMinRecordP.setVersion(materialById.getVersion());
                applicationOutRecordMinList.add(simpleApplicationOutMinRecordP);
            }
        }
        return new RestResponse(applicationOutRecordMinList, applicationOutRecordMinList.size(), 200);
    }

    /**
     * 根据申请人或审核人查看出库记录
     * @param map
     * @return
     */
    @GetMapping("/applicationOutView")
    public RestResponse findApplicationOutRecordByCondition(@RequestParam Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        List<ApplicationOutRecordP> list = new ArrayList<>();
        Integer countBy = 0;
        if (Integer.compare(userByPort.getMaindeparment(), 361) == 0){
            list = depositoryRecordService.findApplicationOutRecordPByCondition(map, userByPort);
            countBy = depositoryRecordService.findApplicationOutRecordPCountByCondition(map);
        }else{
            list = depositoryRecordService.findApplicationOutRecordPByUser(userByPort, map);
            countBy = depositoryRecordService.findApplicationOutRecordPCountByUser(userByPort, map);
        }

        // Each main record is enriched from its minimum records. Names, codes, "brand version" and
        // depository names are comma-joined, and quantity and price are summed over all minimum
        // records.
        for (ApplicationOutRecordP outRecordP : list) {
            List<ApplicationOutRecordMinP> applicationOutMinByParentId = depositoryRecordService.findApplicationOutMinByParentId(outRecordP.getId());
            StringBuilder mname = new StringBuilder();
            StringBuilder mcode = new StringBuilder();
            StringBuilder mversion = new StringBuilder();
            StringBuilder depositoryName = new StringBuilder();
            double sumQuantity = 0;
            double sumPrice = 0;
            for (ApplicationOutRecordMinP applicationOutRecordMin : applicationOutMinByParentId) {
                Inventory inventory = materialService.findInventoryById(applicationOutRecordMin.getMid());
                // A null brand becomes "" so the version text does not start with "null".
                if (inventory.getBrand() == null){
                    inventory.setBrand("");
                }
                Depository depository = depositoryService.findDepositoryById(applicationOutRecordMin.getDepositoryId());
                mname.append(inventory.getMname()).append(",");
                mcode.append(inventory.getCode()).append(",");
                mversion.append(inventory.getBrand()).append(" ").append(inventory.getVersion()).append(",");
                depositoryName.append(depository.getDname()).append(",");
                sumQuantity += applicationOutRecordMin.getQuantity();
                String unit = applicationOutRecordMin.getUnit();
                // In the material's own unit, the line price is unit price times quantity, without
                // rounding.
                if ("-1".equals(unit)){
                    sumPrice += inventory.getPrice() * applicationOutRecordMin.getQuantity();
                }else{
                    // In a split unit, the price is divided by the scale quantity for that unit,
                    // multiplied by the quantity, and rounded half-up to two decimals. With a
                    // price of 120, a scale of 12 and quantity 5, the line adds 50.00.
                    Map<String, Object> paramForSplitInfo = new HashMap<>();
                    paramForSplitInfo.put("mid", inventory.getMid());
                    paramForSplitInfo.put("newUnit", unit);
                    SplitInfo splitInfo = splitUnitService.findSplitInfoByMidAndUnit(paramForSplitInfo);
                    int splitInfoScaleQuantity = splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1);

                    BigDecimal bg = new BigDecimal((inventory.getPrice() / splitInfoScaleQuantity) * applicationOutRecordMin.getQuantity());
                    double newprice = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                    sumPrice += newprice;
                }
            }
            outRecordP.setMcode(mcode.toString());
            outRecordP.setMname(mname.toString());
            outRecordP.setMversion(mversion.toString());
            outRecordP.setDepositoryName(depositoryName.toString());
            outRecordP.setQuantity((double)sumQuantity);
            outRecordP.setPrice((double)sumPrice);
        }
        return new RestResponse(list, countBy, 200);
    }

    /**
     * 根据id删除库存记录
     * @param map
     * @return
     */
    @DeleteMapping("/depositoryRecord")
    public RestResponse deleteDepositoryRecord(@RequestBody Map<String, Object> map) {
        // "id" deletes one record and expects 1 affected. "ids" deletes a batch and expects
        // ids.size(). Neither key throws MyException.
        if (map.containsKey("id")) {
            Integer id = ObjectFormatUtil.toInteger(map.get("id"));
            return CrudUtil.deleteHandle(depositoryRecordService.deleteDepositoryRecordById(id), 1);
        } else if (map.containsKey("ids")) {
            List<Integer> ids = (List<Integer>) map.get("ids");
            return CrudUtil.deleteHandle(depositoryRecordService.deleteDepositoryRecordByIds(ids), ids.size());
        }
        throw new MyException("所需请求参数缺失！");
    }

    /**
     * 将待申请的物料暂存到redis中
     * @param map
     * @return
     */
    @PostMapping("/addApplicationToRedis")
    public RestResponse addApplicationToRedis(@RequestBody Map<String, Object> map, HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // mids, depositoryIds and placeCodes are parallel. Index i of each describes the same cart
        // entry.
        List<Integer> mids =  (List<Integer>) map.get("mids");
        List<Integer> depositoryIds = (List<Integer>) map.get("depositoryIds");
        List<String> placeCodes = (List<String>) map.get("placeCodes");

        //判断redis中是否有物料存在
        List<String> nowmids = redisTemplateForHash.opsForList().range("mids" + userToken.getId(),0,-1);
        for (int i = 0; i < mids.size(); i++) {
            // A material already in the cart is skipped. The existing list is read once before the
            // loop, so the same mid sent twice in one request is pushed twice.
            if (!nowmids.contains(mids.get(i).toString())){
                // All three pushes use leftPush, so the newest entry sits at index 0 in every list
                // and the alignment holds.
                redisTemplateForHash.opsForList().leftPush("mids" + userToken.getId(), mids.get(i).toString());
                redisTemplateForHash.opsForList().leftPush("depositoryIds" + userToken.getId(), depositoryIds.get(i).toString());
                redisTemplateForHash.opsForList().leftPush("placeCodes" + userToken.getId(), placeCodes.get(i).toString());
            }
        }
        // Every call resets the cart's expiry to 24 hours, which is 86400 seconds.
        redisTemplateForHash.expire("mids" + userToken.getId(), 60*60*24, TimeUnit.SECONDS);
        redisTemplateForHash.expire("depositoryIds" + userToken.getId(), 60*60*24, TimeUnit.SECONDS);
        redisTemplateForHash.expire("placeCodes" + userToken.getId(), 60*60*24, TimeUnit.SECONDS);
        return CrudUtil.insertHandle(1,1);
    }

    /**
     * Removes cart entries by material id. The ids arrive under "iids" and are matched against the
     * values stored in the "mids" list.
     */
    @PostMapping("/deleteApplicationToRedis")
    public RestResponse deleteApplicationToRedis(@RequestBody Map<String, Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        List<Integer> mids =  (List<Integer>) map.get("iids");

        List<Integer> depositoryIds = (List<Integer>) map.get("depositoryIds");
        List<String> placeCodes = (List<String>) map.get("placeCodes");

        // 三个列表按下标对应，按物料所在的下标一起移出
        for (Integer mid : mids) {
            // The position is found in the mids list. Ids not in the cart are ignored.
            int index = redisTemplateForHash.opsForList().range("mids" + userToken.getId(), 0, -1).indexOf(mid.toString());
            if (index < 0) {
                continue;
            }
            // Redis LREM removes by value, not by position. Overwriting the slot with "removed"
            // and then removing one "removed" deletes exactly that index from each list, keeping
            // the three lists aligned.
            for (String key : new String[]{"mids", "depositoryIds", "placeCodes"}) {
                redisTemplateForHash.opsForList().set(key + userToken.getId(), index, "removed");
                redisTemplateForHash.opsForList().remove(key + userToken.getId(), 1, "removed");
            }
        }
        return CrudUtil.insertHandle(1,1);
    }

    /**
     * 出库审核
     * @param map
     * @return
     */
    @PutMapping("/review")
    public RestResponse review(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String s = request.getHeader("user-agent");
        String field = Md5.crypt(s);
        // The service returns -1 when the chosen place lacks enough stock. Any other value is
        // passed to insertHandle as the affected count.
        Integer review = depositoryRecordService.review(map, userToken.getId(), userToken, field);
        if (review != -1) {
            return CrudUtil.insertHandle(review, 1);
        }
        return new RestResponse("", 666, new StatusInfo("出库失败", "当前存储位库存不足，请重新选择"));
    }

    /**
     * 入库审批审核
     * @param map
     * @return
     */
    @PutMapping("/reviewIn")
    public RestResponse reviewIn(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String s = request.getHeader("user-agent");
        String field = Md5.crypt(s);
        // Inbound review follows the same -1 convention. The failure response text is the same one
        // the outbound review uses.
        Integer review = depositoryRecordService.reviewIn(map, userToken.getId(), userToken, field);
        if (review != -1) {
            return CrudUtil.insertHandle(review, 1);
        }
        return new RestResponse("", 666, new StatusInfo("出库失败", "当前存储位库存不足，请重新选择"));
    }

    /**
     * 转移仓库存储位
     * @param map
     * @return
     */
    @PutMapping("/transfer")
    public RestResponse transfer(@RequestBody Map<String, Object> map, HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        String s = request.getHeader("user-agent");
        String field = Md5.crypt(s);
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);

        //找出部门主管
        List<UserByPort> departmentHeadByUsers = LinkInterfaceUtil.findDepartmentHeadByUser(userToken, field);
        StringBuilder departmentHeadId = new StringBuilder();
        StringBuilder departMentHeadQyWxName = new StringBuilder();
        for (int i = 0; i < departmentHeadByUsers.size(); i++) {
            departmentHeadId.append(departmentHeadByUsers.get(i).getId()).append(",");
            departMentHeadQyWxName.append(departmentHeadByUsers.get(i).getWorkwechat() + ",");
        }
        // The department-head names are also passed to the service, unlike in the outbound flow.
        map.put("departmenthead", departmentHeadId.toString());
        map.put("departMentHeadQyWxName", departMentHeadQyWxName.toString());

        if(map.containsKey("constructionUnitId")){
            String constructionUnitId = map.get("constructionUnitId").toString();
            if ("".equals(constructionUnitId)){
                map.remove("constructionUnitId");
            }
        }

        if(map.containsKey("adminorgId")){
            String adminorgId = map.get("adminorgId").toString();
            if ("".equals(adminorgId)){
                map.put("adminorgId", userToken.getMaindeparment());
            }
        }else{
            map.put("adminorgId", userToken.getMaindeparment());
        }
        List<Integer> params = (List<Integer>) map.get("params");
        map.put("applicantId", userToken.getId());
        // The target depository travels as toId. depositoryId is removed so the main map does not
        // carry both.
        map.put("toId", map.get("depositoryId"));
        map.remove("depositoryId");
        Integer integer = 0;
        // The single transfer form needs more than four keys, because departmenthead,
        // departMentHeadQyWxName, adminorgId, applicantId and toId are always added.
        if (params.size() < 1 && map.size() >4){
            integer +=  depositoryRecordService.transferApply(map, userToken);
            // transferApply puts the parent record key into the map as parentId, and the approval
            // is sent for that key.
            Object id = map.get("parentId");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = qyWxOperationService.sendOutApprovalTemplate(field, userToken, ObjectFormatUtil.toInteger(id));

                    String sp_no = jsonObject.getString("sp_no");
                    Map<String, Object> QyWxApprovalMap = new HashMap<>();
                    QyWxApprovalMap.put("sp_no", sp_no);
                    QyWxApprovalMap.put("mainId", id.toString());
                    redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                    redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);

                }
            }).start();
        }else if(params.size() > 0){
            // Each suffixed row becomes its own transfer. Only the first call runs without
            // parentId. Its parentId is then copied back into map, so later rows and the final
            // main-field row join the same parent.
            for (int i = 0; i < params.size(); i++) {
                Integer temp = params.get(i);

                Map<String, Object> map1 = new HashMap<>();

                map1.put("departmenthead", departmentHeadId.toString());
                map1.put("applicantId", userToken.getId());
                map1.put("toId", map.get("depositoryId"+temp));
                map1.put("mid", map.get("mid"+ temp));
                map1.put("quantity",map.get("quantity" + temp));
                map1.put("applyRemark",map.get("applyRemark" + temp));
                map1.put("code",map.get("code" + temp));
                map1.put("placeId",map.get("placeId" + temp));
                map1.put("fromPlaceId",map.get("fromPlaceId" + temp));
                map1.put("unit", map.get("unit" + temp));
                Object parentId = map.get("parentId");
                if (parentId != null){
                    map1.put("parentId", parentId);
                }
                integer += depositoryRecordService.transferApply(map1, userToken);
                //添加父及Id
                map.put("parentId", map1.get("parentId"));
            }
                // The unsuffixed fields are submitted last as one more transfer under the shared
                // parent, which gives the params.size()+1 expected below.
                integer += depositoryRecordService.transferApply(map, userToken);
                Object id = map.get("parentId");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = qyWxOperationService.sendOutApprovalTemplate(field, userToken, ObjectFormatUtil.toInteger(id));

                        String sp_no = jsonObject.getString("sp_no");
                        Map<String, Object> QyWxApprovalMap = new HashMap<>();
                        QyWxApprovalMap.put("sp_no", sp_no);
                        QyWxApprovalMap.put("mainId", id.toString());
                        redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                        redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);

                    }
                }).start();
        }
        if (params.size() < 1 ){
            return CrudUtil.insertHandle(integer, 1);
        }else if (params.size() > 0){
            return CrudUtil.insertHandle(integer, params.size() + 1);
        }
        return new RestResponse("", 666, new StatusInfo("转移失败", "请联系管理员进行操作"));
    }

    /**
     * 删除入库申请记录
     * @param map
     * @return
     */
    @PostMapping("/deleteApplicationInRecord")
    public RestResponse deleteApplicationInRecord(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        String s = request.getHeader("user-agent");
        String field = Md5.crypt(s);
        // Deletion of inbound records also needs the caller and the hashed user-agent, which the
        // service receives with the ids.
        if (map.containsKey("id")) {
            Integer id = ObjectFormatUtil.toInteger(map.get("id"));
            return CrudUtil.deleteHandle(depositoryRecordService.deleteApplicationInRecordById(id, userByPort, field), 1);
        } else if (map.containsKey("ids")) {
            List<Integer> ids = (List<Integer>) map.get("ids");
            return CrudUtil.deleteHandle(depositoryRecordService.deleteApplicationInRecordByIds(ids, userByPort, field), ids.size());
        }
        throw new MyException("所需请求参数缺失！");
    }

    /**
     * 删除对应的出库记录
     * @param map
     * @return
     */
    @PostMapping("/deleteApplicationOutRecord")
    public RestResponse deleteApplicationOutRecord(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        // "id" expects one deletion and "ids" expects ids.size(). The caller is passed to the
        // service with either.
        if (map.containsKey("id")) {
            Integer id = ObjectFormatUtil.toInteger(map.get("id"));
            return CrudUtil.deleteHandle(depositoryRecordService.deleteApplicationOutRecordById(id, userByPort), 1);
        } else if (map.containsKey("ids")) {
            List<Integer> ids = (List<Integer>) map.get("ids");
            return CrudUtil.deleteHandle(depositoryRecordService.deleteApplicationOutRecordByIds(ids, userByPort), ids.size());
        }
        throw new MyException("所需请求参数缺失！");
    }

    /**
     * 判断出库记录是否可以进行删除
     * @param map
     * @return
     */
    @PostMapping("/judgeApplicationOutRecordStatus")
    public RestResponse judgeApplicationOutRecordStatus(@RequestBody Map<String, Object> map) {
        if (map.containsKey("id")) {
            Integer id = ObjectFormatUtil.toInteger(map.get("id"));
            // A single id returns a boolean with code 1.
            boolean b = depositoryRecordService.judgeApplicationOutRecordStatus(id);
            return new RestResponse(b, 0, 1);
        }else if(map.containsKey("ids")){
            List<Integer> ids = (List<Integer>) map.get("ids");
            List<String> resultCodes = new ArrayList<>();

            // For a batch, only the codes of records that cannot be deleted are returned, with
            // code 2. An empty list means every record can be deleted.
            for (Integer id : ids) {
                boolean b = depositoryRecordService.judgeApplicationOutRecordStatus(id);
                if (!b){
                    ApplicationOutRecordP recordPById = depositoryRecordService.findApplicationOutRecordPById(id);
                    resultCodes.add(recordPById.getCode());
                }
            }
            return new RestResponse(resultCodes, 0, 2);
        }
        throw new MyException("所需请求参数缺失！");
    }

    /**
     * Pages through the Redis cart. Page 2 with size 10 reads indices 10 to 19. If the cart holds
     * 15 entries, the end is clipped to 15, and the total returned is the cart size.
     */
    @GetMapping("/applicant_multi_create")
    public RestResponse applicantMultiCreate(@RequestParam Map<String, Object> params, HttpServletRequest request){
        Integer page = ObjectFormatUtil.toInteger(params.get("page"));
        Integer pagesize = ObjectFormatUtil.toInteger(params.get("size"));
        int start = (page - 1) * pagesize;
        Integer end = page * pagesize;
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Long size = redisTemplateForHash.boundListOps("mids" + userToken.getId()).size();
        if (size == null) {
            size = 0L;
        }
        if (end > size){
            end = ObjectFormatUtil.toInteger(size);
        }
        List<ApplicationModel> list = new ArrayList<>();

        for (int i = start; i < end; i++) {
            //获取物料id和存储仓库id
            Integer mid = ObjectFormatUtil.toInteger(redisTemplateForHash.opsForList().index("mids" + userToken.getId(), i));
            Integer depositoryId = ObjectFormatUtil.toInteger(redisTemplateForHash.opsForList().index("depositoryIds" + userToken.getId(), i));
            String placeCode = (String) redisTemplateForHash.opsForList().index("placeCodes" + userToken.getId(), i);
            Inventory materialById = materialService.findInventoryById(mid);
            Depository depositoryRecordById = depositoryService.findDepositoryById(depositoryId);

            ApplicationModel ap = new ApplicationModel();
            ap.setDepositoryId(depositoryId);
            ap.setDepositoryName(depositoryRecordById.getDname());
            ap.setMid(materialById.getMid());
            ap.setIid(materialById.getId());
            ap.setVersion(materialById.getVersion());
            ap.setMname(materialById.getMname());
            ap.setCode(materialById.getCode());
            ap.setApplicant(userToken.getId());
            // Each cart row starts with quantity 1 in the material's own unit ("-1"). The split
            // units are attached so the client can switch.
            ap.setQuantity(1.0);
            ap.setUnit("-1");
            ap.setShowUnit(materialById.getUnit());
            // The stored place code string may hold several codes separated by spaces. The first
            // is the default choice.
            String[] placeCodes = placeCode.split(" ");
            ap.setPlaceCodes(placeCodes);
            ap.setPlaceCode(placeCodes[0]);

            List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(materialById.getMid());
            ap.setSplitInfoList(splitInfoByMid);
            list.add(ap);
        }
        return new RestResponse(list, ObjectFormatUtil.toInteger(size), 200);
    }

    @PostMapping("/createMultiApplication")
    public RestResponse createMultiApplication(@RequestBody Map<String, Object> map, HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String s = request.getHeader("user-agent");
        String field = Md5.crypt(s);

        Integer quantity = ObjectFormatUtil.toInteger(map.get("quantity"));
        map.put("quantity", quantity.toString());
        map.put("applicantId", userToken.getId());
        Map<String, Object> param = new HashMap<>();
        // "0000" is looked up by code alone. Any other code is narrowed to the request's
        // depository. The first match supplies placeId, and with no match the map keeps whatever
        // placeId it had.
        String placeCode = (String) map.get("placeCode");
        placeCode = placeCode.trim();
        param.put("code", placeCode);
        if (!"0000".equals(placeCode)){
            param.put("depositoryId", map.get("depositoryId"));
        }
        List<Place> placeByCondition = placeService.findPlaceByCondition(param);
        if (placeByCondition.size() > 0) {
            map.put("placeId", placeByCondition.get(0).getId());
        }

        String type = (String) map.get("type");
        Integer success = 0;
        // type "in" stores one inbound record. type "out" creates one main outbound record with
        // one minimum record. Any other type leaves success at 0.
        if ("in".equals(type)){
            List<String> typeList = new ArrayList<>();
            List<Long> mtIdList = new ArrayList<>();
            List<Integer> depositoryIdList = new ArrayList<>();
            List<Integer> recordIds = new ArrayList<>();
            String unit = (String) map.get("unit");
            if (!"-1".equals(unit)){
                map.put("type", "in");
                //整单入库
                Integer addSplitInventory = splitUnitService.addSplitInventory(map);
                if (addSplitInventory != -1){
                    //拆分入库成功
                    success += addSplitInventory;
                    recordIds.add(ObjectFormatUtil.toInteger(map.get("applicationInId")));
                    mtIdList.add(ObjectFormatUtil.toLong(map.get("mtId")));
                    typeList.add((String) map.get("inType"));
                    depositoryIdList.add(ObjectFormatUtil.toInteger(map.get("depositoryId")));
                }
            }else{
                //整单入库
                success += depositoryRecordService.applicationInPlace(map, false);
                recordIds.add(ObjectFormatUtil.toInteger(map.get("applicationInId")));
                mtIdList.add(ObjectFormatUtil.toLong(map.get("mtId")));
                typeList.add((String) map.get("inType"));
                depositoryIdList.add(ObjectFormatUtil.toInteger(map.get("depositoryId")));
            }

            // The same grouping as in the bulk inbound handler is used. With a single record there
            // is at most one group, so checking each map once with if covers it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<Long,List<Integer>> MtIdToRecordId = new HashMap<>();
                    Map<Integer,List<Integer>> depositoryIdToRecordId = new HashMap<>();
                    for (int i = 0; i < recordIds.size(); i++) {
                        Integer recordId = recordIds.get(i);
                        if (recordId != null) {
                            String type = typeList.get(i);
                            if ("mt".equals(type)) {
                                Long mtId = mtIdList.get(i);
                                List<Integer> integers = MtIdToRecordId.get(mtId);
                                if (integers != null){
                                    integers.add(recordId);
                                }else{
                                    integers = new ArrayList<>();
                                    integers.add(recordId);
                                    MtIdToRecordId.put(mtId, integers);
                                }
                            }else{
                                Integer did = depositoryIdList.get(i);
                                List<Integer> integers = depositoryIdToRecordId.get(did);
                                if (integers != null){
                                    integers.add(recordId);
                                }else{
                                    integers = new ArrayList<>();
                                    integers.add(recordId);
                                    depositoryIdToRecordId.put(did, integers);
                                }
                            }
                        }
                    }
                    Iterator<Long> iterator = MtIdToRecordId.keySet().iterator();
                    if (iterator.hasNext()){
                        Long next = iterator.next();
                        List<Integer> integerList = MtIdToRecordId.get(next);
                        List<RoleAndMaterialType> materialTypeIdForIn = roleService.findRoleAndMaterialTypeByMtId(next);
                        StringBuilder sb = new StringBuilder();
                        for (RoleAndMaterialType mt : materialTypeIdForIn) {
                            UserByPort userByPort = LinkInterfaceUtil.FindUserById(mt.getUid(), userToken);
                            String workwechat = userByPort.getWorkwechat();
                            if (workwechat == null || "".equals(workwechat)){
                                workwechat = userByPort.getWechat();
                            }
                            sb.append(workwechat).append(",");
                        }
                        JSONObject jsonObject = qyWxOperationService.sendApprovalTemplateIn(field, userToken, integerList, sb.toString());
                        String sp_no = jsonObject.getString("sp_no");
                        Map<String, Object> QyWxApprovalMap = new HashMap<>();
                        QyWxApprovalMap.put("sp_no", sp_no);
                        QyWxApprovalMap.put("mainId", integerList.toString());
                        redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                        redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);
                    }
                    Iterator<Integer> iterator1 = depositoryIdToRecordId.keySet().iterator();
                    if (iterator1.hasNext()){
                        Integer next = iterator1.next();
                        List<Integer> integerList = depositoryIdToRecordId.get(next);

                        List<RoleAndDepository> materialTypeIdForIn = roleService.findRoleAndDepositoryByDid(next);
                        StringBuilder sb = new StringBuilder();
                        for (RoleAndDepository mt : materialTypeIdForIn) {
                            UserByPort userByPort = LinkInterfaceUtil.FindUserById(mt.getUserId(), userToken);
                            String workwechat = userByPort.getWorkwechat();
                            if (workwechat == null || "".equals(workwechat)){
                                workwechat = userByPort.getWechat();
                            }
                            sb.append(workwechat).append(",");
                        }
                        JSONObject jsonObject = qyWxOperationService.sendApprovalTemplateIn(field, userToken, integerList, sb.toString());
                        String sp_no = jsonObject.getString("sp_no");
                        Map<String, Object> QyWxApprovalMap = new HashMap<>();
                        QyWxApprovalMap.put("sp_no", sp_no);
                        QyWxApprovalMap.put("mainId", integerList.toString());
                        redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                        redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);
                    }
                }
            }).start();
        }else if ("out".equals(type)){
            //找出部门主管
            List<UserByPort> departmentHeadByUsers = LinkInterfaceUtil.findDepartmentHeadByUser(userToken, field);
            StringBuilder departmentHeadId = new StringBuilder();
            StringBuilder departMentHeadQyWxName = new StringBuilder();
            for (int i = 0; i < departmentHeadByUsers.size(); i++) {
                departmentHeadId.append(departmentHeadByUsers.get(i).getId()).append(",");
                departMentHeadQyWxName.append(departmentHeadByUsers.get(i).getWorkwechat() + ",");
            }
            map.put("departmenthead", departmentHeadId.toString());

            // The body's "iid" is an inventory id. It is also stored as mid for the outbound
            // insert.
            Integer mid = ObjectFormatUtil.toInteger(map.get("iid"));
            //取出物料
            Inventory inventoryByMid = materialService.findInventoryById(mid);
            // Stored inventory is compared against quantity times 100. A request for 3 needs at
            // least 300 in stock.
            if (inventoryByMid.getQuantity() < quantity * 100){
                return new RestResponse("", 666, new StatusInfo("申请失败", "超出最大存储容量"));
            }
            map.put("mid", mid);

            Integer res = depositoryRecordService.insertApplicationOutRecord(map, userToken);
            if (res == 1) {
                Object id = map.get("id");
                if (id != null) {
                    map.remove("id");
                    map.put("parentId", id);
                }
                // The outbound approval is only sent when the main record insert returned 1.
                success += depositoryRecordService.insertApplicationOutMin(map);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = qyWxOperationService.sendOutApprovalTemplate(field, userToken, ObjectFormatUtil.toInteger(id));

                        String sp_no = jsonObject.getString("sp_no");
                        Map<String, Object> QyWxApprovalMap = new HashMap<>();
                        QyWxApprovalMap.put("sp_no", sp_no);
                        QyWxApprovalMap.put("mainId", id.toString());
                        redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                        redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);
                    }
                }).start();
            }
        }
        // A zero total, from a failed insert or an unknown type, reports the capacity message.
        if (success == 0){
            return new RestResponse("", 666, new StatusInfo("申请失败", "超出最大存储容量"));
        }
        return CrudUtil.insertHandle(success, 1);
    }

    @PostMapping("/createMultiApplications")
    public RestResponse createMultiApplications(@RequestBody Map<String, Object> map, HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String header = request.getHeader("user-agent");
        String field = Md5.crypt(header);
        String type = (String) map.get("type");
        Integer success = 0;

        // All these lists are parallel, with index i describing one line. "in" iterates mids,
        // while "out" iterates iids.
        List<Integer> mids = (List<Integer>) map.get("mids");
        List<Integer> iids = (List<Integer>) map.get("iids");
        List<Integer> depositoryIds = (List<Integer>) map.get("depositoryIds");
        List<Object> quantitys = (List<Object>) map.get("quantitys");
        List<String> placeCodes = (List<String>) map.get("placeCodes");
        List<String> applyRemarks = (List<String>) map.get("applyRemarks");
        List<String> units = (List<String>) map.get("units");
        StringBuilder errMsg = new StringBuilder();

        // id stays 0 for inbound. For outbound it becomes the main record key and is used for the
        // approval and for cleanup when nothing succeeds.
        Integer id = 0;
        if ("in".equals(type)){
            List<String> typeList = new ArrayList<>();
            List<Long> mtIdList = new ArrayList<>();
            List<Integer> depositoryIdList = new ArrayList<>();
            List<Integer> recordIds = new ArrayList<>();
            for (int i = 0; i < mids.size(); i++) {
                String placeCode = placeCodes.get(i);
                Integer depositoryId = depositoryIds.get(i);
                Double integer = ObjectFormatUtil.toDouble(quantitys.get(i));
                String quantity = integer.toString();

                Integer placeId = 0;
                // "0000" stands for the default place, stored as placeId 0. Any other code is
                // resolved within the line's depository.
                if (!"0000".equals(placeCode)){
                    Place place = placeService.findPlaceByDidAndCode(depositoryId, placeCode);
                    placeId = place.getId();
                }

                Integer mid = mids.get(i);
                String applyRemark = applyRemarks.get(i);
                String unit = units.get(i);
                Map<String, Object> inRecord = new HashMap<>();
                inRecord.put("applicantId", userToken.getId());
                inRecord.put("mid", mid);
                inRecord.put("placeId", placeId);
                inRecord.put("depositoryId", depositoryId);
                inRecord.put("quantity", quantity);
                inRecord.put("applyRemark", applyRemark);
                inRecord.put("unit",unit);

                if (!"-1".equals(unit)){
                    //整单入库
                    inRecord.put("type", "in");
                    // Split-unit and own-unit lines are tallied the same way, but only the
                    // split-unit branch skips failures, which it recognises as -1.
                    Integer addSplitInventory = splitUnitService.addSplitInventory(inRecord);
                    if (addSplitInventory != -1){
                        //拆分入库成功
                        success += addSplitInventory;
                        recordIds.add(ObjectFormatUtil.toInteger(inRecord.get("applicationInId")));
                        mtIdList.add(ObjectFormatUtil.toLong(inRecord.get("mtId")));
                        typeList.add((String) inRecord.get("inType"));
                        depositoryIdList.add(ObjectFormatUtil.toInteger(inRecord.get("depositoryId")));
                    }
                }else{
                    //整单入库
                    success += depositoryRecordService.applicationInPlace(inRecord, false);
                    recordIds.add(ObjectFormatUtil.toInteger(inRecord.get("applicationInId")));
                    mtIdList.add(ObjectFormatUtil.toLong(inRecord.get("mtId")));
                    typeList.add((String) inRecord.get("inType"));
                    depositoryIdList.add(ObjectFormatUtil.toInteger(inRecord.get("depositoryId")));
                }
            }

            // Records are grouped by material type or by depository, and each group gets one
            // approval with its own sp_no mapping in Redis.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<Long,List<Integer>> MtIdToRecordId = new HashMap<>();
                    Map<Integer,List<Integer>> depositoryIdToRecordId = new HashMap<>();
                    for (int i = 0; i < recordIds.size(); i++) {
                        Integer recordId = recordIds.get(i);
                        if (recordId != null) {
                            String type = typeList.get(i);
                            if ("mt".equals(type)) {
                                Long mtId = mtIdList.get(i);
                                List<Integer> integers = MtIdToRecordId.get(mtId);
                                if (integers != null){
                                    integers.add(recordId);
                                }else{
                                    integers = new ArrayList<>();
                                    integers.add(recordId);
                                    MtIdToRecordId.put(mtId, integers);
                                }
                            }else{
                                Integer did = depositoryIdList.get(i);
                                List<Integer> integers = depositoryIdToRecordId.get(did);
                                if (integers != null){
                                    integers.add(recordId);
                                }else{
                                    integers = new ArrayList<>();
                                    integers.add(recordId);
                                    depositoryIdToRecordId.put(did, integers);
                                }
                            }
                        }
                    }
                    Iterator<Long> iterator = MtIdToRecordId.keySet().iterator();
                    while (iterator.hasNext()){
                        Long next = iterator.next();
                        List<Integer> integerList = MtIdToRecordId.get(next);
                        List<RoleAndMaterialType> materialTypeIdForIn = roleService.findRoleAndMaterialTypeByMtId(next);
                        StringBuilder sb = new StringBuilder();
                        for (RoleAndMaterialType mt : materialTypeIdForIn) {
                            UserByPort userByPort = LinkInterfaceUtil.FindUserById(mt.getUid(), userToken);
                            String workwechat = userByPort.getWorkwechat();
                            if (workwechat == null || "".equals(workwechat)){
                                workwechat = userByPort.getWechat();
                            }
                            sb.append(workwechat).append(",");
                        }
                        JSONObject jsonObject = qyWxOperationService.sendApprovalTemplateIn(field, userToken, integerList, sb.toString());
                        String sp_no = jsonObject.getString("sp_no");
                        Map<String, Object> QyWxApprovalMap = new HashMap<>();
                        QyWxApprovalMap.put("sp_no", sp_no);
                        QyWxApprovalMap.put("mainId", integerList.toString());
                        redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                        redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);
                    }
                    Iterator<Integer> iterator1 = depositoryIdToRecordId.keySet().iterator();
                    while (iterator1.hasNext()){
                        Integer next = iterator1.next();
                        List<Integer> integerList = depositoryIdToRecordId.get(next);

                        List<RoleAndDepository> materialTypeIdForIn = roleService.findRoleAndDepositoryByDid(next);
                        StringBuilder sb = new StringBuilder();
                        for (RoleAndDepository mt : materialTypeIdForIn) {
                            UserByPort userByPort = LinkInterfaceUtil.FindUserById(mt.getUserId(), userToken);
                            String workwechat = userByPort.getWorkwechat();
                            if (workwechat == null || "".equals(workwechat)){
                                workwechat = userByPort.getWechat();
                            }
                            sb.append(workwechat).append(",");
                        }
                        JSONObject jsonObject = qyWxOperationService.sendApprovalTemplateIn(field, userToken, integerList, sb.toString());
                        String sp_no = jsonObject.getString("sp_no");
                        Map<String, Object> QyWxApprovalMap = new HashMap<>();
                        QyWxApprovalMap.put("sp_no", sp_no);
                        QyWxApprovalMap.put("mainId", integerList.toString());
                        redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                        redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);
                    }
                }
            }).start();
        }else if ("out".equals(type)){
            // Outbound creates one main record first, with the summed quantity of all lines. For
            // example, 2 + 3.5 gives "5.5".
            Map<String, Object> mainRecord = new HashMap<>();
            Double sumQuantity = 0.0;
            for (Object o : quantitys) {
                sumQuantity += ObjectFormatUtil.toDouble(o);
            }
            //找出部门主管
            List<UserByPort> departmentHeadByUsers = LinkInterfaceUtil.findDepartmentHeadByUser(userToken, field);
            StringBuilder departmentHeadId = new StringBuilder();
            StringBuilder departMentHeadQyWxName = new StringBuilder();
            for (int i = 0; i < departmentHeadByUsers.size(); i++) {
                departmentHeadId.append(departmentHeadByUsers.get(i).getId()).append(",");
                departMentHeadQyWxName.append(departmentHeadByUsers.get(i).getWorkwechat() + ",");
            }
            mainRecord.put("applicantId", userToken.getId());
            mainRecord.put("applyRemark", "");
            mainRecord.put("quantity", sumQuantity.toString());
            mainRecord.put("departmenthead", departmentHeadId.toString());
            depositoryRecordService.insertApplicationOutRecord(mainRecord, userToken);

            // The main record key comes from the service writing "id" into mainRecord. It becomes
            // parentId for each line.
            id = ObjectFormatUtil.toInteger(mainRecord.get("id"));
            for (int i = 0; i < iids.size(); i++) {
                Integer mid = iids.get(i);

                Double integer1 = ObjectFormatUtil.toDouble(quantitys.get(i));
                Integer depositoryId = depositoryIds.get(i);
                String quantity = String.valueOf(integer1);
                String placeCode = placeCodes.get(i);
                String unit = units.get(i);
                // A line may list several place codes separated by spaces. Each is matched against
                // the depository's places, and a place qualifies if it holds at least quantity
                // times 100.
                String[] s = placeCode.split(" ");
                Integer place = 0;
                boolean flag = false;
                if (s.length >= 1){
                    List<Place> placeByDid = placeService.findPlaceByDid(depositoryId);
                    for (int j = 0; j < s.length; j++){
                        for (Place place1 : placeByDid) {
                            if (s[j].equals(place1.getCode())){
                                //若超出该库房的中的存储物料数量，就利用默认库位
                                Integer quantityByMidAndPid = placeService.findQuantityByMidAndPid(mid, place1.getId());
                                if (quantityByMidAndPid >= integer1 * 100){
                                    place = place1.getId();
                                    flag = true;
                                    // break only leaves the inner loop. Later codes are still
                                    // checked, so when several codes qualify, the last one in the
                                    // list supplies place. For "A1 B2" with both stocked, B2 is
                                    // used.
                                    break;
                                }
                            }
                        }
                    }
                }
                // With no listed place chosen, the default place 0 is tried with the same
                // quantity-times-100 rule.
                if (Integer.compare(0,place) == 0){
                    Integer quantityByMidAndPid = placeService.findQuantityByMidAndPid(mid, 0);
                    if (quantityByMidAndPid >= integer1 * 100) {
                        flag = true;
                    }
                }
                if (flag){
                    String applyRemark = applyRemarks.get(i);
                    Map<String, Object> outRecord = new HashMap<>();
                    outRecord.put("quantity", quantity);
                    outRecord.put("mid", mid);
                    outRecord.put("parentId", mainRecord.get("id"));
                    outRecord.put("code", mainRecord.get("code"));
                    outRecord.put("placeId", place);
                    outRecord.put("unit", unit);
                    outRecord.put("adminorgId", userToken.getMaindeparment());

                    success += depositoryRecordService.insertApplicationOutMin(outRecord);
                }else{
                    Material materialById = materialService.findMaterialById(mid);
                    Depository depositoryRecordById = depositoryService.findDepositoryById(depositoryId);
                    // Each unfilled line adds a message naming the material, the depository and
                    // the quantity. Messages are joined with semicolons.
                    errMsg.append(materialById.getMname()).append("在").append(depositoryRecordById.getDname()).append("出库数量为").append(quantity).append("失败，数量不足；");
                }
            }
            // The anonymous Runnable needs an effectively final copy of id.
            Integer finalId = id;
            if (success > 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = qyWxOperationService.sendOutApprovalTemplate(field, userToken, ObjectFormatUtil.toInteger(finalId));

                        String sp_no = jsonObject.getString("sp_no");
                        Map<String, Object> QyWxApprovalMap = new HashMap<>();
                        QyWxApprovalMap.put("sp_no", sp_no);
                        QyWxApprovalMap.put("mainId", finalId.toString());
                        redisTemplateForHash.opsForHash().putAll(sp_no, QyWxApprovalMap);
                        redisTemplateForHash.expire(sp_no, 7, TimeUnit.DAYS);
                    }
                }).start();
            }
        }
        // With nothing inserted, the main record is deleted and a failure is returned. For
        // inbound, id is still 0 here.
        if (success == 0){
            depositoryRecordService.deleteApplicationOutRecordById(id, userToken);
            return new RestResponse("", 666, new StatusInfo("申请失败", "超出最大存储容量"));
        }
        // A partial outcome returns code 1234 with the accumulated messages. It compares success
        // with mids.size(), so outbound requests also need mids with one entry per line.
        if (success < mids.size()){
            return new RestResponse(errMsg.toString(), 1234, new StatusInfo("出库失败", "数量不足"));
        }
        return CrudUtil.insertHandle(success, mids.size());
    }

    /**
     * 完成出库最小记录
     * @param map
     * @return
     */
    @PostMapping("/isCheckOut")
    public RestResponse isCheckOut(@RequestBody Map<String, Object> map, HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String s = request.getHeader("user-agent");
        String field = Md5.crypt(s);

        // A missing placeId becomes 0, the default place, before completion.
        Integer placeId = ObjectFormatUtil.toInteger(map.get("placeId"));
        if (placeId == null){
            map.put("placeId",0);
        }
        Object qrCode = map.get("qrCode");
        Object barCode = map.get("barCode");
        if (qrCode != null){
            map.put("qrCode", qrCode);
        }
        if(barCode != null){
            map.put("barCode", barCode);
        }
        // The service builds the whole response, including failures, so this handler adds no
        // status handling.
        return depositoryRecordService.completeApplicationOutMinRecord(map, userToken, field);

    }

    /**
     * 打印出库记录
     * @param map
     * @param request
     * @param response
     */
    @GetMapping("/downloadOutRecord")
    public void  downloadOutRecord(@RequestParam Map<String, Object> map, HttpServletRequest request, HttpServletResponse response){
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);

        if (map.containsKey("id")){
            Integer id = ObjectFormatUtil.toInteger(map.get("id"));
            // The export returns paths of generated files. They are zipped into a single download
            // and deleted from disk once the zip has been written.
            List<String> strings = excelService.writeExcelForPrint(id, 4, userToken);
            List<File> files = new ArrayList<>();
            for (String string : strings) {
                File file = new File(string);
                files.add(file);
            }
            ZipMultiFileUtil.zipDownload(response, "出库订单.zip", files);
            ZipMultiFileUtil.deleteFile(files);
        }else{
            throw new MyException("缺少必要参数");
        }
    }

    @PostMapping("/getOutMinRecordMaterialInfo")
    public RestResponse getOutMinRecordMaterialInfo(@RequestBody Map<String,Object> params){
        Inventory inventory = null;
        // Resolves a minimum record to its inventory row and attaches the material's split units.
        // Without "id", the response data is null.
        if (params.containsKey("id")){
            ApplicationOutRecordMinP outRecordMinP = depositoryRecordService.findApplicationOutMinById(ObjectFormatUtil.toInteger(params.get("id")));
            inventory = materialService.findInventoryById(outRecordMinP.getMid());
            //查询该物料的拆分单位信息
            List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(inventory.getMid());
            inventory.setSplitInfoList(splitInfoByMid);
        }
        return new RestResponse(inventory);
    }

    @PostMapping("/editOutMinRecordInfo")
    public RestResponse editOutMinRecordInfo(@RequestBody Map<String, Object> map, HttpServletRequest request){
        // Editing requires "id". The update result is checked against an expected count of 1.
        if (map.containsKey("id")){
            String token = request.getHeader("user-token");
            if (token == null) {
                token = (String) request.getSession().getAttribute("userToken");
            }
            UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
            String s = request.getHeader("user-agent");
            String field = Md5.crypt(s);
            Integer integer = depositoryRecordService.updateOutMinRecordInfo(map, userToken, field);
            return CrudUtil.updateHandle(integer, 1);
        }
        throw new MyException("缺少必要参数");
    }
}
