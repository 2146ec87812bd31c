/*
 * Exposes HTTP endpoints that add, list, edit, hide and permanently remove material types, and
 * that report whether a type's subtree still holds active materials. Types form a tree in which a
 * child's parentId holds its parent's oldId rather than its row id. Each recursive walk looks up
 * children by that oldId and acts on their row id. Every mutating endpoint answers as soon as its
 * own row update returns. It hands subtree work and the call to
 * materialService.RefreshInitTreeMenus to new threads, which wait on a fixed sleep or, in one
 * case, a join before the refresh.
 */
package com.beldarix.depository_manage.controller;

import com.beldarix.depository_manage.entity.MaterialType;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.pojo.MaterialP;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.service.MaterialService;
import com.beldarix.depository_manage.service.MaterialTypeService;
import com.beldarix.depository_manage.utils.CrudUtil;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/materialType")
public class MaterialTypeController {
    @Autowired
    MaterialTypeService materialTypeService;

    /**
     * Serves two roles here: it queries and updates materials by type, and it runs the
     * RefreshInitTreeMenus rebuild after each mutation.
     */
    @Autowired
    MaterialService materialService;

    @PostMapping("/materialType_add")
    public RestResponse insertMaterialType(@RequestBody Map<String, Object> map){

        // The insert runs on the request thread, so its affected-row count is known before the
        // background refresh is scheduled.
        Integer integer = materialTypeService.insertMaterialType(map);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the stack trace is printed and the refresh
                    // below still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                materialService.RefreshInitTreeMenus();
            }
        }).start();
        // The expected count is 1, since one row is inserted per request.
        return CrudUtil.insertHandle(integer, 1);
    }

    @GetMapping("/materialTypeRecord")
    public RestResponse findmaterialTypeRecordByCondition(@RequestParam Map<String, Object> map){
        List<MaterialType> materialTypeByCondition = materialTypeService.findMaterialTypeByCondition(map);
        // The same map drives both the page of rows and the total count, so the two stay
        // consistent under one filter.
        return new RestResponse(materialTypeByCondition, materialTypeService.findMaterialTypeCountByCondition(map), 200);
    }

    @GetMapping("/allMaterialTypeByParent")
    public RestResponse findMaterialTypeByNoParent(@RequestParam Map<String, Object> map){
        String parentId = (String) map.get("parentId");
        // An empty parentId is queried as "0". If the key is absent entirely, a null parentId is
        // written back and passed on unchanged.
        if("".equals(parentId)){
            parentId = "0";
        }
        map.put("parentId",parentId);
        List<MaterialType> materialTypeByCondition = materialTypeService.findMaterialTypeByCondition(map);
        return new RestResponse(materialTypeByCondition, materialTypeService.findMaterialTypeCountByCondition(map), 200);
    }

    @PostMapping("/realDeleteMaterialType")
    public RestResponse realDeleteMaterialType(@RequestBody Map<String, Object> map){
        // A single "id" takes precedence over "ids". A request with neither key is rejected with
        // MyException.
        if (map.containsKey("id")){
            Integer id = ObjectFormatUtil.toInteger(map.get("id"));
            // The row is read before it is deleted, so its oldId is still available to the subtree
            // thread.
            MaterialType materialTypeById = materialTypeService.findMaterialTypeById(id);
            Thread sonThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Descendants are matched by this type's oldId, not by the row id used for the
                    // delete below.
                    RealDeleteSonDepository(materialTypeById.getOldId().toString());
                }
            });
            sonThread.start();

            Integer integer = materialTypeService.deleteMaterialTypeById(id);
            // The rebuild waits for the background subtree work to finish before it starts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sonThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    materialService.RefreshInitTreeMenus();
                }
            }).start();

            return CrudUtil.deleteHandle(integer, 1);
        }else if (map.containsKey("ids")){
            // The ids must deserialize as integers. Each one is looked up before the batch delete
            // removes it.
            List<Integer> ids = (List<Integer>) map.get("ids");
            for (Integer id: ids){
                MaterialType materialTypeById = materialTypeService.findMaterialTypeById(id);
                // One subtree thread is started per id, and these threads run concurrently with
                // each other and with the batch delete.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RealDeleteSonDepository(materialTypeById.getOldId().toString());
                    }
                }).start();
            }
            Integer integer = materialTypeService.deleteMaterialTypeByIds(ids);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This branch does not join the subtree threads. The refresh starts after
                        // a fixed three-second sleep whatever their progress.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    materialService.RefreshInitTreeMenus();
                }
            }).start();
            // The expected count equals the number of ids supplied, so a partial delete is
            // reported against that size.
            return CrudUtil.deleteHandle(integer, ids.size());
        }else {
            throw new MyException("所需请求参数缺失！");
        }
    }

    /**
     * This recursion is depth-first: each child's descendants are deleted before the child itself.
     * Children of every state are found by the parent's oldId and deleted by their row id.
     */
    public void RealDeleteSonDepository(String parentId){
        Map<String,Object> map = new HashMap<>();
        map.put("parentId",parentId);
        map.put("state",null);
        List<MaterialType> materialTypeByCondition = materialTypeService.findMaterialTypeByCondition(map);
        for (MaterialType materialType: materialTypeByCondition){
            // For example, a call with "10" finds child oldId 11, recurses into "11", and finds
            // child 12. It recurses into "12", which finds nothing, then deletes 12, then deletes
            // 11. The walk ends only where no child rows remain.
            Long oldId = materialType.getOldId();
            RealDeleteSonDepository(oldId.toString());
            materialTypeService.deleteMaterialTypeById(materialType.getId());
        }
    }


    @PostMapping("/materialType_del")
    public RestResponse deleteMaterialType(@RequestBody Map<String, Object> map){
        // This soft delete follows the same id/ids split as the permanent delete but changes state
        // instead of removing rows.
        if (map.containsKey("id")){
            Integer id = ObjectFormatUtil.toInteger(map.get("id"));
            MaterialType materialTypeById = materialTypeService.findMaterialTypeById(id);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // State 3 is pushed to every descendant type and to the materials under this
                    // type and each descendant.
                    UpdateSonState(materialTypeById.getOldId().toString(),3);
                }
            }).start();
            // The chosen row itself is marked through changeStateToDeletedById, not through the
            // state update used for its descendants.
            Integer integer = materialTypeService.changeStateToDeletedById(id);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    materialService.RefreshInitTreeMenus();
                }
            }).start();
            return CrudUtil.deleteHandle(integer, 1);
        }else if (map.containsKey("ids")){
            List<Integer> ids = (List<Integer>) map.get("ids");
            for (Integer id: ids){
                MaterialType materialTypeById = materialTypeService.findMaterialTypeById(id);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // As in the permanent batch delete, each id gets its own concurrent
                        // thread, and the refresh does not wait for them.
                        UpdateSonState(materialTypeById.getOldId().toString(),3);
                    }
                }).start();
            }
            Integer integer = materialTypeService.changeStateToDeletedByIds(ids);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    materialService.RefreshInitTreeMenus();
                }
            }).start();
            return CrudUtil.deleteHandle(integer, ids.size());
        }else{
            throw new MyException("所需请求参数缺失！");
        }
    }

    @PostMapping("/materialType_edit")
    public RestResponse updateMaterialType(@RequestBody Map<String, Object> map){
        // Only the presence of the key matters: {"state":"anything"} becomes 1, and an omitted
        // state becomes 2.
        if (map.containsKey("state")){
            map.put("state",1);
        }else {
            map.put("state",2);
        }
        Integer integer = materialTypeService.updateMaterialType(map);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                materialService.RefreshInitTreeMenus();
            }
        }).start();
        // The edit result is reported through the insert handler with an expected count of 1.
        return CrudUtil.insertHandle(integer, 1);
    }

    @PostMapping("/findMaterialByMaterialTypeId")
    public RestResponse findMaterialByMaterialTypeId(@RequestBody Map<String, Object> map){
        // The result stays false unless some checked subtree holds at least one material with
        // state 1.
        Boolean allSonDepository = false;
        if (map.containsKey("id")){
            Integer materialTypeId = ObjectFormatUtil.toInteger(map.get("id"));
            MaterialType materialTypeById = materialTypeService.findMaterialTypeById(materialTypeId);
            allSonDepository = findAllSonMaterialType(materialTypeById.getOldId().toString());
        }else if (map.containsKey("ids")){
            List<Integer> ids = (List<Integer>) map.get("ids");
            for (int i=0; i<ids.size(); i++){
                MaterialType materialTypeById = materialTypeService.findMaterialTypeById(ids.get(i));
                // The non-short-circuit OR evaluates every call, but the break stops the loop at
                // the first id whose subtree has materials.
                allSonDepository = allSonDepository | findAllSonMaterialType(materialTypeById.getOldId().toString());
                if (allSonDepository){
                    break;
                }
            }
        }else {
            throw new MyException("所需请求参数缺失！");
        }
        // Only the boolean is returned. A missing id or ids key is rejected before this point.
        return new RestResponse(allSonDepository);
    }

    /**
     * 初始化树形菜单
     */
    @GetMapping("/treeMenus")
    public RestResponse InitTreeMenus(){
        List<Object> treeMenus = materialTypeService.InitTreeMenus();
        return new RestResponse(treeMenus);
    }

    /**
     * 递归查找下级结构是否有物料
     */
    public Boolean findAllSonMaterialType(String parentid){
        Map<String, Object> map = new HashMap<>();
        map.put("parentId",parentid);
        map.put("state",1);
        // The node's own materials are checked first, so a type that directly holds an active
        // material returns true without listing its children.
        boolean materialByMaterialType = findMaterialByMaterialType(parentid);
        if (materialByMaterialType){
            return true;
        }
        // Only children with state 1 are listed, so the subtrees under inactive child types are
        // never searched.
        List<MaterialType> materialTypeByCondition = materialTypeService.findMaterialTypeByCondition(map);
        for (MaterialType materialType : materialTypeByCondition){
            // A child with active materials ends the search at once. Otherwise the recursion looks
            // deeper under that child.
            if (!findMaterialByMaterialType(materialType.getOldId().toString())){
                if (findAllSonMaterialType(materialType.getOldId().toString())){
                    return true;
                }
            }else{
                return true;
            }
        }
        return false;
    }

    public boolean findMaterialByMaterialType(String parentId){
        Map<String,Object> map = new HashMap<>();
        // The type key here is the oldId string passed in, matching how children refer to parents.
        map.put("materialTypeId",parentId);
        map.put("state",1);
        List<MaterialP> materialPByCondition = materialService.findMaterialPByCondition(map);
        // Any active material under the type, even one, makes the result true.
        if (materialPByCondition.size()>0){
            return true;
        }else{
            return false;
        }
    }

    @PostMapping("/EditMaterialTypeState")
    public RestResponse EditMaterialTypeState(@RequestBody Map<String,Object> map){
        // The same presence rule as the edit endpoint applies, and the row update below receives
        // the rewritten state.
        if (map.containsKey("state")){
            map.put("state",1);
        }else{
            map.put("state",2);
        }
        // The cast cannot fail, because the branch above always stores the Integer 1 or 2.
        int state = (int) map.get("state");
        // The id must arrive as a JSON string, because a numeric id would fail this cast with
        // ClassCastException.
        String id = (String) map.get("id");
        MaterialType materialTypeById = materialTypeService.findMaterialTypeById(ObjectFormatUtil.toInteger(id));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Descendant types and their materials receive the same state as this row, in the
                // background.
                UpdateSonState(materialTypeById.getOldId().toString(),state);
            }
        }).start();
        Integer integer = materialTypeService.updateMaterialType(map);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                materialService.RefreshInitTreeMenus();
            }
        }).start();
        return CrudUtil.insertHandle(integer, 1);
    }

    public void UpdateSonState(String parentId,Integer state){
        Map<String,Object> map = new HashMap<>();
        map.put("parentId",parentId);
        // A null state places no state filter on the child lookup, so children of every state are
        // reached.
        map.put("state",null);
        // Materials of the current type are updated before its children are visited. Child rows,
        // however, are updated only after their own subtree has been walked.
        UpdateSonMaterialState(parentId,state);
        List<MaterialType> materialTypeByCondition = materialTypeService.findMaterialTypeByCondition(map);
        for (MaterialType materialType: materialTypeByCondition){
            int materialTypeId = materialType.getId();
            Long oldId = materialType.getOldId();
            // For example, with state 2 from "10", the materials of 10 are set first. The walk
            // then recurses into child 11, whose materials and descendants are done before child
            // 11's row is set to 2.
            UpdateSonState(String.valueOf(oldId),state);
            Map<String,Object> updateMap = new HashMap<>();
            updateMap.put("id",materialTypeId);
            updateMap.put("state",state);
            // Each child row is updated by its row id, while the recursion above uses the child's
            // oldId.
            materialTypeService.updateStateByParam(updateMap);
        }
    }

    public void UpdateSonMaterialState(String parentId, Integer state){
        Map<String,Object> map = new HashMap<>();
        map.put("typeId",parentId);
        map.put("state",state);
        // Every material whose typeId matches the given oldId string receives the new state.
        materialService.updateStateByTypeId(map);
    }
}
