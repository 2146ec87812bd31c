/*
 * Manages unit splitting for materials. Each split-info row defines a smaller unit of a material
 * and how many of it make one unit of its parent, and these rows form a chain through parentId.
 * Split-inventory rows keep the inbound, outbound and leftover amounts, times 100 as integers, for
 * each place-material row (iid) and split unit (sid). Inbound stock given in a small unit enters
 * through addSplitInventory, which picks approvers and then either files an application or calls
 * realInInventoryToDepository. That method and updateSplitInfoSaveQuantity carry whole multiples
 * up the chain and keep the remainders, and the chain's top files the inbound through the
 * depository record service. The lookup methods walk the same chain to convert stock between
 * units, and both delete methods return -1 while any leftover remains.
 */
package com.beldarix.depository_manage.service.impl;

import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.SplitInfo;
import com.beldarix.depository_manage.entity.SplitInventory;
import com.beldarix.depository_manage.mapper.DepositoryMapper;
import com.beldarix.depository_manage.mapper.DepositoryRecordMapper;
import com.beldarix.depository_manage.mapper.MaterialMapper;
import com.beldarix.depository_manage.mapper.PlaceMapper;
import com.beldarix.depository_manage.mapper.RoleMapper;
import com.beldarix.depository_manage.mapper.SplitUnitMapper;
import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.pojo.RoleAndMaterialType;
import com.beldarix.depository_manage.pojo.SplitInfoP;
import com.beldarix.depository_manage.service.DepositoryRecordService;
import com.beldarix.depository_manage.service.SplitUnitService;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SplitUnitServiceImpl implements SplitUnitService {
    @Autowired
    SplitUnitMapper splitUnitMapper;
    @Autowired
    MaterialMapper materialMapper;
    @Autowired
    PlaceMapper placeMapper;
    @Autowired
    DepositoryMapper depositoryMapper;
    @Autowired
    DepositoryRecordService depositoryRecordService;
    @Autowired
    DepositoryRecordMapper depositoryRecordMapper;
    @Autowired
    RoleMapper roleMapper;
    /**
     * Links the new unit to its parent: the split info of the same material whose newUnit equals
     * this request's oldUnit becomes parentId. With no such unit, the new one starts a chain with
     * a null parent. State is set to 1 before the insert.
     */
    @Override
    public Integer addSplitInfo(Map<String, Object> map) {
        Map<String,Object> paramForUnit = new HashMap<>();
        paramForUnit.put("mid",map.get("mid"));
        paramForUnit.put("newUnit",map.get("oldUnit"));
        SplitInfo splitInfoForUnit = this.splitUnitMapper.findSplitInfoByMidAndUnit(paramForUnit);
        if(splitInfoForUnit != null){
            map.put("parentId",splitInfoForUnit.getId());
        }else {
            map.put("parentId",null);
        }
        map.put("state",1);
        return splitUnitMapper.addSplitInfo(map);
    }

    /**
     * Splits inbound stock given in a split unit. It writes into the caller's map, which carries
     * values back: inType, mtId, flagForApproval, approverId, and afterwards applicationInId or
     * applicationInIdForOut. Returns 0 when no split info matches the material and unit, or when
     * type is not "in".
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer addSplitInventory(Map<String, Object> map) {
        //默认库位-1按0入库，与整件入库一致
        if ("-1".equals(String.valueOf(map.get("placeId")))) {
            // A place id of -1 becomes 0; it is compared through String.valueOf, so both the
            // number and the string "-1" match.
            map.put("placeId", 0);
        }
        Map<String,Object> paramForSplitInfo = new HashMap<>();
        paramForSplitInfo.put("mid",map.get("mid"));
        // Finds the split unit whose newUnit is the unit the quantity is given in; without one no
        // split happens and 0 is returned.
        paramForSplitInfo.put("newUnit",map.get("unit"));
        //单位
        SplitInfo splitInfoForUnit = this.splitUnitMapper.findSplitInfoByMidAndUnit(paramForSplitInfo);

        Map<String,Object> paramForMtRole = new HashMap<>();
        Material materialById = materialMapper.findMaterialById(ObjectFormatUtil.toInteger(map.get("mid")));
        paramForMtRole.put("mtid",materialById.getMaterialTypeId());
        map.put("mtId",materialById.getMaterialTypeId());

        //判断顶级仓库是否为前置仓
        Integer depositoryId = ObjectFormatUtil.toInteger(map.get("depositoryId"));
        Depository depositoryById = depositoryMapper.findDepositoryById(depositoryId);
        List<Depository> depositoryAll = depositoryMapper.findDepositoryAll();
        // A depository with parentId 0 is already top level; otherwise the flat list of all
        // depositories is walked upward by findParentDepository.
        Depository parentDepository = depositoryById.getParentId() == 0 ? depositoryById : findParentDepository(depositoryById,depositoryAll);
        boolean flagForMtOrDepository = true;
        // The top-level name test chooses the approval route: a name holding the marker text uses
        // depository-role approvers (inType d), any other uses material-type-role approvers
        // (inType mt).
        if(!parentDepository.getDname().contains("前置仓")){
            flagForMtOrDepository = false;
        }
        boolean flagForApproval = false;//true 为需要审批
        if(flagForMtOrDepository) {
            map.put("inType","d");

            // A flagForApproval already in the map, as on a repeat call, is reused as given and no
            // approvers are looked up.
            if(!map.containsKey("flagForApproval")){
                // Here the role query gets both the material type id and the depository id; the
                // material-type branch passes only the type id.
                paramForMtRole.put("depositoryId",depositoryId);
                List<RoleAndDepository> roleAndDepositoryByDid = roleMapper.findRoleAndDepositoryByCondition(paramForMtRole);

                if(roleAndDepositoryByDid.size() > 0){
                    flagForApproval = true;
                    StringBuilder approverId = new StringBuilder();
                    for(RoleAndDepository roleAndDepository:roleAndDepositoryByDid ){
                        // Each approver id is followed by a comma, so users 3 and 7 give "3,7,".
                        approverId.append(roleAndDepository.getUserId()).append(",");
                    }
                    map.put("approverId",approverId.toString());
                }
                map.put("flagForApproval",flagForApproval);
            }else {
                flagForApproval = ObjectFormatUtil.toBoolean(map.get("flagForApproval"));
            }

        }else {
            map.put("inType","mt");

            if(!map.containsKey("flagForApproval")){
                List<RoleAndMaterialType> roleAndMaterials = roleMapper.findRoleAndMaterialTypeByCondition(paramForMtRole);

                if(roleAndMaterials.size() > 0){
                    flagForApproval = true;
                    StringBuilder approverId = new StringBuilder();
                    for(RoleAndMaterialType roleAndMaterialType : roleAndMaterials){
                        approverId.append(roleAndMaterialType.getUid()).append(",");
                    }
                    map.put("approverId",approverId.toString());
                }
                map.put("flagForApproval",flagForApproval);
            }else {
                flagForApproval = ObjectFormatUtil.toBoolean(map.get("flagForApproval"));
            }

        }

        //执行切割
        Integer result = 0;
        if(splitInfoForUnit != null)
        {
            String type = (String) map.get("type");
            Integer iid = ObjectFormatUtil.toInteger(map.get("iid"));
            //切割库存
            SplitInventory splitInventory = null;
            //原采购入库的库存
            Inventory inventory = null;
            //新原料id库存
            MaterialAndPlace placeAndMaterialByMidAndPid = null;
            Map<String,Object> paramForInsertSplitInventory = new HashMap<>();
            paramForInsertSplitInventory.put("sid",splitInfoForUnit.getId());

            // With an explicit inventory id, that inventory's own id is used as the mid key to
            // find its row at the target place; the existing split inventory for that row and this
            // unit is loaded only if the row exists.
            if(iid != null){
                inventory = materialMapper.findInventoryById(iid);
                Map<String ,Object> paramForInventoryToPlace = new HashMap<>();
                paramForInventoryToPlace.put("pid",map.get("placeId"));
                paramForInventoryToPlace.put("mid",inventory.getId());
                placeAndMaterialByMidAndPid = placeMapper.findPlaceAndMaterialByMidAndPid(paramForInventoryToPlace);
                if(placeAndMaterialByMidAndPid != null){
                    paramForInsertSplitInventory.put("iid",placeAndMaterialByMidAndPid.getId());
                    splitInventory = splitUnitMapper.findSplitInventoryByIidAndSid(paramForInsertSplitInventory);
                }
            }else {
                //未指定库存时按仓库和物料查询
                Map<String,Object> param = new HashMap<>();
                param.put("depositoryId",map.get("depositoryId"));
                param.put("mid",map.get("mid"));
                // Without an inventory id, the first inventory of the material in the depository
                // is used; an empty result leaves the inventory, place row and split inventory all
                // null.
                List<Inventory> inventoryList = materialMapper.findInventory(param);
                if(inventoryList.size() > 0){
                    inventory = inventoryList.get(0);
                    Map<String ,Object> paramForInventoryToPlace = new HashMap<>();
                    paramForInventoryToPlace.put("pid",map.get("placeId"));
                    paramForInventoryToPlace.put("mid",inventory.getId());
                    placeAndMaterialByMidAndPid = placeMapper.findPlaceAndMaterialByMidAndPid(paramForInventoryToPlace);
                    if(placeAndMaterialByMidAndPid != null){
                        paramForInsertSplitInventory.put("iid",placeAndMaterialByMidAndPid.getId());
                        splitInventory = splitUnitMapper.findSplitInventoryByIidAndSid(paramForInsertSplitInventory);
                    }
                }
            }
            Double quantity = ObjectFormatUtil.toDouble(map.get("quantity"));

            // Without approval the split is done at once with flagForApprovalPass false, and the
            // applicationInId left in the map is moved to applicationInIdForOut.
            if ("in".equals(type) && !flagForApproval) {
                //切割数据
                map.remove("approverId");
                result = realInInventoryToDepository(quantity,splitInventory,map,splitInfoForUnit,placeAndMaterialByMidAndPid,false);
                map.put("applicationInIdForOut",map.get("applicationInId"));
                map.remove("applicationInId");
            } else if ("in".equals(type)) {
                //准备先申请
                 result = depositoryRecordService.applicationIn(map);
                 // When approval is needed only an application is filed; the id it leaves under
                 // key id is moved to applicationInId, and no split inventory changes yet.
                 map.put("applicationInId",map.get("id"));
                 map.remove("id");
            }

        }
        return result;
    }

    /**
     *初始仓库入到货位时切割入库
     * @param quantity  入库数量
     * @param map   切割信息
     * @param splitInfoForUnit  关联当前仓库对应的SplitInfo信息
     * @param placeAndMaterialByMidAndPid   用于切割的Inventory信息
     * @return  切割入库
     */
    @Override
    public Integer realInInventoryToDepository(Double quantity,SplitInventory splitInventory, Map<String, Object> map, SplitInfo splitInfoForUnit,MaterialAndPlace placeAndMaterialByMidAndPid,boolean flagForApprovalPass) {
        // Whole multiples of scale (the split info's quantity) pass to the parent unit and the
        // remainder is kept in split inventory, stored times 100. The return value counts only
        // split-inventory rows inserted or updated here; the inbound record itself is filed by
        // depositoryRecordService where carrying up the chain stops.
        Integer result = 0;
        Integer scale = splitInfoForUnit.getQuantity();
        Map<String,Object> paramForInsertSplitInventory = new HashMap<>();
        paramForInsertSplitInventory.put("sid",splitInfoForUnit.getId());

        //最大整数切割倍
        int disposeQuantity = (int) Math.round(Math.floor(quantity / scale));
        //剩余量
        double saveQuantity = quantity -disposeQuantity * scale;

        // Example: quantity 25 with scale 10 gives disposeQuantity 2 and saveQuantity 5.0.
        if(splitInventory !=null){
            //之前已存在切割库存
            //倍乘切割参数，转换整数和小数位
            int realQuantity = (int) Math.round(saveQuantity * 100) + splitInventory.getSaveQuantity();
            // Leftovers are compared in hundredths: a stored save of 700 plus the new remainder
            // 5.0 gives realQuantity 500 + 700 = 1200, which reaches 10 * 100.
            if(realQuantity >= (scale*100)){
                //超出倍乘切割量
                int quantity_in = (realQuantity / (scale * 100));
                // Continuing the example, quantity_in is 1, disposeQuantity becomes 2*100 + 1*100
                // = 300 hundredths, and realQuantity drops by 1000 to 200, so 2 units stay as
                // leftover.
                disposeQuantity = disposeQuantity * 100 + quantity_in*100;
                realQuantity -= (quantity_in*100) * scale;
            }else {
                // From here disposeQuantity is in hundredths on both branches, hence the divisions
                // by 100.0 below.
                disposeQuantity = disposeQuantity * 100;
            }
            splitInventory.setSaveQuantity(realQuantity);
            // inQuantity accumulates the raw incoming amount in hundredths, so 25 adds 2500.
            if(splitInventory.getInQuantity() != null){
                splitInventory.setInQuantity((int)Math.round(splitInventory.getInQuantity() + (quantity*100)));
            }else {
                splitInventory.setInQuantity((int)Math.round(quantity*100));
            }
            result += splitUnitMapper.updateSplitInventory(splitInventory);
            if(disposeQuantity != 0){
                // The parent-unit count goes into the map as a decimal string, 300 giving "3.0",
                // while realQuantity keeps the amount as given in the small unit.
                map.put("quantity",String.valueOf(disposeQuantity / 100.0));
            }else {
                map.put("quantity","0");
            }
            map.put("realQuantity",quantity.toString());
            // With a parent unit the whole count is pushed up the chain, and filing happens where
            // carrying stops; placeAndMaterialByMidAndPid must be non-null here because its id
            // keys the parent's split inventory.
            if(splitInfoForUnit.getParentId() != null){
                SplitInfo parentSplitInfo = this.findSplitInfoById(splitInfoForUnit.getParentId());
                updateSplitInfoSaveQuantity(parentSplitInfo,disposeQuantity / 100.0,placeAndMaterialByMidAndPid.getId(),map,quantity,splitInfoForUnit);
            }else {
                //初始入库，price固定为0元

                map.put("price",Double.toString(0.0));
                // With no parent, the whole count is filed as inbound at price 0 with the caller's
                // approval flag.
                depositoryRecordService.applicationInPlace(map,flagForApprovalPass);
            }


        }else {
            //未切割过
            Integer parentId = splitInfoForUnit.getParentId();
            // No row yet for this place and unit; here quantity is the plain whole count, e.g.
            // "2", not hundredths.
            if(disposeQuantity != 0){
                map.put("quantity",String.valueOf(disposeQuantity));
            }else {
                map.put("quantity","0");
            }
            map.put("realQuantity",quantity.toString());
                //添加切割库存
                paramForInsertSplitInventory.put("inQuantity",(double)(quantity*100));
                paramForInsertSplitInventory.put("outQuantity",0);
                paramForInsertSplitInventory.put("saveQuantity",saveQuantity*100);
                // With a known place row and no parent, the whole count is filed directly; with a
                // parent, filing is left to updateSplitInfoSaveQuantity below.
                if(placeAndMaterialByMidAndPid != null){
                    paramForInsertSplitInventory.put("iid",placeAndMaterialByMidAndPid.getId());
                    if(parentId == null){
                        //整件入库，price固定为0元
                        map.put("price",Double.toString(0.0));
                        depositoryRecordService.applicationInPlace(map,flagForApprovalPass);
                    }
                }else {
                    // With no place row yet, an inbound call is made first, and only then is the
                    // place row looked up by the map's newInMid and placeId to link the new split
                    // inventory.
                    map.put("price",Double.toString(0.0));
                    if(parentId != null){
                        // With a parent, the call is made with quantity 0 and the application
                        // record whose id is in applicationInId is then deleted; the parent chain
                        // files its own record.
                        map.put("quantity","0");
                        //以数量0入库
                        depositoryRecordService.applicationInPlace(map,flagForApprovalPass);
                        //删除该入库申请记录
                        depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(map.get("applicationInId")));
                    }else {
                        depositoryRecordService.applicationInPlace(map,flagForApprovalPass);
                    }
                    Map<String,Object> paramForInventoryToPlace = new HashMap<>();
                    paramForInventoryToPlace.put("mid",map.get("newInMid"));
                    paramForInventoryToPlace.put("pid",map.get("placeId"));
                    placeAndMaterialByMidAndPid = placeMapper.findPlaceAndMaterialByMidAndPid(paramForInventoryToPlace);
                    paramForInsertSplitInventory.put("iid",placeAndMaterialByMidAndPid.getId());
                }
                // iid has been set on both branches above before this insert.
                result += splitUnitMapper.addSplitInventory(paramForInsertSplitInventory);
                if(parentId != null){
                    SplitInfo parentSplitInfo = this.findSplitInfoById(splitInfoForUnit.getParentId());
                    // On this branch disposeQuantity is still a plain count, so it is passed
                    // without dividing by 100.
                    updateSplitInfoSaveQuantity(parentSplitInfo,disposeQuantity,placeAndMaterialByMidAndPid.getId(),map,quantity,splitInfoForUnit);
                }

        }
        return result;
    }

    /**
     * 经过各层切割数相乘后倍数
     * @param splitInfo 最初切割信息单位
     * @param parentSplitInfoId 待求单位ID
     * @return 一次出库该切割信息此层则要从前一次切割（parentId）减去该值
     */
    @Override
    public int findSplitInfoScaleQuantity(SplitInfo splitInfo,Integer parentSplitInfoId) {
        //根据切割信息表将被切割的数量相乘

        int quantity = 1;
        // Multiplies split quantities up the chain. With a target of null or -1, it multiplies
        // every unit from splitInfo to the root: quantities 10 and 12 give 120. With a target id,
        // it stops at the unit whose parentId equals the target. For base(10, parent A) and A(12,
        // parent B), target A gives 10 and target B gives 120. The target must lie above splitInfo
        // in the chain.
        if(parentSplitInfoId == null || -1 == (parentSplitInfoId)){
            quantity *= splitInfo.getQuantity();

            // Each recursion multiplies one more parent's quantity; a unit with null parentId ends
            // it.
            if(splitInfo.getParentId() != null){
                SplitInfo splitInfoById = this.splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                return (quantity * (findSplitInfoScaleQuantity(splitInfoById,parentSplitInfoId)));
            }
        }else {
            if(splitInfo.getParentId().compareTo(parentSplitInfoId) == 0) {
                quantity *= splitInfo.getQuantity();
                return quantity;
            }
            SplitInfo splitInfoById = this.splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
            return (quantity * (findSplitInfoScaleQuantity(splitInfoById,parentSplitInfoId)));
        }
        return quantity;
    }

    /**
     * 通过一个切割单位直接查询出其库存换算为大箱量。
     * @return
     */
    @Override
    public double findAllInventoryForSplitInfo(Integer splitInfoId, MaterialAndPlace materialAndPlace,Integer baseSplitInfoId,double saveQuantity,boolean allQuantityFlag){
        // Works in two modes, with saveQuantity carrying the running total in base units through
        // the recursion. With allQuantityFlag, it walks upward from the base unit, with
        // splitInfoId -1 marking the first call. It adds each ancestor's leftover and at the root
        // adds the place row's quantity converted by the base unit's full chain scale. Without the
        // flag, it walks downward from splitInfoId through findSplitInfoByParentId, converting
        // each level's leftover to base units.
        if(allQuantityFlag){
            boolean flag = false;
            SplitInfo baseSplitInfo = this.splitUnitMapper.findSplitInfoById(baseSplitInfoId);
            Map<String,Object> paramForSplitInventory = new HashMap<>();
            paramForSplitInventory.put("iid",materialAndPlace.getId());
            //初始量
            if(saveQuantity == 0.0){
                paramForSplitInventory.put("sid",baseSplitInfoId);
                SplitInventory baseSplitInventory = this.splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);
                if(baseSplitInventory != null){
                    saveQuantity += baseSplitInventory.getSaveQuantity()/100.0;
                }
            }
            //非初始量
            if(Integer.compare(-1,splitInfoId) != 0){
                flag = true;
                //下层
                SplitInfo splitInfoByParentId = this.splitUnitMapper.findSplitInfoByParentId(splitInfoId);
                paramForSplitInventory.put("sid",splitInfoId);
                SplitInventory splitInventoryByIidAndSid = this.splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);
                if(splitInventoryByIidAndSid != null){
                    //当前的库存量
                    saveQuantity += splitInventoryByIidAndSid.getSaveQuantity()/100.0 * splitInfoByParentId.getQuantity();
                }
            }
            // On the first call the walk moves on to the base unit's parent.
            if(baseSplitInfo.getParentId() != null && !flag){
                SplitInfo parentSplitInfo = this.splitUnitMapper.findSplitInfoById(baseSplitInfo.getParentId());
                return findAllInventoryForSplitInfo(parentSplitInfo.getId(),materialAndPlace,baseSplitInfoId,saveQuantity,allQuantityFlag);
            }
            // Later calls climb to the next parent; at the root, the place quantity divided by 100
            // is multiplied by the base unit's full chain scale and added.
            if(flag){
                SplitInfo splitInfo = this.splitUnitMapper.findSplitInfoById(splitInfoId);
                //获取上层的切割信息查询
                if(splitInfo.getParentId() != null){
                    SplitInfo parentSplitInfo = this.splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                    return findAllInventoryForSplitInfo(parentSplitInfo.getId(),materialAndPlace,baseSplitInfoId,saveQuantity,allQuantityFlag);
                }
                int splitInfoScaleQuantity = findSplitInfoScaleQuantity(baseSplitInfo,-1);
                //据切割作为设定换算量。
                return saveQuantity + (double)(materialAndPlace.getQuantity() / 100)*splitInfoScaleQuantity;
            }
            // Reached when the base unit has no parent: the base leftover plus the place quantity
            // in base units.
            int splitInfoScaleQuantity = findSplitInfoScaleQuantity(baseSplitInfo,-1);
            return saveQuantity + (double)(materialAndPlace.getQuantity() / 100)*splitInfoScaleQuantity;
        }
        SplitInfo baseSplitInfo = this.splitUnitMapper.findSplitInfoById(baseSplitInfoId);
        Map<String,Object> paramForSplitInventory = new HashMap<>();
        paramForSplitInventory.put("iid",materialAndPlace.getId());
        //初始量
        if(saveQuantity == 0.0){
            paramForSplitInventory.put("sid",baseSplitInfoId);
            SplitInventory baseSplitInventory = this.splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);
            if(baseSplitInventory != null){
                saveQuantity += baseSplitInventory.getSaveQuantity()/100.0;
            }
        }
        //通过换算算上库存的切割量
        int splitInfoScaleQuantity = findSplitInfoScaleQuantity(baseSplitInfo,splitInfoId);

        // splitInfoScaleQuantity is the number of base units in one unit of splitInfoId, e.g. 10
        // for the base's direct parent, so that unit's leftover of 300 hundredths adds 3 * 10 =
        // 30.
        paramForSplitInventory.put("sid",splitInfoId);
        SplitInventory splitInventory = this.splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);
        if(splitInventory != null){
            saveQuantity += splitInventory.getSaveQuantity()/100.0*splitInfoScaleQuantity;
        }

        //判断是否还继续递归
        SplitInfo splitInfoByParentId = this.splitUnitMapper.findSplitInfoByParentId(splitInfoId);
        // The recursion moves down one unit and stops when the next unit below would be the base,
        // or when nothing lies below.
        if(splitInfoByParentId != null && Integer.compare(splitInfoByParentId.getId(),baseSplitInfoId) != 0){
            return findAllInventoryForSplitInfo(splitInfoByParentId.getId(), materialAndPlace ,baseSplitInfoId, saveQuantity, allQuantityFlag);
        }
        return saveQuantity;
    }

    @Override
    public SplitInventory findSplitInventoryByIidAndSid(Integer Iid, Integer sid) {
        Map<String,Object> param = new HashMap<>();
        param.put("iid",Iid);
        param.put("sid",sid);
        return splitUnitMapper.findSplitInventoryByIidAndSid(param);
    }

    @Override
    public SplitInfo findSplitInfoByParentId(Integer parentId) {
        return splitUnitMapper.findSplitInfoByParentId(parentId);
    }

    @Override
    public boolean findAllSplitInfoForbidden(Integer sid) {
        // Returns false as soon as any split inventory of this unit has a nonzero outQuantity;
        // with no rows, or none taken out, it returns true.
        List<SplitInventory> splitInventoryBySid = this.splitUnitMapper.findSplitInventoryBySid(sid);
        //有出库则不可禁用
        for(SplitInventory splitInventory : splitInventoryBySid){
            if(Integer.compare(splitInventory.getOutQuantity(),0) != 0){
                return false;
            }
        }
        return true;
    }

    @Override
    public SplitInfo findBaseSplitInfoForMid(Integer mid) {
        // Starts from the material's first split info and, in one pass in list order, moves to any
        // entry whose parent is the current result. For [A, B under A, C under B] it ends at C,
        // while [A, C, B] ends at B. An empty list gives null.
        List<SplitInfo> splitInfoByMid = this.splitUnitMapper.findSplitInfoByMid(mid);
        SplitInfo result = null;
        if(splitInfoByMid.size() > 0){
            result = splitInfoByMid.get(0);
            for(SplitInfo splitInfo : splitInfoByMid){
                if(splitInfo.getParentId() != null && Integer.compare(splitInfo.getParentId(),result.getId()) == 0){
                    result = splitInfo;
                }
            }
        }
        return result;
    }

    /**
     *递归
     * 申请自动切割入库,根据切割信息对初始化的点。
     * */
    @Override
    public void updateSplitInfoSaveQuantity(SplitInfo splitInfo, double quantity, int iid, Map<String,Object> map,double inQuantity,SplitInfo baseSplitInfo){
        // Adds quantity whole units of the child level to this unit's split inventory for iid.
        // Every path ends in exactly one applicationInPlace call with approval passed, either here
        // or deeper in the recursion. A level with a parent but nothing to carry files quantity 0,
        // so a nonzero quantity is filed only from the root. inQuantity is the original amount and
        // is filed as realQuantity; baseSplitInfo is only passed along.
        Integer parentId = splitInfo.getParentId();
        Map<String,Object> paramForSplitInventory = new HashMap<>();
        paramForSplitInventory.put("iid",iid);
        paramForSplitInventory.put("sid",splitInfo.getId());
        SplitInventory splitInventory = splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);
        //切割量
        int scale = splitInfo.getQuantity();
        //最大整数切割倍
        int disposeQuantity = (int) Math.round(Math.floor(quantity / scale));

        //剩余量
        double saveQuantity = quantity -disposeQuantity * scale;
        //存在此库存单位,当剩余量大于上级切割总数自动上浮一倍，并启动递归
        if(splitInventory != null){
            // The stored leftover and this call's remainder fill a parent unit: with scale 12, a
            // stored 900 (9) and a remainder of 5, the new leftover is 9 + 5 - 12 = 2, stored as
            // 200, and one extra unit is carried.
            if(splitInventory.getSaveQuantity()/100 + saveQuantity >= splitInfo.getQuantity()){
                double new_saveQuantity = splitInventory.getSaveQuantity() / 100.0 + saveQuantity - splitInfo.getQuantity();
                disposeQuantity += 1;
                splitInventory.setSaveQuantity((int) Math.round(new_saveQuantity*100));
                // inQuantity grows by the incoming amount times 100, with the int cast dropping
                // any fraction.
                splitInventory.setInQuantity((int)(splitInventory.getInQuantity() + quantity*100));
                splitUnitMapper.updateSplitInventory(splitInventory);
                if(parentId != null){
                    SplitInfo splitInfoForParent = this.findSplitInfoById(parentId);
                    // The parent level is keyed by this row's own iid.
                    updateSplitInfoSaveQuantity(splitInfoForParent,disposeQuantity,splitInventory.getIid(),map,inQuantity,baseSplitInfo);
                }else {
                    //初始入库，price固定为0元

                    map.put("price",Double.toString(0.0));
                    // At the root the whole count is filed with approval already passed.
                    map.put("quantity",String.valueOf(disposeQuantity));
                    map.put("realQuantity",String.valueOf(inQuantity));
                    depositoryRecordService.applicationInPlace(map,true);
                }
            }else {
                splitInventory.setSaveQuantity((int) Math.round(splitInventory.getSaveQuantity() + saveQuantity*100));
                splitInventory.setInQuantity((int) (splitInventory.getInQuantity() + quantity*100));
                splitUnitMapper.updateSplitInventory(splitInventory);
                // Units go up only when there is a whole one to carry; otherwise this level files
                // the inbound with disposeQuantity, which is 0 whenever a parent exists.
                if(parentId != null && disposeQuantity > 0){
                    //整件放入上级单位
                    updateSplitInfoSaveQuantity(this.findSplitInfoById(parentId),disposeQuantity,splitInventory.getIid(),map,inQuantity,baseSplitInfo);
                    return;
                }
                map.put("price","0");
                map.put("quantity",String.valueOf(disposeQuantity));
                map.put("realQuantity",String.valueOf(inQuantity));
                //申请入库，整件入库存
                depositoryRecordService.applicationInPlace(map,true);
            }
        }else {
            //准备插入新的库存单位
            Map<String,Object> paramForInsertSplitInventory = new HashMap<>();
            paramForInsertSplitInventory.put("sid",splitInfo.getId());
            paramForInsertSplitInventory.put("inQuantity",quantity*100);
            paramForInsertSplitInventory.put("outQuantity",0);
            paramForInsertSplitInventory.put("iid",iid);
            // For a new row, an amount of at least one parent unit carries floor(quantity / scale)
            // upward and keeps the rest, so 30 with scale 12 carries 2 and stores 600.
            if(quantity >= splitInfo.getQuantity()){
                //超出切割量，按比例放入此库存，后递归
                double quantity_scale = Math.floor(quantity / splitInfo.getQuantity());
                double quantity_residue = quantity - quantity_scale *splitInfo.getQuantity();

                paramForInsertSplitInventory.put("saveQuantity",quantity_residue * 100);
                splitUnitMapper.addSplitInventory(paramForInsertSplitInventory);
                if(parentId != null){
                    SplitInfo parentSplitInfo = this.findSplitInfoById(parentId);
                    //递归，附带计量出切割数量
                    updateSplitInfoSaveQuantity(parentSplitInfo,quantity_scale,iid,map,inQuantity,baseSplitInfo);
                }else {
                    //初始入库，price固定为0元

                    map.put("price",Double.toString(0.0));
                    map.put("quantity",String.valueOf(quantity_scale));
                    map.put("realQuantity",String.valueOf(inQuantity));
                    depositoryRecordService.applicationInPlace(map,true);
                }

            }else {
                //没有超出切割量,则直接在库存中加上就行
                paramForInsertSplitInventory.put("saveQuantity",String.valueOf(quantity*100));
                // Below one parent unit everything stays as leftover, here passed as a string, and
                // the inbound is filed with quantity 0.
                splitUnitMapper.addSplitInventory(paramForInsertSplitInventory);
                map.put("quantity","0");
                map.put("realQuantity",String.valueOf(inQuantity));
                map.put("price","0");
                depositoryRecordService.applicationInPlace(map,true);
            }

        }
    }

    @Override
    public List<SplitInfoP> findSplitInfoPByCondition(Map<String, Object> map) {
        // Size defaults to 10 and is written back as an Integer; begin is set only when page is
        // given, so page 2 with size 10 gives begin 10.
        Integer size = 10;
        Integer page = 1;
        if(map.containsKey("size")){
            size = ObjectFormatUtil.toInteger(map.get("size"));
            map.put("size",size);
        }
        if(map.containsKey("page")){
            page = ObjectFormatUtil.toInteger(map.get("page"));
            map.put("begin",(page - 1) * size);
        }
        //切割单位删除状态
        Object state = 1;
        // sstate defaults to 1 when absent, so the query filters on that state unless the caller
        // passes another value.
        if(map.containsKey("sstate")){
            state = map.get("sstate");
        }
        map.put("sstate",state);

        List<SplitInfoP> splitInfoPByCondition = splitUnitMapper.findSplitInfoPByCondition(map);
        for(SplitInfoP splitInfoP : splitInfoPByCondition){
            // Null brands are replaced with empty strings in the returned objects.
            if(splitInfoP.getBrand() == null){
                splitInfoP.setBrand("");
            }
        }
        return splitInfoPByCondition;
    }

    @Override
    public Integer findSplitInfoPCountByCondition(Map<String, Object> map) {
        return splitUnitMapper.findSplitInfoPCountByCondition(map);
    }

    @Override
    public Integer delSplitInfoById(Integer id) {
        //切割库存均为0时将状态置为3
        SplitInfo splitInfo = this.splitUnitMapper.findSplitInfoById(id);
        // Soft delete: the unit is set to state 3 only when every split inventory row has a
        // leftover of 0, and no rows counts as all zero; otherwise nothing changes and -1 is
        // returned.
        List<SplitInventory> splitInventoryList = this.splitUnitMapper.findSplitInventoryBySid(id);
        boolean flag = true;
        for(SplitInventory splitInventory : splitInventoryList){

            Integer saveQuantity = splitInventory.getSaveQuantity();
            if (Integer.compare(saveQuantity, 0) == 0) {
                continue;
            }
            flag = false;
            break;
        }
        if(flag){
            splitInfo.setState(3);
            return splitUnitMapper.updateSplitInfo(splitInfo);
        }
        return -1;
    }

    @Override
    public Integer realDelSplitInById(Integer id) {
        SplitInfo splitInfo = this.splitUnitMapper.findSplitInfoById(id);
        // Uses the same leftover check as delSplitInfoById but removes the split info row itself.
        List<SplitInventory> splitInventoryList = this.splitUnitMapper.findSplitInventoryBySid(id);
        boolean flag = true;
        for(SplitInventory splitInventory : splitInventoryList){

            Integer saveQuantity = splitInventory.getSaveQuantity();
            if (Integer.compare(saveQuantity, 0) == 0) {
                continue;
            }
            flag = false;
            break;
        }
        if(flag){
            return splitUnitMapper.delSplitInfoById(splitInfo.getId());
        }
        return -1;
    }

    @Override
    public Integer updateSplitInfo(Map<String, Object> map) {
        //未指定状态时默认为2
        map.put("state",map.getOrDefault("state",2));
        return splitUnitMapper.updateSplitInfo(map);
    }

    @Override
    public SplitInfo findSplitInfoById(Integer id) {
        return splitUnitMapper.findSplitInfoById(id);
    }

    @Override
    public SplitInfoP findSplitInfoPById(Integer id) {
        return splitUnitMapper.findSplitInfoPById(id);
    }

    @Override
    public List<SplitInfo> findSplitInfoByMid(Integer mid) {
        return splitUnitMapper.findSplitInfoByMid(mid);
    }

    @Override
    public SplitInfo findSplitInfoByMidAndUnit(Map<String, Object> map) {
        return splitUnitMapper.findSplitInfoByMidAndUnit(map);
    }

    @Override
    public List<SplitInventory> findSplitInventoryByIid(Integer Iid) {
        return splitUnitMapper.findSplitInventoryByIid(Iid);
    }

    /**
     * Climbs to the top-level ancestor by scanning the list for the entry whose id is the current
     * parentId, returning it once its own parentId is 0; for 5 under 2 under 1 (parent 0) it
     * returns 1. Returns null if a parent id is not in the list.
     */
    Depository findParentDepository(Depository depository, List<Depository> depositoryList) {
        for (Depository d : depositoryList) {
            if (Integer.compare(depository.getParentId(), d.getId()) == 0) {
                if (Integer.compare(0, d.getParentId()) == 0) {
                    return d;
                }
                return findParentDepository(d, depositoryList);
            }
        }
        return null;
    }
}
