/*
 * Spring service for granting roles access to depositories and material types, mostly passing
 * caller maps on to RoleMapper. The two add methods expand the chosen depository or material type
 * into itself plus all descendants, using the full table read from the matching mapper, then hand
 * that id list to a batch insert. The condition queries turn page and size into the begin offset
 * the mapper receives. Several methods write extra keys into the caller's map before passing it
 * on.
 */
package com.beldarix.depository_manage.service.impl;

import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.MaterialType;
import com.beldarix.depository_manage.mapper.DepositoryMapper;
import com.beldarix.depository_manage.mapper.MaterialTypeMapper;
import com.beldarix.depository_manage.mapper.RoleMapper;
import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.pojo.RoleAndMaterialType;
import com.beldarix.depository_manage.service.RoleService;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RoleServiceImpl implements RoleService {

    /**
     * The three mappers are field-injected by Spring; RoleMapper performs all reads and writes of
     * role links, while the other two are read only to walk the trees.
     */
    @Autowired
    RoleMapper roleMapper;
    @Autowired
    DepositoryMapper depositoryMapper;
    @Autowired
    MaterialTypeMapper materialTypeMapper;

    @Override
    public Integer addUserOrPostRoleAndDepository(Map<String, Object> map) {
        // authority is forced to 0 on every new depository grant, replacing any value the caller
        // supplied.
        map.put("authority", 0);
        Integer depositoryId = ObjectFormatUtil.toInteger(map.get("depositoryId"));
        // The list starts with depositoryId itself, so the grant covers the chosen depository as
        // well as each of its descendants.
        List<Integer> depositoryByParent = findChildForDepositoryByParent(depositoryId);
        map.put("depositoryIds", depositoryByParent);
        return roleMapper.addUserOrPostRoleAndDepositorys(map);
    }

    @Override
    public Integer addUserOrPostRoleAndMaterialType(Map<String, Object> map) {
        long mtId = ObjectFormatUtil.toLong(map.get("mtid"));
        // The mtid value is matched against old ids, and descendants are also collected by old id.
        // If no material type has that old id, the lookup returns null and the descendant walk
        // throws when it reads getOldId.
        MaterialType materialTypeByOldId = materialTypeMapper.findMaterialTypeByOldId(mtId);
        List<Long> childForMaterialTypeByParent = findChildForMaterialTypeByParent(materialTypeByOldId);
        map.put("mtIds", childForMaterialTypeByParent);
        return roleMapper.addUserOrPostRoleAndMaterialTypes(map);
    }

    @Override
    public List<RoleAndDepository> findDepositoryAndRole(Integer userid) {
        return roleMapper.findDepositoryAndRole(userid);
    }

    @Override
    public Integer updateUserOrPostRoleAndDepository(Map<String, Object> map) {
        return roleMapper.updateUserOrPostRoleAndDepository(map);
    }

    @Override
    public Integer findRoleByUid(String userid) {
        return roleMapper.findRoleByUid(ObjectFormatUtil.toInteger(userid));
    }

    @Override
    public List<Integer> findUserIdByDid(Integer did) {
        return roleMapper.findUserIdByDid(did);
    }

    @Override
    public List<Integer> findUserIdByMtId(Long mtId) {
        return roleMapper.findUserIdByMtId(mtId);
    }

    @Override
    public List<RoleAndDepository> findRoleAndDepositoryByCondition(Map<String, Object> map) {
        //判断key是否包含size
        Integer size = 10;
        Integer page = 1;
        // size defaults to 10 but is written back only when the caller supplied it; begin is set
        // only when page is present.
        if (map.containsKey("size")) {
            size = ObjectFormatUtil.toInteger(map.get("size"));
            map.put("size", size);
        }
        if (map.containsKey("page")) {
            page = ObjectFormatUtil.toInteger(map.get("page"));
            // For example, size 20 and page 3 give begin = (3 - 1) * 20 = 40.
            map.put("begin", (page - 1) * size);
        }
        return roleMapper.findRoleAndDepositoryByCondition(map);
    }


    @Override
    public List<RoleAndMaterialType> findRoleAndMaterialTypeByCondition(Map<String, Object> map) {
        //判断key是否包含size
        Integer size = 10;
        Integer page = 1;
        // Same paging rule as findRoleAndDepositoryByCondition: begin is added only when page is
        // supplied.
        if (map.containsKey("size")) {
            size = ObjectFormatUtil.toInteger(map.get("size"));
            map.put("size", size);
        }
        if (map.containsKey("page")) {
            page = ObjectFormatUtil.toInteger(map.get("page"));
            map.put("begin", (page - 1) * size);

        }
        return roleMapper.findRoleAndMaterialTypeByCondition(map);

    }

    @Override
    public Integer findRoleAndDepositoryCountByCondition(Map<String, Object> map) {
        return roleMapper.findRoleAndDepositoryCountByCondition(map);
    }

    @Override
    public Integer findRoleAndMaterialTypeCountByCondition(Map<String, Object> map) {
        return roleMapper.findRoleAndMaterialTypeCountByCondition(map);
    }

    @Override
    public RoleAndDepository findRoleAndDepositoryById(Integer id) {
        return roleMapper.findRoleAndDepositoryById(id);
    }

    @Override
    public List<RoleAndMaterialType> findRoleAndMaterialTypeByMtId(Long mtId) {
        Map<String, Object> map = new HashMap<>();
        // Reuses the condition query with only mtid set, so no size or begin key is added.
        map.put("mtid", mtId);
        return roleMapper.findRoleAndMaterialTypeByCondition(map);
    }

    @Override
    public RoleAndMaterialType findRoleAndMaterialTypeById(Integer id) {
        return roleMapper.findRoleAndMaterialTypeById(id);
    }

    @Override
    public Integer UpdateRoleAndDepositoryById(Map<String, Object> map) {
        return roleMapper.UpdateRoleAndDepositoryById(map);
    }

    @Override
    public Integer UpdateRoleAndMaterialTypeById(Map<String, Object> map) {
        return roleMapper.UpdateRoleAndMaterialTypeById(map);
    }

    @Override
    public Integer deleteRoleAndDepositoryById(Integer id) {
        return roleMapper.deleteRoleAndDepositoryById(id);
    }

    @Override
    public Integer deleteRoleAndMaterialTypeById(Integer id) {
        return roleMapper.deleteRoleAndMaterialTypeById(id);
    }

    //根据仓库id查询RoleAndDepository
    @Override
    public List<RoleAndDepository> findRoleAndDepositoryByDid(Integer did) {
        Map<String, Object> map = new HashMap<>();
        // Builds a map holding only depositoryId, so the condition query gets no size or begin
        // key.
        map.put("depositoryId", did);
        return roleMapper.findRoleAndDepositoryByCondition(map);
    }

    //将查到的仓库存放到数组中
    public List<Integer> findChildForDepositoryByParent(Integer depositoryId) {
        //初始化的仓库id放入深度查询数组和返回值数组中
        List<Integer> result = new ArrayList<>();
        // result keeps the order in which ids were found, while parentId holds every id collected
        // so far and is searched linearly.
        result.add(depositoryId);
        List<Integer> parentId = new ArrayList<>();
        parentId.add(depositoryId);
        // All depositories are read once and then scanned repeatedly in memory.
        List<Depository> depositoryAll = depositoryMapper.findDepositoryAll();
        // Passes over the full list repeat until no new depository is collected, so a depository
        // is collected whenever its parent id was collected, whatever the list order. For example,
        // starting at 5 with rows (7, parent 5) then (9, parent 7), the result is [5, 7, 9].
        boolean added;
        do {
            added = false;
            for (Depository d : depositoryAll) {
                //如果当前深度里存在包含该父id的仓库则放入深度查询数组和返回值数组中
                if (parentId.contains(d.getParentId()) && !parentId.contains(d.getId())) {
                    parentId.add(d.getId());
                    result.add(d.getId());
                    added = true;
                }
            }
        } while (added);
        return result;
    }

    public List<Long> findChildForMaterialTypeByParent(MaterialType mt) {
        List<Long> result = new ArrayList<>();
        // Old ids, not primary ids, are both the returned values and the parent links matched
        // below.
        result.add(mt.getOldId());
        List<Long> parentId = new ArrayList<>();
        parentId.add(mt.getOldId());
        List<MaterialType> materialTypeAll = materialTypeMapper.findMaterialTypeAll();
        // Same repeated-pass rule as for depositories: a child is found whenever its parent's old
        // id was added, whatever the list order.
        boolean added;
        do {
            added = false;
            for (MaterialType materialType : materialTypeAll) {
                if (parentId.contains(materialType.getParentId()) && !parentId.contains(materialType.getOldId())) {
                    parentId.add(materialType.getOldId());
                    result.add(materialType.getOldId());
                    added = true;
                }
            }
        } while (added);
        // The result holds mt's old id first, then every descendant's old id in the order it was
        // found.
        return result;
    }

}
