/*
 * Records stock counts as a main record plus one child row per material and place, runs them
 * through a manager review, and then books each counted gain or loss into the place, the
 * material-and-place share and the material total, or moves surplus to another place.
 * insertStockTakingByMaterial builds child rows from per-user draft hashes in Redis, groups them
 * by depository and hands each row to insertStockTaking, which creates the main record once and
 * reuses its id. Review happens in the app, through QyWx card clicks or through approval
 * callbacks. Each path writes the reviewer, the review time and the state, and on a pass sends the
 * originator a card whose response code is kept in Redis for 72 hours. completeStockTaking reads
 * that code back to disable the card button. In the completion and transfer paths a counted amount
 * is multiplied by 100 before it touches a stored quantity, so 3 counted units become 300.
 */
package com.beldarix.depository_manage.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.config.PublicConfig;
import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialAndBarCode;
import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.MaterialAndProducedDate;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.entity.SplitInfo;
import com.beldarix.depository_manage.entity.SplitInventory;
import com.beldarix.depository_manage.entity.StockTaking;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.mapper.DepositoryMapper;
import com.beldarix.depository_manage.mapper.DepositoryRecordMapper;
import com.beldarix.depository_manage.mapper.MaterialMapper;
import com.beldarix.depository_manage.mapper.PlaceMapper;
import com.beldarix.depository_manage.mapper.SplitUnitMapper;
import com.beldarix.depository_manage.mapper.StockTakingMapper;
import com.beldarix.depository_manage.pojo.MaterialAndPlaceForViewP;
import com.beldarix.depository_manage.pojo.SimpleStockTakingP;
import com.beldarix.depository_manage.pojo.StockTakingChildP;
import com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml.ApprovalInfo_Details;
import com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml.ApprovalInfo_Details_Approver;
import com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard.TemplateCard;
import com.beldarix.depository_manage.security.pool.AuthenticationTokenPool;
import com.beldarix.depository_manage.service.DepositoryRecordService;
import com.beldarix.depository_manage.service.SplitUnitService;
import com.beldarix.depository_manage.service.StockTakingService;
import com.beldarix.depository_manage.utils.DateUtil;
import com.beldarix.depository_manage.utils.LinkInterfaceUtil;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;
import com.beldarix.depository_manage.utils.WordUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class StockTakingServiceImpl implements StockTakingService {

    /**
     * Reads and writes main records and their child rows. insertStockTaking relies on the main
     * insert leaving the new key under "id" in the map it was given.
     */
    @Autowired
    StockTakingMapper stockTakingMapper;

    @Autowired
    DepositoryMapper depositoryMapper;

    @Autowired
    PlaceMapper placeMapper;

    /**
     * Used only by createTakingCode, to serialise the daily code counter behind one named lock.
     */
    @Autowired
    RedissonClient redissonClient;

    /**
     * Holds the per-user count drafts ("wms_stockTaking_..." hashes with flagForSubmit, id, unit,
     * takingResult, number and oldInventory), the daily code counter, and the 72-hour hashes that
     * tie a completion card's msgid and response code to a main record.
     */
    @Autowired
    RedisTemplate<String, String> redisTemplate;

    @Autowired
    MaterialMapper materialMapper;

    @Autowired
    DepositoryRecordService depositoryRecordService;

    @Autowired
    DepositoryRecordMapper depositoryRecordMapper;

    /**
     * Sends the review, completion, transfer and error messages. Every call to it in this class
     * runs on a separately started thread, so an exception there does not reach the caller or roll
     * back the transaction.
     */
    @Autowired
    QyWxOperationService qyWxOperationService;

    /**
     * Direct row access to split-unit definitions and per-share split inventory (saveQuantity,
     * inQuantity, outQuantity, kept ×100). splitUnitService below does the lookups and passes
     * whole units up a parent unit chain.
     */
    @Autowired
    SplitUnitMapper splitUnitMapper;

    @Autowired
    SplitUnitService splitUnitService;

    /**
     * 盘点登记
     *
     * @param map
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer insertStockTaking(Map<String, Object> map) {

        // createTime is the current time, formatted by DateUtil and converted back to a timestamp,
        // so it carries the precision of that format.
        String simpleTime = DateUtil.getSimpleTime(new Date());
        map.put("createTime", DateUtil.DateTimeToTimeStamp(simpleTime));

        // placeId arrives as a String. "0" means no place was chosen, so the depository comes
        // straight from "depositoryId"; any other value is looked up as a place, and the place's
        // did gives the depository. Its name feeds the code prefix.
        String placeId = (String) map.get("placeId");

        Depository depository = null;
        if ("0".equals(placeId)) {
            depository = depositoryMapper.findDepositoryById(ObjectFormatUtil.toInteger(map.get("depositoryId")));
        } else {
            Place place = placeMapper.findPlaceById(ObjectFormatUtil.toInteger(placeId));
            depository = depositoryMapper.findDepositoryById(place.getDid());
        }
        // The code is generated on every call, including child-only calls that already carry a
        // mainId, so each call advances the daily counter in createTakingCode.
        map.put("code", createTakingCode(depository.getDname()));

        // Only the first call for a main record inserts it. The new key left under "id" is moved
        // to "mainId", so the child insert below links to it. Later calls that reuse the same map
        // see "mainId" and skip this insert.
        if (!map.containsKey("mainId")) {
            stockTakingMapper.insertStockTaking(map);

            Object id = map.get("id");
            map.remove("id");
            map.put("mainId", id);
        }

        // needToUpdate and barCodeListByNoMaterial are optional. When needToUpdate is absent the
        // barcode block is skipped, as it is for every call from insertStockTakingByMaterial,
        // which never sets these keys.
        Map<String, Object> needToUpdate = (Map<String, Object>) map.get("needToUpdate");
        Map<String, Object> barCodeListByNoMaterial = (Map<String, Object>) map.get("barCodeListByNoMaterial");
        Integer mid = ObjectFormatUtil.toInteger(map.get("mid"));

        if (needToUpdate != null) {
            // temp chooses the barcode slot. "0" maps to the key "barCode"; any other value is
            // appended, so "2" gives "barCode2". temp must be present whenever needToUpdate is,
            // because toString is called on it.
            String temp = map.get("temp").toString();
            if ("0".equals(temp)) {
                temp = "";
            }
            Object isUpdate = needToUpdate.get("barCode" + temp);
            if (isUpdate != null) {
                // The list is read under the same slot key that was flagged in needToUpdate, so
                // both maps must use matching keys.
                List<String> barCodeList = (ArrayList) barCodeListByNoMaterial.get("barCode" + temp);

                Map<String, Object> param = new HashMap<>();
                param.put("list", barCodeList);
                // All listed barcodes are bound in one call to the code of the inventory row named
                // by "mid".
                Inventory materialById = materialMapper.findInventoryById(mid);
                param.put("code", materialById.getCode());
                materialMapper.addBarCodeAndMaterialForMoreOne(param);
            }
        }

        // producedDate arrives as a day string. A non-empty value becomes a timestamp. An empty
        // string is removed, so the child insert sees no date rather than an empty value.
        if (map.containsKey("producedDate")) {
            String producedDate = (String) map.get("producedDate");
            if (!"".equals(producedDate)) {
                map.put("producedDate", DateUtil.DateTimeByDayToTimeStamp(producedDate));
            } else {
                map.remove("producedDate");
            }
        }

        // Returns the child insert's count, which insertStockTakingByMaterial adds up as its
        // result.
        return stockTakingMapper.insertStockTakingChild(map);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer insertStockTakingByMaterial(Map<String, Object> map, Set<String> keys, UserByPort userToken) {

        // success sums the child-insert counts over all drafts that are submitted.
        int success = 0;

        // Views are grouped by depository code, so each depository gets its own main record with
        // all its rows as children.
        Map<String, List<MaterialAndPlaceForViewP>> paramForDepositoryAndPid = new HashMap<>();

        //重组数据
        for (String key : keys) {
            // Only drafts whose flagForSubmit is explicitly false are taken. A missing flag or
            // true is skipped, so drafts marked further down are not inserted again when the same
            // keys are sent twice.
            Boolean flagForSubmit = ObjectFormatUtil.toBoolean(redisTemplate.opsForHash().get(key, "flagForSubmit"));
            if (flagForSubmit == null || flagForSubmit) {
                continue;
            }
            Integer id = ObjectFormatUtil.toInteger(redisTemplate.opsForHash().get(key, "id"));
            //通过id获取库位及物料数据
            MaterialAndPlaceForViewP placeAndMaterial = placeMapper.findPlaceAndMaterialForViewById(id);
            String dcode = placeAndMaterial.getDcode();
            // The first view seen for a dcode starts a new list; later views for the same dcode
            // are appended.
            List<MaterialAndPlaceForViewP> materialAndPlaceForViews = paramForDepositoryAndPid.get(dcode);
            if (materialAndPlaceForViews == null || materialAndPlaceForViews.size() <= 0) {
                List<MaterialAndPlaceForViewP> list = new ArrayList<>();
                list.add(placeAndMaterial);
                paramForDepositoryAndPid.put(dcode, list);
            } else {
                materialAndPlaceForViews.add(placeAndMaterial);
            }
        }

        // When every draft was skipped nothing is inserted, "mainIdList" is not put into the map,
        // and 0 is returned.
        if (paramForDepositoryAndPid.size() > 0) {
            List<Object> mainIdList = new ArrayList<>();
            Set<String> strings = paramForDepositoryAndPid.keySet();
            for (String string : strings) {
                List<MaterialAndPlaceForViewP> materialAndPlaceForViews = paramForDepositoryAndPid.get(string);
                // One param map is shared by all rows of a depository. The first insertStockTaking
                // call creates the main record and leaves "mainId" in it; later rows reuse that id
                // and become its children. Each new depository starts with a fresh map, and so
                // with a new main record.
                Map<String, Object> param = new HashMap<>();
                for (MaterialAndPlaceForViewP mpv : materialAndPlaceForViews) {
                    // The draft is read under a key rebuilt from the user id,
                    // DateUtil.getNowTime() and the view id. It matches the incoming key only when
                    // the draft was written under the same user, the same getNowTime value and
                    // this view id.
                    String key = "wms_stockTaking_" + userToken.getId() + "_" + DateUtil.getNowTime() + "_" + mpv.getId();
                    Object unit = redisTemplate.opsForHash().get(key, "unit");
                    String takingResult = (String) redisTemplate.opsForHash().get(key, "takingResult");
                    Object number = redisTemplate.opsForHash().get(key, "number");
                    Object oldInventory = redisTemplate.opsForHash().get(key, "oldInventory");

                    // The counted amount follows from the stored amount and the difference. For
                    // example, oldInventory 10 with Inventory_down and number 3 gives 7;
                    // Inventory_up gives 13; any other result leaves 10.
                    Integer newInventory = ObjectFormatUtil.toInteger(oldInventory);
                    if ("Inventory_down".equals(takingResult)) {
                        newInventory -= ObjectFormatUtil.toInteger(number);
                    } else if ("Inventory_up".equals(takingResult)) {
                        newInventory += ObjectFormatUtil.toInteger(number);
                    }

                    param.put("newInventory", newInventory);
                    param.put("depositoryId", mpv.getDepository_id().toString());
                    param.put("placeId", mpv.getPid().toString());
                    param.put("departmentManager", map.get("departmentManager"));
                    // Every new row starts with state 3 and departmentManagerState 3. review and
                    // the two QyWx callbacks later move departmentManagerState to 1 (pass) or 2
                    // (reject).
                    param.put("state", 3);
                    param.put("departmentManagerState", 3);
                    param.put("originator", userToken.getId());
                    param.put("mid", mpv.getIid());
                    param.put("oldInventory", oldInventory);
                    param.put("takingResult", takingResult);
                    // "inventory" holds the difference counted, not the new stock. The completion
                    // methods add or subtract it ×100, while "newInventory" holds the full counted
                    // amount.
                    param.put("inventory", number);
                    param.put("unit", unit);
                    success += insertStockTaking(param);
                    // Removes any "id" left in the shared map, so it is not carried into the next
                    // row's insert.
                    param.remove("id");

                    // Marks the draft as submitted, so a later call with the same key skips it at
                    // the flag check above.
                    redisTemplate.opsForHash().put(key, "flagForSubmit", "true");
                }
                // "mainId" is read after the group's last row. Every row in the group shares it,
                // so one id per depository is collected.
                mainIdList.add(param.get("mainId"));
            }
            // The main ids go back to the caller through its own map, in the iteration order of
            // the group keys.
            map.put("mainIdList", mainIdList);
        }

        return success;
    }

    /**
     * 盘点登记【待定】
     *
     * @param st
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Integer insertStockTaking(StockTaking st) {
        return null;
    }

    /**
     * 查看我的任务
     *
     * @param map
     * @param request
     * @return
     */
    @Override
    public List<SimpleStockTakingP> findMyTask(Map<String, Object> map, HttpServletRequest request) {
        // The caller is identified by the "user-token" header, or by the session's "userToken"
        // attribute when the header is absent. The token is only used to resolve originator names
        // below.
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);

        // Paging defaults are size 10 and page 1. "begin" is only set when "page" is given, for
        // example page 3 with size 10 gives begin 20. Without "page" the mapper receives no
        // offset.
        Integer size = 10;
        Integer page = 1;
        if (map.containsKey("size")) {
            size = ObjectFormatUtil.toInteger(map.get("size"));

            map.put("size", size);
        }
        if (map.containsKey("page")) {
            page = ObjectFormatUtil.toInteger(map.get("page"));
            map.put("begin", (page - 1) * size);
        }

        // Each returned row costs one depository lookup and one remote user lookup, so the page
        // size bounds the number of calls.
        List<StockTaking> myTask = stockTakingMapper.findMyTask(map);

        List<SimpleStockTakingP> stockTakingPS = new ArrayList<>();
        for (StockTaking stockTaking : myTask) {
            SimpleStockTakingP ssp = new SimpleStockTakingP(stockTaking);
            Depository depositoryRecordById = depositoryMapper.findDepositoryById(stockTaking.getDepositoryId());
            ssp.setDepositoryName(depositoryRecordById.getDname());

            // The originator's display name is resolved with the caller's token through
            // LinkInterfaceUtil.
            UserByPort userByPort = LinkInterfaceUtil.FindUserById(stockTaking.getOriginator(), userToken);
            ssp.setOriginatorName(userByPort.getName());

            stockTakingPS.add(ssp);
        }

        return stockTakingPS;

    }

    /**
     * 查看我的任务总数
     *
     * @param map
     * @return
     */
    @Override
    public Integer findMyTaskCount(Map<String, Object> map) {
        return stockTakingMapper.findMyTaskCount(map);
    }

    /**
     * 查看我发起的盘点
     *
     * @param map
     * @param request
     * @return
     */
    @Override
    public List<SimpleStockTakingP> findMyApply(Map<String, Object> map, HttpServletRequest request) {

        // Uses the same token resolution, paging and per-row name lookups as findMyTask, over the
        // rows that stockTakingMapper.findMyApply returns.
        Integer size = 10;
        Integer page = 1;
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);

        if (map.containsKey("size")) {
            size = ObjectFormatUtil.toInteger(map.get("size"));

            map.put("size", size);
        }
        // As in findMyTask, page 2 with the default size 10 sets begin 10; size is only written
        // back when the caller sent it.
        if (map.containsKey("page")) {
            page = ObjectFormatUtil.toInteger(map.get("page"));
            map.put("begin", (page - 1) * size);
        }

        List<StockTaking> myTask = stockTakingMapper.findMyApply(map);

        List<SimpleStockTakingP> stockTakingPS = new ArrayList<>();
        for (StockTaking stockTaking : myTask) {
            SimpleStockTakingP ssp = new SimpleStockTakingP(stockTaking);
            Depository depositoryRecordById = depositoryMapper.findDepositoryById(stockTaking.getDepositoryId());
            ssp.setDepositoryName(depositoryRecordById.getDname());

            UserByPort userByPort = LinkInterfaceUtil.FindUserById(stockTaking.getOriginator(), userToken);
            ssp.setOriginatorName(userByPort.getName());

            stockTakingPS.add(ssp);
        }

        return stockTakingPS;
    }

    /**
     * 查看我发起的盘点总数
     *
     * @param map
     * @return
     */
    @Override
    public Integer findMyApplyCount(Map<String, Object> map) {
        return stockTakingMapper.findMyApplyCount(map);
    }

    /**
     * 通过id获取盘点信息
     *
     * @param id
     * @return
     */
    @Override
    public StockTaking findStockTakingById(Integer id) {
        return stockTakingMapper.selectStockTakingById(id);
    }

    /**
     * Long overload for callers that hold a Long key; it queries the same mapper method as the
     * Integer overload.
     */
    @Override
    public StockTaking findStockTakingById(Long id) {
        return stockTakingMapper.selectStockTakingById(id);
    }

    /**
     * 通过主盘点id获取多条盘点信息
     *
     * @param mainId
     * @return
     */
    @Override
    public List<StockTakingChildP> findStockTakingChildPByMainId(Integer mainId) {
        List<StockTakingChildP> stockTakingChildPS = stockTakingMapper.selectStockTakingChildByMainId(mainId);
        for (StockTakingChildP stockTakingChildP : stockTakingChildPS) {
            // Maps takingResult to a display label. Inventory_up shows 盘盈, Inventory_down shows
            // 盘亏, and anything else, including Inventory_normal and null, shows 正常.
            if ("Inventory_up".equals(stockTakingChildP.getTakingResult())) {
                stockTakingChildP.setTakingResultShow("盘盈");
            } else if ("Inventory_down".equals(stockTakingChildP.getTakingResult())) {
                stockTakingChildP.setTakingResultShow("盘亏");
            } else {
                stockTakingChildP.setTakingResultShow("正常");
            }

            // A unit of "-1" means the row was counted in the material's own unit, so the display
            // unit is taken from the inventory row. Any other value names a split unit and is
            // shown as stored.
            stockTakingChildP.setShowUnit(stockTakingChildP.getUnit());
            if ("-1".equals(stockTakingChildP.getShowUnit())) {
                Inventory inventoryById = materialMapper.findInventoryById(stockTakingChildP.getMid());
                stockTakingChildP.setShowUnit(inventoryById.getUnit());
            }

            //关联物料及条码
            List<MaterialAndBarCode> materialByBarCodeByMcode = materialMapper.findMaterialByBarCodeByMcode(stockTakingChildP.getMcode());
            stockTakingChildP.setMaterialAndBarCodeList(materialByBarCodeByMcode);

        }

        return stockTakingChildPS;
    }

    /**
     * 通过id获取盘点信息
     *
     * @param id
     * @return
     */
    @Override
    public StockTakingChildP findStockTakingChildPById(Integer id) {
        return stockTakingMapper.selectStockTakingChildPById(id);
    }

    /**
     * 根据条件查找盘点信息
     *
     * @param map
     * @return
     */
    @Override
    public List<StockTaking> findStockTakingByCondition(Map<String, Object> map) {
        return stockTakingMapper.selectStockTakingByCondition(map);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> review(Map<String, Object> map, UserByPort userToken, String userAgent) {
        Map<String, Object> result = new HashMap<>();
        StringBuilder QyWxUid = new StringBuilder();
        // departmentManagerState 1 means pass. Any other value rejects and is written as the main
        // record's state below.
        Integer departmentManagerState = ObjectFormatUtil.toInteger(map.get("departmentManagerState"));
        Object mainIdObject = map.get("mainId");
        // Without "mainId" the call fails with MyException before anything is read or written.
        if (mainIdObject == null) {
            throw new MyException("缺少必要参数");
        }
        String stockTakingResult = "驳回";
        Integer mainId = ObjectFormatUtil.toInteger(mainIdObject);
        StockTaking mainRecord = stockTakingMapper.selectStockTakingById(mainId);
        List<Long> normalMinId = new ArrayList<>();
        String simpleTime = DateUtil.getSimpleTime(new Date());
        // departmentManager holds comma-separated user numbers. Blank entries are skipped and each
        // remaining number is resolved through PublicConfig to its workwechat id.
        String departmentManager = mainRecord.getDepartmentManager();
        String[] split = departmentManager.split(",");
        for (String s : split) {
            if (!"".equals(s.trim())) {
                UserByPort userByPort = PublicConfig.findUserByPortByNumber(s);
                QyWxUid.append(userByPort.getWorkwechat()).append(",");
            }
        }

        // The value is unboxed here, so departmentManagerState must be present in the map.
        if (Integer.compare(departmentManagerState, 1) == 0) {
            stockTakingResult = "通过";
            Map<String, Object> errMsg = new HashMap<>();
            List<Long> errIds = new ArrayList<>();
            List<String> err = new ArrayList<>();

            // Only rows with a gain or loss are checked; Inventory_normal rows land in neither
            // errIds nor normalMinId.
            List<StockTakingChildP> minRecordList = stockTakingMapper.selectStockTakingChildByMainId(mainId);
            for (StockTakingChildP minRecord : minRecordList) {
                Integer placeId = minRecord.getPid();
                Place placeById = placeMapper.findPlaceById(placeId);
                String takingResult = minRecord.getTakingResult();
                if ("Inventory_normal".equals(takingResult)) {
                    continue;
                }
                Integer inventory = minRecord.getInventory();
                Inventory inventoryById = materialMapper.findInventoryById(minRecord.getMid());
                Map<String, Object> paramForMaterialAndPlace = new HashMap<>();
                paramForMaterialAndPlace.put("mid", inventoryById.getId());
                paramForMaterialAndPlace.put("pid", placeById.getId());
                MaterialAndPlace placeAndMaterialByMidAndPid = placeMapper.findPlaceAndMaterialByMidAndPid(paramForMaterialAndPlace);
                Integer newInventory = minRecord.getNewInventory();
                // oldQuantity is the material total without this place's share. For example, total
                // 5000, share 1200 and newInventory 15 give 3800 + 1500 = 5300.
                Integer oldQuantity = inventoryById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity();
                //物料总库存减去当前库位的库存，再加上盘点后的库存
                inventoryById.setQuantity(oldQuantity + newInventory * 100);

                Integer newNumberForPlace = 0;
                Integer newNumberForMatrialAndPlace = 0;
                // For a gain, the place quantity plus inventory ×100 must stay below max. Place
                // 9000, max 9500 and inventory 5 give 9500, which is not below 9500, so the row
                // goes to errIds with the overflow message and is skipped.
                if ("Inventory_up".equals(takingResult)) {
                    newNumberForPlace = placeById.getQuantity();
                    newNumberForPlace += inventory * 100;
                    if (newNumberForPlace >= placeById.getMax()) {
                        errIds.add(minRecord.getId());
                        err.add("当前库位数量溢出，需要转移");
                        continue;
                    }
                    placeById.setQuantity(newNumberForPlace);
                    newNumberForMatrialAndPlace = placeAndMaterialByMidAndPid.getQuantity();
                    newNumberForMatrialAndPlace += inventory * 100;
                    placeAndMaterialByMidAndPid.setQuantity(newNumberForMatrialAndPlace);
                } else {
                    // For a loss, a result above min is kept. At or below min, the place and the
                    // share are both set to 0 instead of going lower.
                    newNumberForPlace = placeById.getQuantity();
                    newNumberForPlace -= inventory * 100;
                    if (newNumberForPlace > placeById.getMin()) {
                        placeById.setQuantity(newNumberForPlace);
                        newNumberForMatrialAndPlace = placeAndMaterialByMidAndPid.getQuantity();
                        newNumberForMatrialAndPlace -= inventory * 100;
                    } else {
                        placeById.setQuantity(0);
                        newNumberForMatrialAndPlace = 0;
                    }
                    placeAndMaterialByMidAndPid.setQuantity(newNumberForMatrialAndPlace);
                }

                // Rows that pass the check are collected for the originator's completion card.
                normalMinId.add(minRecord.getId());
            }

            if (errIds.size() > 0) {
                errMsg.put("errIds", errIds);
                errMsg.put("errMsg", err);
                result.put("errMsg", errMsg);
            }

            // When at least one row needs booking, a background thread sends the completion card
            // to the originator. It stores msgid and response_code for 72 hours under
            // user:<number>:QyWxStockTakingCompleteId:<mainId>, which completeStockTaking reads
            // later. When none does (all rows normal or overflowing), the record is set to state 1
            // straight away.
            if (normalMinId.size() > 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UserByPort originator = LinkInterfaceUtil.FindUserById(mainRecord.getOriginator(), userToken);
                        String workwechat = originator.getWorkwechat();
                        JSONObject jsonObject = qyWxOperationService.sendQyWxToStockTakingMessage(workwechat, mainId, normalMinId, userAgent);
                        if (jsonObject != null) {
                            Map<String, Object> QyWxMessageMap = new HashMap<>();
                            QyWxMessageMap.put("MsgId", jsonObject.getString("msgid"));
                            QyWxMessageMap.put("responseCode", jsonObject.getString("response_code"));
                            redisTemplate.opsForHash().putAll("user:" + originator.getNumber() + ":QyWxStockTakingCompleteId:" + mainId, QyWxMessageMap);
                            redisTemplate.expire("user:" + originator.getNumber() + ":QyWxStockTakingCompleteId:" + mainId, 72, TimeUnit.HOURS);
                        }
                    }
                }).start();
            } else {
                map.put("state", 1);
            }


        } else {
            // On rejection the state takes the given departmentManagerState value, and the count
            // is closed with a completeTime.
            map.put("state", departmentManagerState);
            map.put("completeTime", DateUtil.DateTimeToTimeStamp(simpleTime));
        }

        // departmentManager is overwritten with the reviewer's number, so the record now names who
        // reviewed it. The thread below still uses mainRecord as loaded before this update, so the
        // notice reaches the original list.
        map.put("id", mainId);
        map.put("reviewTime", DateUtil.DateTimeToTimeStamp(simpleTime));
        map.put("departmentManager", userToken.getNumber());
        stockTakingMapper.updateStockTaking(map);

        // Notifies every original manager with a type-2 card, on both pass and reject.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String departmentManager = mainRecord.getDepartmentManager();
                String[] split = departmentManager.split(",");
                StringBuilder QyWxUid = new StringBuilder();
                for (String s : split) {
                    if (!"".equals(s.trim())) {
                        UserByPort userByPort = PublicConfig.findUserByPortByNumber(s);
                        QyWxUid.append(userByPort.getWorkwechat()).append(",");
                    }
                }
                String s = QyWxUid.toString();
                qyWxOperationService.sendMessageForOtherUserByCard(ObjectFormatUtil.toInteger(mainId), s, userAgent, 2);
            }
        }).start();

        // result only carries "errMsg" when some gain would have overflowed its place; otherwise
        // it is empty.
        return result;
    }

    /**
     * 盘点完成修改盘点明细（审批方式）
     *
     * @param map
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> completeStockTaking(Map<String, Object> map, UserByPort userToken, String userAgent) {
        Map<String, Object> result = new HashMap<>();
        StringBuilder QyWxUid = new StringBuilder();
        // state comes from the caller and is written unchanged to the main record after all rows
        // are booked.
        Integer state = ObjectFormatUtil.toInteger(map.get("state"));
        Object mainIdObject = map.get("mainId");
        if (mainIdObject == null) {
            throw new MyException("缺少必要参数");
        }
        Integer mainId = ObjectFormatUtil.toInteger(mainIdObject);
        StockTaking mainRecord = stockTakingMapper.selectStockTakingById(mainId);
        List<Long> minIds = new ArrayList<>();

        // Manager workwechat ids are collected before the loop; the cc thread at the end uses
        // them.
        String departmentManager = mainRecord.getDepartmentManager();
        String[] split = departmentManager.split(",");
        for (String s : split) {
            if (!"".equals(s.trim())) {
                UserByPort userByPort = PublicConfig.findUserByPortByNumber(s);
                QyWxUid.append(userByPort.getWorkwechat()).append(",");
            }
        }

        Map<String, Object> errMsg = new HashMap<>();
        List<Long> errIds = new ArrayList<>();
        List<String> err = new ArrayList<>();
        // Each child row is booked against three loaded objects: its place, its material's
        // inventory row, and the share of that material on that place. All three are written back
        // together at the end of the iteration.
        List<StockTakingChildP> minRecordList = stockTakingMapper.selectStockTakingChildByMainId(mainId);
        for (StockTakingChildP minRecord : minRecordList) {
            Integer placeId = minRecord.getPid();
            Place placeById = placeMapper.findPlaceById(placeId);
            String takingResult = minRecord.getTakingResult();
            String unit = minRecord.getUnit();


            Inventory inventoryById = materialMapper.findInventoryById(minRecord.getMid());
            Map<String, Object> paramForMaterialAndPlace = new HashMap<>();
            paramForMaterialAndPlace.put("mid", inventoryById.getId());
            paramForMaterialAndPlace.put("pid", placeById.getId());
            MaterialAndPlace placeAndMaterialByMidAndPid = placeMapper.findPlaceAndMaterialByMidAndPid(paramForMaterialAndPlace);

            // The user's count draft for this share is deleted for every row, including normal
            // ones, because this runs before the normal check. The key uses the completing user's
            // id and the current getNowTime value.
            String key = "wms_stockTaking_" + userToken.getId() + "_" + DateUtil.getNowTime() + "_" + placeAndMaterialByMidAndPid.getId();
            redisTemplate.delete(key);

            // Normal rows change no stock and are not added to minIds.
            if ("Inventory_normal".equals(takingResult)) {
                continue;
            }

            Integer inventory = minRecord.getInventory();

            Long producedDate = minRecord.getProducedDate();
            Integer newInventory = minRecord.getNewInventory();
            // With a produced date, the batch for this material and date is reset to the counted
            // amount: inventory = newInventory×100 and expendnum = quantity − newInventory×100.
            // That batch row must exist. The material total takes the gain or loss booked below.
            if (producedDate != null) {
                Map<String, Object> mapForProducedDate = new HashMap<>();
                mapForProducedDate.put("mid", inventoryById.getId());
                mapForProducedDate.put("producedDate", producedDate);
                MaterialAndProducedDate materialAndProducedDate = materialMapper.findMaterialAndProducedDateByMidAndProducedDate(mapForProducedDate);
                Integer oldInventory = materialAndProducedDate.getInventory();

                // For example, batch quantity 5000 and newInventory 30 give inventory 3000 and
                // expendnum 2000.
                if (newInventory * 100 >= oldInventory) {
                    //盘盈的情况下
                    materialAndProducedDate.setInventory(newInventory * 100);
                    materialAndProducedDate.setExpendnum(materialAndProducedDate.getQuantity() - newInventory * 100);
                } else {
                    //盘亏的情况下
                    materialAndProducedDate.setInventory(newInventory * 100);
                    materialAndProducedDate.setExpendnum(materialAndProducedDate.getQuantity() - newInventory * 100);
                }
                materialMapper.updateMaterialAndProducedDate(materialAndProducedDate);
            }

            Integer newNumberForPlace = 0;
            Integer newNumberForMatrialAndPlace = 0;

            // 盘盈的时候，先核对库位，防止溢出计算问题
            if ("Inventory_up".equals(takingResult)) {
                // A unit of "-1", or one equal to the material's own unit, books the difference
                // ×100 directly. Any other unit goes through the split-unit chain.
                if ("-1".equals(unit) || inventoryById.getUnit().equals(minRecord.getUnit())) {
                    newNumberForPlace = placeById.getQuantity();
                    newNumberForPlace += inventory * 100;

                    //库位存在最大容量，当盘盈的时候可能数量溢出
                    if (newNumberForPlace > placeById.getMax()) {
                        errIds.add(minRecord.getId());
                        err.add("当前库位数量溢出，需要转移");
                        continue;
                    }

                    placeById.setQuantity(newNumberForPlace);
                    // The same ×100 gain is added to the material total and to this share, so the
                    // three stay in step.
                    inventoryById.setQuantity(inventoryById.getQuantity() + inventory * 100);
                    newNumberForMatrialAndPlace = placeAndMaterialByMidAndPid.getQuantity();
                    newNumberForMatrialAndPlace += inventory * 100;
                    placeAndMaterialByMidAndPid.setQuantity(newNumberForMatrialAndPlace);
                } else {

                    // Looks up the split-unit definition for this material and unit. Its quantity
                    // is the scale used to turn split units into whole ones, and its split row
                    // holds the loose split units kept on this share.
                    Map<String, Object> paramForSplitInfo = new HashMap<>();
                    paramForSplitInfo.put("newUnit", unit);
                    paramForSplitInfo.put("mid", inventoryById.getMid());
                    SplitInfo splitInfo = splitUnitService.findSplitInfoByMidAndUnit(paramForSplitInfo);

                    //分单位盘点盘盈
                    SplitInventory splitInventory = splitUnitService.findSplitInventoryByIidAndSid(placeAndMaterialByMidAndPid.getId(), splitInfo.getId());
                    if (splitInventory != null) {
                        //计算单位基准下的库存
                        double realQuantity = Math.round(inventory) + (splitInventory.getSaveQuantity() / 100.0);
                        //获得拆分单位基准下的数量
                        int scale = splitInfo.getQuantity();
                        if (realQuantity >= scale) {
                            //计算可以拆分出多少个和剩余数量（拆分单位下）
                            int disposeQuantity = (int) Math.round(Math.floor((double) inventory / scale));
                            realQuantity -= disposeQuantity * scale;
                            int quantity_in = (int) (realQuantity / scale);
                            disposeQuantity += quantity_in;
                            realQuantity -= quantity_in * scale;

                            // The loose remainder is stored ×100 before the whole units are
                            // booked, so the split row is current when the chain is walked.
                            splitInventory.setSaveQuantity((int) (realQuantity * 100));
                            splitUnitMapper.updateSplitInventory(splitInventory);

                            // With a parent unit, the whole units are passed up the unit chain and
                            // map "quantity" carries their count. Without a parent, they land
                            // directly on the place, on this material's share and on its total, ×100.
                            if (splitInfo.getParentId() != null) {
                                SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                                map.put("quantity", String.valueOf(disposeQuantity));
                                splitUnitService.updateSplitInfoSaveQuantity(parentSplitInfo, disposeQuantity, placeAndMaterialByMidAndPid.getId(), map, inventory, splitInfo);
                            } else {
                                //更新分单位基准下库存
                                placeById.setQuantity(placeById.getQuantity() + disposeQuantity * 100);
                                inventoryById.setQuantity(inventoryById.getQuantity() + disposeQuantity * 100);
                                placeAndMaterialByMidAndPid.setQuantity(placeAndMaterialByMidAndPid.getQuantity() + disposeQuantity * 100);
                            }
                        } else {
                            // Below one whole unit the gain only changes the loose count. For
                            // example, inventory 3 with saveQuantity 500 and scale 12 gives 8,
                            // stored as 800, and place, share and total stay as they are.
                            splitInventory.setSaveQuantity((int) (realQuantity * 100));
                            splitUnitMapper.updateSplitInventory(splitInventory);
                        }

                    } else {
                        // No split row exists for this share yet. realInInventoryToDepository
                        // books the whole gain as an inbound with its last flag false. Any inbound
                        // application it records under "applicationInId" is deleted, so the count
                        // leaves no application behind.
                        Map<String, Object> paramForUpdateSplitInventory = new HashMap<>();
                        paramForUpdateSplitInventory.put("placeId", minRecord.getPid());
                        paramForUpdateSplitInventory.put("depositoryId", mainRecord.getDepositoryId());
                        paramForUpdateSplitInventory.put("quantity", inventory);
                        paramForUpdateSplitInventory.put("mid", inventoryById.getMid());
                        paramForUpdateSplitInventory.put("unit", minRecord.getUnit());
                        splitUnitService.realInInventoryToDepository(Double.valueOf(inventory), null, paramForUpdateSplitInventory, splitInfo, placeAndMaterialByMidAndPid, false);
                        if (paramForUpdateSplitInventory.containsKey("applicationInId")) {
                            depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(paramForUpdateSplitInventory.get("applicationInId")));
                        }
                        // 整件已由入库记入库存、库位，重新读取，免得下面写回旧值
                        placeById = placeMapper.findPlaceById(placeId);
                        inventoryById = materialMapper.findInventoryById(minRecord.getMid());
                        placeAndMaterialByMidAndPid = placeMapper.findPlaceAndMaterialByMidAndPid(paramForMaterialAndPlace);
                    }
                }
            } else {
                //盘亏的时候，核对数量，防止负数情况
                if ("-1".equals(unit) || inventoryById.getUnit().equals(minRecord.getUnit())) {
                    // For example, place 5000 with inventory 3 gives 4700. At or below min, the
                    // place and the share go to 0 instead. The total always drops by the full
                    // inventory ×100.
                    newNumberForPlace = placeById.getQuantity();
                    newNumberForPlace -= inventory * 100;
                    if (newNumberForPlace > placeById.getMin()) {
                        placeById.setQuantity(newNumberForPlace);
                        newNumberForMatrialAndPlace = placeAndMaterialByMidAndPid.getQuantity();
                        newNumberForMatrialAndPlace -= inventory * 100;
                    } else {
                        placeById.setQuantity(0);
                        newNumberForMatrialAndPlace = 0;
                    }
                    inventoryById.setQuantity(inventoryById.getQuantity() - inventory * 100);
                    placeAndMaterialByMidAndPid.setQuantity(newNumberForMatrialAndPlace);
                } else {

                    Map<String, Object> paramForSplitInfo = new HashMap<>();
                    paramForSplitInfo.put("newUnit", unit);
                    paramForSplitInfo.put("mid", inventoryById.getMid());
                    SplitInfo splitInfo = splitUnitService.findSplitInfoByMidAndUnit(paramForSplitInfo);
                    SplitInventory splitInventory = splitUnitService.findSplitInventoryByIidAndSid(placeAndMaterialByMidAndPid.getId(), splitInfo.getId());
                    if (splitInventory != null) {
                        //当前分单位的库存足够时直接扣减
                        if (splitInventory.getSaveQuantity() - inventory * 100 >= 0) {
                            splitInventory.setSaveQuantity(splitInventory.getSaveQuantity() - inventory * 100);
                            splitUnitMapper.updateSplitInventory(splitInventory);
                        } else {

                            // Otherwise the whole split chain on this share is totalled in split
                            // units and compared with the loss, to decide between breaking bigger
                            // units and clearing the share.
                            double allSplitInventory = splitUnitService.findAllInventoryForSplitInfo(-1, placeAndMaterialByMidAndPid, splitInfo.getId(), 0d, true);
                            if (allSplitInventory - inventory >= 0) {
                                // surplus is the part of the loss that the loose units do not
                                // cover. For example, inventory 5 with saveQuantity 200 leaves 3.
                                double surplus = inventory - (splitInventory.getSaveQuantity() / 100.0);
                                //检测是否有父单位
                                if (splitInfo.getParentId() != null) {

                                    // With a parent unit, the loose units are all moved to
                                    // outQuantity, and updateOutSplitInventoryInfo takes the rest
                                    // from the parent chain.
                                    splitInventory.setOutQuantity(splitInventory.getOutQuantity() + splitInventory.getSaveQuantity());
                                    splitInventory.setSaveQuantity(0);
                                    splitUnitMapper.updateSplitInventory(splitInventory);
                                    SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                                    depositoryRecordService.updateOutSplitInventoryInfo(parentSplitInfo, placeAndMaterialByMidAndPid, inventory, surplus, splitInfo);
                                } else {
                                    //更改数据和其余父级下的库存
                                    if (surplus <= splitInfo.getQuantity()) {
                                        if (placeAndMaterialByMidAndPid.getQuantity() >= 100) {
                                            inventoryById.setQuantity(inventoryById.getQuantity() - 100);
                                            placeAndMaterialByMidAndPid.setQuantity(placeAndMaterialByMidAndPid.getQuantity() - 100);
                                            placeMapper.updateMaterialAndPlace(placeAndMaterialByMidAndPid);
                                            placeById.setQuantity(placeById.getQuantity() - 100);
                                            splitInventory.setSaveQuantity(splitInfo.getQuantity() * 100 + splitInventory.getSaveQuantity() - inventory * 100);
                                            splitInventory.setOutQuantity(splitInventory.getOutQuantity() + inventory * 100);
                                            splitUnitMapper.updateSplitInventory(splitInventory);
                                        }
                                    } else {
                                        //当前子级的数量大于单位转换的默认数值，并且 小于整数 1个单位的盘亏的情况
                                        double surplus_redundant = Math.floor(surplus / splitInfo.getQuantity());
                                        double saveQuantity = surplus - (surplus_redundant * splitInfo.getQuantity());
                                        if (saveQuantity * 100 >= splitInventory.getSaveQuantity()) {
                                            surplus_redundant += 1;
                                            splitInventory.setSaveQuantity(splitInfo.getQuantity() + splitInventory.getSaveQuantity() - (int) (saveQuantity * 100));
                                        } else {
                                            splitInventory.setSaveQuantity(splitInventory.getSaveQuantity() - (int) (saveQuantity * 100));
                                        }
                                        //如果大于当前的库位数量就清零，小于就减去相对应的值
                                        if (placeAndMaterialByMidAndPid.getQuantity() >= surplus_redundant * 100) {
                                            inventoryById.setQuantity(inventoryById.getQuantity() - (int) (surplus_redundant * 100));
                                            placeAndMaterialByMidAndPid.setQuantity(placeAndMaterialByMidAndPid.getQuantity() - (int) (surplus_redundant * 100));
                                            placeById.setQuantity(placeById.getQuantity() - (int) (surplus_redundant * 100));
                                        } else {
                                            inventoryById.setQuantity(inventoryById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity());
                                            placeById.setQuantity(placeById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity());
                                            placeAndMaterialByMidAndPid.setQuantity(0);
                                        }

                                    }
                                }
                            } else {
                                // When the chain cannot cover the loss, the share is cleared from
                                // the place and the total, and every split row on the share is set
                                // to 0.
                                placeById.setQuantity(placeById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity());
                                inventoryById.setQuantity(inventoryById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity());
                                placeAndMaterialByMidAndPid.setQuantity(0);
                                List<SplitInventory> splitInventoryList = splitUnitMapper.findSplitInventoryByIid(placeAndMaterialByMidAndPid.getId());
                                for (SplitInventory si : splitInventoryList) {
                                    si.setSaveQuantity(0);
                                    splitUnitMapper.updateSplitInventory(si);
                                }
                            }
                        }
                    } else {
                        splitUnitService.findAllInventoryForSplitInfo(-1, placeAndMaterialByMidAndPid, splitInfo.getId(), 0d, true);
                        // Without a split row, a count of 0 clears the whole share from the place
                        // and the total.
                        if (Integer.compare(minRecord.getNewInventory(), 0) == 0) {
                            placeById.setQuantity(placeById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity());
                            inventoryById.setQuantity(inventoryById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity());
                            placeAndMaterialByMidAndPid.setQuantity(0);
                        } else {
                            // Otherwise whole units are broken and the rest is booked back as
                            // loose units. For example, scale 12 and inventory 5 give residue 1
                            // and residue_realQuantity 7, so 100 comes off total, share and place,
                            // and 7 split units go back in.
                            int scale = splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1);
                            int residue = (int) Math.ceil(inventory / (double) scale);

                            int residue_realQuantity = residue * scale - inventory;

                            inventoryById.setQuantity(inventoryById.getQuantity() - residue * 100);
                            placeAndMaterialByMidAndPid.setQuantity(placeAndMaterialByMidAndPid.getQuantity() - residue * 100);
                            placeById.setQuantity(placeById.getQuantity() - residue * 100);
                            Map<String, Object> insertForSplitInventory = new HashMap<>();
                            insertForSplitInventory.put("mid", inventoryById.getMid());
                            insertForSplitInventory.put("mcode", inventoryById.getCode());
                            insertForSplitInventory.put("price", 0);
                            insertForSplitInventory.put("quantity", residue_realQuantity);
                            insertForSplitInventory.put("unit", unit);
                            insertForSplitInventory.put("depositoryId", mainRecord.getDepositoryId());
                            insertForSplitInventory.put("placeId", placeAndMaterialByMidAndPid.getPid());
                            insertForSplitInventory.put("type", "in");
                            // addSplitInventory books the remainder as an inbound and returns its
                            // record id as "applicationInIdForOut". That record is deleted, so the count leaves
                            // no inbound application.
                            splitUnitService.addSplitInventory(insertForSplitInventory);
                            Integer new_id = ObjectFormatUtil.toInteger(insertForSplitInventory.get("applicationInIdForOut"));
                            depositoryRecordMapper.deleteApplicationInRecordById(new_id);
                        }
                    }


                }
            }


            // Place, share and total are written in this order, only for rows that reach this
            // point. Overflowing gains have already left through continue.
            placeMapper.UpdatePlace(placeById);
            placeMapper.updateMaterialAndPlace(placeAndMaterialByMidAndPid);
            materialMapper.updateInventory(inventoryById);

            // minIds lists the rows actually booked; the cc message below reports them.
            minIds.add(minRecord.getId());
        }

        //把错误返回给业务层，返给前段展示
        if (errIds.size() > 0) {
            errMsg.put("errIds", errIds);
            errMsg.put("errMsg", err);
            result.put("errMsg", errMsg);
        }

        // The main record gets the caller's state and a completeTime. The map still holds
        // everything the caller sent, plus any "quantity" set in the split branch, and all of it
        // goes to updateStockTaking.
        map.put("id", mainId);
        map.put("state", state);
        String simpleTime = DateUtil.getSimpleTime(new Date());
        map.put("completeTime", DateUtil.DateTimeToTimeStamp(simpleTime));
        stockTakingMapper.updateStockTaking(map);

        // minIds is put into the shared map after the update, and the cc thread below reads it
        // from there.
        map.put("minIds", minIds);

        // Copies the result to the original managers, using the workwechat ids gathered before the
        // loop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s = QyWxUid.toString();
                qyWxOperationService.sendCcStockTakingMessageToHead(s, map, userToken, mainRecord, userAgent);
            }
        }).start();

        // Reads the response code that review stored for this main record and disables the card's
        // button. When the hash has expired after 72 hours or was never written, null is passed
        // on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //修改完成按钮，将其模板消息取消点击
                Integer originator = mainRecord.getOriginator();
                UserByPort userByPort = LinkInterfaceUtil.FindUserById(originator, userToken);
                String key = "user:" + userByPort.getNumber() + ":QyWxStockTakingCompleteId:" + mainId;
                String responseCode = (String) redisTemplate.opsForHash().get(key, "responseCode");
                qyWxOperationService.updateButtonTemplateCardToUnEnable(responseCode, userToken.getName(), "处理", userAgent);
            }
        }).start();

        return result;

    }

    /**
     * 盘点完成修改盘点明细（企业微信点击通过、驳回直接完成/修改）
     * 系统通过回调，修改盘点主表和盘点明细
     *
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer completeStockTakingByQyWx(TemplateCard templateCard, String userAgent) {
        Map<String, Object> result = new HashMap<>();
        String clickKey = templateCard.getEventKey().split("_")[1];

        String fromUserName = templateCard.getFromUserName();
        // The clicking user comes from the card's FromUserName through PublicConfig. Its id builds
        // the draft keys, and its number becomes the record's departmentManager.
        Map<String, Object> portInfo = PublicConfig.findUserByQyWxUserId(fromUserName);
        UserByPort userByPort = (UserByPort) portInfo.get("user");

        Map<String, Object> map = new HashMap<>();
        // The main id is the text after "StockTakingId" in the event key, so a key ending in
        // "StockTakingId42" gives 42.
        String mainIdText = templateCard.getEventKey().split("StockTakingId")[1];
        Integer mainId = ObjectFormatUtil.toInteger(mainIdText);
        List<Long> minIds = new ArrayList<>();

        StockTaking mainRecord = stockTakingMapper.selectStockTakingById(mainId);
        Map<String, Object> errMsg = new HashMap<>();
        List<Long> errIds = new ArrayList<>();
        List<String> err = new ArrayList<>();

        Integer depositoryId = mainRecord.getDepositoryId();
        depositoryMapper.findDepositoryById(depositoryId);
        List<StockTakingChildP> minRecordList = stockTakingMapper.selectStockTakingChildByMainId(mainId);
        // Books every row as completeStockTaking does, with the clicking user standing in for the
        // logged-in user.
        for (StockTakingChildP minRecord : minRecordList) {
            Integer placeId = minRecord.getPid();
            Place placeById = placeMapper.findPlaceById(placeId);
            String takingResult = minRecord.getTakingResult();
            String unit = minRecord.getUnit();

            Inventory inventoryById = materialMapper.findInventoryById(minRecord.getMid());
            Map<String, Object> paramForMaterialAndPlace = new HashMap<>();
            paramForMaterialAndPlace.put("mid", inventoryById.getId());
            paramForMaterialAndPlace.put("pid", placeById.getId());
            MaterialAndPlace placeAndMaterialByMidAndPid = placeMapper.findPlaceAndMaterialByMidAndPid(paramForMaterialAndPlace);

            // Drafts are deleted under the clicking user's id, so they match only drafts that user
            // wrote under the current getNowTime value.
            String key = "wms_stockTaking_" + userByPort.getId() + "_" + DateUtil.getNowTime() + "_" + placeAndMaterialByMidAndPid.getId();
            redisTemplate.delete(key);



            if ("Inventory_normal".equals(takingResult)) {
                continue;
            }

            Integer inventory = minRecord.getInventory();

            Long producedDate = minRecord.getProducedDate();
            Integer newInventory = minRecord.getNewInventory();
            // A produced date resets that batch row to the counted amount, as in
            // completeStockTaking; the batch row must exist.
            if (producedDate != null) {
                Map<String, Object> mapForProducedDate = new HashMap<>();
                mapForProducedDate.put("mid", inventoryById.getId());
                mapForProducedDate.put("producedDate", producedDate);
                MaterialAndProducedDate materialAndProducedDate = materialMapper.findMaterialAndProducedDateByMidAndProducedDate(mapForProducedDate);
                Integer oldInventory = materialAndProducedDate.getInventory();

                if (newInventory * 100 >= oldInventory) {
                    //盘盈的情况下
                    materialAndProducedDate.setInventory(newInventory * 100);
                    materialAndProducedDate.setExpendnum(materialAndProducedDate.getQuantity() - newInventory * 100);
                } else {
                    //盘亏的情况下
                    materialAndProducedDate.setInventory(newInventory * 100);
                    materialAndProducedDate.setExpendnum(materialAndProducedDate.getQuantity() - newInventory * 100);
                }
                materialMapper.updateMaterialAndProducedDate(materialAndProducedDate);
            }
            Integer newNumberForPlace = 0;
            Integer newNumberForMatrialAndPlace = 0;

            // A gain in the material's own unit is refused only when the place would go strictly
            // above max, and a refused row is left out of minIds.
            if ("Inventory_up".equals(takingResult)) {
                if ("-1".equals(unit) || inventoryById.getUnit().equals(minRecord.getUnit())) {
                    newNumberForPlace = placeById.getQuantity();
                    newNumberForPlace += inventory * 100;
                    if (newNumberForPlace > placeById.getMax()) {
                        errIds.add(minRecord.getId());
                        err.add("当前库位数量溢出，需要转移");
                        continue;
                    }
                    placeById.setQuantity(newNumberForPlace);
                    inventoryById.setQuantity(inventoryById.getQuantity() + inventory * 100);
                    newNumberForMatrialAndPlace = placeAndMaterialByMidAndPid.getQuantity();
                    newNumberForMatrialAndPlace += inventory * 100;
                    placeAndMaterialByMidAndPid.setQuantity(newNumberForMatrialAndPlace);
                } else {

                    Map<String, Object> paramForSplitInfo = new HashMap<>();
                    paramForSplitInfo.put("newUnit", unit);
                    paramForSplitInfo.put("mid", inventoryById.getMid());
                    SplitInfo splitInfo = splitUnitService.findSplitInfoByMidAndUnit(paramForSplitInfo);

                    //分单位盘点盘盈
                    SplitInventory splitInventory = splitUnitService.findSplitInventoryByIidAndSid(placeAndMaterialByMidAndPid.getId(), splitInfo.getId());
                    // An existing split row absorbs the gain. Whole units made from it go up the
                    // parent chain or onto place, share and total, as in completeStockTaking.
                    if (splitInventory != null) {
                        //计算单位基准下的库存
                        double realQuantity = Math.round(inventory) + (splitInventory.getSaveQuantity() / 100.0);
                        //获得拆分单位基准下的数量
                        int scale = splitInfo.getQuantity();
                        if (realQuantity >= scale) {
                            //计算可以拆分出多少个和剩余数量（拆分单位下）
                            int disposeQuantity = (int) Math.round(Math.floor((double) inventory / scale));
                            realQuantity -= disposeQuantity * scale;
                            int quantity_in = (int) (realQuantity / scale);
                            disposeQuantity += quantity_in;
                            realQuantity -= quantity_in * scale;

                            splitInventory.setSaveQuantity((int) (realQuantity * 100));
                            splitUnitMapper.updateSplitInventory(splitInventory);

                            if (splitInfo.getParentId() != null) {
                                SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                                map.put("quantity", String.valueOf(disposeQuantity));
                                splitUnitService.updateSplitInfoSaveQuantity(parentSplitInfo, disposeQuantity, placeAndMaterialByMidAndPid.getId(), map, inventory, splitInfo);
                            } else {
                                //更新分单位基准下库存
                                placeById.setQuantity(placeById.getQuantity() + disposeQuantity * 100);
                                inventoryById.setQuantity(inventoryById.getQuantity() + disposeQuantity * 100);
                                placeAndMaterialByMidAndPid.setQuantity(placeAndMaterialByMidAndPid.getQuantity() + disposeQuantity * 100);
                            }
                        } else {
                            splitInventory.setSaveQuantity((int) (realQuantity * 100));
                            splitUnitMapper.updateSplitInventory(splitInventory);
                        }
                    } else {
                        // With no split row, the gain is booked as an inbound, its application
                        // record is deleted, and the three objects are read again.
                        Map<String, Object> paramForUpdateSplitInventory = new HashMap<>();
                        paramForUpdateSplitInventory.put("placeId", minRecord.getPid());
                        paramForUpdateSplitInventory.put("depositoryId", mainRecord.getDepositoryId());
                        paramForUpdateSplitInventory.put("quantity", inventory);
                        paramForUpdateSplitInventory.put("mid", inventoryById.getMid());
                        paramForUpdateSplitInventory.put("unit", minRecord.getUnit());
                        splitUnitService.realInInventoryToDepository(Double.valueOf(inventory), null, paramForUpdateSplitInventory, splitInfo, placeAndMaterialByMidAndPid, false);
                        if (paramForUpdateSplitInventory.containsKey("applicationInId")) {
                            depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(paramForUpdateSplitInventory.get("applicationInId")));
                        }
                        // 整件已由入库记入库存、库位，重新读取，免得下面写回旧值
                        placeById = placeMapper.findPlaceById(placeId);
                        inventoryById = materialMapper.findInventoryById(minRecord.getMid());
                        placeAndMaterialByMidAndPid = placeMapper.findPlaceAndMaterialByMidAndPid(paramForMaterialAndPlace);
                    }
                }
            } else {
                // A loss in the material's own unit is floored at min: at or below it, the place
                // and the share become 0, while the total still drops by inventory ×100.
                if ("-1".equals(unit) || inventoryById.getUnit().equals(minRecord.getUnit())) {
                    newNumberForPlace = placeById.getQuantity();
                    newNumberForPlace -= inventory * 100;
                    if (newNumberForPlace > placeById.getMin()) {
                        placeById.setQuantity(newNumberForPlace);
                        newNumberForMatrialAndPlace = placeAndMaterialByMidAndPid.getQuantity();
                        newNumberForMatrialAndPlace -= inventory * 100;
                    } else {
                        placeById.setQuantity(0);
                        newNumberForMatrialAndPlace = 0;
                    }
                    inventoryById.setQuantity(inventoryById.getQuantity() - inventory * 100);
                    placeAndMaterialByMidAndPid.setQuantity(newNumberForMatrialAndPlace);
                } else {

                    //分单位盘点盘亏
                    Map<String, Object> paramForSplitInfo = new HashMap<>();
                    paramForSplitInfo.put("newUnit", unit);
                    paramForSplitInfo.put("mid", inventoryById.getMid());
                    SplitInfo splitInfo = splitUnitService.findSplitInfoByMidAndUnit(paramForSplitInfo);
                    SplitInventory splitInventory = splitUnitService.findSplitInventoryByIidAndSid(placeAndMaterialByMidAndPid.getId(), splitInfo.getId());
                    // A loss in a split unit is taken first from the loose units, then from the
                    // split chain, and the share is cleared when even the chain falls short.
                    if (splitInventory != null) {
                        //当前分单位的库存足够时直接扣减
                        if (splitInventory.getSaveQuantity() - inventory * 100 >= 0) {
                            splitInventory.setSaveQuantity(splitInventory.getSaveQuantity() - inventory * 100);
                            splitUnitMapper.updateSplitInventory(splitInventory);
                        } else {

                            // Totals the split chain on this share in split units, to compare it
                            // with the counted loss.
                            double allSplitInventory = splitUnitService.findAllInventoryForSplitInfo(-1, placeAndMaterialByMidAndPid, splitInfo.getId(), 0d, true);
                            if (allSplitInventory - inventory >= 0) {
                                double surplus = inventory - (splitInventory.getSaveQuantity() / 100.0);
                                //检测是否有父单位
                                if (splitInfo.getParentId() != null) {

                                    splitInventory.setOutQuantity(splitInventory.getOutQuantity() + splitInventory.getSaveQuantity());
                                    splitInventory.setSaveQuantity(0);
                                    splitUnitMapper.updateSplitInventory(splitInventory);
                                    SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                                    depositoryRecordService.updateOutSplitInventoryInfo(parentSplitInfo, placeAndMaterialByMidAndPid, inventory, surplus, splitInfo);
                                } else {
                                    //更改数据和其余父级下的库存
                                    if (surplus <= splitInfo.getQuantity()) {
                                        if (placeAndMaterialByMidAndPid.getQuantity() >= 100) {
                                            inventoryById.setQuantity(inventoryById.getQuantity() - 100);
                                            placeAndMaterialByMidAndPid.setQuantity(placeAndMaterialByMidAndPid.getQuantity() - 100);
                                            placeMapper.updateMaterialAndPlace(placeAndMaterialByMidAndPid);
                                            placeById.setQuantity(placeById.getQuantity() - 100);
                                            splitInventory.setSaveQuantity(splitInfo.getQuantity() + splitInventory.getSaveQuantity() - inventory * 100);
                                            splitInventory.setOutQuantity(splitInventory.getOutQuantity() + inventory * 100);
                                            splitUnitMapper.updateSplitInventory(splitInventory);
                                        }

                                    } else {
                                        //当前子级的数量大于单位转换的默认数值，并且 小于整数 1个单位的盘亏的情况
                                        double surplus_redundant = surplus / splitInfo.getQuantity();
                                        double saveQuantity = surplus - (surplus_redundant * splitInfo.getQuantity());
                                        if (saveQuantity * 100 >= splitInventory.getSaveQuantity()) {
                                            surplus_redundant += 1;
                                            splitInventory.setSaveQuantity(splitInfo.getQuantity() + splitInventory.getSaveQuantity() - (int) (saveQuantity * 100));
                                        } else {
                                            splitInventory.setSaveQuantity(splitInventory.getSaveQuantity() - (int) (saveQuantity * 100));
                                        }
                                        //如果大于当前的库位数量就清零，小于就减去相对应的值
                                        if (placeAndMaterialByMidAndPid.getQuantity() >= surplus_redundant * 100) {
                                            inventoryById.setQuantity(inventoryById.getQuantity() - (int) (surplus_redundant * 100));
                                            placeAndMaterialByMidAndPid.setQuantity(placeAndMaterialByMidAndPid.getQuantity() - (int) (surplus_redundant * 100));
                                            placeById.setQuantity(placeById.getQuantity() - (int) (surplus_redundant * 100));
                                        } else {
                                            inventoryById.setQuantity(inventoryById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity());
                                            placeById.setQuantity(placeById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity());
                                            placeAndMaterialByMidAndPid.setQuantity(0);
                                        }

                                    }
                                }
                            } else {
                                placeById.setQuantity(placeById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity());
                                inventoryById.setQuantity(inventoryById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity());
                                placeAndMaterialByMidAndPid.setQuantity(0);
                                List<SplitInventory> splitInventoryList = splitUnitMapper.findSplitInventoryByIid(placeAndMaterialByMidAndPid.getId());
                                for (SplitInventory si : splitInventoryList) {
                                    si.setSaveQuantity(0);
                                    splitUnitMapper.updateSplitInventory(si);
                                }
                            }
                        }
                    } else {
                        // With no split row, a count of 0 clears the share. Otherwise whole units
                        // are broken and the rest is booked back through addSplitInventory, whose
                        // inbound record is deleted.
                        splitUnitService.findAllInventoryForSplitInfo(-1, placeAndMaterialByMidAndPid, splitInfo.getId(), 0d, true);
                        if (Integer.compare(minRecord.getNewInventory(), 0) == 0) {
                            placeById.setQuantity(placeById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity());
                            inventoryById.setQuantity(inventoryById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity());
                            placeAndMaterialByMidAndPid.setQuantity(0);
                        } else {
                            int scale = splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1);
                            int residue = (int) Math.ceil(inventory / (double) scale);

                            int residue_realQuantity = residue * scale - inventory;

                            inventoryById.setQuantity(inventoryById.getQuantity() - residue * 100);
                            placeAndMaterialByMidAndPid.setQuantity(placeAndMaterialByMidAndPid.getQuantity() - residue * 100);
                            placeById.setQuantity(placeById.getQuantity() - residue * 100);
                            Map<String, Object> insertForSplitInventory = new HashMap<>();
                            insertForSplitInventory.put("mid", inventoryById.getMid());
                            insertForSplitInventory.put("mcode", inventoryById.getCode());
                            insertForSplitInventory.put("price", 0);
                            insertForSplitInventory.put("quantity", residue_realQuantity);
                            insertForSplitInventory.put("unit", unit);
                            insertForSplitInventory.put("depositoryId", mainRecord.getDepositoryId());
                            insertForSplitInventory.put("placeId", placeAndMaterialByMidAndPid.getPid());
                            insertForSplitInventory.put("type", "in");
                            splitUnitService.addSplitInventory(insertForSplitInventory);
                            Integer new_id = ObjectFormatUtil.toInteger(insertForSplitInventory.get("applicationInIdForOut"));
                            depositoryRecordMapper.deleteApplicationInRecordById(new_id);
                        }
                    }
                }
            }

            // Writes place, share and total for each row that reached this point.
            placeMapper.UpdatePlace(placeById);
            placeMapper.updateMaterialAndPlace(placeAndMaterialByMidAndPid);
            materialMapper.updateInventory(inventoryById);

            minIds.add(minRecord.getId());

            //把错误返回给业务层，返给前段展示
            if (errIds.size() > 0) {
                errMsg.put("errIds", errIds);
                errMsg.put("errMsg", err);
                result.put("errMsg", errMsg);
            }
        }

        //把错误返回给业务层，返给前段展示
        if (errIds.size() > 0) {
            errMsg.put("errIds", errIds);
            errMsg.put("errMsg", err);
            result.put("errMsg", errMsg);
        }

        // The record is completed with state 1 whatever the rows did, and departmentManager
        // becomes the clicking user's number.
        map.put("id", mainId);
        map.put("state", 1);
        String simpleTime = DateUtil.getSimpleTime(new Date());
        map.put("completeTime", DateUtil.DateTimeToTimeStamp(simpleTime));
        map.put("departmentManager", userByPort.getNumber());
        stockTakingMapper.updateStockTaking(map);

        // The cc thread reads mainRecord as loaded before the update, so the copy goes to the
        // original managers, and no user token is passed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                map.put("minIds", minIds);
                String departmentManager = mainRecord.getDepartmentManager();
                StringBuilder QyWxUid = new StringBuilder();
                String[] split = departmentManager.split(",");
                for (int i = 0; i < split.length; i++) {
                    String s = split[i];
                    if (!"".equals(s.trim())) {
                        UserByPort userByPort = PublicConfig.findUserByPortByNumber(s);
                        QyWxUid.append(userByPort.getWorkwechat()).append(",");
                    }
                }
                String s = QyWxUid.toString();
                qyWxOperationService.sendCcStockTakingMessageToHead(s, map, null, mainRecord, userAgent);
            }
        }).start();

        // Returns 1 whenever no exception escapes; refused rows are not reported to this caller.
        return 1;

    }

    /**
     * 企业微信审批，回调修改状态
     *
     * @param approvalInfo_details
     * @param spStatus
     * @param spNo
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> reviewByQyWxApproval(String mainId, ApprovalInfo_Details approvalInfo_details, String userAgent, String spStatus, String spNo) {
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        String simpleTime = DateUtil.getSimpleTime(new Date());
        ApprovalInfo_Details_Approver approver = approvalInfo_details.getApprover();
        String userId = approver.getUserId();
        Map<String, Object> portInfo = PublicConfig.findUserByQyWxUserId(userId);
        // The approver is resolved from the approval's QyWx user id; their number becomes the
        // record's departmentManager.
        UserByPort approver_user = (UserByPort) portInfo.get("user");

        StringBuilder QyWxUid = new StringBuilder();
        String stockTakingResult = "驳回";
        StockTaking mainRecord = stockTakingMapper.selectStockTakingById(ObjectFormatUtil.toInteger(mainId));
        // 确认这一条盘点记录没有被领导审核，其审核时间是空的
        Long reviewTime = mainRecord.getReviewTime();
        if (reviewTime == null) {
            List<Long> normalMinId = new ArrayList<>();
            String departmentManager = mainRecord.getDepartmentManager();
            String[] split = departmentManager.split(",");
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                if (!"".equals(s.trim())) {
                    UserByPort userByPort = PublicConfig.findUserByPortByNumber(s);
                    QyWxUid.append(userByPort.getWorkwechat()).append(",");
                }
            }
            // spStatus "2" passes. Any other status rejects, setting both departmentManagerState
            // and state to 2 and stamping completeTime.
            if ("2".equals(spStatus)) {
                stockTakingResult = "通过";
                map.put("departmentManagerState", 1);
                Map<String, Object> errMsg = new HashMap<>();
                List<Long> errIds = new ArrayList<>();
                List<String> err = new ArrayList<>();

                List<StockTakingChildP> minRecordList = stockTakingMapper.selectStockTakingChildByMainId(ObjectFormatUtil.toInteger(mainId));
                for (StockTakingChildP minRecord : minRecordList) {
                    Integer placeId = minRecord.getPid();
                    Place placeById = placeMapper.findPlaceById(placeId);
                    String takingResult = minRecord.getTakingResult();
                    // As in review, normal rows are neither booked nor counted toward the
                    // completion card.
                    if ("Inventory_normal".equals(takingResult)) {
                        continue;
                    }
                    Integer inventory = minRecord.getInventory();
                    Inventory inventoryById = materialMapper.findInventoryById(minRecord.getMid());
                    Map<String, Object> paramForMaterialAndPlace = new HashMap<>();
                    paramForMaterialAndPlace.put("mid", inventoryById.getId());
                    paramForMaterialAndPlace.put("pid", placeById.getId());
                    MaterialAndPlace placeAndMaterialByMidAndPid = placeMapper.findPlaceAndMaterialByMidAndPid(paramForMaterialAndPlace);
                    Integer newInventory = minRecord.getNewInventory();
                    Integer oldQuantity = inventoryById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity();
                    //每次修改后，不能直接将原来的库存数清零，再添加新库存，要通过差值修改
                    inventoryById.setQuantity(oldQuantity + newInventory);

                    Integer newNumberForPlace = 0;
                    Integer newNumberForMatrialAndPlace = 0;
                    // A gain is refused when the place quantity plus inventory ×100 reaches max;
                    // the row goes to errIds and is skipped.
                    if ("Inventory_up".equals(takingResult)) {
                        newNumberForPlace = placeById.getQuantity();
                        newNumberForPlace += inventory * 100;
                        if (newNumberForPlace >= placeById.getMax()) {
                            errIds.add(minRecord.getId());
                            err.add("当前库位数量溢出，需要转移");
                            continue;
                        }
                        placeById.setQuantity(newNumberForPlace);
                        newNumberForMatrialAndPlace = placeAndMaterialByMidAndPid.getQuantity();
                        newNumberForMatrialAndPlace += inventory;
                        placeAndMaterialByMidAndPid.setQuantity(newNumberForMatrialAndPlace);
                    } else {
                        newNumberForPlace = placeById.getQuantity();
                        newNumberForPlace -= inventory;
                        if (newNumberForPlace > placeById.getMin()) {
                            placeById.setQuantity(newNumberForPlace);
                            newNumberForMatrialAndPlace = placeAndMaterialByMidAndPid.getQuantity();
                            newNumberForMatrialAndPlace -= inventory;
                        } else {
                            placeById.setQuantity(0);
                            newNumberForMatrialAndPlace = 0;
                        }
                        placeAndMaterialByMidAndPid.setQuantity(newNumberForMatrialAndPlace);
                    }

                    normalMinId.add(minRecord.getId());
                }

                if (errIds.size() > 0) {
                    errMsg.put("errIds", errIds);
                    errMsg.put("errMsg", err);
                    result.put("errMsg", errMsg);
                }

                // When rows need booking, the originator gets the completion card and its response
                // code is kept for 72 hours; the originator is resolved without a token. When none
                // do, the record closes with state 1.
                if (normalMinId.size() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UserByPort originator = LinkInterfaceUtil.FindUserById(mainRecord.getOriginator(), null);
                            String workwechat = originator.getWorkwechat();
                            JSONObject jsonObject = qyWxOperationService.sendQyWxToStockTakingMessage(workwechat, ObjectFormatUtil.toInteger(mainId), normalMinId, userAgent);
                            if (jsonObject != null) {
                                Map<String, Object> QyWxMessageMap = new HashMap<>();
                                QyWxMessageMap.put("MsgId", jsonObject.getString("msgid"));
                                QyWxMessageMap.put("responseCode", jsonObject.getString("response_code"));
                                redisTemplate.opsForHash().putAll("user:" + originator.getNumber() + ":QyWxStockTakingCompleteId:" + mainId, QyWxMessageMap);
                                redisTemplate.expire("user:" + originator.getNumber() + ":QyWxStockTakingCompleteId:" + mainId, 72, TimeUnit.HOURS);
                            }
                        }
                    }).start();
                } else {
                    map.put("state", 1);
                }


            } else {
                map.put("departmentManagerState", 2);
                map.put("completeTime", DateUtil.DateTimeToTimeStamp(simpleTime));
                map.put("state", 2);
            }

            // Writing reviewTime is what the null check above tests, so a repeated callback for
            // the same record changes nothing.
            map.put("id", mainId);
            map.put("reviewTime", DateUtil.DateTimeToTimeStamp(simpleTime));
            map.put("departmentManager", approver_user.getNumber());
            stockTakingMapper.updateStockTaking(map);
            return result;
        }

        // Returns null when the record was already reviewed; callers get no errMsg map in that
        // case.
        return null;
    }

    /**
     * 盘点完成修改盘点明细（移库模式）
     *
     * @param map
     * @param userToken
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer stockTakingTransfer(Map<String, Object> map, UserByPort userToken, String userAgent) {
        // minIds are child row ids. The source place is taken from the first row, and every later
        // row is treated as coming from that same place.
        List<Integer> minIds = (List<Integer>) map.get("minIds");
        Integer res = 0;
        StockTaking mainRecord = null;
        //盘盈和盘亏都要关联出来，后续要进行移库操作
        Place oldPlace = null;

        Integer newPlaceId = ObjectFormatUtil.toInteger(map.get("placeId"));
        Place newPlace = placeMapper.findPlaceById(newPlaceId);
        Object passedDepositoryId = map.get("depositoryId");

        // sumTransfer starts at the target place's quantity in whole units and gains each moved
        // amount. For example, 1000 stored is 10; moving 5 makes 15, written back as 1500 after
        // the loop.
        double sumTransferAfter = 0, sumTransfer = newPlace.getQuantity() / 100.0;
        for (Integer minId : minIds) {
            StockTakingChildP minRecord = stockTakingMapper.selectStockTakingChildPById(minId);
            Inventory inventoryById = materialMapper.findInventoryById(minRecord.getMid());
            mainRecord = stockTakingMapper.selectStockTakingById(minRecord.getMainId());
            if (oldPlace == null) {
                oldPlace = placeMapper.findPlaceById(minRecord.getPid());
                // The source place starts at its stored quantity / 100; each row then adds a
                // surplus or takes off a loss, and takes off the amount moved.
                sumTransferAfter = oldPlace.getQuantity() / 100.0;
            }

            // The amount to move for each row is read from the key "invnetory" followed by the
            // child id, for example "invnetory17".
            Double inventory_transfer = ObjectFormatUtil.toDouble(map.get("invnetory" + minId));
            sumTransfer += inventory_transfer;
            String unit = minRecord.getUnit();
            // The caller's map is reused as the parameter map for the inbound calls below, so
            // unit, mid, depositoryId and placeId are overwritten for each row.
            map.put("unit", unit);

            map.put("mid", inventoryById.getMid());
            map.put("depositoryId", newPlace.getDid());
            map.put("placeId", newPlace.getId());

            //判断盘盈盘亏，移库的时候会有固定的数量，需要进行加减运算
            double newInventory = minRecord.getNewInventory() - inventory_transfer;
            // The source place's running total takes the signed difference and loses the moved
            // amount. For example, 50 with an Inventory_up of 4 and a move of 5 gives 49.
            sumTransferAfter += ("Inventory_down".equals(minRecord.getTakingResult()) ? -minRecord.getInventory() : minRecord.getInventory()) - inventory_transfer;
            Integer depositoryId = newPlace.getDid();

            //新库位所属仓库id为 0 时，使用传入的仓库id
            if (Integer.compare(depositoryId, 0) == 0) {
                depositoryId = ObjectFormatUtil.toInteger(passedDepositoryId);
            }

            // 物料在原库位的数量：总库存减去它，再加上盘点后的数量，其他库位的库存不变
            Map<String, Object> paramForOldShare = new HashMap<>();
            paramForOldShare.put("mid", inventoryById.getId());
            paramForOldShare.put("pid", oldPlace.getId());
            // The material's share on the source place is read before any change, so the total can
            // swap it for the new amount.
            int oldShare = placeMapper.findPlaceAndMaterialByMidAndPid(paramForOldShare).getQuantity();

            //插入信息到新仓
            if (Integer.compare(newPlace.getDid(), oldPlace.getDid()) != 0) {
                // Moving to another depository takes the moved amount out of this total. For
                // example, total 5000, share 2000, counted 20 and moved 5 give 5000 − 2000 + 1500
                // = 4500.
                inventoryById.setQuantity(inventoryById.getQuantity() - oldShare + (int) (newInventory * 100));

                Map<String, Object> paramForMaterialToDepository = new HashMap<>();
                paramForMaterialToDepository.put("depositoryId", depositoryId);
                paramForMaterialToDepository.put("code", inventoryById.getCode());
                // Looks up the same material code in the target depository; when several rows
                // match, the first is used.
                List<Inventory> materialByDepository = materialMapper.findInventory(paramForMaterialToDepository);

                if (materialByDepository.size() > 0) {

                    Inventory transferInventory = materialByDepository.get(0);

                    Map<String, Object> paramForMaterialAndPlace = new HashMap<>();
                    paramForMaterialAndPlace.put("mid", transferInventory.getId());
                    paramForMaterialAndPlace.put("pid", newPlace.getId());
                    //绑定移库去的物料
                    MaterialAndPlace newPlaceAndMaterial = placeMapper.findPlaceAndMaterialByMidAndPid(paramForMaterialAndPlace);
                    // In the material's own unit, the moved amount ×100 is added to the target
                    // share, or a share is created with it. For example, 5 becomes 500.
                    if ("-1".equals(unit)) {
                        if (newPlaceAndMaterial == null) {
                            paramForMaterialAndPlace.put("quantity", (int) (inventory_transfer * 100));
                            placeMapper.addMaterialOnPlace(paramForMaterialAndPlace);
                        } else {
                            newPlaceAndMaterial.setQuantity(newPlaceAndMaterial.getQuantity() + (int) (inventory_transfer * 100));
                            placeMapper.updateMaterialAndPlace(newPlaceAndMaterial);
                        }

                    } else {
                        Map<String, Object> paramForSplitInfo = new HashMap<>();
                        paramForSplitInfo.put("mid", inventoryById.getMid());
                        paramForSplitInfo.put("newUnit", unit);
                        //拿到分拆基准单位
                        SplitInfo splitInfo = splitUnitMapper.findSplitInfoByMidAndUnit(paramForSplitInfo);

                        //为空新增
                        if (newPlaceAndMaterial == null) {
                            paramForMaterialAndPlace.put("quantity", 0);
                            placeMapper.addMaterialOnPlace(paramForMaterialAndPlace);
                            Map<String, Object> insertForSplitInventory = new HashMap<>();
                            insertForSplitInventory.put("sid", splitInfo.getId());
                            insertForSplitInventory.put("iid", paramForMaterialAndPlace.get("id"));
                            insertForSplitInventory.put("outQuantity", 0);
                            //转入库位的盘盈数量大于转换单位基准的数量
                            if (inventory_transfer >= splitInfo.getQuantity()) {
                                //计算可以拆分出多少个和剩余数量（拆分单位下）
                                int disposeQuantity = (int) Math.round(Math.floor(inventory_transfer / splitInfo.getQuantity()));
                                double saveQuantity = inventory_transfer - (disposeQuantity * splitInfo.getQuantity());
                                insertForSplitInventory.put("saveQuantity", (int) (saveQuantity * 100));
                                insertForSplitInventory.put("inQuantity", (int) (saveQuantity * 100));
                                res += splitUnitMapper.addSplitInventory(insertForSplitInventory);

                                //拆分单位数量的意思
                                map.put("quantity", String.valueOf(disposeQuantity));
                                if (splitInfo.getParentId() != null) {
                                    SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                                    //更新真实金额
                                    map.put("price", String.valueOf(inventoryById.getPrice() / splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1)));
                                    splitUnitService.updateSplitInfoSaveQuantity(parentSplitInfo, disposeQuantity, ObjectFormatUtil.toInteger(paramForMaterialAndPlace.get("id")), map, disposeQuantity,splitInfo);
                                } else {
                                    map.put("price", String.valueOf(inventoryById.getPrice() / 100d));
                                    // Books the whole units through applicationInPlace with its
                                    // flag false. It then deletes the inbound record left under
                                    // "id" and removes that key, so the next row does not reuse
                                    // it.
                                    depositoryRecordService.applicationInPlace(map, false);
                                    depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(map.get("id")));
                                    map.remove("id");
                                }
                            } else {
                                insertForSplitInventory.put("saveQuantity", (int) (inventory_transfer * 100));
                                insertForSplitInventory.put("inQuantity", (int) (inventory_transfer * 100));
                                res += splitUnitMapper.addSplitInventory(insertForSplitInventory);
                            }
                        } else {
                            Map<String, Object> paramForSplitInventory = new HashMap<>();
                            paramForSplitInventory.put("iid", newPlaceAndMaterial.getId());
                            paramForSplitInventory.put("sid", splitInfo.getId());
                            SplitInventory splitInventory = splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);

                            int scale = splitInfo.getQuantity();

                            //计算可以拆分出多少个和剩余数量（拆分单位下）
                            int disposeQuantity = (int) Math.round(Math.floor((double) inventory_transfer / splitInfo.getQuantity()));
                            double saveQuantity = inventory_transfer - (disposeQuantity * splitInfo.getQuantity());

                            // An existing split row absorbs the rest. For example, a rest of 6
                            // with 800 already loose gives 14 against scale 12, so one more whole
                            // unit goes up and 2 stay loose.
                            if (splitInventory != null) {
                                //配合原有数据计算库存
                                double realQuantity = Math.round(saveQuantity) + (splitInventory.getSaveQuantity() / 100d);
                                boolean flag = false;
                                if (realQuantity >= scale) {
                                    flag = true;
                                    int quantity_in = (int) (realQuantity / scale);
                                    disposeQuantity += quantity_in;
                                    realQuantity -= quantity_in * scale;
                                }

                                //添加更新相对应的库存和金额
                                splitInventory.setSaveQuantity((int) (realQuantity * 100));
                                splitUnitMapper.updateSplitInventory(splitInventory);

                                // Whole units are only passed on when combining crossed the scale;
                                // otherwise just the loose count changes.
                                if (flag) {
                                    if (disposeQuantity != 0) {
                                        map.put("quantity", String.valueOf(disposeQuantity));
                                    } else {
                                        map.put("quantity", "0");
                                    }
                                    map.put("realQuantity", inventory_transfer.toString());
                                    if (splitInfo.getParentId() != null) {
                                        SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                                        splitUnitService.updateSplitInfoSaveQuantity(parentSplitInfo, disposeQuantity, newPlaceAndMaterial.getId(), map, inventory_transfer,splitInfo);
                                    } else {
                                        map.put("price", String.valueOf(inventoryById.getPrice() / 100d));
                                        depositoryRecordService.applicationInPlace(map, false);
                                        depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(map.get("id")));
                                        map.remove("id");
                                    }
                                }
                            } else {
                                Map<String, Object> insertForSplitInventory = new HashMap<>();
                                insertForSplitInventory.put("iid", newPlaceAndMaterial.getId());
                                insertForSplitInventory.put("sid", splitInfo.getId());
                                insertForSplitInventory.put("outQuantity", 0);
                                // Without a split row on the target share, a new row is created
                                // holding the rounded rest.
                                double realQuantity = Math.round(saveQuantity);

                                if (realQuantity >= scale) {
                                    //计算可以拆分出多少个和剩余数量（拆分单位下）
                                    int quantity_in = (int) (inventory_transfer / scale);
                                    disposeQuantity += quantity_in;
                                    realQuantity -= quantity_in * scale;
                                    insertForSplitInventory.put("saveQuantity", (int) (realQuantity * 100));
                                    insertForSplitInventory.put("inQuantity", (int) (realQuantity * 100));
                                    splitUnitMapper.addSplitInventory(insertForSplitInventory);


                                    if (disposeQuantity != 0) {
                                        map.put("quantity", String.valueOf(disposeQuantity));
                                    } else {
                                        map.put("quantity", "0");
                                    }
                                    map.put("realQuantity", inventory_transfer.toString());
                                    if (splitInfo.getParentId() != null) {
                                        SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                                        map.put("price", String.valueOf(inventoryById.getPrice() / splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1)));
                                        splitUnitService.updateSplitInfoSaveQuantity(parentSplitInfo, disposeQuantity, newPlaceAndMaterial.getId(), map, inventory_transfer,splitInfo);
                                    } else {
                                        map.put("price", String.valueOf(inventoryById.getPrice() / 100d));
                                        depositoryRecordService.applicationInPlace(map, false);
                                        depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(map.get("id")));
                                        map.remove("id");
                                    }
                                } else {
                                    insertForSplitInventory.put("saveQuantity", (int) (realQuantity * 100));
                                    insertForSplitInventory.put("inQuantity", (int) (realQuantity * 100));
                                    splitUnitMapper.addSplitInventory(insertForSplitInventory);
                                }
                            }
                        }
                    }
                } else {
                    // The target depository has no row for this material, so one is created that
                    // copies its descriptive fields and price from the source row.
                    Inventory inventory = new Inventory();
                    inventory.setDepositoryId(newPlace.getDid());
                    inventory.setMid(inventoryById.getMid());
                    inventory.setMaterialTypeId(inventoryById.getMaterialTypeId());
                    inventory.setTexture(inventoryById.getTexture());
                    inventory.setUnit(inventoryById.getUnit());
                    inventory.setVersion(inventoryById.getVersion());
                    inventory.setMname(inventoryById.getMname());
                    inventory.setCode(inventoryById.getCode());
                    inventory.setState(inventoryById.getState());
                    inventory.setPrice(inventoryById.getPrice());

                    // In the material's own unit, the new row and its share start with the moved
                    // amount ×100, and amounts is the moved amount times the price. For example, 5
                    // at price 2 gives 500 and 10.0.
                    if ("-1".equals(unit)) {
                        inventory.setQuantity((int) (inventory_transfer * 100));
                        inventory.setAmounts(inventory_transfer * inventoryById.getPrice());
                        materialMapper.insertInventory(inventory);

                        Map<String, Object> paramForMaterialAndPlace = new HashMap<>();
                        paramForMaterialAndPlace.put("mid", inventory.getId());
                        paramForMaterialAndPlace.put("pid", newPlace.getId());
                        paramForMaterialAndPlace.put("quantity", (int) (inventory_transfer * 100));
                        placeMapper.addMaterialOnPlace(paramForMaterialAndPlace);

                    } else {
                        Map<String, Object> paramForSplitInfo = new HashMap<>();
                        paramForSplitInfo.put("newUnit", unit);
                        paramForSplitInfo.put("mid", inventoryById.getMid());
                        //拿到分拆基准单位
                        SplitInfo splitInfo = splitUnitMapper.findSplitInfoByMidAndUnit(paramForSplitInfo);

                        // For a split unit, the new row and share start at 0, and stock arrives
                        // only through the split row and any whole units booked below.
                        inventory.setQuantity(0);
                        inventory.setAmounts(0d);
                        materialMapper.insertInventory(inventory);

                        Map<String, Object> paramForMaterialAndPlace = new HashMap<>();
                        paramForMaterialAndPlace.put("mid", inventory.getId());
                        paramForMaterialAndPlace.put("pid", newPlace.getId());
                        paramForMaterialAndPlace.put("quantity", 0);
                        placeMapper.addMaterialOnPlace(paramForMaterialAndPlace);

                        int scale = splitInfo.getQuantity();
                        //计算可以拆分出多少个和剩余数量（拆分单位下）
                        int disposeQuantity = (int) Math.round(Math.floor((double) inventory_transfer / splitInfo.getQuantity()));
                        double saveQuantity = inventory_transfer - (disposeQuantity * splitInfo.getQuantity());
                        double realQuantity = Math.round(saveQuantity);

                        Map<String, Object> insertForSplitInventory = new HashMap<>();
                        insertForSplitInventory.put("iid", paramForMaterialAndPlace.get("id"));
                        insertForSplitInventory.put("sid", splitInfo.getId());
                        insertForSplitInventory.put("outQuantity", 0);
                        if (realQuantity >= scale) {
                            //计算可以拆分出多少个和剩余数量（拆分单位下）
                            int quantity_in = (int) (inventory_transfer / scale);
                            disposeQuantity += quantity_in;
                            realQuantity -= quantity_in * scale;
                            insertForSplitInventory.put("saveQuantity", (int) (realQuantity * 100));
                            insertForSplitInventory.put("inQuantity", (int) (realQuantity * 100));
                            splitUnitMapper.addSplitInventory(insertForSplitInventory);


                            if (splitInfo.getParentId() != null) {
                                SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                                map.put("price", String.valueOf(inventoryById.getPrice() / 100d));
                                map.put("quantity", String.valueOf(disposeQuantity));
                                splitUnitService.updateSplitInfoSaveQuantity(parentSplitInfo, disposeQuantity, ObjectFormatUtil.toInteger(paramForMaterialAndPlace.get("id")), map, disposeQuantity,splitInfo);
                            } else {
                                map.put("price", String.valueOf(inventoryById.getPrice() / 100d));
                                map.put("quantity", String.valueOf(disposeQuantity));
                                depositoryRecordService.applicationInPlace(map, false);
                                depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(map.get("id")));
                                map.remove("id");
                            }
                        } else {
                            insertForSplitInventory.put("saveQuantity", (int) (realQuantity * 100));
                            insertForSplitInventory.put("inQuantity", (int) (realQuantity * 100));
                            splitUnitMapper.addSplitInventory(insertForSplitInventory);
                        }
                    }
                }

                //修改原仓的数量
                Map<String, Object> paramForMaterialAndPlace = new HashMap<>();
                paramForMaterialAndPlace.put("mid", inventoryById.getId());
                paramForMaterialAndPlace.put("pid", oldPlace.getId());
                MaterialAndPlace oldPlaceAndMaterial = placeMapper.findPlaceAndMaterialByMidAndPid(paramForMaterialAndPlace);
                if ("-1".equals(unit)) {
                    oldPlaceAndMaterial.setQuantity((int) (newInventory * 100));
                    placeMapper.updateMaterialAndPlace(oldPlaceAndMaterial);
                } else {
                    Map<String, Object> paramForSplitInfo = new HashMap<>();
                    paramForSplitInfo.put("newUnit", unit);
                    paramForSplitInfo.put("mid", inventoryById.getMid());
                    //拿到分拆基准单位
                    SplitInfo splitInfo = splitUnitMapper.findSplitInfoByMidAndUnit(paramForSplitInfo);

                    Map<String, Object> paramForSplitInventory = new HashMap<>();
                    paramForSplitInventory.put("iid", oldPlaceAndMaterial.getId());
                    paramForSplitInventory.put("sid", splitInfo.getId());
                    SplitInventory splitInventory = splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);
                    if (splitInventory != null) {
                        splitInventory.setSaveQuantity((int) (newInventory * 100));
                        splitUnitMapper.updateSplitInventory(splitInventory);
                    } else {
                        Map<String, Object> insertForSplitInventory = new HashMap<>();
                        insertForSplitInventory.put("sid", splitInfo.getId());
                        insertForSplitInventory.put("iid", oldPlaceAndMaterial.getId());
                        insertForSplitInventory.put("inQuantity", (int) (newInventory * 100));
                        insertForSplitInventory.put("outQuantity", 0);
                        insertForSplitInventory.put("saveQuantity", (int) (newInventory * 100));
                        splitUnitMapper.addSplitInventory(insertForSplitInventory);
                    }
                }


            } else {
                // Same depository: the place's share is replaced by the counted amount ×100, and
                // only the place shares move between places.
                inventoryById.setQuantity(inventoryById.getQuantity() - oldShare + minRecord.getNewInventory() * 100);

                Map<String, Object> paramForMaterialAndPlace = new HashMap<>();
                paramForMaterialAndPlace.put("mid", inventoryById.getId());
                paramForMaterialAndPlace.put("pid", oldPlace.getId());
                //移库后的旧仓库库位数量需要减去多余数量，再次绑定关系
                MaterialAndPlace oldPlaceAndMaterial = placeMapper.findPlaceAndMaterialByMidAndPid(paramForMaterialAndPlace);
                if ("-1".equals(unit)) {
                    oldPlaceAndMaterial.setQuantity((int) (newInventory * 100));
                    placeMapper.updateMaterialAndPlace(oldPlaceAndMaterial);

                    paramForMaterialAndPlace.put("pid", newPlace.getId());
                    //绑定移库去的物料
                    MaterialAndPlace newPlaceAndMaterial = placeMapper.findPlaceAndMaterialByMidAndPid(paramForMaterialAndPlace);
                    //为空就说明库位下没有这个物料，需要新增一条
                    if (newPlaceAndMaterial == null) {
                        paramForMaterialAndPlace.put("quantity", inventory_transfer * 100);
                        placeMapper.addMaterialOnPlace(paramForMaterialAndPlace);
                    } else {
                        newPlaceAndMaterial.setQuantity(newPlaceAndMaterial.getQuantity() + (int) (inventory_transfer * 100));
                        placeMapper.updateMaterialAndPlace(newPlaceAndMaterial);
                    }

                } else {
                    // Split units in the same depository follow the cross-depository logic,
                    // against the same material's share on the target place.
                    Map<String, Object> paramForSplitInfo = new HashMap<>();
                    paramForSplitInfo.put("newUnit", unit);
                    paramForSplitInfo.put("mid", inventoryById.getMid());
                    //拿到分拆基准单位
                    SplitInfo splitInfo = splitUnitMapper.findSplitInfoByMidAndUnit(paramForSplitInfo);

                    Map<String, Object> paramForSplitInventory = new HashMap<>();
                    paramForSplitInventory.put("iid", oldPlaceAndMaterial.getId());
                    paramForSplitInventory.put("sid", splitInfo.getId());
                    SplitInventory oldSplitInventory = splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);

                    //绑定移库去的物料
                    paramForMaterialAndPlace.put("pid", newPlace.getId());
                    MaterialAndPlace newPlaceAndMaterial = placeMapper.findPlaceAndMaterialByMidAndPid(paramForMaterialAndPlace);
                    // The source split row's loose count is set to what stays ×100, or a row is
                    // created with that value.
                    if (oldSplitInventory != null) {
                        //查原仓对应分单位的库存情况，进行修改物料的库存
                        oldSplitInventory.setSaveQuantity((int) (newInventory * 100));
                        splitUnitMapper.updateSplitInventory(oldSplitInventory);
                    } else {
                        paramForSplitInventory.put("outQuantity", 0);
                        paramForSplitInventory.put("inQuantity", (int) (newInventory * 100));
                        paramForSplitInventory.put("saveQuantity", (int) (newInventory * 100));
                        splitUnitMapper.addSplitInventory(paramForSplitInventory);
                    }

                    // When the material already sits on the target place, the moved amount is
                    // split into whole units and a rest, and combined with any split row there.
                    if (newPlaceAndMaterial != null) {
                        paramForSplitInventory.put("iid", newPlaceAndMaterial.getId());
                        SplitInventory newSplitInventory = splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);
                        int scale = splitInfo.getQuantity();

                        //计算可以拆分出多少个和剩余数量（拆分单位下）
                        int disposeQuantity = (int) Math.round(Math.floor((double) inventory_transfer / splitInfo.getQuantity()));
                        double saveQuantity = inventory_transfer - (disposeQuantity * splitInfo.getQuantity());

                        if (newSplitInventory != null) {
                            //配合原有数据计算库存
                            double realQuantity = Math.round(saveQuantity) + (newSplitInventory.getSaveQuantity() / 100d);
                            boolean flag = false;
                            if (realQuantity >= scale) {
                                flag = true;
                                int quantity_in = (int) (realQuantity / scale);
                                disposeQuantity += quantity_in;
                                realQuantity -= quantity_in * scale;
                            }

                            //添加更新相对应的库存和金额
                            newSplitInventory.setSaveQuantity((int) (realQuantity * 100));
                            splitUnitMapper.updateSplitInventory(newSplitInventory);

                            if (flag) {
                                if (disposeQuantity != 0) {
                                    map.put("quantity", String.valueOf(disposeQuantity));
                                } else {
                                    map.put("quantity", "0");
                                }
                                map.put("realQuantity", inventory_transfer.toString());
                                if (splitInfo.getParentId() != null) {
                                    SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                                    splitUnitService.updateSplitInfoSaveQuantity(parentSplitInfo, disposeQuantity, newPlaceAndMaterial.getId(), map, inventory_transfer,splitInfo);
                                } else {
                                    map.put("price", String.valueOf(inventoryById.getPrice() / 100d));
                                    depositoryRecordService.applicationInPlace(map, false);
                                    depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(map.get("id")));
                                    map.remove("id");
                                }
                            }
                        } else {
                            Map<String, Object> insertForSplitInventory = new HashMap<>();
                            insertForSplitInventory.put("iid", newPlaceAndMaterial.getId());
                            insertForSplitInventory.put("sid", splitInfo.getId());
                            insertForSplitInventory.put("outQuantity", 0);
                            double realQuantity = Math.round(saveQuantity);

                            if (realQuantity >= scale) {
                                //计算可以拆分出多少个和剩余数量（拆分单位下）
                                int quantity_in = (int) (inventory_transfer / scale);
                                disposeQuantity += quantity_in;
                                realQuantity -= quantity_in * scale;
                                insertForSplitInventory.put("saveQuantity", (int) (realQuantity * 100));
                                insertForSplitInventory.put("inQuantity", (int) (realQuantity * 100));
                                splitUnitMapper.addSplitInventory(insertForSplitInventory);

                                if (disposeQuantity != 0) {
                                    map.put("quantity", String.valueOf(disposeQuantity));
                                } else {
                                    map.put("quantity", "0");
                                }
                                map.put("realQuantity", inventory_transfer.toString());
                                if (splitInfo.getParentId() != null) {
                                    SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                                    map.put("price", String.valueOf(inventoryById.getPrice() / splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1)));
                                    splitUnitService.updateSplitInfoSaveQuantity(parentSplitInfo, disposeQuantity, newPlaceAndMaterial.getId(), map, inventory_transfer,splitInfo);
                                } else {
                                    map.put("price", String.valueOf(inventoryById.getPrice() / 100d));
                                    depositoryRecordService.applicationInPlace(map, false);
                                    depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(map.get("id")));
                                    map.remove("id");
                                }
                            } else {
                                insertForSplitInventory.put("saveQuantity", (int) (realQuantity * 100));
                                insertForSplitInventory.put("inQuantity", (int) (realQuantity * 100));
                                splitUnitMapper.addSplitInventory(insertForSplitInventory);
                            }
                        }
                    } else {
                        // When the material is not yet on the target place, a share is created at
                        // 0 and the moved amount goes into a new split row, with any whole units
                        // booked up the chain.
                        paramForMaterialAndPlace.put("quantity", 0);
                        placeMapper.addMaterialOnPlace(paramForMaterialAndPlace);

                        Map<String, Object> insertForSplitInventory = new HashMap<>();
                        insertForSplitInventory.put("sid", splitInfo.getId());
                        insertForSplitInventory.put("iid", paramForMaterialAndPlace.get("id"));
                        insertForSplitInventory.put("outQuantity", 0);
                        if (inventory_transfer >= splitInfo.getQuantity()) {
                            //计算可以拆分出多少个和剩余数量（拆分单位下）
                            int disposeQuantity = (int) Math.round(Math.floor((double) inventory_transfer / splitInfo.getQuantity()));
                            double saveQuantity = inventory_transfer - (disposeQuantity * splitInfo.getQuantity());
                            insertForSplitInventory.put("saveQuantity", saveQuantity * 100);
                            insertForSplitInventory.put("inQuantity", saveQuantity * 100);
                            res += splitUnitMapper.addSplitInventory(insertForSplitInventory);

                            map.put("quantity", String.valueOf(disposeQuantity));
                            if (splitInfo.getParentId() != null) {
                                SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                                map.put("price", String.valueOf(inventoryById.getPrice() / splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1)));
                                splitUnitService.updateSplitInfoSaveQuantity(parentSplitInfo, disposeQuantity, ObjectFormatUtil.toInteger(paramForMaterialAndPlace.get("id")), map, disposeQuantity,splitInfo);
                            } else {
                                map.put("price", String.valueOf(inventoryById.getPrice() / 100d));
                                depositoryRecordService.applicationInPlace(map, false);
                                depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(map.get("id")));
                                map.remove("id");
                            }
                        } else {
                            insertForSplitInventory.put("saveQuantity", (int) (inventory_transfer * 100));
                            insertForSplitInventory.put("inQuantity", (int) (inventory_transfer * 100));
                            res += splitUnitMapper.addSplitInventory(insertForSplitInventory);
                        }
                    }
                }
            }

            //最后更新仓库的余量
            res += materialMapper.updateInventory(inventoryById);
        }

        // The source place is written once, from the running total. For example, 49 becomes 4900.
        if (oldPlace != null) {
            oldPlace.setQuantity((int) (sumTransferAfter * 100));
            placeMapper.UpdatePlace(oldPlace);
        }

        //更新新仓的库存余量
        newPlace.setQuantity((int) (sumTransfer * 100));
        placeMapper.UpdatePlace(newPlace);

        // The main record is the one loaded for the last row; the thread needs a final copy of it.
        StockTaking finalMainRecord = mainRecord;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Integer originator = finalMainRecord.getOriginator();
                // The child ids are converted to Long for the message call; only the originator
                // receives this transfer notice.
                map.put("minIds", minIds.stream().map(Long::valueOf).collect(Collectors.toList()));
                StringBuilder departMentHeadQyWxName = new StringBuilder();
                UserByPort userByPort = LinkInterfaceUtil.FindUserById(ObjectFormatUtil.toInteger(originator), userToken);
                departMentHeadQyWxName.append(userByPort.getWorkwechat() + ",");
                qyWxOperationService.sendCcStockTakingTransferMessageToHead(departMentHeadQyWxName.toString(), map, userToken, finalMainRecord, userAgent);
            }
        }).start();


        // Marks the last row's main record complete. minIds must not be empty: with no rows,
        // mainRecord stays null here.
        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put("id", mainRecord.getId());
        updateMap.put("state", 1);
        String simpleTime = DateUtil.getSimpleTime(new Date());
        updateMap.put("completeTime", DateUtil.DateTimeToTimeStamp(simpleTime));
        stockTakingMapper.updateStockTaking(updateMap);

        return res;

    }

    /**
     * 企业微信组件回调，进行审批操作，并对盘点单进行修改
     *
     * @param templateCard
     * @param userAgent
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> reviewByQyWx(TemplateCard templateCard, String userAgent) {
        Map<String, Object> result = new HashMap<>();
        // The second "_"-separated part of the event key decides the action: containing "pass"
        // passes, and anything else rejects.
        String clickKey = templateCard.getEventKey().split("_")[1];
        Integer departmentManagerState;
        List<Long> normalMinIds = new ArrayList<>();
        String fromUserName = templateCard.getFromUserName();
        Map<String, Object> portInfo = PublicConfig.findUserByQyWxUserId(fromUserName);
        UserByPort userByPort = (UserByPort) portInfo.get("user");

        Map<String, Object> map = new HashMap<>();
        // The main id is the text after "StockTakingId" in the same event key.
        String mainIdText = templateCard.getEventKey().split("StockTakingId")[1];
        Integer mainId = ObjectFormatUtil.toInteger(mainIdText);
        Boolean flag = true;
        StockTaking mainRecord = stockTakingMapper.selectStockTakingById(mainId);
        String simpleTime = DateUtil.getSimpleTime(new Date());

        if (clickKey.contains("pass")) {
            departmentManagerState = 1;
            Map<String, Object> errMsg = new HashMap<>();
            List<Long> errIds = new ArrayList<>();
            List<String> err = new ArrayList<>();
            List<StockTakingChildP> minRecordList = stockTakingMapper.selectStockTakingChildByMainId(mainId);
            for (int i = 0; i < minRecordList.size(); i++) {
                StockTakingChildP minRecord = minRecordList.get(i);
                Integer placeId = minRecord.getPid();
                Place placeById = placeMapper.findPlaceById(placeId);
                String takingResult = minRecord.getTakingResult();
                if ("Inventory_normal".equals(takingResult)) {
                    continue;
                }

                Integer inventory = minRecord.getInventory();
                // Loads the material row by id, not the inventory row used by the other paths, for
                // the total below.
                Material materialById = materialMapper.findMaterialById(minRecord.getMid());
                Map<String, Object> paramForMaterialAndPlace = new HashMap<>();
                paramForMaterialAndPlace.put("mid", materialById.getId());
                paramForMaterialAndPlace.put("pid", placeById.getId());
                MaterialAndPlace placeAndMaterialByMidAndPid = placeMapper.findPlaceAndMaterialByMidAndPid(paramForMaterialAndPlace);
                Integer newInventory = minRecord.getNewInventory();
                Integer oldQuantity = materialById.getQuantity() - placeAndMaterialByMidAndPid.getQuantity();
                //每次修改后，不能直接将原来的库存数清零，再添加新库存，要通过差值修改
                materialById.setQuantity(oldQuantity + newInventory);

                Integer newNumberForPlace = 0;
                Integer newNumberForMatrialAndPlace = 0;
                if ("Inventory_up".equals(takingResult)) {
                    newNumberForPlace = placeById.getQuantity();
                    newNumberForPlace += inventory * 100;
                    // A gain that makes the place reach max is refused and listed in errIds; later
                    // rows are still checked.
                    if (newNumberForPlace >= placeById.getMax()) {
                        errIds.add(minRecord.getId());
                        err.add("当前库位数量溢出，需要转移");
                        continue;
                    }
                    placeById.setQuantity(newNumberForPlace);
                    newNumberForMatrialAndPlace = placeAndMaterialByMidAndPid.getQuantity();
                    newNumberForMatrialAndPlace += inventory;
                    placeAndMaterialByMidAndPid.setQuantity(newNumberForMatrialAndPlace);
                } else {
                    newNumberForPlace = placeById.getQuantity();
                    newNumberForPlace -= inventory;
                    if (newNumberForPlace > placeById.getMin()) {
                        placeById.setQuantity(newNumberForPlace);
                        newNumberForMatrialAndPlace = placeAndMaterialByMidAndPid.getQuantity();
                        newNumberForMatrialAndPlace -= inventory;
                    } else {
                        placeById.setQuantity(0);
                        newNumberForMatrialAndPlace = 0;
                    }
                    placeAndMaterialByMidAndPid.setQuantity(newNumberForMatrialAndPlace);
                }

                normalMinIds.add(minRecord.getId());
            }

            // Any refused row turns flag off. The originator then gets an error message listing
            // errIds, and the main record is not updated, so it stays unreviewed.
            if (errIds.size() > 0) {
                errMsg.put("errIds", errIds);
                errMsg.put("errMsg", err);
                result.put("errMsg", errMsg);
                flag = false;
            }
            // Without refusals, the originator gets the completion card and its response code is
            // kept for 72 hours, as in review.
            if (flag) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UserByPort originator = LinkInterfaceUtil.FindUserById(mainRecord.getOriginator(), null);
                        String workwechat = originator.getWorkwechat();
                        JSONObject jsonObject = qyWxOperationService.sendQyWxToStockTakingMessage(workwechat, mainId, normalMinIds, userAgent);
                        if (jsonObject != null) {
                            Map<String, Object> QyWxMessageMap = new HashMap<>();
                            QyWxMessageMap.put("MsgId", jsonObject.getString("msgid"));
                            QyWxMessageMap.put("responseCode", jsonObject.getString("response_code"));
                            redisTemplate.opsForHash().putAll("user:" + originator.getNumber() + ":QyWxStockTakingCompleteId:" + mainId, QyWxMessageMap);
                            redisTemplate.expire("user:" + originator.getNumber() + ":QyWxStockTakingCompleteId:" + mainId, 72, TimeUnit.HOURS);
                        }
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UserByPort originator = LinkInterfaceUtil.FindUserById(mainRecord.getOriginator(), null);
                        String workwechat = originator.getWorkwechat();
                        qyWxOperationService.sendStockTakingErrMessageToHead(workwechat, errIds, mainRecord, null, userAgent);
                    }
                }).start();
            }


        } else {
            // Rejection sets state 2 and stamps completeTime.
            departmentManagerState = 2;
            map.put("state", departmentManagerState);

            map.put("completeTime", DateUtil.DateTimeToTimeStamp(simpleTime));
        }
        // The record is only updated when nothing was refused. On a pass, "state" is not set, so
        // only departmentManagerState, reviewTime and the reviewer change.
        if (flag) {
            map.put("id", mainId);
            map.put("departmentManagerState", departmentManagerState);
            map.put("reviewTime", DateUtil.DateTimeToTimeStamp(simpleTime));
            map.put("departmentManager", userByPort.getNumber());
            stockTakingMapper.updateStockTaking(map);
        }
        return result;

    }

    /**
     * 创建盘点编码
     *
     * @param depositoryName
     * @return
     */
    public String createTakingCode(String depositoryName) {
        String key;
        key = "wms_stockTakingNumber";
        // One lock, named like the counter key, guards the counter for all depositories.
        RLock lock = redissonClient.getLock(key);
        String first = "GK";
        // The depository name is reduced to its pinyin initials by WordUtil and placed between the
        // prefix and the time part.
        depositoryName = WordUtil.getPinYinHeadChar(depositoryName);
        String orderNumber = "";

        String nowTime = DateUtil.getNowTime();

        // The lock is held for at most 5 seconds. Redisson releases it on its own after that
        // lease, even if unlock is never reached.
        lock.lock(5, TimeUnit.SECONDS);
        orderNumber = redisTemplate.opsForValue().get(key);
        // A missing counter, on the first call of the period or after expiry, starts at "1". It
        // expires at the next early morning that DateUtil computes.
        if (orderNumber == null) {
            redisTemplate.opsForValue().set(key, "1", DateUtil.getSecondsNextEarlyMorning(), TimeUnit.SECONDS);
            orderNumber = "1";
        }
        // The value read is used for this code, and the next value is stored. For example, reading
        // "1" stores "2", and the next call reads "2".
        int newNumber = ObjectFormatUtil.toInteger(orderNumber) + 1;

        redisTemplate.boundValueOps(key).set(String.valueOf(newNumber), DateUtil.getSecondsNextEarlyMorning(), TimeUnit.SECONDS);
        lock.unlock();

        // The number is zero-padded to nine digits, so 1 becomes 000000001 and 27 becomes
        // 000000027.
        orderNumber = String.format("%09d", ObjectFormatUtil.toInteger(orderNumber));
        String code = first + depositoryName + nowTime + orderNumber;
        return code;
    }


}
