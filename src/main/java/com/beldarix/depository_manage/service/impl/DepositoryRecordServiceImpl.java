/*
 * Keeps stock for inbound and outbound orders. An inbound request either waits for review or goes
 * straight into inventory, place and production-date batch rows. An outbound order is a main
 * record with sub-records; it passes a department-head stage and a warehouse-manager stage before
 * warehouse staff take stock out one sub-record at a time. Callers pass one mutable map that
 * methods read and write back, so later steps see ids, states and approvers set by earlier ones.
 * Redis holds the daily order-number counters, the per-sub-record hashes minRecord:{id} and each
 * user's task list in user:{uid}. WeChat Work messages are sent on a separate thread pool.
 */
package com.beldarix.depository_manage.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.config.PublicConfig;
import com.beldarix.depository_manage.entity.Administration;
import com.beldarix.depository_manage.entity.ApplicationInRecord;
import com.beldarix.depository_manage.entity.ApplicationOutRecord;
import com.beldarix.depository_manage.entity.ApplicationOutRecordMin;
import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.MaterialAndProducedDate;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.entity.SimpleApplicationInRecord;
import com.beldarix.depository_manage.entity.SimpleApplicationOutRecord;
import com.beldarix.depository_manage.entity.SplitInfo;
import com.beldarix.depository_manage.entity.SplitInventory;
import com.beldarix.depository_manage.entity.TransferRecord;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.mapper.DepositoryMapper;
import com.beldarix.depository_manage.mapper.DepositoryRecordMapper;
import com.beldarix.depository_manage.mapper.MaterialMapper;
import com.beldarix.depository_manage.mapper.PlaceMapper;
import com.beldarix.depository_manage.mapper.RoleMapper;
import com.beldarix.depository_manage.mapper.SplitUnitMapper;
import com.beldarix.depository_manage.pojo.ApplicationInRecordP;
import com.beldarix.depository_manage.pojo.ApplicationOutRecordMinP;
import com.beldarix.depository_manage.pojo.ApplicationOutRecordP;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.pojo.RoleAndMaterialType;
import com.beldarix.depository_manage.pojo.SimpleApplicationOutOrInRecordP;
import com.beldarix.depository_manage.pojo.StatusInfo;
import com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml.ApprovalInfo_Details;
import com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard.TemplateCard;
import com.beldarix.depository_manage.security.pool.SendQyWxMessageThreadPool;
import com.beldarix.depository_manage.service.DepositoryRecordService;
import com.beldarix.depository_manage.service.GroupService;
import com.beldarix.depository_manage.service.SplitUnitService;
import com.beldarix.depository_manage.utils.DateUtil;
import com.beldarix.depository_manage.utils.LinkInterfaceUtil;
import com.beldarix.depository_manage.utils.WordUtil;

import java.math.BigDecimal;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import static com.beldarix.depository_manage.utils.ObjectFormatUtil.toBoolean;
import static com.beldarix.depository_manage.utils.ObjectFormatUtil.toDouble;
import static com.beldarix.depository_manage.utils.ObjectFormatUtil.toInteger;
import static com.beldarix.depository_manage.utils.ObjectFormatUtil.toLong;

/**
 * 出入库记录：入库申请与入库、出库申请与审核、出库子单的领取、转移、待办与统计。
 * 数量与单价均按百倍存储(3个存为300)。
 */
@Service
public class DepositoryRecordServiceImpl implements DepositoryRecordService {

    @Autowired
    DepositoryRecordMapper depositoryRecordMapper;

    /**
     * Material, inventory and production-date batch rows; the inventory row's id, not the material
     * id, keys the place and batch rows.
     */
    @Autowired
    MaterialMapper materialMapper;

    /**
     * Place rows with their running total and maximum, plus the per-place rows for each inventory.
     */
    @Autowired
    PlaceMapper placeMapper;

    @Autowired
    DepositoryMapper depositoryMapper;

    /**
     * Role lookups supply approvers, the users tied to a depository who get outbound tasks, and
     * the depositories a user may see.
     */
    @Autowired
    RoleMapper roleMapper;

    /**
     * Split-unit definitions and the split stock kept per place-material row.
     */
    @Autowired
    SplitUnitMapper splitUnitMapper;

    /**
     * Supplies the lock that makes the counter read and increment in createCode a single step for
     * each counter key.
     */
    @Autowired
    RedissonClient redissonClient;

    /**
     * String-valued Redis access for the order-number counters, the minRecord:{id} hashes (state,
     * responseCode, MsgId) and the user:{uid} hashes, whose minRecord field is a bracketed list.
     */
    @Autowired
    RedisTemplate<String, String> redisTemplate;

    /**
     * Sends review cards, warehouse notifications, card updates and copy messages; it is mostly
     * called from tasks on the send pool.
     */
    @Autowired
    QyWxOperationService qyWxOperationService;

    // 拆分单位与成组服务也注入了本服务，延迟注入以免循环依赖
    @Lazy
    @Autowired
    SplitUnitService splitUnitService;

    /**
     * Reviews group inbound main records, for both reviewIn and the inbound approval callback.
     */
    @Lazy
    @Autowired
    GroupService groupService;

    /**
     * 根据仓库id和物料id申请出入库
     */
    @Override
    public Integer apply(Map<String, Object> map) {
        // Only a given quantity is scaled, e.g. 2.5 becomes 250. The time and the pending state
        // are always set here, overriding anything the caller put in.
        if (map.get("quantity") != null) {
            map.put("quantity", (int) Math.round(toDouble(map.get("quantity")) * 100));
        }
        map.put("applicantTime", System.currentTimeMillis());
        map.put("state", "待审核");
        return depositoryRecordMapper.insertDepositoryRecord(map);
    }

    /**
     * 入库申请(待审批，不改库存)，新记录id写回map.id
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer applicationIn(Map<String, Object> map) {
        // Only records a pending request: no inventory, place or batch row changes here. Stock is
        // added later when reviewIn approves the record.
        Material material = materialMapper.findMaterialById(toInteger(map.get("mid")));
        Depository depository = depositoryMapper.findDepositoryById(toInteger(map.get("depositoryId")));
        // findApproverIds also writes mtId and inType into map. The caller's approverId wins when
        // present, and it must be in map before insertForInRecord, which copies map.approverId
        // into the record.
        String approverId = findApproverIds(map, material, depository);
        if (map.get("approverId") == null) {
            map.put("approverId", approverId);
        }
        Map<String, Object> insertForApplicationInRecord = insertForInRecord(map, material, depository);
        insertForApplicationInRecord.put("state", "待审核");
        insertForApplicationInRecord.put("approverPass", 3);
        // approverPass 3 marks the request as pending, and reviewIn acts only on records with that
        // value. The new id is read back from the insert parameter map and copied into the
        // caller's map.
        Integer result = depositoryRecordMapper.insertApplicationInRecord(insertForApplicationInRecord);
        map.put("id", insertForApplicationInRecord.get("id"));
        map.put("state", "待审核");
        map.put("approverPass", 3);
        return result;
    }

    /**
     * 入库并放入库位。flag 为 true 表示审批已通过，直接入库；为 false 时是一条新申请：
     * 调用方给了 flagForApproval 就按它，否则有申请人的申请按审批规则(前置仓按仓库管理员，其余按物料类型管理员)，
     * 需要审批时只登记待审核记录，不改库存。库位容量不足返回-1。
     * 写回 applicationInId/id(记录id)、newInMid(入库的库存id)、mtId、inType、approverId、approverPass、state
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer applicationInPlace(Map<String, Object> map, boolean flag) {
        // Material and depository must both exist: their fields are read below without null
        // checks, so mid and depositoryId are required.
        Material material = materialMapper.findMaterialById(toInteger(map.get("mid")));
        Integer depositoryId = toInteger(map.get("depositoryId"));
        Depository depository = depositoryMapper.findDepositoryById(depositoryId);
        Integer placeId = toInteger(map.get("placeId"));
        // A null or negative place means place 0. The capacity check below skips place 0, though
        // its total is still raised on inbound.
        if (placeId == null || placeId < 0) {
            //默认库位
            placeId = 0;
        }
        String approverId = findApproverIds(map, material, depository);
        boolean flagForApproval = false;//true 为需要审批
        // With flag true, approval is skipped outright. A new request needs approval when the
        // caller says so; without that key, it needs approval when it has an applicant and at
        // least one approver was found. With neither applicantId nor flagForApproval, it is
        // stocked at once.
        if (!flag) {
            if (map.containsKey("flagForApproval")) {
                flagForApproval = Boolean.TRUE.equals(toBoolean(map.get("flagForApproval")));
            } else if (map.get("applicantId") != null) {
                flagForApproval = !"".equals(approverId);
            }
        }
        // 成组入库复用同一个map：各成员的审批人都并入 approverId，父记录按它进入每位审批人的待办
        Set<String> approvers = new LinkedHashSet<>();
        // Merges the ids already in map with this call's approvers, keeping first-seen order and
        // dropping blanks and repeats. For example, existing 5,7, plus new 7,9, gives 5,7,9, with
        // a trailing comma. When map had no approverId, the set stays empty and this call's own
        // list is stored; that list may be empty.
        for (String id : (map.get("approverId") == null ? "" : map.get("approverId") + "," + approverId).split(",")) {
            if (!id.isEmpty()) {
                approvers.add(id);
            }
        }
        map.put("approverId", approvers.isEmpty() ? approverId : String.join(",", approvers) + ",");

        // Hundredfold stock quantity, rounded, e.g. 1.234 becomes 123. This always uses quantity,
        // while the record prefers realQuantity when present.
        int quantityIn = (int) Math.round(toDouble(map.get("quantity")) * 100);
        Place place = placeMapper.findPlaceById(placeId);
        //库位存在最大容量
        if (placeId != 0 && place.getQuantity() + quantityIn > place.getMax()) {
            return -1;
        }

        Integer result = 1;
        Object recordId = null;
        Map<String, Object> insertForApplicationInRecord = insertForInRecord(map, material, depository);
        insertForApplicationInRecord.put("placeId", placeId);
        if (flagForApproval) {
            insertForApplicationInRecord.put("state", "待审核");
            insertForApplicationInRecord.put("approverPass", 3);
        } else {
            insertForApplicationInRecord.put("state", "已入库");
            insertForApplicationInRecord.put("approverPass", 4);
        }
        // State and approverPass are copied into the caller's map so that later steps sharing the
        // map, such as group inbound, can read the outcome.
        map.put("state", insertForApplicationInRecord.get("state"));
        map.put("approverPass", insertForApplicationInRecord.get("approverPass"));
        // 审核通过后的入库沿用原申请记录，不再新增记录
        if (!map.containsKey("reviewInId")) {
            result = depositoryRecordMapper.insertApplicationInRecord(insertForApplicationInRecord);
            recordId = insertForApplicationInRecord.get("id");
            map.put("applicationInId", recordId);
            map.put("id", recordId);
        } else {
            recordId = map.get("reviewInId");
        }
        // Stock moves only when no approval is needed. The record's hundredfold price and parsed
        // produced date are passed on so inventory and record agree.
        if (!flagForApproval) {
            Inventory inventory = putInInventory(material, depositoryId, place, quantityIn, toDouble(insertForApplicationInRecord.get("price")), (Long) insertForApplicationInRecord.get("producedDate"), map, recordId);
            map.put("newInMid", inventory.getId());
        }
        return result;
    }

    /**
     * 入库记录的公共字段
     */
    private Map<String, Object> insertForInRecord(Map<String, Object> map, Material material, Depository depository) {
        // Builds a separate map so only the listed fields reach the insert and the caller's keys
        // stay out of it.
        Map<String, Object> insertForApplicationInRecord = new HashMap<>();
        insertForApplicationInRecord.put("mid", material.getId());
        // 拆分入库时 quantity 为换算后的整件数，realQuantity 为申请数量
        Object quantity = map.get("realQuantity") != null ? map.get("realQuantity") : map.get("quantity");
        insertForApplicationInRecord.put("quantity", (int) Math.round(toDouble(quantity) * 100));
        //单价(元)按百倍存储，未给出时取物料单价
        Double price = toDouble(map.get("price"));
        if (price != null && price > 0) {
            insertForApplicationInRecord.put("price", price * 100);
        } else {
            insertForApplicationInRecord.put("price", material.getPrice());
        }
        String unit = map.get("unit") == null ? null : map.get("unit").toString();
        // -1 marks the material's base unit, so the record always carries a concrete unit name.
        if (unit == null || "-1".equals(unit)) {
            unit = material.getUnit();
        }
        insertForApplicationInRecord.put("unit", unit);
        insertForApplicationInRecord.put("depositoryId", depository.getId());
        Integer placeId = toInteger(map.get("placeId"));
        insertForApplicationInRecord.put("placeId", placeId == null || placeId < 0 ? 0 : placeId);
        insertForApplicationInRecord.put("applicantId", map.get("applicantId"));
        insertForApplicationInRecord.put("applicantTime", System.currentTimeMillis());
        insertForApplicationInRecord.put("applyRemark", map.get("applyRemark"));
        // Each record draws a new number from the InOrderNumber counter, prefixed from the
        // depository name.
        insertForApplicationInRecord.put("code", createCode(depository.getDname(), "InOrderNumber", "in", ""));
        //成组入库的子记录
        insertForApplicationInRecord.put("flagForGroup", map.containsKey("isGroup") ? 1 : 0);
        insertForApplicationInRecord.put("toGroupId", map.get("toGroupId"));
        insertForApplicationInRecord.put("approverId", map.get("approverId"));
        insertForApplicationInRecord.put("producedDate", toProducedDate(map.get("producedDate")));
        insertForApplicationInRecord.put("qrCode", map.get("qrCode"));
        insertForApplicationInRecord.put("barCode", map.get("barCode"));
        return insertForApplicationInRecord;
    }

    /**
     * 生产日期：yyyy-MM-dd 或时间戳，空或0视为没有
     */
    private Long toProducedDate(Object producedDate) {
        // Null or empty means no date. A value containing a dash is parsed by day through
        // DateUtil, anything else as a timestamp. A result of 0 also counts as no date, so no
        // batch row is made for it.
        if (producedDate == null || "".equals(producedDate.toString())) {
            return null;
        }
        String date = producedDate.toString();
        Long result = date.contains("-") ? DateUtil.DateTimeByDayToTimeStamp(date) : toLong(date);
        if (result == null || result == 0) {
            return null;
        }
        return result;
    }

    /**
     * 审批人：顶级仓库为前置仓时取该仓库的管理员，否则取物料类型的管理员。写回 mtId 与 inType
     */
    private String findApproverIds(Map<String, Object> map, Material material, Depository depository) {
        // Returns a comma-terminated list of user ids, e.g. 3,8, or an empty string when no role
        // matches, which applicationInPlace reads as needing no approval.
        Map<String, Object> paramForMtRole = new HashMap<>();
        paramForMtRole.put("mtid", material.getMaterialTypeId());
        map.put("mtId", material.getMaterialTypeId());
        StringBuilder approverId = new StringBuilder();
        // Loads every depository so findParentDepository can walk up to the top level in memory.
        Depository parentDepository = findParentDepository(depository, depositoryMapper.findDepositoryAll());
        // Front-warehouse branch (inType d): approvers are users holding roles on this exact
        // depository, not its top level, with the material type also in the query. Otherwise
        // (inType mt): approvers are the users holding roles on the material type.
        if (parentDepository.getDname().contains("前置仓")) {
            map.put("inType", "d");
            paramForMtRole.put("depositoryId", depository.getId());
            List<RoleAndDepository> roleAndDepositoryByDid = roleMapper.findRoleAndDepositoryByCondition(paramForMtRole);
            for (RoleAndDepository roleAndDepository : roleAndDepositoryByDid) {
                approverId.append(roleAndDepository.getUserId()).append(",");
            }
        } else {
            map.put("inType", "mt");
            List<RoleAndMaterialType> roleAndMaterials = roleMapper.findRoleAndMaterialTypeByCondition(paramForMtRole);
            for (RoleAndMaterialType roleAndMaterialType : roleAndMaterials) {
                approverId.append(roleAndMaterialType.getUid()).append(",");
            }
        }
        return approverId.toString();
    }

    /**
     * 库存、库位、库位物料、生产日期批次加上入库数量(百倍)
     */
    private Inventory putInInventory(Material material, Integer depositoryId, Place place, int quantityIn, Double price, Long producedDate, Map<String, Object> map, Object recordId) {
        // A null price counts as 0. Amounts are real quantity times stored price, e.g. 300 at
        // price 1250 gives 3 × 1250 = 3750.
        double priceForInventory = price == null ? 0 : price;
        Map<String, Object> paramForInventory = new HashMap<>();
        paramForInventory.put("mid", material.getId());
        paramForInventory.put("did", depositoryId);
        // There is one inventory row per material and depository; its id is the mid of the place
        // and batch rows below.
        Inventory inventory = materialMapper.findInventoryByMidAndDid(paramForInventory);
        if (inventory == null) {
            //仓库中第一次入该物料
            inventory = new Inventory();
            inventory.setMid(material.getId());
            inventory.setDepositoryId(depositoryId);
            inventory.setMname(material.getMname());
            inventory.setCode(material.getCode());
            inventory.setVersion(material.getVersion());
            inventory.setUnit(material.getUnit());
            inventory.setTexture(material.getTexture());
            inventory.setMaterialTypeId(material.getMaterialTypeId());
            inventory.setBrand(material.getBrand());
            inventory.setState(1);
            inventory.setPrice(priceForInventory);
            inventory.setQuantity(quantityIn);
            inventory.setAmounts(quantityIn / 100.0 * priceForInventory);
            inventory.setProducedDate(producedDate);
            materialMapper.insertInventory(inventory);
        } else {
            inventory.setQuantity(inventory.getQuantity() + quantityIn);
            // An existing non-zero price is kept, so later inbound prices do not change it; only a
            // zero or missing price is filled in. Amounts are recomputed on the new total.
            if ((inventory.getPrice() == null || inventory.getPrice() == 0) && priceForInventory > 0) {
                inventory.setPrice(priceForInventory);
            }
            inventory.setAmounts(inventory.getQuantity() / 100.0 * (inventory.getPrice() == null ? 0 : inventory.getPrice()));
            materialMapper.updateInventory(inventory);
        }

        Map<String, Object> paramForPlace = new HashMap<>();
        paramForPlace.put("mid", inventory.getId());
        paramForPlace.put("pid", place.getId());
        // One place-material row per inventory and place, created on first use. The place's own
        // total is also raised, so later capacity checks see this stock.
        MaterialAndPlace placeAndMaterial = placeMapper.findPlaceAndMaterialByMidAndPid(paramForPlace);
        if (placeAndMaterial == null) {
            paramForPlace.put("quantity", quantityIn);
            placeMapper.addMaterialOnPlace(paramForPlace);
        } else {
            placeAndMaterial.setQuantity(placeAndMaterial.getQuantity() + quantityIn);
            placeMapper.updateMaterialAndPlace(placeAndMaterial);
        }
        place.setQuantity(place.getQuantity() + quantityIn);
        placeMapper.UpdatePlace(place);

        //生产日期批次
        if (producedDate != null && quantityIn > 0) {
            Map<String, Object> paramForProducedDate = new HashMap<>();
            paramForProducedDate.put("mid", inventory.getId());
            paramForProducedDate.put("producedDate", producedDate);
            MaterialAndProducedDate materialAndProducedDate = materialMapper.findMaterialAndProducedDateByMidAndProducedDate(paramForProducedDate);
            if (materialAndProducedDate == null) {
                paramForProducedDate.put("inid", recordId);
                paramForProducedDate.put("quantity", quantityIn);
                paramForProducedDate.put("expendnum", 0);
                paramForProducedDate.put("inventory", quantityIn);
                paramForProducedDate.put("qrCode", map.get("qrCode"));
                paramForProducedDate.put("barCode", map.get("barCode"));
                materialMapper.addMaterialAndProducedDate(paramForProducedDate);
            } else {
                materialAndProducedDate.setQuantity(materialAndProducedDate.getQuantity() + quantityIn);
                materialAndProducedDate.setInventory(materialAndProducedDate.getInventory() + quantityIn);
                materialMapper.updateMaterialAndProducedDate(materialAndProducedDate);
            }
        }
        return inventory;
    }

    /**
     * 生成单号：GK + 名称拼音首字母 + 附加标识 + 当天日期 + 9位当天序号(redisKey 计数，次日零点清零)。
     * 计数键由调用方按单据选定(入库 InOrderNumber、出库 outOrderNumber)；type 不参与生成
     */
    @Override
    public String createCode(String depositoryName, String redisKey, String type, String extra) {
        // Lock and counter share the key, so each counter is locked separately. The lease is 5
        // seconds, and the date part is read before locking.
        RLock lock = redissonClient.getLock(redisKey);
        String code = "GK";
        String nowTime = DateUtil.getNowTime();
        lock.lock(5, TimeUnit.SECONDS);
        String orderNumber = redisTemplate.opsForValue().get(redisKey);
        // With no counter the day starts at 1. The stored value is always one ahead of the number
        // used, and both writes expire at the next early morning, so numbering restarts daily. The
        // first call uses 1 and stores 2; the second uses 2 and stores 3.
        if (orderNumber == null) {
            redisTemplate.opsForValue().set(redisKey, "1", DateUtil.getSecondsNextEarlyMorning(), TimeUnit.SECONDS);
            orderNumber = "1";
        }
        int newNumber = toInteger(orderNumber) + 1;
        redisTemplate.boundValueOps(redisKey).set(String.valueOf(newNumber), DateUtil.getSecondsNextEarlyMorning(), TimeUnit.SECONDS);
        lock.unlock();
        // Padded to 9 digits, e.g. 42 becomes 000000042. type plays no part, and a null extra adds
        // nothing.
        orderNumber = String.format("%09d", toInteger(orderNumber));
        depositoryName = WordUtil.getPinYinHeadChar(depositoryName);
        return code + depositoryName + (extra == null ? "" : extra) + nowTime + orderNumber;
    }

    /**
     * 出库主单，新id写回map.id，单号写回map.code
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer insertApplicationOutRecord(Map<String, Object> map, UserByPort userToken) {
        // istransfer 2 marks an ordinary outbound order; transferApply uses 1. The generated id
        // and code are copied back so sub-records can be added under them.
        Map<String, Object> paramForOut = insertForOutRecord(map, userToken, 2);
        Integer result = depositoryRecordMapper.insertApplicationOutRecord(paramForOut);
        map.put("id", paramForOut.get("id"));
        map.put("code", paramForOut.get("code"));
        return result;
    }

    /**
     * 出库主单字段，istransfer：1 转移单 2 普通出库
     */
    private Map<String, Object> insertForOutRecord(Map<String, Object> map, UserByPort userToken, Integer istransfer) {
        Map<String, Object> paramForOut = new HashMap<>();
        paramForOut.put("departmenthead", map.get("departmenthead"));
        // The applicant is always the token user, whatever map says. The departmenthead value from
        // map is stored as given.
        paramForOut.put("applicantId", userToken.getId());
        paramForOut.put("applyRemark", map.get("applyRemark"));
        // A missing quantity counts as 0 and is stored hundredfold. Without mid, the main record
        // gets price 0 and no depository.
        Double quantity = toDouble(map.get("quantity"));
        if (quantity == null) {
            quantity = 0d;
        }
        paramForOut.put("quantity", (int) Math.round(quantity * 100));
        double price = 0;
        Integer iid = toInteger(map.get("mid"));
        // mid is an inventory id here. Its depository and a price for the real quantity in the
        // given unit are recorded, with a missing unit read as -1.
        if (iid != null) {
            //单条出库时记下库存与金额
            Inventory inventory = materialMapper.findInventoryById(iid);
            paramForOut.put("mid", iid);
            paramForOut.put("depositoryId", inventory.getDepositoryId());
            price = priceForOut(inventory, map.get("unit") == null ? "-1" : map.get("unit").toString(), quantity);
        }
        paramForOut.put("price", price);
        Object adminorgId = map.get("adminorgId");
        // A missing or empty adminorgId falls back to the user's main department.
        if (adminorgId == null || "".equals(adminorgId.toString())) {
            adminorgId = userToken.getMaindeparment();
        }
        paramForOut.put("adminorgId", adminorgId);
        paramForOut.put("constructionUnitId", map.get("constructionUnitId"));
        paramForOut.put("applicantTime", System.currentTimeMillis());
        paramForOut.put("istransfer", istransfer);
        // Every new order starts at the department-head stage with pass 3, and reviewOut moves it
        // on from there.
        paramForOut.put("state", "待部门负责人审核");
        paramForOut.put("pass", 3);
        // Order numbers come from the outOrderNumber counter and are prefixed from the user's
        // company name, not the depository's.
        Administration company = LinkInterfaceUtil.getCompany(userToken.getMaindeparment(), userToken);
        paramForOut.put("code", createCode(company.getName(), "outOrderNumber", "out", ""));
        return paramForOut;
    }

    /**
     * 出库金额(百倍)：拆分单位按换算比例折算单价
     */
    private double priceForOut(Inventory inventory, String unit, double quantity) {
        // Returns hundredfold price times real quantity; a null inventory price gives 0. For a
        // split unit the price is divided by the scale from SplitUnitService: price 1200 per box,
        // 12 per box and 3 pieces give 1200 / 12 * 3 = 300.
        if (inventory.getPrice() == null) {
            return 0;
        }
        if ("-1".equals(unit) || unit.equals(inventory.getUnit())) {
            return inventory.getPrice() * quantity;
        }
        Map<String, Object> paramForSplitInfo = new HashMap<>();
        paramForSplitInfo.put("mid", inventory.getMid());
        paramForSplitInfo.put("newUnit", unit);
        SplitInfo splitInfo = splitUnitMapper.findSplitInfoByMidAndUnit(paramForSplitInfo);
        int scale = splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1);
        return inventory.getPrice() / scale * quantity;
    }

    /**
     * 出库子单，quantity 为实际数量(存储时乘100)，mid 为库存id
     */
    @Override
    public Integer insertApplicationOutMin(Map<String, Object> map) {
        // Depository and order code are optional. A missing depository is taken from the inventory
        // row and a missing code from the parent order, so a sub-record shares its parent's
        // number.
        Integer iid = toInteger(map.get("mid"));
        Object parentId = map.get("parentId");
        Object depositoryId = map.get("depositoryId");
        if (depositoryId == null || "".equals(depositoryId.toString())) {
            depositoryId = materialMapper.findInventoryById(iid).getDepositoryId();
        }
        Object code = map.get("code");
        if (code == null) {
            code = depositoryRecordMapper.findApplicationOutRecordPById(toInteger(parentId)).getCode();
        }
        Integer placeId = toInteger(map.get("placeId"));
        Map<String, Object> paramForOutMin = new HashMap<>();
        paramForOutMin.put("parentId", parentId);
        paramForOutMin.put("depositoryId", depositoryId);
        paramForOutMin.put("mid", iid);
        // Unit -1 stands for the inventory's own unit. trueOut starts at 0 and grows in
        // completeApplicationOutMinRecord as stock is taken.
        paramForOutMin.put("unit", map.get("unit") == null ? "-1" : map.get("unit"));
        paramForOutMin.put("quantity", (int) Math.round(toDouble(map.get("quantity")) * 100));
        paramForOutMin.put("trueOut", 0);
        paramForOutMin.put("code", code);
        paramForOutMin.put("placeId", placeId == null || placeId < 0 ? 0 : placeId);
        paramForOutMin.put("project", map.get("project"));
        paramForOutMin.put("transferId", map.get("transferId"));
        paramForOutMin.put("constructionUnitId", map.get("constructionUnitId"));
        paramForOutMin.put("adminorgId", map.get("adminorgId"));
        return depositoryRecordMapper.insertApplicationOutRecordMin(paramForOutMin);
    }

    /**
     * 转移申请：首次调用创建转移主单并写回map.parentId，每条记一条转移记录和一条出库子单(从原库位出)
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer transferApply(Map<String, Object> map, UserByPort userToken) {
        // The first call creates a transfer main order (istransfer 1) and writes its id to
        // map.parentId, so repeated calls with the same map add items to one order.
        Object parentId = map.get("parentId");
        if (parentId == null) {
            Map<String, Object> paramForOut = insertForOutRecord(map, userToken, 1);
            depositoryRecordMapper.insertApplicationOutRecord(paramForOut);
            parentId = paramForOut.get("id");
            map.put("parentId", parentId);
        }
        // A missing source place means 0, and a null or negative target place also means 0.
        Integer fromPlaceId = toInteger(map.get("fromPlaceId"));
        if (fromPlaceId == null) {
            fromPlaceId = 0;
        }
        Integer toPlaceId = toInteger(map.get("placeId"));
        if (toPlaceId == null || toPlaceId < 0) {
            toPlaceId = 0;
        }
        Map<String, Object> paramForTransfer = new HashMap<>();
        paramForTransfer.put("mid", map.get("mid"));
        paramForTransfer.put("fromPlaceId", fromPlaceId);
        paramForTransfer.put("toId", map.get("toId"));
        paramForTransfer.put("toPlaceId", toPlaceId);
        // The transfer record stores hundredfold quantity. The sub-record below gets the raw
        // quantity because insertApplicationOutMin scales it itself.
        paramForTransfer.put("quantity", (int) Math.round(toDouble(map.get("quantity")) * 100));
        paramForTransfer.put("unit", map.get("unit") == null ? "-1" : map.get("unit"));
        depositoryRecordMapper.insertTransferRecord(paramForTransfer);

        // The sub-record takes stock from the source place. Completing it calls
        // transferToDepository, which reads the target from this transfer record through
        // transferId.
        Map<String, Object> paramForOutMin = new HashMap<>();
        paramForOutMin.put("parentId", parentId);
        paramForOutMin.put("mid", map.get("mid"));
        paramForOutMin.put("quantity", map.get("quantity"));
        paramForOutMin.put("placeId", fromPlaceId);
        paramForOutMin.put("unit", map.get("unit"));
        paramForOutMin.put("transferId", paramForTransfer.get("id"));
        paramForOutMin.put("constructionUnitId", map.get("constructionUnitId"));
        paramForOutMin.put("adminorgId", map.get("adminorgId"));
        return insertApplicationOutMin(paramForOutMin);
    }

    /**
     * 出库审核(网页)。map: id，以及 departmentheadPass/departmentheadMessage(部门负责人)
     * 或 depositoryManagerPass/depositoryManagerMessage(仓储负责人)，1 为通过。库存不足返回-1
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer review(Map<String, Object> map, Integer userId, UserByPort userToken, String userAgent) {
        // Web review always asks reviewOut to send the follow-up card to warehouse managers.
        return reviewOut(map, userToken, userAgent, true);
    }

    /**
     * 出库审核：待部门负责人审核 → 待仓储负责人审核 → 待出库；任一环节驳回即驳回。
     * 仓储负责人通过后为各子单生成仓库管理员的出库任务(redis)并发送确认卡片。
     * sendCard 为 true 时，部门负责人通过后以按钮卡片通知仓储负责人审核
     */
    private Integer reviewOut(Map<String, Object> map, UserByPort userToken, String userAgent, boolean sendCard) {
        // The stage is chosen by which key map holds, department head first. A stage acts only
        // when the order is in that stage's state; otherwise 0 is returned, so repeated or late
        // clicks change nothing.
        Integer id = toInteger(map.get("id"));
        ApplicationOutRecord record = depositoryRecordMapper.findApplicationOutRecordPById(id);
        List<ApplicationOutRecordMin> minRecordList = depositoryRecordMapper.findApplicationOutRecordMinByParent(id);
        Map<String, Object> paramForUpdate = new HashMap<>();
        paramForUpdate.put("id", id);
        String now = String.valueOf(System.currentTimeMillis());
        if (map.containsKey("departmentheadPass")) {
            if (!"待部门负责人审核".equals(record.getState())) {
                return 0;
            }
            Integer pass = toInteger(map.get("departmentheadPass"));
            // The reviewer is stored from the token with a trailing comma. Any pass other than 1
            // rejects the whole order with pass 2.
            paramForUpdate.put("departmenthead", userToken.getId() + ",");
            paramForUpdate.put("departmentheadPass", String.valueOf(pass));
            paramForUpdate.put("departmentheadTime", now);
            paramForUpdate.put("departmentheadMessage", map.get("departmentheadMessage"));
            if (Integer.compare(pass, 1) == 0) {
                paramForUpdate.put("state", "待仓储负责人审核");
            } else {
                paramForUpdate.put("state", "驳回");
                paramForUpdate.put("pass", 2);
            }
            Integer result = depositoryRecordMapper.updateApplicationOutRecord(paramForUpdate);
            // Runs only on approval with sendCard true. The task is queued after the update call
            // and reads the sub-records loaded before it.
            if (Integer.compare(pass, 1) == 0 && sendCard) {
                SendQyWxMessageThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        //通知各仓库的仓储负责人审核
                        String uid = findDepositoryManagerQyWx(minRecordList, userToken);
                        if (!"".equals(uid)) {
                            qyWxOperationService.sendQyWxToApplicationOutMessage(uid, id, false, userAgent);
                            qyWxOperationService.sendMessageForOtherUserByCard(id, uid, userAgent, 1);
                        }
                    }
                });
            }
            return result;
        } else if (map.containsKey("depositoryManagerPass")) {
            if (!"待仓储负责人审核".equals(record.getState())) {
                return 0;
            }
            Integer pass = toInteger(map.get("depositoryManagerPass"));
            if (Integer.compare(pass, 1) == 0) {
                //核对各子单的库存
                for (ApplicationOutRecordMin recordMin : minRecordList) {
                    if (!enoughForOut(recordMin)) {
                        return -1;
                    }
                }
                paramForUpdate.put("state", "待出库");
                paramForUpdate.put("pass", 1);
            } else {
                paramForUpdate.put("state", "驳回");
                paramForUpdate.put("pass", 2);
            }
            paramForUpdate.put("depositoryManager", userToken.getId() + ",");
            paramForUpdate.put("depositoryManagerPass", String.valueOf(pass));
            paramForUpdate.put("depositoryManagerTime", now);
            paramForUpdate.put("depositoryManagerMessage", map.get("depositoryManagerMessage"));
            Integer result = depositoryRecordMapper.updateApplicationOutRecord(paramForUpdate);
            // For each sub-record, the hash minRecord:{id} gets state 1 and its id joins the task
            // list of every user returned for its depository.
            if (Integer.compare(pass, 1) == 0) {
                //生成各仓库管理员的出库任务
                for (ApplicationOutRecordMin recordMin : minRecordList) {
                    redisTemplate.opsForHash().put("minRecord:" + recordMin.getId(), "state", "1");
                    List<Integer> userIdByDid = roleMapper.findUserIdByDid(recordMin.getDepositoryId());
                    for (Integer uid : userIdByDid) {
                        addMinRecordToUser(uid, recordMin.getId());
                    }
                }
                SendQyWxMessageThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (ApplicationOutRecordMin recordMin : minRecordList) {
                            List<ApplicationOutRecordMin> oneRecord = new ArrayList<>();
                            oneRecord.add(recordMin);
                            String uid = findDepositoryManagerQyWx(oneRecord, userToken);
                            if ("".equals(uid)) {
                                continue;
                            }
                            JSONObject jsonObject = qyWxOperationService.sendNotificationToDepositoryManager(uid, recordMin.getId(), userAgent);
                            // 记下卡片，出库时更新卡片上的数量
                            if (jsonObject != null && jsonObject.getString("response_code") != null) {
                                Map<String, Object> QyWxMessageMap = new HashMap<>();
                                QyWxMessageMap.put("responseCode", jsonObject.getString("response_code"));
                                if (jsonObject.getString("msgid") != null) {
                                    QyWxMessageMap.put("MsgId", jsonObject.getString("msgid"));
                                }
                                redisTemplate.opsForHash().putAll("minRecord:" + recordMin.getId(), QyWxMessageMap);
                            }
                        }
                    }
                });
            }
            return result;
        }
        return 0;
    }

    /**
     * 子单剩余数量是否有足够库存
     */
    private boolean enoughForOut(ApplicationOutRecordMin recordMin) {
        // Compares hundredfold quantities against the whole depository inventory row, not one
        // place. need is what is still to go out, e.g. quantity 500 with 200 out needs 300.
        Inventory inventory = materialMapper.findInventoryById(recordMin.getMid());
        int need = recordMin.getQuantity() - recordMin.getTrueOut();
        String unit = recordMin.getUnit();
        if ("-1".equals(unit) || unit.equals(inventory.getUnit())) {
            return inventory.getQuantity() >= need;
        }
        Map<String, Object> paramForSplitInfo = new HashMap<>();
        paramForSplitInfo.put("mid", inventory.getMid());
        paramForSplitInfo.put("newUnit", unit);
        SplitInfo splitInfo = splitUnitMapper.findSplitInfoByMidAndUnit(paramForSplitInfo);
        int scale = splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1);
        // In a split unit, whole-unit stock is multiplied by the scale: 2 boxes (200) at 12 each
        // give 2400 against 15 pieces (1500). The long cast keeps the product from overflowing
        // int.
        return (long) inventory.getQuantity() * scale >= need;
    }

    /**
     * 子单所在仓库的管理员企业微信id，逗号分隔
     */
    private String findDepositoryManagerQyWx(List<ApplicationOutRecordMin> minRecordList, UserByPort userToken) {
        // Each user is looked up once, even when several sub-records share a depository. The
        // WeChat Work id falls back to the WeChat id. The result ends with a comma, or is empty
        // when no user is found.
        StringBuilder QyWxUid = new StringBuilder();
        List<Integer> userIdList = new ArrayList<>();
        for (ApplicationOutRecordMin recordMin : minRecordList) {
            List<Integer> userIdByDid = roleMapper.findUserIdByDid(recordMin.getDepositoryId());
            for (Integer userId : userIdByDid) {
                if (userIdList.contains(userId)) {
                    continue;
                }
                userIdList.add(userId);
                UserByPort userByPort = LinkInterfaceUtil.FindUserById(userId, userToken);
                String workwechat = userByPort.getWorkwechat();
                if (workwechat == null || "".equals(workwechat)) {
                    workwechat = userByPort.getWechat();
                }
                QyWxUid.append(workwechat).append(",");
            }
        }
        return QyWxUid.toString();
    }

    /**
     * redis 中 user:{uid} 的 minRecord 任务列表，形如 [minRecord:12,minRecord:13]
     */
    private List<String> findMinRecordOfUser(Integer uid) {
        // Parses the bracketed, comma-separated string and trims entries; a missing field gives an
        // empty list.
        String minRecord = (String) redisTemplate.opsForHash().get("user:" + uid, "minRecord");
        List<String> list = new ArrayList<>();
        if (minRecord != null) {
            for (String s : minRecord.replace("[", "").replace("]", "").split(",")) {
                if (!"".equals(s.trim())) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    private void addMinRecordToUser(Integer uid, Integer minId) {
        // Rewrites the whole string each time. An id already present is not added again, so the
        // list holds each task once.
        List<String> list = findMinRecordOfUser(uid);
        String minRecord = "minRecord:" + minId;
        if (!list.contains(minRecord)) {
            list.add(minRecord);
        }
        redisTemplate.opsForHash().put("user:" + uid, "minRecord", "[" + String.join(",", list) + "]");
    }

    private void removeMinRecordFromUser(Integer uid, Integer minId) {
        List<String> list = findMinRecordOfUser(uid);
        // Nothing is written when the id is absent. Once the last task goes, the field is deleted
        // rather than left as [].
        if (!list.remove("minRecord:" + minId)) {
            return;
        }
        if (list.size() > 0) {
            redisTemplate.opsForHash().put("user:" + uid, "minRecord", "[" + String.join(",", list) + "]");
        } else {
            redisTemplate.opsForHash().delete("user:" + uid, "minRecord");
        }
    }

    /**
     * 入库审核。map: id、approverPass(1 为通过)、approverMessage；审核人与时间写入map。
     * 只处理待审核的申请；通过时入库，库位已满返回-1
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer reviewIn(Map<String, Object> map, Integer userId, UserByPort userToken, String userAgent) {
        // Only records with approverPass 3 are reviewed, so a second callback for the same record
        // returns 0 and stock is not added twice.
        Integer id = toInteger(map.get("id"));
        ApplicationInRecord record = depositoryRecordMapper.findApplicationInRecordPById(id);
        if (record == null || record.getAirapproverPass() == null || Integer.compare(record.getAirapproverPass(), 3) != 0) {
            return 0;
        }
        //成组入库的主记录按组审核
        if (record.getFlagForGroup() != null && Integer.compare(record.getFlagForGroup(), 2) == 0) {
            return groupService.reviewIn(map, userId, userToken, userAgent);
        }
        Integer approverPass = toInteger(map.get("approverPass"));
        // approverId is overwritten with the reviewer's id and approverTime is stamped. On
        // approval, map keeps the caller's approverPass of 1 for the update.
        map.put("approverId", userId);
        map.put("approverTime", System.currentTimeMillis());
        if (approverPass != null && Integer.compare(approverPass, 1) == 0) {
            // On -1 the method returns before updating, so the record stays pending and can be
            // reviewed again after the place is changed.
            if (inRecordToDepository(record) == -1) {
                return -1;
            }
            map.put("state", "已入库");
        } else {
            map.put("approverPass", 2);
            map.put("state", "驳回");
        }
        return depositoryRecordMapper.updateApplicationInRecord(map);
    }

    /**
     * 审核通过的入库申请放入库位；拆分单位按拆分信息入库
     */
    private Integer inRecordToDepository(ApplicationInRecord record) {
        // Base-unit records get the same capacity check and putInInventory as direct inbound. They
        // pass an empty map, so the batch gets no qrCode or barCode. The record's quantity and
        // price are already hundredfold.
        Material material = materialMapper.findMaterialById(record.getMid());
        Integer placeId = record.getPlaceId() == null ? 0 : record.getPlaceId();
        String unit = record.getAirUnit();
        if (unit == null || "-1".equals(unit) || unit.equals(material.getUnit())) {
            Place place = placeMapper.findPlaceById(placeId);
            if (placeId != 0 && place.getQuantity() + record.getQuantity() > place.getMax()) {
                return -1;
            }
            Map<String, Object> paramForIn = new HashMap<>();
            putInInventory(material, record.getDepositoryId(), place, record.getQuantity(), record.getPrice(), record.getMproducedDate(), paramForIn, record.getId());
            return 1;
        }
        // Split-unit records are turned back into real quantity, e.g. 1500 becomes 15.0, and
        // handed to SplitUnitService with reviewInId. Existing place-material and split-inventory
        // rows are looked up first and passed as null when absent.
        Map<String, Object> paramForIn = new HashMap<>();
        paramForIn.put("mid", record.getMid());
        paramForIn.put("depositoryId", record.getDepositoryId());
        paramForIn.put("placeId", placeId);
        paramForIn.put("unit", unit);
        paramForIn.put("quantity", record.getQuantity() / 100.0);
        paramForIn.put("applicantId", record.getApplicantId());
        paramForIn.put("applyRemark", record.getApplyRemark());
        paramForIn.put("reviewInId", record.getId());
        Map<String, Object> paramForSplitInfo = new HashMap<>();
        paramForSplitInfo.put("mid", record.getMid());
        paramForSplitInfo.put("newUnit", unit);
        SplitInfo splitInfo = splitUnitMapper.findSplitInfoByMidAndUnit(paramForSplitInfo);
        Map<String, Object> paramForInventory = new HashMap<>();
        paramForInventory.put("mid", record.getMid());
        paramForInventory.put("did", record.getDepositoryId());
        Inventory inventory = materialMapper.findInventoryByMidAndDid(paramForInventory);
        MaterialAndPlace placeAndMaterial = null;
        SplitInventory splitInventory = null;
        if (inventory != null) {
            Map<String, Object> paramForPlace = new HashMap<>();
            paramForPlace.put("mid", inventory.getId());
            paramForPlace.put("pid", placeId);
            placeAndMaterial = placeMapper.findPlaceAndMaterialByMidAndPid(paramForPlace);
            if (placeAndMaterial != null) {
                Map<String, Object> paramForSplitInventory = new HashMap<>();
                paramForSplitInventory.put("iid", placeAndMaterial.getId());
                paramForSplitInventory.put("sid", splitInfo.getId());
                splitInventory = splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);
            }
        }
        return splitUnitService.realInInventoryToDepository(record.getQuantity() / 100.0, splitInventory, paramForIn, splitInfo, placeAndMaterial, true);
    }

    /**
     * 企业微信卡片审核出库，按钮 wms_pass_outId{id}/wms_reject_outId{id}，卡片所选身份决定审核环节
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> reviewByQyWx(TemplateCard templateCard, String userAgent) {
        Map<String, Object> result = new HashMap<>();
        // For an event key like wms_pass_outId25, the second part is pass, giving pass 1, and the
        // text after outId gives order 25. Any second part without pass rejects with 2.
        String clickKey = templateCard.getEventKey().split("_")[1];
        Integer outId = toInteger(templateCard.getEventKey().split("outId")[1]);
        Map<String, Object> portInfo = PublicConfig.findUserByQyWxUserId(templateCard.getFromUserName());
        UserByPort userByPort = (UserByPort) portInfo.get("user");
        Integer pass = clickKey.contains("pass") ? 1 : 2;
        String selectedId = "";
        if (templateCard.getSelectedItems() != null && templateCard.getSelectedItems().getSelectedItem() != null) {
            selectedId = templateCard.getSelectedItems().getSelectedItem().getSelectedId();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("id", outId);
        // The stage picked on the card wins. Without a selection, the stage follows the order's
        // current state.
        if ("btn_status_departManagerHead".equals(selectedId)) {
            map.put("departmentheadPass", pass);
        } else if ("btn_status_depositoryManager".equals(selectedId)) {
            map.put("depositoryManagerPass", pass);
        } else {
            putReviewKeyByState(map, pass, null);
        }
        Integer review = reviewOut(map, userByPort, userAgent, true);
        // -1 means the warehouse stage found too little stock; the result map always carries
        // reviewOut's return value.
        if (review == -1) {
            result.put("errMsg", "当前存储位库存不足");
        }
        result.put("result", review);
        return result;
    }

    /**
     * 按单据当前状态确定审核环节
     */
    private void putReviewKeyByState(Map<String, Object> map, Integer pass, String message) {
        // When the order is in neither review state, no key is added and reviewOut returns 0.
        ApplicationOutRecord record = depositoryRecordMapper.findApplicationOutRecordPById(toInteger(map.get("id")));
        if ("待部门负责人审核".equals(record.getState())) {
            map.put("departmentheadPass", pass);
            map.put("departmentheadMessage", message);
        } else if ("待仓储负责人审核".equals(record.getState())) {
            map.put("depositoryManagerPass", pass);
            map.put("depositoryManagerMessage", message);
        }
    }

    /**
     * 企业微信审批回调(出库)。spStatus 2 为通过；flagForAudit 3 为仓储负责人节点，
     * 其余节点通过时只处理部门负责人环节(标签成员的通过不改单据)；驳回时按当前环节驳回
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> reviewByQyWxApprovalOut(String mainId, ApprovalInfo_Details approvalInfo_details, String userAgent, String spStatus, String spNo, boolean flagForFirst, int flagForAudit) {
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> portInfo = PublicConfig.findUserByQyWxUserId(approvalInfo_details.getApprover().getUserId());
        UserByPort approver = (UserByPort) portInfo.get("user");
        // spStatus 2 maps to pass 1, and any other status to 2. The approver's speech becomes the
        // review message.
        Integer pass = "2".equals(spStatus) ? 1 : 2;
        String speech = approvalInfo_details.getSpeech();
        Integer id = toInteger(mainId);
        ApplicationOutRecord record = depositoryRecordMapper.findApplicationOutRecordPById(id);
        Integer review = 0;
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        // Rejections at any node, and approvals at nodes other than 3, land here. An approval that
        // arrives after the order has left the department-head stage returns an empty result
        // without changes.
        if (Integer.compare(pass, 1) != 0 || flagForAudit != 3) {
            if (Integer.compare(pass, 1) == 0 && !"待部门负责人审核".equals(record.getState())) {
                //标签成员审批
                return result;
            }
            putReviewKeyByState(map, pass, speech);
            review = reviewOut(map, approver, userAgent, false);
        } else {
            // At node 3, an order still waiting for the department head is first passed at that
            // stage, so the warehouse call below finds it in the right state. Both stages are
            // signed by the same approver, and no cards are sent.
            if ("待部门负责人审核".equals(record.getState())) {
                Map<String, Object> mapForHead = new HashMap<>();
                mapForHead.put("id", id);
                mapForHead.put("departmentheadPass", pass);
                reviewOut(mapForHead, approver, userAgent, false);
            }
            map.put("depositoryManagerPass", pass);
            map.put("depositoryManagerMessage", speech);
            review = reviewOut(map, approver, userAgent, false);
        }
        if (review == -1) {
            result.put("errMsg", "当前存储位库存不足");
        }
        result.put("result", review);
        return result;
    }

    /**
     * 企业微信审批回调(入库)。mainId 为入库记录id列表(如 "[12, 13]")；成组入库的主记录id在 redis {spNo}.mainGidId
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> reviewByQyWxApprovalIn(String mainId, ApprovalInfo_Details approvalInfo_details, String userAgent, String spStatus, String spNo) {
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> portInfo = PublicConfig.findUserByQyWxUserId(approvalInfo_details.getApprover().getUserId());
        UserByPort approver = (UserByPort) portInfo.get("user");
        Integer approverPass = "2".equals(spStatus) ? 1 : 2;
        List<Integer> errIds = new ArrayList<>();
        //成组入库按组审核
        String mainGidId = (String) redisTemplate.opsForHash().get(spNo, "mainGidId");
        for (Integer gid : parseIds(mainGidId)) {
            ApplicationInRecord groupRecord = depositoryRecordMapper.findApplicationInRecordPById(gid);
            if (groupRecord != null && groupRecord.getAirapproverTime() == null) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", gid);
                map.put("approverPass", approverPass);
                map.put("approverMessage", approvalInfo_details.getSpeech());
                groupService.reviewIn(map, approver.getId(), approver, userAgent);
            }
        }
        // Each listed record goes through reviewIn. Only ids that fail for lack of place room are
        // reported; ids already reviewed return 0 and are not reported.
        for (Integer id : parseIds(mainId)) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", id);
            map.put("approverPass", approverPass);
            map.put("approverMessage", approvalInfo_details.getSpeech());
            if (reviewIn(map, approver.getId(), approver, userAgent) == -1) {
                errIds.add(id);
            }
        }
        if (errIds.size() > 0) {
            result.put("errIds", errIds);
            result.put("errMsg", "存储失败,请重新选择存储位");
        }
        return result;
    }

    /**
     * Accepts forms like [12, 13] or 12,13. A null string or blank entries add nothing.
     */
    private List<Integer> parseIds(String ids) {
        List<Integer> list = new ArrayList<>();
        if (ids != null) {
            for (String s : ids.replace("[", "").replace("]", "").split(",")) {
                if (!"".equals(s.trim())) {
                    list.add(toInteger(s.trim()));
                }
            }
        }
        return list;
    }

    /**
     * 完成出库子单(扫码出库)。map: id、placeId(0 为默认库位)、quantity(本次数量，缺省为剩余数量)
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public RestResponse completeApplicationOutMinRecord(Map<String, Object> map, UserByPort userToken, String userAgent) {
        Integer id = toInteger(map.get("id"));
        ApplicationOutRecordMin recordMin = depositoryRecordMapper.findApplicationOutMinById(id);
        // Works in hundredfold units. surplus is what remains, and a requested quantity is capped
        // at it: quantity 500 with 200 out and a request of 5 (500) takes 300.
        int surplus = recordMin.getQuantity() - recordMin.getTrueOut();
        if (surplus <= 0) {
            return new RestResponse("", 666, new StatusInfo("出库失败", "该物料已完成出库"));
        }
        int quantity = surplus;
        if (map.get("quantity") != null && !"".equals(map.get("quantity").toString())) {
            quantity = Math.min((int) Math.round(toDouble(map.get("quantity")) * 100), surplus);
        }
        // The place is chosen at pickup time, 0 when missing, and may differ from the place stored
        // on the sub-record.
        Integer placeId = toInteger(map.get("placeId"));
        if (placeId == null) {
            placeId = 0;
        }
        Inventory inventory = materialMapper.findInventoryById(recordMin.getMid());
        // On failure nothing has been written and a 666 response is returned.
        if (!outInventory(inventory, placeId, recordMin.getUnit(), quantity)) {
            return new RestResponse("", 666, new StatusInfo("出库失败", "当前存储位库存不足，请重新选择"));
        }
        int trueOut = recordMin.getTrueOut() + quantity;
        Map<String, Object> paramForUpdate = new HashMap<>();
        paramForUpdate.put("id", id);
        // The place actually used is stored on the sub-record; checkId is overwritten by each
        // take.
        paramForUpdate.put("trueOut", trueOut);
        paramForUpdate.put("checkId", userToken.getId());
        paramForUpdate.put("placeId", placeId);
        depositoryRecordMapper.updateApplicationOutRecordMin(paramForUpdate);

        //转移单出库后放入目标仓库
        if (recordMin.getTransferId() != null) {
            transferToDepository(recordMin, inventory, quantity / 100.0);
        }

        String key = "minRecord:" + id;
        Integer parentId = recordMin.getParentId();
        // Once fully taken, the task is closed: the hash state becomes 2 and the id leaves the
        // list of each user tied to the depository.
        if (trueOut >= recordMin.getQuantity()) {
            redisTemplate.opsForHash().put(key, "state", "2");
            for (Integer uid : roleMapper.findUserIdByDid(recordMin.getDepositoryId())) {
                removeMinRecordFromUser(uid, id);
            }
            //全部子单完成后主单出库完成
            boolean flag = true;
            // The current sub-record is skipped because trueOut computed here already shows it
            // done. When every other sub-record is done too, the main order becomes 已出库 with an
            // out time.
            for (ApplicationOutRecordMin min : depositoryRecordMapper.findApplicationOutRecordMinByParent(parentId)) {
                if (Integer.compare(min.getId(), id) != 0 && min.getTrueOut() < min.getQuantity()) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                Map<String, Object> paramForMain = new HashMap<>();
                paramForMain.put("id", parentId);
                paramForMain.put("state", "已出库");
                paramForMain.put("outTime", String.valueOf(System.currentTimeMillis()));
                depositoryRecordMapper.updateApplicationOutRecord(paramForMain);
                // Read after the update so the copy task has the applicant id.
                ApplicationOutRecord record = depositoryRecordMapper.findApplicationOutRecordPById(parentId);
                // 提交后再抄送，发送线程才读得到本子单的出库人
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                    @Override
                    public void afterCommit() {
                        SendQyWxMessageThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                //抄送申请人
                                UserByPort applicant = LinkInterfaceUtil.FindUserById(record.getApplicantId(), userToken);
                                String workwechat = applicant.getWorkwechat();
                                if (workwechat == null || "".equals(workwechat)) {
                                    workwechat = applicant.getWechat();
                                }
                                qyWxOperationService.sendCcMessageToUsers(workwechat, parentId, userAgent);
                            }
                        });
                    }
                });
            }
        }
        // Only sub-records whose card was recorded at warehouse review get a card update, with the
        // new hundredfold trueOut.
        String responseCode = (String) redisTemplate.opsForHash().get(key, "responseCode");
        if (responseCode != null) {
            SendQyWxMessageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    //更新仓库管理员卡片上的已出库数量
                    qyWxOperationService.updateTemplateCardToQuantity(responseCode, trueOut, userAgent, id);
                }
            });
        }
        return new RestResponse("", 200, new StatusInfo("出库成功", "出库成功"));
    }

    /**
     * 转移单：出库的数量放入目标仓库与库位
     */
    private void transferToDepository(ApplicationOutRecordMin recordMin, Inventory inventory, double quantity) {
        // quantity arrives as a real amount. The hundredfold inventory price is divided by 100
        // because insertForInRecord multiplies it again: 1250 becomes 12.5 and is stored as 1250.
        TransferRecord transferRecord = depositoryRecordMapper.findTransferRecordById(recordMin.getTransferId());
        ApplicationOutRecord record = depositoryRecordMapper.findApplicationOutRecordPById(recordMin.getParentId());
        Map<String, Object> paramForIn = new HashMap<>();
        paramForIn.put("mid", inventory.getMid());
        paramForIn.put("quantity", String.valueOf(quantity));
        paramForIn.put("depositoryId", transferRecord.getToId());
        paramForIn.put("placeId", transferRecord.getToPlaceId());
        paramForIn.put("unit", recordMin.getUnit());
        paramForIn.put("price", String.valueOf(inventory.getPrice() == null ? 0 : inventory.getPrice() / 100));
        paramForIn.put("applicantId", record.getApplicantId());
        paramForIn.put("applyRemark", record.getApplyRemark());
        // flagForApproval false together with flag true puts the stock in at once, with the
        // order's applicant as applicant. Base-unit transfers create an inbound record; split-unit
        // ones go to SplitUnitService with type in.
        paramForIn.put("flagForApproval", false);
        Integer result;
        if ("-1".equals(recordMin.getUnit()) || recordMin.getUnit().equals(inventory.getUnit())) {
            result = applicationInPlace(paramForIn, true);
        } else {
            paramForIn.put("type", "in");
            result = splitUnitService.addSplitInventory(paramForIn);
        }
        // A full target place throws, which rolls back the calling transaction.
        if (result == -1) {
            throw new MyException("转移失败,目标库位已满");
        }
    }

    /**
     * 从库位出库(quantity 为百倍数量，单位为子单单位)，库存不足返回false
     */
    private boolean outInventory(Inventory inventory, Integer placeId, String unit, int quantity) {
        Map<String, Object> paramForPlace = new HashMap<>();
        paramForPlace.put("mid", inventory.getId());
        paramForPlace.put("pid", placeId);
        // Stock must sit on this inventory's row for this place. With no such row nothing is taken
        // and false is returned.
        MaterialAndPlace placeAndMaterial = placeMapper.findPlaceAndMaterialByMidAndPid(paramForPlace);
        if (placeAndMaterial == null) {
            return false;
        }
        // Base unit: place-material, place and inventory each lose the same hundredfold amount,
        // and batches are reduced oldest first.
        if ("-1".equals(unit) || unit.equals(inventory.getUnit())) {
            if (placeAndMaterial.getQuantity() < quantity) {
                return false;
            }
            placeAndMaterial.setQuantity(placeAndMaterial.getQuantity() - quantity);
            placeMapper.updateMaterialAndPlace(placeAndMaterial);
            Place place = placeMapper.findPlaceById(placeId);
            place.setQuantity(place.getQuantity() - quantity);
            placeMapper.UpdatePlace(place);
            inventory.setQuantity(inventory.getQuantity() - quantity);
            materialMapper.updateInventory(inventory);
            outProducedDate(inventory.getId(), quantity);
            return true;
        }
        //拆分单位出库
        Map<String, Object> paramForSplitInfo = new HashMap<>();
        paramForSplitInfo.put("mid", inventory.getMid());
        paramForSplitInfo.put("newUnit", unit);
        SplitInfo splitInfo = splitUnitMapper.findSplitInfoByMidAndUnit(paramForSplitInfo);
        // The returned total is treated as a real amount in the sub-record's unit, compared after
        // scaling by 100.
        double allInventory = splitUnitService.findAllInventoryForSplitInfo(-1, placeAndMaterial, splitInfo.getId(), 0d, true);
        if (allInventory * 100 < quantity) {
            return false;
        }
        Map<String, Object> paramForSplitInventory = new HashMap<>();
        paramForSplitInventory.put("iid", placeAndMaterial.getId());
        paramForSplitInventory.put("sid", splitInfo.getId());
        SplitInventory splitInventory = splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);
        if (splitInventory != null && splitInventory.getSaveQuantity() >= quantity) {
            //当前单位库存足够时直接扣减
            splitInventory.setSaveQuantity(splitInventory.getSaveQuantity() - quantity);
            splitInventory.setOutQuantity(splitInventory.getOutQuantity() + quantity);
            splitUnitMapper.updateSplitInventory(splitInventory);
            return true;
        }
        //当前单位不足的部分向上级单位借
        double surplus = (quantity - (splitInventory == null ? 0 : splitInventory.getSaveQuantity())) / 100.0;
        // Example: needing 1500 (15 pieces) with 500 saved moves the 500 to out and leaves a
        // surplus of 10 pieces, taken from the parent unit or from whole items.
        if (splitInventory != null) {
            splitInventory.setOutQuantity(splitInventory.getOutQuantity() + splitInventory.getSaveQuantity());
            splitInventory.setSaveQuantity(0);
            splitUnitMapper.updateSplitInventory(splitInventory);
        }
        // A split unit with a parent borrows from that level; a top split unit opens whole items
        // directly.
        if (splitInfo.getParentId() != null) {
            SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
            updateOutSplitInventoryInfo(parentSplitInfo, placeAndMaterial, quantity / 100, surplus, splitInfo);
        } else {
            openBaseUnit(placeAndMaterial, surplus, splitInfo);
        }
        return true;
    }

    /**
     * 生产日期批次按日期先后扣减；quantity 为负时按相反的次序退回（修改已出库的子单时）
     */
    private void outProducedDate(Integer iid, int quantity) {
        List<MaterialAndProducedDate> materialAndProducedDateList = materialMapper.findMaterialAndProducedDateByMid(iid);
        Comparator<MaterialAndProducedDate> byDate = Comparator.comparing(MaterialAndProducedDate::getProducedDate);
        // Example: older batch A holds 300 and newer batch B holds 500. Taking 400 empties A and
        // leaves B at 400. Returning 400 walks newest first, limited by expendnum: B gives back
        // its 100, then A its 300. Any amount the batches cannot cover is not applied.
        materialAndProducedDateList.sort(quantity > 0 ? byDate : byDate.reversed());
        for (MaterialAndProducedDate materialAndProducedDate : materialAndProducedDateList) {
            if (quantity == 0) {
                break;
            }
            int inventory = materialAndProducedDate.getInventory() == null ? 0 : materialAndProducedDate.getInventory();
            int expendnum = materialAndProducedDate.getExpendnum() == null ? 0 : materialAndProducedDate.getExpendnum();
            // 扣减以批次的库存为限，退回以批次已出的数量为限
            int take = quantity > 0 ? Math.min(Math.max(inventory, 0), quantity) : -Math.min(Math.max(expendnum, 0), -quantity);
            if (take == 0) {
                continue;
            }
            materialAndProducedDate.setInventory(inventory - take);
            materialAndProducedDate.setExpendnum(expendnum + take);
            materialMapper.updateMaterialAndProducedDate(materialAndProducedDate);
            quantity -= take;
        }
    }

    /**
     * 拆分单位出库时向上级单位借库存。surplus 为仍需的数量(splitInfo 单位)，
     * 拆开所需的上级单位，多出的放回 splitInfo 单位；上级也不足时继续向上，直到拆开整件(基础单位)
     */
    @Override
    public void updateOutSplitInventoryInfo(SplitInfo parentSplitInfo, MaterialAndPlace placeAndMaterial, Integer quantity, double surplus, SplitInfo splitInfo) {
        //需要拆开的上级单位数量
        int open = (int) Math.ceil(surplus / splitInfo.getQuantity());
        // splitInfo.getQuantity() is how many of this unit one parent unit holds. Needing 10
        // pieces at 12 per pack opens 1 pack and leaves 2. saveSplitInventory adds 200 saved and
        // 1000 out for this unit before the parent is touched.
        double residue = open * splitInfo.getQuantity() - surplus;
        saveSplitInventory(placeAndMaterial, splitInfo, residue, surplus);

        Map<String, Object> paramForSplitInventory = new HashMap<>();
        paramForSplitInventory.put("iid", placeAndMaterial.getId());
        paramForSplitInventory.put("sid", parentSplitInfo.getId());
        SplitInventory parentSplitInventory = splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);
        // Parent stock is hundredfold, so opening n packs needs n * 100. If enough is saved, it is
        // deducted and the walk stops.
        if (parentSplitInventory != null && parentSplitInventory.getSaveQuantity() >= open * 100) {
            parentSplitInventory.setSaveQuantity(parentSplitInventory.getSaveQuantity() - open * 100);
            parentSplitInventory.setOutQuantity(parentSplitInventory.getOutQuantity() + open * 100);
            splitUnitMapper.updateSplitInventory(parentSplitInventory);
            return;
        }
        // Otherwise all parent stock is used up and the shortfall, in parent units, moves one
        // level up. For example, open 3 with 1 pack saved (100) leaves 2.
        double parentSurplus = open - (parentSplitInventory == null ? 0 : parentSplitInventory.getSaveQuantity() / 100.0);
        if (parentSplitInventory != null) {
            parentSplitInventory.setOutQuantity(parentSplitInventory.getOutQuantity() + parentSplitInventory.getSaveQuantity());
            parentSplitInventory.setSaveQuantity(0);
            splitUnitMapper.updateSplitInventory(parentSplitInventory);
        }
        if (parentSplitInfo.getParentId() != null) {
            SplitInfo grandSplitInfo = splitUnitMapper.findSplitInfoById(parentSplitInfo.getParentId());
            updateOutSplitInventoryInfo(grandSplitInfo, placeAndMaterial, quantity, parentSurplus, parentSplitInfo);
        } else {
            openBaseUnit(placeAndMaterial, parentSurplus, parentSplitInfo);
        }
    }

    /**
     * 拆开整件补足拆分单位：库位物料、库位、库存各减去拆开的整件数
     */
    private void openBaseUnit(MaterialAndPlace placeAndMaterial, double surplus, SplitInfo splitInfo) {
        // Same arithmetic at the top split unit: a surplus of 1 pack at 6 per item opens 1 item,
        // takes 100 from place-material, place and inventory, and saves 5 packs.
        // placeAndMaterial.getMid() is the inventory id, as stored by putInInventory.
        int open = (int) Math.ceil(surplus / splitInfo.getQuantity());
        double residue = open * splitInfo.getQuantity() - surplus;
        placeAndMaterial.setQuantity(placeAndMaterial.getQuantity() - open * 100);
        placeMapper.updateMaterialAndPlace(placeAndMaterial);
        Place place = placeMapper.findPlaceById(placeAndMaterial.getPid());
        place.setQuantity(place.getQuantity() - open * 100);
        placeMapper.UpdatePlace(place);
        Inventory inventory = materialMapper.findInventoryById(placeAndMaterial.getMid());
        inventory.setQuantity(inventory.getQuantity() - open * 100);
        materialMapper.updateInventory(inventory);
        saveSplitInventory(placeAndMaterial, splitInfo, residue, surplus);
    }

    /**
     * 拆开后剩余的放回该单位库存，并记入出库量
     */
    private void saveSplitInventory(MaterialAndPlace placeAndMaterial, SplitInfo splitInfo, double residue, double out) {
        // residue is added to saved and out to the out total, both rounded to hundredfold. A new
        // row starts with inQuantity equal to the residue.
        Map<String, Object> paramForSplitInventory = new HashMap<>();
        paramForSplitInventory.put("iid", placeAndMaterial.getId());
        paramForSplitInventory.put("sid", splitInfo.getId());
        SplitInventory splitInventory = splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);
        if (splitInventory == null) {
            paramForSplitInventory.put("inQuantity", (int) Math.round(residue * 100));
            paramForSplitInventory.put("outQuantity", (int) Math.round(out * 100));
            paramForSplitInventory.put("saveQuantity", (int) Math.round(residue * 100));
            splitUnitMapper.addSplitInventory(paramForSplitInventory);
        } else {
            splitInventory.setSaveQuantity(splitInventory.getSaveQuantity() + (int) Math.round(residue * 100));
            splitInventory.setOutQuantity(splitInventory.getOutQuantity() + (int) Math.round(out * 100));
            splitUnitMapper.updateSplitInventory(splitInventory);
        }
    }

    /**
     * 退回库位(修改已出库的子单时)
     */
    private void backInventory(Inventory inventory, Integer placeId, String unit, int quantity) {
        // Undoes an outInventory take for updateOutMinRecordInfo; quantity is hundredfold in the
        // given unit.
        Map<String, Object> paramForPlace = new HashMap<>();
        paramForPlace.put("mid", inventory.getId());
        paramForPlace.put("pid", placeId);
        MaterialAndPlace placeAndMaterial = placeMapper.findPlaceAndMaterialByMidAndPid(paramForPlace);
        // Base unit: place-material (created when missing), place and inventory regain the amount,
        // and batches take it back newest first.
        if ("-1".equals(unit) || unit.equals(inventory.getUnit())) {
            if (placeAndMaterial == null) {
                paramForPlace.put("quantity", quantity);
                placeMapper.addMaterialOnPlace(paramForPlace);
            } else {
                placeAndMaterial.setQuantity(placeAndMaterial.getQuantity() + quantity);
                placeMapper.updateMaterialAndPlace(placeAndMaterial);
            }
            Place place = placeMapper.findPlaceById(placeId);
            place.setQuantity(place.getQuantity() + quantity);
            placeMapper.UpdatePlace(place);
            inventory.setQuantity(inventory.getQuantity() + quantity);
            materialMapper.updateInventory(inventory);
            outProducedDate(inventory.getId(), -quantity);
            return;
        }
        // Split unit: a zero place-material row is created when needed and re-read by the id left
        // in paramForPlace. The amount goes back into saved split stock and out is lowered, not
        // below 0. Whole items opened earlier stay opened.
        if (placeAndMaterial == null) {
            paramForPlace.put("quantity", 0);
            placeMapper.addMaterialOnPlace(paramForPlace);
            placeAndMaterial = placeMapper.findPlaceAndMaterialById(toInteger(paramForPlace.get("id")));
        }
        Map<String, Object> paramForSplitInfo = new HashMap<>();
        paramForSplitInfo.put("mid", inventory.getMid());
        paramForSplitInfo.put("newUnit", unit);
        SplitInfo splitInfo = splitUnitMapper.findSplitInfoByMidAndUnit(paramForSplitInfo);
        Map<String, Object> paramForSplitInventory = new HashMap<>();
        paramForSplitInventory.put("iid", placeAndMaterial.getId());
        paramForSplitInventory.put("sid", splitInfo.getId());
        SplitInventory splitInventory = splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);
        if (splitInventory == null) {
            paramForSplitInventory.put("inQuantity", quantity);
            paramForSplitInventory.put("outQuantity", 0);
            paramForSplitInventory.put("saveQuantity", quantity);
            splitUnitMapper.addSplitInventory(paramForSplitInventory);
        } else {
            splitInventory.setSaveQuantity(splitInventory.getSaveQuantity() + quantity);
            splitInventory.setOutQuantity(Math.max(0, splitInventory.getOutQuantity() - quantity));
            splitUnitMapper.updateSplitInventory(splitInventory);
        }
    }

    /**
     * 修改出库子单(物料、单位、数量、库位)。已出库的子单先退回原出库数量，再按修改后的数量出库
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer updateOutMinRecordInfo(Map<String, Object> map, UserByPort userToken, String userAgent) {
        // Each field keeps its old value unless map gives it, and quantity is hundredfold.
        // depositoryId follows the new inventory row.
        Integer id = toInteger(map.get("id"));
        ApplicationOutRecordMin recordMin = depositoryRecordMapper.findApplicationOutMinById(id);
        Integer mid = map.get("mid") != null ? toInteger(map.get("mid")) : recordMin.getMid();
        String unit = map.get("unit") != null ? map.get("unit").toString() : recordMin.getUnit();
        int quantity = map.get("quantity") != null ? (int) Math.round(toDouble(map.get("quantity")) * 100) : recordMin.getQuantity();
        Integer placeId = map.get("placeId") != null ? toInteger(map.get("placeId")) : recordMin.getPlaceId();
        Inventory inventory = materialMapper.findInventoryById(mid);
        Map<String, Object> paramForUpdate = new HashMap<>();
        paramForUpdate.put("id", id);
        paramForUpdate.put("mid", mid);
        paramForUpdate.put("unit", unit);
        paramForUpdate.put("quantity", quantity);
        paramForUpdate.put("placeId", placeId);
        paramForUpdate.put("depositoryId", inventory.getDepositoryId());
        if (map.containsKey("project")) {
            paramForUpdate.put("project", map.get("project"));
        }
        // Only stock already taken is moved: the old trueOut first goes back to the old inventory,
        // place and unit.
        if (recordMin.getTrueOut() > 0) {
            Inventory oldInventory = materialMapper.findInventoryById(recordMin.getMid());
            backInventory(oldInventory, recordMin.getPlaceId(), recordMin.getUnit(), recordMin.getTrueOut());
            // A fully taken sub-record stays fully taken at the new quantity; otherwise trueOut is
            // capped by it. So 500 of 500 out with new 300 gives 300, and 200 of 500 out with new
            // 100 gives 100.
            int trueOut = recordMin.getTrueOut() >= recordMin.getQuantity() ? quantity : Math.min(recordMin.getTrueOut(), quantity);
            // Inventory is read again after the return so the updated row is used. If the new
            // place lacks stock, the exception also rolls back the return.
            if (!outInventory(materialMapper.findInventoryById(mid), placeId, unit, trueOut)) {
                throw new MyException("修改失败,当前存储位库存不足");
            }
            paramForUpdate.put("trueOut", trueOut);
        }
        return depositoryRecordMapper.updateApplicationOutRecordMin(paramForUpdate);
    }

    /**
     * 出库单是否可删除：没有已出库的子单
     */
    @Override
    public boolean judgeApplicationOutRecordStatus(Integer id) {
        // An order without sub-records counts as deletable.
        List<ApplicationOutRecordMin> minRecordList = depositoryRecordMapper.findApplicationOutRecordMinByParent(id);
        for (ApplicationOutRecordMin recordMin : minRecordList) {
            if (recordMin.getTrueOut() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除出库单及其子单、转移记录与仓库管理员的出库任务
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer deleteApplicationOutRecordById(Integer id, UserByPort userToken) {
        // Sub-records are read first so their transfer records, task hashes and task-list entries
        // can be removed before the rows go. Stock is not touched.
        List<ApplicationOutRecordMin> minRecordList = depositoryRecordMapper.findApplicationOutRecordMinByParent(id);
        for (ApplicationOutRecordMin recordMin : minRecordList) {
            if (recordMin.getTransferId() != null) {
                depositoryRecordMapper.deleteTransferRecordById(recordMin.getTransferId());
            }
            redisTemplate.delete("minRecord:" + recordMin.getId());
            for (Integer uid : roleMapper.findUserIdByDid(recordMin.getDepositoryId())) {
                removeMinRecordFromUser(uid, recordMin.getId());
            }
        }
        depositoryRecordMapper.deleteApplicationOutRecordMinByParent(id);
        return depositoryRecordMapper.deleteApplicationOutRecordById(id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer deleteApplicationOutRecordByIds(List<Integer> ids, UserByPort userToken) {
        // Adds the per-id results inside one transaction, so a failure on any id undoes all of
        // them.
        Integer result = 0;
        for (Integer id : ids) {
            result += deleteApplicationOutRecordById(id, userToken);
        }
        return result;
    }

    /**
     * 删除(撤回)入库申请，成组入库连同组内记录
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer deleteApplicationInRecordById(Integer id, UserByPort userToken, String userAgent) {
        // A group main record (flag 2) also deletes its members, found by toGroupId. Stock already
        // added is not reversed.
        ApplicationInRecord record = depositoryRecordMapper.findApplicationInRecordPById(id);
        if (record != null && record.getFlagForGroup() != null && Integer.compare(record.getFlagForGroup(), 2) == 0) {
            List<Integer> ids = new ArrayList<>();
            for (ApplicationInRecord minRecord : depositoryRecordMapper.findApplicationInRecordPByToGroupId(id)) {
                ids.add(minRecord.getId());
            }
            if (ids.size() > 0) {
                depositoryRecordMapper.deleteApplicationInRecordByIds(ids);
            }
        }
        return depositoryRecordMapper.deleteApplicationInRecordById(id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer deleteApplicationInRecordByIds(List<Integer> ids, UserByPort userToken, String userAgent) {
        Integer result = 0;
        for (Integer id : ids) {
            result += deleteApplicationInRecordById(id, userToken, userAgent);
        }
        return result;
    }

    @Override
    public Integer deleteDepositoryRecordById(Integer id) {
        return depositoryRecordMapper.deleteDepositoryRecordById(id);
    }

    @Override
    public Integer deleteDepositoryRecordByIds(List<Integer> ids) {
        return depositoryRecordMapper.deleteDepositoryRecordByIds(ids);
    }

    /**
     * page、size 换算为 begin、size
     */
    private void putPage(Map<String, Object> map) {
        // Size defaults to 10, so page 3 with size 10 gives begin 20. Without page no begin is
        // set, and a default size is not written to map.
        Integer size = 10;
        Integer page = 1;
        if (map.containsKey("size")) {
            size = toInteger(map.get("size"));
            map.put("size", size);
        }
        if (map.containsKey("page")) {
            page = toInteger(map.get("page"));
            map.put("begin", (page - 1) * size);
        }
    }

    /**
     * 用户可见的仓库（主部门的仓库与角色授权的仓库）放进 map.depositoryIds；没有可见的仓库时返回 false
     */
    private boolean putDepositoryIdsByUser(UserByPort userToken, Map<String, Object> map) {
        // Takes the union of the main department's depositories and those granted by roles,
        // without duplicates. When it is empty, callers skip the query and return an empty list or
        // 0.
        List<Integer> depositoryIdList = new ArrayList<>();
        for (Depository depository : depositoryMapper.findDepositoryByAdminorg(userToken.getMaindeparment().toString())) {
            depositoryIdList.add(depository.getId());
        }
        for (RoleAndDepository rad : roleMapper.findDepositoryAndRole(userToken.getId())) {
            if (!depositoryIdList.contains(rad.getDepositoryId())) {
                depositoryIdList.add(rad.getDepositoryId());
            }
        }
        map.put("depositoryIds", depositoryIdList);
        return depositoryIdList.size() > 0;
    }

    /**
     * 转为展示对象并填上申请人姓名（没有 userToken 时不填）
     */
    private <R, P> List<P> packRecord(List<R> list, UserByPort userToken, Function<R, P> toP, Function<R, Integer> applicantId, BiConsumer<P, String> setApplicantName) {
        // Converts each record with toP and fills in the applicant name, looking up each distinct
        // applicant once per call. Without a token, names stay unset.
        List<P> result = new ArrayList<>();
        Map<Integer, String> applicantNames = new HashMap<>();
        for (R record : list) {
            P recordP = toP.apply(record);
            Integer id = applicantId.apply(record);
            if (id != null && userToken != null) {
                setApplicantName.accept(recordP, applicantNames.computeIfAbsent(id, uid -> LinkInterfaceUtil.FindUserById(uid, userToken).getName()));
            }
            result.add(recordP);
        }
        return result;
    }

    private List<ApplicationInRecordP> packInRecord(List<ApplicationInRecord> list, UserByPort userToken) {
        return packRecord(list, userToken, ApplicationInRecordP::new, ApplicationInRecord::getApplicantId, ApplicationInRecordP::setApplicantName);
    }

    private List<ApplicationOutRecordP> packOutRecord(List<ApplicationOutRecord> list, UserByPort userToken) {
        return packRecord(list, userToken, ApplicationOutRecordP::new, ApplicationOutRecord::getApplicantId, ApplicationOutRecordP::setApplicantName);
    }

    private List<ApplicationOutRecordMinP> packOutMin(List<ApplicationOutRecordMin> list) {
        List<ApplicationOutRecordMinP> result = new ArrayList<>();
        for (ApplicationOutRecordMin recordMin : list) {
            result.add(new ApplicationOutRecordMinP(recordMin));
        }
        return result;
    }

    @Override
    public List<ApplicationInRecordP> findApplicationInRecordPByCondition(Map<String, Object> map, UserByPort userToken) {
        putPage(map);
        return packInRecord(depositoryRecordMapper.findApplicationInRecordByCondition(map), userToken);
    }

    @Override
    public Integer findApplicationInRecordPCountByCondition(Map<String, Object> map) {
        return depositoryRecordMapper.findApplicationInRecordCountByCondition(map);
    }

    @Override
    public List<ApplicationInRecordP> findApplicationInRecordPByUser(UserByPort userToken, Map<String, Object> map) {
        return putDepositoryIdsByUser(userToken, map) ? findApplicationInRecordPByCondition(map, userToken) : new ArrayList<>();
    }

    @Override
    public Integer findApplicationInRecordPCountByUser(UserByPort userToken, Map<String, Object> map) {
        return putDepositoryIdsByUser(userToken, map) ? findApplicationInRecordPCountByCondition(map) : 0;
    }

    @Override
    public ApplicationInRecordP findApplicationInRecordPById(Integer id) {
        // Wraps a single lookup; no applicant name is filled.
        return new ApplicationInRecordP(depositoryRecordMapper.findApplicationInRecordPById(id));
    }

    @Override
    public List<ApplicationInRecordP> findApplicationInRecordByDepository(String depositoryId) {
        Map<String, Object> map = new HashMap<>();
        map.put("depositoryId", depositoryId);
        return packInRecord(depositoryRecordMapper.findApplicationInRecordByCondition(map), null);
    }

    @Override
    public List<ApplicationOutRecordP> findApplicationOutRecordPByCondition(Map<String, Object> map, UserByPort userToken) {
        putPage(map);
        return packOutRecord(depositoryRecordMapper.findApplicationOutRecordByCondition(map), userToken);
    }

    @Override
    public Integer findApplicationOutRecordPCountByCondition(Map<String, Object> map) {
        return depositoryRecordMapper.findApplicationOutRecordCountByCondition(map);
    }

    @Override
    public List<ApplicationOutRecordP> findApplicationOutRecordPByUser(UserByPort userToken, Map<String, Object> map) {
        return putDepositoryIdsByUser(userToken, map) ? findApplicationOutRecordPByCondition(map, userToken) : new ArrayList<>();
    }

    @Override
    public Integer findApplicationOutRecordPCountByUser(UserByPort userToken, Map<String, Object> map) {
        return putDepositoryIdsByUser(userToken, map) ? findApplicationOutRecordPCountByCondition(map) : 0;
    }

    @Override
    public ApplicationOutRecordP findApplicationOutRecordPById(Integer id) {
        return new ApplicationOutRecordP(depositoryRecordMapper.findApplicationOutRecordPById(id));
    }

    @Override
    public List<ApplicationOutRecordP> findApplicationOutRecordByDepository(String depositoryId) {
        Map<String, Object> map = new HashMap<>();
        map.put("depositoryId", depositoryId);
        return packOutRecord(depositoryRecordMapper.findApplicationOutRecordByCondition(map), null);
    }

    @Override
    public ApplicationOutRecordMinP findApplicationOutMinById(Integer id) {
        return new ApplicationOutRecordMinP(depositoryRecordMapper.findApplicationOutMinById(id));
    }

    @Override
    public List<ApplicationOutRecordMinP> findApplicationOutMinByParentId(Integer parentId) {
        return packOutMin(depositoryRecordMapper.findApplicationOutRecordMinByParent(parentId));
    }

    @Override
    public List<ApplicationOutRecordMinP> findApplicationOutRecordMinByParent(Integer parentId) {
        return findApplicationOutMinByParentId(parentId);
    }

    @Override
    public List<ApplicationOutRecordMinP> findApplicationOutMinByCondition(Map<String, Object> map) {
        return packOutMin(depositoryRecordMapper.findApplicationOutMinByCondition(map));
    }

    @Override
    public TransferRecord findTransferRecordById(Integer id) {
        return depositoryRecordMapper.findTransferRecordById(id);
    }

    /**
     * 我的出库待办：部门负责人待审的出库单，与我管理的仓库中待仓储负责人审核的出库单；isDone 1 为我已审核的
     */
    @Override
    public List<SimpleApplicationOutOrInRecordP> findMyTaskOut(Map<String, Object> map, UserByPort userToken) {
        // Sets the condition keys before paging. Each row's applicant comes from a second lookup
        // of its order, with names cached per call.
        putTaskCondition(map);
        putPage(map);
        List<SimpleApplicationOutOrInRecordP> list = new ArrayList<>();
        Map<Integer, String> applicantNames = new HashMap<>();
        for (SimpleApplicationOutRecord record : depositoryRecordMapper.findMyTaskOut(map)) {
            SimpleApplicationOutOrInRecordP recordP = new SimpleApplicationOutOrInRecordP(record);
            Integer applicantId = depositoryRecordMapper.findApplicationOutRecordPById(record.getId()).getApplicantId();
            if (!applicantNames.containsKey(applicantId)) {
                applicantNames.put(applicantId, LinkInterfaceUtil.FindUserById(applicantId, userToken).getName());
            }
            recordP.setApplicantName(applicantNames.get(applicantId));
            list.add(recordP);
        }
        return list;
    }

    /**
     * 待办条件：isDone(默认0) 与我作为管理员的仓库
     */
    private void putTaskCondition(Map<String, Object> map) {
        // isDone defaults to 0 and userId is normalised to an Integer. The depository list is null
        // rather than empty when the user holds no depository role.
        Integer isDone = toInteger(map.get("isDone"));
        map.put("isDone", isDone == null ? 0 : isDone);
        Integer userId = toInteger(map.get("userId"));
        map.put("userId", userId);
        List<Integer> depositoryIdList = new ArrayList<>();
        for (RoleAndDepository rad : roleMapper.findDepositoryAndRole(userId)) {
            depositoryIdList.add(rad.getDepositoryId());
        }
        map.put("depositoryIds", depositoryIdList.size() > 0 ? depositoryIdList : null);
    }

    @Override
    public Integer findMyTaskOutCount(Map<String, Object> map) {
        putTaskCondition(map);
        return depositoryRecordMapper.findMyTaskOutCount(map);
    }

    /**
     * 我的入库待办：审批人包含我的待审核入库申请；isDone 1 为我已审核的
     */
    @Override
    public List<SimpleApplicationOutOrInRecordP> findMyTaskIn(Map<String, Object> map, UserByPort userToken) {
        putTaskCondition(map);
        putPage(map);
        List<SimpleApplicationOutOrInRecordP> list = new ArrayList<>();
        Map<Integer, String> applicantNames = new HashMap<>();
        for (SimpleApplicationInRecord record : depositoryRecordMapper.findMyTaskIn(map)) {
            SimpleApplicationOutOrInRecordP recordP = new SimpleApplicationOutOrInRecordP(record);
            // Unlike outbound, rows without an applicant are kept without a name.
            Integer applicantId = depositoryRecordMapper.findApplicationInRecordPById(record.getId()).getApplicantId();
            if (applicantId != null) {
                if (!applicantNames.containsKey(applicantId)) {
                    applicantNames.put(applicantId, LinkInterfaceUtil.FindUserById(applicantId, userToken).getName());
                }
                recordP.setApplicantName(applicantNames.get(applicantId));
            }
            list.add(recordP);
        }
        return list;
    }

    @Override
    public Integer findMyTaskInCount(Map<String, Object> map) {
        putTaskCondition(map);
        return depositoryRecordMapper.findMyTaskInCount(map);
    }

    /**
     * 合计结果中的数值，空为0
     */
    private double sumValue(Map<String, Object> sum, String key) {
        // A missing sum row or value counts as 0.
        if (sum == null || sum.get(key) == null) {
            return 0;
        }
        return toDouble(sum.get(key));
    }

    /**
     * 入库合计(数量与金额已换算为实际值)
     */
    private Map<String, Object> sumIn(Long start, Long end, Integer depositoryId, List<Integer> depositoryIds, String state, Object oldId) {
        Map<String, Object> param = new HashMap<>();
        param.put("start", start);
        param.put("end", end);
        param.put("depositoryId", depositoryId);
        param.put("depositoryIds", depositoryIds);
        param.put("state", state == null || "".equals(state) ? null : state);
        param.put("oldId", oldId);
        Map<String, Object> sum = depositoryRecordMapper.findApplicationInRecordSum(param);
        Map<String, Object> result = new HashMap<>();
        // count is truncated to int and quantity divided by 100. price is divided by 10000,
        // removing two hundredfold factors, then rounded half-up to 2 places, e.g. 1234567 becomes
        // 123.46. An empty state means no state filter.
        result.put("count", (int) sumValue(sum, "count"));
        result.put("quantity", sumValue(sum, "quantity") / 100);
        result.put("price", BigDecimal.valueOf(sumValue(sum, "price") / 10000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        return result;
    }

    /**
     * 出库合计(按子单计，数量与金额已换算为实际值)
     */
    private Map<String, Object> sumOut(Long start, Long end, Integer depositoryId, List<Integer> depositoryIds, String state, Object oldId) {
        Map<String, Object> param = new HashMap<>();
        param.put("start", start);
        param.put("end", end);
        param.put("depositoryId", depositoryId);
        param.put("depositoryIds", depositoryIds);
        param.put("state", state == null || "".equals(state) ? null : state);
        param.put("oldId", oldId);
        Map<String, Object> sum = depositoryRecordMapper.findApplicationOutRecordSum(param);
        Map<String, Object> result = new HashMap<>();
        // Same conversion as sumIn, applied to the outbound sum.
        result.put("count", (int) sumValue(sum, "count"));
        result.put("quantity", sumValue(sum, "quantity") / 100);
        result.put("price", BigDecimal.valueOf(sumValue(sum, "price") / 10000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        return result;
    }

    @Override
    public Integer findApplicationInRecordByDate(Long end, Long start, Integer depositoryId) {
        // Parameters arrive as end then start. The real quantity is truncated, so 12.75 gives 12.
        Double quantity = (Double) sumIn(start, end, depositoryId, null, "已入库", null).get("quantity");
        return quantity.intValue();
    }

    @Override
    public Integer findApplicationOutRecordByDate(Long end, Long start, Integer depositoryId) {
        Double quantity = (Double) sumOut(start, end, depositoryId, null, "已出库", null).get("quantity");
        return quantity.intValue();
    }

    /**
     * type 1 入库量，2 出库量，其余为出入库合计
     */
    @Override
    public Double findApplicationRecordByDate(Long end, Long start, Integer type, Integer depositoryId) {
        // Both sums are always queried; type picks one of them or their total.
        double in = (Double) sumIn(start, end, depositoryId, null, "已入库", null).get("quantity");
        double out = (Double) sumOut(start, end, depositoryId, null, "已出库", null).get("quantity");
        if (Integer.compare(type, 1) == 0) {
            return in;
        } else if (Integer.compare(type, 2) == 0) {
            return out;
        }
        return in + out;
    }

    /**
     * map: type(1 入库 2 出库，其余为已入库与已出库合计)、state、depository_id 或 oldId(物料类型)、start、end
     */
    @Override
    public Double findMaterialCountByMonth2(Map<String, Object> map) {
        Integer type = toInteger(map.get("type"));
        Long start = toLong(map.get("start"));
        Long end = toLong(map.get("end"));
        Integer depositoryId = toInteger(map.get("depository_id"));
        String state = (String) map.get("state");
        // Types 1 and 2 use the caller's state, where null means any state. Other types add the
        // fixed completed states.
        if (Integer.compare(type, 1) == 0) {
            return (Double) sumIn(start, end, depositoryId, null, state, map.get("oldId")).get("quantity");
        } else if (Integer.compare(type, 2) == 0) {
            return (Double) sumOut(start, end, depositoryId, null, state, map.get("oldId")).get("quantity");
        }
        return (Double) sumIn(start, end, depositoryId, null, "已入库", map.get("oldId")).get("quantity")
                + (Double) sumOut(start, end, depositoryId, null, "已出库", map.get("oldId")).get("quantity");
    }

    /**
     * 单据数，type 1 入库 其余出库，state 为空时不限状态
     */
    @Override
    public Integer CalculateAllCount(Integer type, String state) {
        if (Integer.compare(type, 1) == 0) {
            return (Integer) sumIn(null, null, null, null, state, null).get("count");
        }
        return (Integer) sumOut(null, null, null, null, state, null).get("count");
    }

    /**
     * 金额(元)，type 1 入库 其余出库，state 为空时不限状态
     */
    @Override
    public Double CalculateAllPrice(Integer type, String state) {
        if (Integer.compare(type, 1) == 0) {
            return (Double) sumIn(null, null, null, null, state, null).get("price");
        }
        return (Double) sumOut(null, null, null, null, state, null).get("price");
    }

    /**
     * 本月与上月的起止时间
     */
    private long[] findMonthTime() {
        // Returns the starts of last, this and next month. YearMonth prints as yyyy-MM for
        // DateUtil, and each month runs from its start to the next month's start.
        YearMonth now = YearMonth.now();
        long thisMonth = DateUtil.DateTimeByMonthToTimeStamp(now.toString());
        long nextMonth = DateUtil.DateTimeByMonthToTimeStamp(now.plusMonths(1).toString());
        long lastMonth = DateUtil.DateTimeByMonthToTimeStamp(now.minusMonths(1).toString());
        return new long[]{lastMonth, thisMonth, nextMonth};
    }

    /**
     * 本月较上月的增幅(%)
     */
    private double calculateRatio(double now, double last) {
        // Percent change, e.g. 150 after 100 gives 50.0 and 50 after 100 gives -50.0. From 0 the
        // result is 0 or 100.
        if (last == 0) {
            return now == 0 ? 0 : 100;
        }
        return BigDecimal.valueOf((now - last) / last * 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 本月入库单数与金额，及较上月的增幅
     */
    @Override
    public Map<String, Object> CalculateAllApplicationInCount(List<Integer> depositoryIds) {
        Map<String, Object> result = new HashMap<>();
        // An empty depository list returns zeros without querying. Otherwise only completed
        // inbound is summed, for this month and last month.
        if (depositoryIds.size() < 1) {
            result.put("total", 0);
            result.put("ratioForSum", 0);
            result.put("price", 0);
            result.put("ratioForPrice", 0);
            return result;
        }
        long[] monthTime = findMonthTime();
        Map<String, Object> thisMonth = sumIn(monthTime[1], monthTime[2], null, depositoryIds, "已入库", null);
        Map<String, Object> lastMonth = sumIn(monthTime[0], monthTime[1], null, depositoryIds, "已入库", null);
        result.put("total", thisMonth.get("count"));
        result.put("ratioForSum", calculateRatio((Integer) thisMonth.get("count"), (Integer) lastMonth.get("count")));
        result.put("price", thisMonth.get("price"));
        result.put("ratioForPrice", calculateRatio((Double) thisMonth.get("price"), (Double) lastMonth.get("price")));
        return result;
    }

    /**
     * 全部入库单数与金额
     */
    @Override
    public Map<String, Object> CalculateAllApplicationInAll(List<Integer> depositoryIds) {
        Map<String, Object> result = new HashMap<>();
        if (depositoryIds.size() < 1) {
            result.put("count", 0);
            result.put("price", 0);
            return result;
        }
        // An empty state means all states.
        Map<String, Object> sum = sumIn(null, null, null, depositoryIds, "", null);
        result.put("count", sum.get("count"));
        result.put("price", sum.get("price"));
        return result;
    }

    /**
     * 本月出库单数与金额，及较上月的增幅；state 为空时不限状态
     */
    @Override
    public Map<String, Object> CalculateAllApplicationOutCount(String state, List<Integer> depositoryIds) {
        Map<String, Object> result = new HashMap<>();
        // Empty list returns zeros. The keys are radioForCount and radioForPrice, unlike the
        // inbound keys.
        if (depositoryIds.size() < 1) {
            result.put("count", 0);
            result.put("radioForCount", 0);
            result.put("price", 0);
            result.put("radioForPrice", 0);
            return result;
        }
        long[] monthTime = findMonthTime();
        Map<String, Object> thisMonth = sumOut(monthTime[1], monthTime[2], null, depositoryIds, state, null);
        Map<String, Object> lastMonth = sumOut(monthTime[0], monthTime[1], null, depositoryIds, state, null);
        result.put("count", thisMonth.get("count"));
        result.put("radioForCount", calculateRatio((Integer) thisMonth.get("count"), (Integer) lastMonth.get("count")));
        result.put("price", thisMonth.get("price"));
        result.put("radioForPrice", calculateRatio((Double) thisMonth.get("price"), (Double) lastMonth.get("price")));
        return result;
    }

    /**
     * 顶级仓库(父级为0)
     */
    Depository findParentDepository(Depository depository, List<Depository> depositoryList) {
        // Climbs parent ids through the loaded list until a parent of 0 or null, e.g. 7 → 3 → 1
        // with parent 0 returns 1. If a parent id is missing from the list, the last depository
        // reached is returned.
        if (depository.getParentId() == null || Integer.compare(0, depository.getParentId()) == 0) {
            return depository;
        }
        for (Depository d : depositoryList) {
            if (Integer.compare(depository.getParentId(), d.getId()) == 0) {
                return findParentDepository(d, depositoryList);
            }
        }
        return depository;
    }
}
