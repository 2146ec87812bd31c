/*
 * Manages groups: named bundles of materials, each entry holding a material id, a per-set quantity
 * and a unit, where unit "-1" means the material's own base unit and any other unit goes through
 * split-unit info. It reads and normalises group entries, creates and edits groups with generated
 * four-digit codes, and builds a group/material tree on nested thread pools through the inner Task
 * and TaskForGroupInfo callables. It also turns a request for whole sets into stock records:
 * outbound applications as one parent record plus one child per material, and inbound applications
 * per group with optional approval notifications. Totals are kept in hundredths, and the daily
 * out-order counter lives in Redis behind a Redisson lock.
 */
package com.beldarix.depository_manage.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.entity.Administration;
import com.beldarix.depository_manage.entity.ApplicationInRecord;
import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.Group;
import com.beldarix.depository_manage.entity.GroupInfo;
import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.SplitInfo;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.mapper.DepositoryMapper;
import com.beldarix.depository_manage.mapper.DepositoryRecordMapper;
import com.beldarix.depository_manage.depository_mapper.GroupMapper;
import com.beldarix.depository_manage.mapper.MaterialMapper;
import com.beldarix.depository_manage.mapper.PlaceMapper;
import com.beldarix.depository_manage.mapper.RoleMapper;
import com.beldarix.depository_manage.mapper.SplitUnitMapper;
import com.beldarix.depository_manage.pojo.GroupInfoP;
import com.beldarix.depository_manage.pojo.MaterialAndPlaceForViewP;
import com.beldarix.depository_manage.pojo.ResultForGroupReturn;
import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.pojo.RoleAndMaterialType;
import com.beldarix.depository_manage.service.DepositoryRecordService;
import com.beldarix.depository_manage.service.GroupService;
import com.beldarix.depository_manage.service.SplitUnitService;
import com.beldarix.depository_manage.utils.DateUtil;
import com.beldarix.depository_manage.utils.LinkInterfaceUtil;
import com.beldarix.depository_manage.utils.WordUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static com.beldarix.depository_manage.utils.ObjectFormatUtil.toDouble;
import static com.beldarix.depository_manage.utils.ObjectFormatUtil.toInteger;

/**
 * Holds no request state of its own beyond the injected mappers and services, so one bean instance
 * serves concurrent calls. The inner callables reach these fields through the enclosing instance.
 */
@Service
public class GroupServiceImpl implements GroupService {

    @Autowired
    GroupMapper groupMapper;

    @Autowired
    MaterialMapper materialMapper;

    @Autowired
    DepositoryRecordMapper depositoryRecordMapper;

    @Autowired
    DepositoryRecordService depositoryRecordService;

    @Autowired
    DepositoryMapper depositoryMapper;

    /**
     * Supplies the distributed lock that createOutCode holds while it reads and advances the
     * shared out-order counter.
     */
    @Autowired
    RedissonClient redissonClient;

    /**
     * Stores two kinds of keys: the daily out-order counter used by createOutCode, and one hash
     * per approval number written by the inbound notification thread.
     */
    @Autowired
    RedisTemplate<String, String> redisTemplate;

    @Autowired
    SplitUnitMapper splitUnitMapper;

    @Autowired
    SplitUnitService splitUnitService;

    @Autowired
    PlaceMapper placeMapper;

    @Autowired
    RoleMapper roleMapper;

    /**
     * Used only on the background thread started by insertApplicationInRecord to send the inbound
     * approval template.
     */
    @Autowired
    QyWxOperationService qyWxOperationService;

    @Override
    public List<GroupInfo> findAllGroup() {
        return null;
    }

    @Override
    public Group findGroupOnlyById(Integer gid) {
        return groupMapper.findGroupOnlyById(gid);
    }

    @Override
    public String findQrCodeByGid(Integer gid) {
        return groupMapper.findQrCodeByGid(gid);
    }

    @Override
    public Integer addQrCodeByGroup(Map<String, Object> map) {
        return groupMapper.addQrCodeByGroup(map);
    }

    @Override
    public GroupInfo findGroupById(Integer id) {
        return null;
    }

    @Override
    public List<GroupInfo> findGroupByCondition(Map<String, Object> map) {
        // Returns one row per group entry. Each row then gets a display unit, non-null version and
        // brand strings for the views, and a formatted creation time when one is present.
        List<GroupInfo> groupByCondition = groupMapper.findGroupByCondition(map);
        for (GroupInfo groupInfo : groupByCondition) {
            // Unit "-1" stands for the material's base unit, so that unit is read from the
            // material itself. This costs one extra query for each such row.
            if ("-1".equals(groupInfo.getUnit())){
                Material material = materialMapper.findMaterialById(groupInfo.getMid());
                groupInfo.setShowUnit(material.getUnit());
            }else{
                groupInfo.setShowUnit(groupInfo.getUnit());
            }
            if (groupInfo.getVersion() == null){
                groupInfo.setVersion("");
            }
            if (groupInfo.getBrand() == null){
                groupInfo.setBrand("");
            }
            if(groupInfo.getCreateTime() != null){
                groupInfo.setShowCreateTime(DateUtil.TimeStampToDateTime(groupInfo.getCreateTime()));
            }
        }
        return groupByCondition;
    }

    @Override
    public List<GroupInfoP> findOnlyGroupByCondition(Map<String, Object> map) {
        // Loads one entry query per group, so the cost grows with the number of groups. The
        // parameter map is reused because only its "gid" key changes between iterations.
        List<Group> allGroupOnly = groupMapper.findGroupOnlyByCondition(map);
        Map<String, Object> paramForGroup = new HashMap<>();
        List<GroupInfoP> list = new ArrayList<>();
        for (int i = 0; i < allGroupOnly.size(); i++) {
            Group group = allGroupOnly.get(i);
            paramForGroup.put("gid", group.getId());
            List<GroupInfo> groupByCondition = groupMapper.findGroupByCondition(paramForGroup);
            GroupInfoP groupInfoP = new GroupInfoP(group);
            Integer quantity = 0;
            Map<String, Integer> materialSimple = new HashMap<>();
            // materialSimple is keyed by material name, so two entries with the same name keep
            // only the last mid. The quantity adds entry quantities regardless of unit: 2 boxes
            // plus 3 pieces gives 5.
            for (GroupInfo groupInfo : groupByCondition) {
                materialSimple.put(groupInfo.getMname(), groupInfo.getMid());
                quantity += groupInfo.getQuantity();
            }
            groupInfoP.setMaterialSimple(materialSimple);
            groupInfoP.setQuantity(quantity);
            list.add(groupInfoP);
        }

        return list;
    }

    @Override
    public Integer findAllGroupOnlyCount(Map<String, Object> map) {
        return groupMapper.findAllGroupOnlyCount(map);
    }

    @Override
    public Integer findGroupCountByCondition(Map<String, Object> map) {
        // A null count from the mapper becomes 0, so callers can do arithmetic without a null
        // check.
        Integer count = groupMapper.findGroupCountByCondition(map);
        if (count == null) {
            count = 0;
        }
        return count;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer addGroup(Map<String, Object> map) {
        // Creates a new group header, or edits the header of an existing one, and then inserts its
        // material rows. Any exception rolls back the header and the rows together.
        Map<String, Object> insertForGroup = new HashMap<>();
        insertForGroup.put("createTime", System.currentTimeMillis());
        Integer gid = null;
        // A "gid" in the request means the group already exists and only its name and remark are
        // replaced.
        if (map.containsKey("gid")) {
            gid = toInteger(map.get("gid"));
        }
        // The new group's code comes from the current group count, moved on past codes already taken.
        Integer groupCount = groupMapper.findAllGroupOnlyCount(new HashMap<>());
        if (groupCount == null) {
            groupCount = 0;
        }
        // Worked example: with 7 groups createCode(7) gives "0008". If "0008" already exists the
        // count moves to 8 and "0009" is tried, and so on until a free code is found.
        if (gid == null) {
            String code = createCode(groupCount);
            while (groupMapper.findGroupByCode(code) != null) {
                groupCount++;
                code = createCode(groupCount);
            }
            insertForGroup.put("code", code);
            insertForGroup.put("state", 1);
            insertForGroup.put("remark", map.get("applyRemark"));
            insertForGroup.put("gname", map.get("gname"));
            groupMapper.addGroup(insertForGroup);
            // The new key is read back from the "id" entry of the insert map, so this depends on
            // addGroup putting the generated key there.
            gid = toInteger(insertForGroup.get("id"));
        } else {
            Group groupOnlyById = groupMapper.findGroupOnlyById(gid);
            // On the edit path both "gname" and "applyRemark" must be present, because toString on
            // a missing value throws a NullPointerException and rolls the transaction back.
            groupOnlyById.setGname(map.get("gname").toString());
            groupOnlyById.setRemark(map.get("applyRemark").toString());
            groupMapper.updateGroupOnly(groupOnlyById);
        }
        // "len" is the number of material rows in the form. With more than one row, "params" lists
        // the suffixes of the extra rows: params [1, 2] reads mid1/quantity1/unit1 and
        // mid2/quantity2/unit2, and the unsuffixed mid/quantity/unit row is inserted last. That
        // makes three inserts for len 3.
        Integer len = toInteger(map.get("len"));
        Map<String, Object> materialForGroupMap = new HashMap<>();
        materialForGroupMap.put("gid", gid);
        Integer result = 0;
        if (len > 1) {
            List<Integer> params = (List<Integer>) map.get("params");
            for (Integer temp : params) {
                materialForGroupMap.put("mid", map.get("mid" + temp));
                materialForGroupMap.put("quantity", map.get("quantity" + temp));
                materialForGroupMap.put("unit", map.get("unit" + temp));
                result += groupMapper.addGroupForMaterial(materialForGroupMap);
            }
            materialForGroupMap.put("mid", map.get("mid"));
            materialForGroupMap.put("quantity", map.get("quantity"));
            materialForGroupMap.put("unit", map.get("unit"));
            result += groupMapper.addGroupForMaterial(materialForGroupMap);
        } else {
            // With a single row the whole request map goes to the mapper, with "gid" added to the
            // caller's map.
            map.put("gid", gid);
            result += groupMapper.addGroupForMaterial(map);
        }
        // The result is the sum of the row counts reported by the mapper for every insert.
        return result;
    }

    @Override
    public Group findGroupByCode(String code) {
        return groupMapper.findGroupByCode(code);
    }

    @Override
    public Integer addMaterialForGroup(Map<String, Object> map) {
        // "mids" and "quantitys" are parallel lists paired by index. A shorter quantity list
        // throws IndexOutOfBoundsException. No unit is set on these rows.
        Integer gid = toInteger(map.get("gid"));
        List<Object> mids = (List<Object>) map.get("mids");
        List<Object> quantitys = (List<Object>) map.get("quantitys");
        Map<String, Object> materialForGroupMap = new HashMap<>();
        materialForGroupMap.put("gid", gid);
        Integer result = 0;
        for (int i = 0; i < mids.size(); i++) {
            Object mid = mids.get(i);
            Object quantity = quantitys.get(i);
            materialForGroupMap.put("mid", mid);
            materialForGroupMap.put("quantity", quantity);
            result += groupMapper.addGroupForMaterial(materialForGroupMap);
        }
        return result;
    }

    @Override
    public Integer addGroup(GroupInfo groupInfo) {
        return null;
    }

    @Override
    @Transactional
    public Integer delGroupById(Integer id) {
        // Deletes the group's entry rows first and the group header second, both inside one
        // transaction. Entry ids are collected from the same condition query that the listing
        // uses.
        Map<String, Object> param = new HashMap<>();
        param.put("gid", id);
        List<GroupInfo> groupByCondition = groupMapper.findGroupByCondition(param);
        List<Integer> ids = new ArrayList<>();
        for (GroupInfo groupInfo : groupByCondition) {
            ids.add(groupInfo.getId());
        }
        groupMapper.delMaterialForGroupByIds(ids);
        return groupMapper.delGroup(id);
    }

    @Override
    public Integer delGroupByIds(List<Integer> ids) {
        return null;
    }

    @Override
    public Integer updateMaterialForGroup(Map<String, Object> map) {
        Integer id = toInteger(map.get("id"));
        Integer quantity = toInteger(map.get("quantity"));
        String unit = (String) map.get("unit");
        // A quantity of 0 removes the entry instead of storing an empty one. Any other value
        // replaces both the quantity and the unit on the loaded entry.
        if (Integer.compare(0, quantity) == 0) {
            return groupMapper.delMaterialForGroupById(id);
        } else {
            GroupInfo groupById = groupMapper.findGroupById(id);
            groupById.setQuantity(quantity);
            groupById.setUnit(unit);
            return groupMapper.updateMaterialForGroup(groupById);
        }
    }

    @Override
    public GroupInfo findGroupInfoByMidAndGid(Integer mid, Integer gid) {
        Map<String, Object> map = new HashMap<>();
        map.put("mid", mid);
        map.put("gid", gid);
        List<GroupInfo> groupByCondition = groupMapper.findGroupByCondition(map);
        if (groupByCondition.size() > 0) {
            return groupByCondition.get(0);
        } else {
            return null;
        }
    }

    @Override
    public Integer delMaterialForGroupById(Integer id) {
        return groupMapper.delMaterialForGroupById(id);
    }

    @Override
    public Integer delMaterialForGroupByIds(List<Integer> ids) {
        return groupMapper.delMaterialForGroupByIds(ids);
    }

    @Override
    public Integer updateGroupState(Map<String, Object> map) {
        Integer id = toInteger(map.get("id"));
        Group group = groupMapper.findGroupOnlyById(id);
        // Without a "state" key the group is set to state 2.
        Integer state = 2;
        if(map.containsKey("state")){
            state = toInteger(map.get("state"));
        }
        group.setState(state);
        return groupMapper.updateGroupOnly(group);
    }

    @Override
    public Integer updateGroupInfo(Map<String, Object> map) {
        // The request map goes straight to the mapper, so its keys must match the mapper's
        // parameter names.
        return groupMapper.updateGroupOnly(map);
    }

    @Override
    public List<Group> findGroupOnlyByCondition(Map<String, Object> map) {
        return groupMapper.findGroupOnlyByCondition(map);
    }

    @Override
    public List<Object> InitTreeMenus(String gname) {
        List<Object> list = new ArrayList<>();
        List<Group> allGroupOnly = groupMapper.findAllGroupOnly(gname);
        int totalVal = allGroupOnly.size();
        double size = 10d;
        int threadSize = (int) Math.ceil(totalVal / size);
        int openThreadSize = 0;
        // No matching groups means no pool is created and an empty list is returned.
        if(threadSize == 0){
            return list;
        }
        ExecutorService exs = Executors.newFixedThreadPool(threadSize);
        List<Future<Object>> futureList = new ArrayList<>();
        CompletionService<Object> completionService = new ExecutorCompletionService<>(exs);
        //存放每次提交的10个组合id
        List<Integer> groupIdList = new ArrayList<>();
        for (int i = 0; i < allGroupOnly.size(); i++) {

            Group group = allGroupOnly.get(i);
            // A batch closes at every tenth index (i = 9, 19, ...). The closing id goes into the
            // batch before it is submitted, and a fresh list starts for the next batch.
            if ((i + 1) % 10 == 0) {
                groupIdList.add(group.getId());
                Future<Object> future = completionService.submit(new Task(groupIdList));
                openThreadSize++;
                futureList.add(future);
                groupIdList = new ArrayList<>();
            } else {
                groupIdList.add(group.getId());
            }
        }
        // Submits the final partial batch, for example the last 3 of 23 groups.
        if (groupIdList.size() > 0) {
            Future<Object> future = completionService.submit(new Task(groupIdList));
            futureList.add(future);
            openThreadSize++;
        }
        // take() is called once per submitted task. Each Task returns a list of group nodes, and
        // these are flattened into the result.
        for (int i = 0; i < openThreadSize; i++) {
            Object result = null;
            try {
                result = completionService.take().get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            list.addAll((Collection<?>) result);
        }
        // The pool is created per call and shut down only after every result has been taken.
        exs.shutdown();
        return list;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer insertApplicationOutRecord(Map<String, Object> map, UserByPort userToken) {
        // Writes one parent outbound record holding the totals, and then child records for every
        // material of the main group and of each extra suffixed group. Any exception, including
        // the stock-shortage MyException from the child step, rolls back the whole application.
        Map<String, Object> paramForOut = new HashMap<>();
        paramForOut.put("departmenthead", map.get("departmenthead"));
        paramForOut.put("applicantId", userToken.getId());
        List<String> params = (List<String>) map.get("params");
        Integer result = 0;
        Object parentId = null;
        Integer quantityForGroup = toInteger(map.get("quantity"));
        Integer gid = toInteger(map.get("gid"));
        List<GroupInfo> groupInfoByGid = groupMapper.findGroupInfoByGid(gid);
        List<Depository> depositoryByAdminorg = depositoryMapper.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        List<RoleAndDepository> depositoryAndRole = roleMapper.findDepositoryAndRole(userToken.getId());
        // Candidate depositories are those of the user's main department first, then role-granted
        // ones not already listed. This order matters, because the first depository with stock
        // wins for each material.
        List<Integer> depositoryIdList = new ArrayList<>();
        for (Depository depository : depositoryByAdminorg) {
            depositoryIdList.add(depository.getId());
        }
        for (RoleAndDepository rad : depositoryAndRole) {
            if (!depositoryIdList.contains(rad.getDepositoryId())) {
                depositoryIdList.add(rad.getDepositoryId());
            }
        }
        double quantityForTotal = 0d, priceForTotal = 0d;
        // For each entry the first candidate depository with an inventory row adds to the totals
        // and becomes the parent's depositoryId. A later entry overwrites that value, so the
        // parent ends up with the depository of the last matched entry. Quantity example: 3 sets
        // of an entry with 2 per set adds 6.
        for (GroupInfo groupInfo : groupInfoByGid) {
            Map<String, Object> paramForMidAndDid = new HashMap<>();
            paramForMidAndDid.put("mid", groupInfo.getMid());
            for (Integer depositoryId : depositoryIdList) {
                String unit = groupInfo.getUnit();
                paramForMidAndDid.put("depositoryId", depositoryId);
                List<Inventory> inventory = materialMapper.findInventory(paramForMidAndDid);
                // A base-unit entry is priced straight from the inventory price. A split-unit
                // entry divides that price by the split scale first.
                if ("-1".equals(unit)) {
                    if (inventory.size() > 0) {
                        quantityForTotal += quantityForGroup * groupInfo.getQuantity();
                        // The price is stored in hundredths, so the total is in hundredths too.
                        priceForTotal += inventory.get(0).getPrice() * groupInfo.getQuantity() * quantityForGroup;
                        paramForOut.put("depositoryId", depositoryId);
                        break;
                    }
                } else {
                    Map<String, Object> paramForSplitInfo = new HashMap<>();
                    paramForSplitInfo.put("newUnit", unit);
                    paramForSplitInfo.put("mid", groupInfo.getMid());
                    // Worked split example: inventory price 1200, scale 12, 2 per set and 3 sets
                    // give 1200 / 12 * 2 * 3 = 600 added to the price total.
                    SplitInfo splitInfo = splitUnitMapper.findSplitInfoByMidAndUnit(paramForSplitInfo);
                    int scale = splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1);
                    if (inventory.size() > 0) {
                        quantityForTotal += quantityForGroup * groupInfo.getQuantity();
                        priceForTotal += inventory.get(0).getPrice() / scale * groupInfo.getQuantity() * quantityForGroup;
                        paramForOut.put("depositoryId", depositoryId);
                        break;
                    }
                }
            }
        }
        // The quantity is stored in hundredths, so 6 units are written as 600.
        paramForOut.put("quantity", quantityForTotal * 100);
        paramForOut.put("price", priceForTotal);
        paramForOut.put("applicantTime", System.currentTimeMillis());
        paramForOut.put("istransfer", 2);
        // The record starts in the state waiting for department-head review.
        paramForOut.put("state", "待部门负责人审核");
        paramForOut.put("applyRemark", map.get("applyRemark"));
        // The company is resolved from the user's main department, and its name feeds the initials
        // in the order code.
        Administration company = LinkInterfaceUtil.getCompany(userToken.getMaindeparment(), userToken);
        String code = createOutCode("outOrderNumber", company.getName());
        paramForOut.put("code", code);
        paramForOut.put("pass", 3);
        depositoryRecordMapper.insertApplicationOutRecord(paramForOut);
        // The parent id is read back from the insert map and links every child row to this parent.
        parentId = paramForOut.get("id");
        // The main group's children are written before any extra group is processed, and a
        // shortage here aborts the whole application.
        result = insertApplicationOutMinRecord(map, code, parentId, gid, quantityForGroup, depositoryIdList);
        // Each extra group adds to the same running totals. Scale stays 1 for base-unit entries,
        // so one price formula covers both unit kinds, and the first depository with inventory is
        // chosen per entry as above.
        if (params != null && params.size() > 0) {
            for (String temp : params) {
                quantityForGroup = toInteger(map.get("quantity" + temp));
                gid = toInteger(map.get("gid" + temp));
                groupInfoByGid = groupMapper.findGroupInfoByGid(gid);
                for (GroupInfo groupInfo : groupInfoByGid) {
                    Map<String, Object> paramForMid = new HashMap<>();
                    paramForMid.put("mid", groupInfo.getMid());
                    for (Integer depositoryId : depositoryIdList) {
                        paramForMid.put("depositoryId", depositoryId);
                        List<Inventory> inventory = materialMapper.findInventory(paramForMid);
                        if (inventory.size() > 0) {
                            int scale = 1;
                            if (!"-1".equals(groupInfo.getUnit())) {
                                Map<String, Object> paramForSplitInfo = new HashMap<>();
                                paramForSplitInfo.put("newUnit", groupInfo.getUnit());
                                paramForSplitInfo.put("mid", groupInfo.getMid());
                                SplitInfo splitInfo = splitUnitMapper.findSplitInfoByMidAndUnit(paramForSplitInfo);
                                scale = splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1);
                            }
                            quantityForTotal += quantityForGroup * groupInfo.getQuantity();
                            priceForTotal += inventory.get(0).getPrice() / scale * groupInfo.getQuantity() * quantityForGroup;
                            break;
                        }
                    }
                }
                // An empty suffixed construction-unit id is removed from the request map.
                if (map.containsKey("constructionUnitId" + temp)) {
                    String constructionUnitId = map.get("constructionUnitId" + temp).toString();
                    if ("".equals(constructionUnitId)) {
                        map.remove("constructionUnitId" + temp);
                    }
                }
                // When the suffixed admin-org id is missing or empty, the unsuffixed "adminorgId"
                // that the child step reads is set to the user's main department. A non-empty
                // suffixed value leaves the unsuffixed key unchanged.
                if (map.containsKey("adminorgId" + temp)) {
                    String adminorgId = map.get("adminorgId" + temp).toString();
                    if ("".equals(adminorgId)) {
                        map.put("adminorgId", userToken.getMaindeparment());
                    }
                } else {
                    map.put("adminorgId", userToken.getMaindeparment());
                }
                result += insertApplicationOutMinRecord(map, code, parentId, gid, quantityForGroup, depositoryIdList);
            }
            // 加上其余组合后的合计写回主单
            paramForOut.put("quantity", quantityForTotal * 100);
            paramForOut.put("price", priceForTotal);
            // The parent is rewritten with the totals of all groups. Its depositoryId still comes
            // from the main group's loop.
            depositoryRecordMapper.updateApplicationOutRecord(paramForOut);
        }
        // The parent id goes back into the caller's map so the caller can find the created
        // application.
        map.put("id", parentId);
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer insertApplicationInRecord(Map<String, Object> map, UserByPort userToken, String userAgent) {
        // "params" must be non-null, because iterating a null list throws. Each suffix gets its
        // own small parameter map, and the unsuffixed request map is processed last.
        List<String> params = (List<String>) map.get("params");
        Integer result = 0;
        List<Integer> recordIds = new ArrayList<>();
        List<Long> mtIdList = new ArrayList<>();
        List<Integer> showRecordIds = new ArrayList<>();
        for (String temp : params) {
            Map<String, Object> paramForMethod = new HashMap<>();
            paramForMethod.put("quantity", map.get("quantity" + temp));
            paramForMethod.put("gid", map.get("gid" + temp));
            paramForMethod.put("placeId", map.get("placeId" + temp));
            paramForMethod.put("depositoryId", map.get("depositoryId" + temp));
            paramForMethod.put("applyRemark", map.get("applyRemark" + temp));
            ResultForGroupReturn resultForGroupReturn = insertOrUpdateInventoryForGroupInfo(paramForMethod, userToken);
            result += resultForGroupReturn.getResult();
            // recordIds and mtIdList grow in step, so index i in both refers to the same retained
            // child record and its material type.
            recordIds.addAll(resultForGroupReturn.getRecordIds());
            mtIdList.addAll(resultForGroupReturn.getMtIdList());
            showRecordIds.addAll(resultForGroupReturn.getShowRecordIds());
        }
        ResultForGroupReturn resultForGroupReturn = insertOrUpdateInventoryForGroupInfo(map, userToken);
        result += resultForGroupReturn.getResult();
        recordIds.addAll(resultForGroupReturn.getRecordIds());
        mtIdList.addAll(resultForGroupReturn.getMtIdList());
        showRecordIds.addAll(resultForGroupReturn.getShowRecordIds());
        // Notifications run on a new, unpooled thread, so the request does not wait for user
        // lookups and the approval call. An exception on that thread does not roll back the
        // records already written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Groups the retained child record ids by material type. Null ids are skipped, but
                // the index stays aligned with mtIdList.
                Map<Long, List<Integer>> mtIdToRecordId = new HashMap<>();
                for (int i = 0; i < recordIds.size(); i++) {
                    Integer recordId = recordIds.get(i);
                    if (recordId != null) {
                        Long mtId = mtIdList.get(i);
                        List<Integer> integers = mtIdToRecordId.get(mtId);
                        if (integers != null) {
                            integers.add(recordId);
                        } else {
                            integers = new ArrayList<>();
                            integers.add(recordId);
                            mtIdToRecordId.put(mtId, integers);
                        }
                    }
                }
                Iterator<Long> iterator = mtIdToRecordId.keySet().iterator();
                while (iterator.hasNext()) {
                    Long next = iterator.next();
                    List<Integer> integerList = mtIdToRecordId.get(next);
                    Map<String, Object> paramForMtManagers = new HashMap<>();
                    paramForMtManagers.put("mtid", next);
                    // Recipients are the users holding a role for that material type. Each
                    // contributes their work account, or their other account when the first is
                    // empty, and the values are joined with a trailing comma.
                    List<RoleAndMaterialType> materialTypeIdForIn = roleMapper.findRoleAndMaterialTypeByCondition(paramForMtManagers);
                    StringBuilder sb = new StringBuilder();
                    for (RoleAndMaterialType mt : materialTypeIdForIn) {
                        UserByPort userByPort = LinkInterfaceUtil.FindUserById(mt.getUid(), userToken);
                        String workwechat = userByPort.getWorkwechat();
                        if (workwechat == null || "".equals(workwechat)) {
                            workwechat = userByPort.getWechat();
                        }
                        sb.append(workwechat).append(",");
                    }
                    // Sends one approval per material type. The returned "sp_no" names a Redis
                    // hash holding that type's record ids and all parent record ids of this
                    // request, and the hash expires after 7 days.
                    JSONObject jsonObject = qyWxOperationService.sendApprovalTemplateIn(userAgent, userToken, integerList, sb.toString());
                    String sp_no = jsonObject.getString("sp_no");
                    Map<String, Object> QyWxApprovalMap = new HashMap<>();
                    QyWxApprovalMap.put("sp_no", sp_no);
                    QyWxApprovalMap.put("mainId", integerList.toString());
                    QyWxApprovalMap.put("mainGidId", showRecordIds.toString());
                    redisTemplate.opsForHash().putAll(sp_no, QyWxApprovalMap);
                    redisTemplate.expire(sp_no, 7, TimeUnit.DAYS);
                }
            }
        }).start();
        return result;
    }

    /**
     * Handles one group for an inbound application. Each entry becomes a child in-record through
     * applicationInPlace for base units or addSplitInventory for split units. A parent record then
     * stores the group id as its material with flagForGroup 2. Child application rows are kept
     * only when approval is required; otherwise they are deleted right after the call.
     */
    ResultForGroupReturn insertOrUpdateInventoryForGroupInfo(Map<String, Object> map, UserByPort userToken) {
        Integer result = 0;
        List<Integer> recordIds = new ArrayList<>();
        List<Long> mtIdLIst = new ArrayList<>();
        List<Integer> showRecordIds = new ArrayList<>();
        Integer depositoryId = toInteger(map.get("depositoryId"));
        Map<String, Object> insertForApplicationInRecord = new HashMap<>();
        insertForApplicationInRecord.put("applicantId", userToken.getId());
        Double quantityForGroup = toDouble(map.get("quantity"));
        Integer gid = toInteger(map.get("gid"));
        List<GroupInfo> groupInfoByGid = groupMapper.findGroupInfoByGid(gid);
        Integer placeId = toInteger(map.get("placeId"));
        insertForApplicationInRecord.put("depositoryId", depositoryId);
        insertForApplicationInRecord.put("placeId", placeId);
        insertForApplicationInRecord.put("applyRemark", map.get("applyRemark"));
        //判定是否需要审批
        boolean flagForApproval = false;
        // One entry whose material type has at least one role mapping is enough to require
        // approval for the whole group.
        for (GroupInfo groupInfo : groupInfoByGid) {
            Map<String, Object> paramForMtRole = new HashMap<>();
            paramForMtRole.put("mtid", groupInfo.getMtid());
            List<RoleAndMaterialType> roleAndMaterials = roleMapper.findRoleAndMaterialTypeByCondition(paramForMtRole);
            if (roleAndMaterials.size() > 0) {
                flagForApproval = true;
            }
        }

        for (GroupInfo groupInfo : groupInfoByGid) {
            String unit = groupInfo.getUnit();
            insertForApplicationInRecord.put("mid", groupInfo.getMid());
            // The child quantity is the per-set quantity times the number of sets, written as a
            // string. For example, 2 per set with 1.5 sets gives "3.0".
            insertForApplicationInRecord.put("quantity", String.valueOf(groupInfo.getQuantity() * quantityForGroup));
            insertForApplicationInRecord.put("code", groupInfo.getMcode());
            insertForApplicationInRecord.put("toGroupId", gid);
            Material material = materialMapper.findMaterialById(groupInfo.getMid());
            if ("-1".equals(unit)) {
                insertForApplicationInRecord.put("price", String.valueOf(0));
                insertForApplicationInRecord.put("unit", material.getUnit());
                insertForApplicationInRecord.put("isGroup", "isGroup");
                insertForApplicationInRecord.put("flagForApproval", flagForApproval);
                // The shared map is passed in, and the callee leaves the new record id under
                // "applicationInId". That key is removed afterwards so it cannot leak into the
                // next entry.
                result += depositoryRecordService.applicationInPlace(insertForApplicationInRecord, false);
                if (!flagForApproval) {
                    depositoryRecordMapper.deleteApplicationInRecordById(toInteger(insertForApplicationInRecord.get("applicationInId")));
                } else {
                    recordIds.add(toInteger(insertForApplicationInRecord.get("applicationInId")));
                    mtIdLIst.add(material.getMaterialTypeId());
                    insertForApplicationInRecord.remove("applicationInId");
                }
            } else {
                insertForApplicationInRecord.put("price", String.valueOf(0));
                insertForApplicationInRecord.put("unit", unit);
                insertForApplicationInRecord.put("type", "in");
                insertForApplicationInRecord.put("flagForApproval", flagForApproval);
                result += splitUnitService.addSplitInventory(insertForApplicationInRecord);
                if (!flagForApproval) {
                    depositoryRecordMapper.deleteApplicationInRecordById(toInteger(insertForApplicationInRecord.get("applicationInId")));
                } else {
                    recordIds.add(toInteger(insertForApplicationInRecord.get("applicationInId")));
                    mtIdLIst.add(material.getMaterialTypeId());
                    insertForApplicationInRecord.remove("applicationInId");
                }
                insertForApplicationInRecord.remove("applicationInId");
            }
        }
        // The approval flag is written back to the caller's map.
        map.put("flagForApproval", flagForApproval);
        insertForApplicationInRecord.remove("toGroupId");
        insertForApplicationInRecord.put("flagForGroup", 2);
        // The parent stores the set count in hundredths (1.5 sets becomes 150), uses the group id
        // as its material id and "-1" as its unit.
        insertForApplicationInRecord.put("quantity", quantityForGroup * 100);
        insertForApplicationInRecord.put("mid", gid);
        insertForApplicationInRecord.put("unit", -1);
        Depository depository = depositoryMapper.findDepositoryById(depositoryId);
        // The parent's order code is built by depositoryRecordService from the depository name.
        insertForApplicationInRecord.put("code", depositoryRecordService.createCode(depository.getDname(), "InOrderNumber", "in", ""));
        insertForApplicationInRecord.put("applicantTime", System.currentTimeMillis());
        depositoryRecordMapper.insertApplicationInRecord(insertForApplicationInRecord);
        Object parentId = insertForApplicationInRecord.get("id");
        // Retained children are pointed at the new parent through toGroupId. This is the link that
        // reviewIn later follows.
        if (recordIds.size() > 0) {
            Map<String, Object> paramForUpdateInRecordToGroupId = new HashMap<>();
            paramForUpdateInRecordToGroupId.put("toGroupId", parentId);
            paramForUpdateInRecordToGroupId.put("list", recordIds);
            depositoryRecordMapper.updateApplicationInRecordForToGroupId(paramForUpdateInRecordToGroupId);
        }
        // The parent id is listed for display even when no child was retained.
        showRecordIds.add(toInteger(parentId));
        insertForApplicationInRecord.remove("id");
        ResultForGroupReturn resultForGroupReturn = new ResultForGroupReturn();
        resultForGroupReturn.setRecordIds(recordIds);
        resultForGroupReturn.setMtIdList(mtIdLIst);
        resultForGroupReturn.setShowRecordIds(showRecordIds);
        resultForGroupReturn.setResult(result);
        return resultForGroupReturn;
    }

    @Transactional(rollbackFor = Exception.class)
    public Integer insertApplicationOutMinRecord(Map<String, Object> map, String code, Object parentId, Integer gid, Integer quantityForGroup, List<Integer> depositoryIdList) {
        Integer result = 0;
        List<GroupInfo> groupInfoByGid = groupMapper.findGroupInfoByGid(gid);
        for (GroupInfo groupInfo : groupInfoByGid) {
            Integer quantity = groupInfo.getQuantity() * quantityForGroup;
            String unit = groupInfo.getUnit();
            int did = -1, mid = -1;
            if ("-1".equals(unit)) {
                Map<String, Object> paramForInventory = new HashMap<>();
                paramForInventory.put("mid", groupInfo.getMid());
                for (Integer depositoryId : depositoryIdList) {
                    paramForInventory.put("did", depositoryId);
                    Inventory inventoryByMidAndDid = materialMapper.findInventoryByMidAndDid(paramForInventory);
                    if (inventoryByMidAndDid != null) {
                        // Inventory quantity is kept in hundredths, so 6 units need at least 600
                        // in stock.
                        if (inventoryByMidAndDid.getQuantity() >= quantity * 100) {
                            did = depositoryId;
                            mid = inventoryByMidAndDid.getId();
                            break;
                        }
                    }
                }
            } else {
                // For split units, each place holding the material is checked.
                // findAllInventoryForSplitInfo returns the stock available in the split unit, and
                // the first place reaching the quantity supplies both the depository and the
                // inventory id.
                Map<String, Object> paramForSplitInfo = new HashMap<>();
                paramForSplitInfo.put("newUnit", unit);
                paramForSplitInfo.put("mid", groupInfo.getMid());
                SplitInfo splitInfo = splitUnitMapper.findSplitInfoByMidAndUnit(paramForSplitInfo);
                Map<String, Object> paramForPlace = new HashMap<>();
                paramForPlace.put("mid", groupInfo.getMid());
                for (Integer depositoryId : depositoryIdList) {
                    paramForPlace.put("depositoryId", depositoryId);
                    List<MaterialAndPlaceForViewP> materialAndPlaceForViews = placeMapper.findPlaceAndMaterialByDidAndMid(paramForPlace);
                    boolean flag = false;
                    for (MaterialAndPlaceForViewP materialAndPlaceForView : materialAndPlaceForViews) {
                        MaterialAndPlace mp = new MaterialAndPlace();
                        mp.setId(materialAndPlaceForView.getId());
                        // The place's inventory is truncated to an int before the split
                        // calculation.
                        mp.setQuantity(materialAndPlaceForView.getInventory().intValue());
                        double allInventoryForSplitInfo = splitUnitService.findAllInventoryForSplitInfo(-1, mp, splitInfo.getId(), 0d, true);
                        if (allInventoryForSplitInfo >= quantity) {
                            did = materialAndPlaceForView.getDepository_id();
                            mid = materialAndPlaceForView.getIid();
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        break;
                    }
                }
            }
            // Here "mid" holds the chosen inventory id, not the material id.
            if (did != -1) {
                Map<String, Object> paramForOutMin = new HashMap<>();
                paramForOutMin.put("parentId", parentId);
                paramForOutMin.put("depositoryId", did);
                paramForOutMin.put("unit", groupInfo.getUnit());
                paramForOutMin.put("mid", mid);
                paramForOutMin.put("trueOut", 0);
                // The child quantity is stored in hundredths, for example 6 becomes 600.
                paramForOutMin.put("quantity", quantity * 100);
                paramForOutMin.put("code", code);
                paramForOutMin.put("placeId", 0);
                paramForOutMin.put("constructionUnitId", map.get("constructionUnitId"));
                paramForOutMin.put("adminorgId", map.get("adminorgId"));
                result += depositoryRecordMapper.insertApplicationOutRecordMin(paramForOutMin);
            } else {
                throw new MyException(groupInfo.getMname() + ",库存不足");
            }
        }
        return result;
    }

    @Override
    public List<GroupInfo> findGroupInfoByGid(Integer gid) {
        // Applies the same display-unit rule as findGroupByCondition, but leaves version, brand
        // and time unformatted.
        List<GroupInfo> groupInfoByGid = groupMapper.findGroupInfoByGid(gid);
        for (GroupInfo groupInfo : groupInfoByGid) {
            if ("-1".equals(groupInfo.getUnit())) {
                Material material = materialMapper.findMaterialById(groupInfo.getMid());
                groupInfo.setShowUnit(material.getUnit());
            } else {
                groupInfo.setShowUnit(groupInfo.getUnit());
            }
        }

        return groupInfoByGid;
    }

    @Override
    public Integer reviewIn(Map<String, Object> map, Integer userId, UserByPort userToken, String userAgent) {
        Object id = map.get("id");
        ApplicationInRecord mainRecordP = depositoryRecordMapper.findApplicationInRecordPById(toInteger(id));
        Integer approverPass = toInteger(map.get("approverPass"));
        map.put("approverId", userToken.getId());
        map.put("approverTime", System.currentTimeMillis());
        List<ApplicationInRecord> minInRecordList = depositoryRecordMapper.findApplicationInRecordPByToGroupId(mainRecordP.getId());
        List<Integer> deleteIds = new ArrayList<>();
        if (Integer.compare(approverPass, 1) == 0) {
            for (ApplicationInRecord minRecordP : minInRecordList) {
                // The map's "id" is swapped to each child in turn, so the delegated review acts on
                // that child.
                map.put("id", minRecordP.getId());
                depositoryRecordService.reviewIn(map, userId, userToken, userAgent);
                deleteIds.add(minRecordP.getId());
            }
            // Restores the parent id so the final update targets the parent and not the last
            // child.
            map.put("id", id);
        } else {
            map.put("state", "驳回");
            for (ApplicationInRecord minRecordP : minInRecordList) {
                deleteIds.add(minRecordP.getId());
            }
        }
        if (deleteIds.size() > 0) {
            depositoryRecordMapper.deleteApplicationInRecordByIds(deleteIds);
        }
        return depositoryRecordMapper.updateApplicationInRecord(map);
    }

    public Map<String, Object> InitTreeMenus(Group g, List<Object> children) {
        // Builds a group node titled with the group name and carrying the child entries. A null
        // group gives a null node.
        if (g != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", g.getGname());
            map.put("id", g.getId());
            map.put("children", children);
            return map;
        } else {
            return null;
        }
    }

    public Map<String, Object> InitTreeMenus(GroupInfo g) {
        if (g != null) {
            Map<String, Object> map = new HashMap<>();
            // The title joins the material name with a quantity label and the entry quantity, for
            // example "Bolt,数量：4".
            map.put("title", g.getMname() + "," + "数量：" + g.getQuantity());
            map.put("id", g.getId());
            return map;
        } else {
            return null;
        }
    }

    public String createCode(Integer num) {
        // Zero-pads num + 1 to four digits: 0 gives "0001" and 41 gives "0042". From 9999 onward
        // the code grows past four digits.
        String code = String.format("%04d", num + 1);
        return code;
    }

    private String createOutCode(String key, String mainDeparmentName) {
        // Produces an outbound order code from a counter stored under the key. The lock has a
        // 5-second lease and is held only while the counter is read and advanced.
        RLock lock = redissonClient.getLock(key);
        String code = "GK";
        String nowTime = DateUtil.getNowTime();
        lock.lock(5, TimeUnit.SECONDS);
        String orderNumber = redisTemplate.opsForValue().get(key);
        // The first call of the day seeds the counter with "1", set to expire at the next early
        // morning, so numbering restarts daily.
        if (orderNumber == null) {
            redisTemplate.opsForValue().set(key, "1", DateUtil.getSecondsNextEarlyMorning(), TimeUnit.SECONDS);
            orderNumber = "1";
        }
        // The value just read is the number used for this code, and the stored counter moves one
        // past it.
        int newNumber = toInteger(orderNumber) + 1;
        redisTemplate.boundValueOps(key).set(String.valueOf(newNumber), DateUtil.getSecondsNextEarlyMorning(), TimeUnit.SECONDS);
        lock.unlock();
        // Code layout: "GK", then the pinyin initials of the company name, then the current time
        // from DateUtil, then the counter padded to nine digits, for example 1 becomes
        // "000000001".
        orderNumber = String.format("%09d", toInteger(orderNumber));
        mainDeparmentName = WordUtil.getPinYinHeadChar(mainDeparmentName);
        code = code + mainDeparmentName + nowTime + orderNumber;
        return code;
    }

    /**
     * Turns one batch of group ids into tree nodes on its own pool, with one thread per group (at
     * most 10 per batch). It returns the nodes in completion order.
     */
    class Task implements Callable<Object> {
        List<Integer> groupIdList;

        public Task(List<Integer> groupIdList) {
            this.groupIdList = groupIdList;
        }

        @Override
        public Object call() throws Exception {
            List<Group> groupByGids = groupMapper.findGroupByGids(groupIdList);
            ExecutorService exs = Executors.newFixedThreadPool(groupByGids.size());
            List<Future<Object>> futureList = new ArrayList<>();
            CompletionService<Object> completionService = new ExecutorCompletionService<>(exs);
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < groupByGids.size(); i++) {
                Group group = groupByGids.get(i);
                Future<Object> submit = completionService.submit(new TaskForGroupInfo(group));
                futureList.add(submit);
            }
            for (int i = 0; i < groupByGids.size(); i++) {
                Object result = null;
                try {
                    result = completionService.take().get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
                list
                        .add(result);
            }
            exs.shutdown();
            return list;
        }
    }

    /**
     * Builds one group node: it loads the group's entries, turns each into a child node, and wraps
     * them under the group.
     */
    class TaskForGroupInfo implements Callable<Object> {

        Group group;

        TaskForGroupInfo(Group group) {
            this.group = group;
        }

        @Override
        public Object call() throws Exception {
            Map<String, Object> paramForGroup = new HashMap<>();
            paramForGroup.put("gid", group.getId());
            List<GroupInfo> groupByCondition = groupMapper.findGroupByCondition(paramForGroup);
            List<Object> resultForChildren = new ArrayList<>();
            for (GroupInfo groupInfo : groupByCondition) {
                Map<String, Object> stringObjectMap = InitTreeMenus(groupInfo);
                resultForChildren.add(stringObjectMap);
            }
            Map<String, Object> stringObjectMap = InitTreeMenus(group, resultForChildren);
            return stringObjectMap;
        }
    }
}
