/*
 * Manages a hierarchy of material types kept through MaterialTypeMapper, where each type's oldId
 * is a digit code made of its parent's oldId plus a two-digit sibling number, and parentId refers
 * to that oldId. Insert assigns the code, list and count queries add paging and a default state of
 * 1, and most other methods pass straight to the mapper. InitTreeMenus loads every type in batches
 * of 100 on a thread pool, turns each type into a map node, and then nests the flat nodes under
 * their parents starting from root 0.
 */
package com.beldarix.depository_manage.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.entity.MaterialType;
import com.beldarix.depository_manage.mapper.MaterialTypeMapper;
import com.beldarix.depository_manage.service.MaterialTypeService;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.util.ArrayList;
import java.util.Collection;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaterialTypeServiceImpl implements MaterialTypeService {
    @Autowired
    MaterialTypeMapper materialTypeMapper;

    @Override
    public Integer insertMaterialType(Map<String, Object> map) {
        // An empty materialTypeId means a top-level type with parent 0; otherwise the given value
        // becomes the parent reference and the materialTypeId key is removed before the map
        // reaches the mapper.
        if ("".equals(map.get("materialTypeId"))) {
            map.put("parentId", 0);
        } else {
            map.put("parentId", map.get("materialTypeId"));
            map.remove("materialTypeId");
        }
        Object oldId = map.get("oldId");
        // A caller-supplied oldId is kept as is; a new code is derived only when it is absent.
        if (oldId == null) {
            Long parentId = Long.valueOf(map.get("parentId").toString());
            // The parent is looked up by its oldId code, not by its database id.
            MaterialType materialTypeById = materialTypeMapper.findMaterialTypeByOldId(parentId);
            Integer size = 0;
            String firstName = "";
            if (materialTypeById == null) {
                //如果上级分类没有，说明是父级，
                List<MaterialType> materialTypeByParent = materialTypeMapper.findMaterialTypeByParent(Long.valueOf("0"));
                size = materialTypeByParent.size();
            } else {
                //如果上级分类存在，说明是子集
                List<MaterialType> materialTypeByParent = materialTypeMapper.findMaterialTypeByParent(materialTypeById.getOldId());
                size = materialTypeByParent.size();
                firstName = materialTypeById.getOldId().toString();
                // Replaces the raw request value with the parent's oldId as a Long.
                map.put("parentId", materialTypeById.getOldId());
            }
            // The code is the parent's oldId followed by the next sibling number padded to two
            // digits, e.g. a parent with oldId 3 and four children yields "305", and a top-level
            // insert with nine existing top-level types yields "10"; from the hundredth sibling
            // on, the suffix has three digits.
            map.put("oldId", firstName + String.format("%02d", size + 1));
        }
        return materialTypeMapper.insertMaterialType(map);
    }

    @Override
    public Integer findMaterialTypeCountByCondition(Map<String, Object> map) {
        // state becomes 1 only when the key is missing; a key present with a null value is passed
        // through unchanged.
        Object state = 1;
        if (map.containsKey("state")) {
            state = map.get("state");
        }
        map.put("state", state);
        return materialTypeMapper.findMaterialTypeCountByCondition(map);
    }

    @Override
    public List<MaterialType> findMaterialTypeByCondition(Map<String, Object> map) {
        // The default size of 10 is only used to compute begin; size is written back only when
        // supplied, and begin only when page is supplied, e.g. page 3 with size 20 gives begin 40.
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
        Object state = 1;
        if (map.containsKey("state")) {
            state = map.get("state");
        }
        map.put("state", state);
        return materialTypeMapper.findMaterialTypeByCondition(map);
    }

    @Override
    public List<MaterialType> findMaterialTypeAll() {
        return materialTypeMapper.findMaterialTypeAll();
    }

    @Override
    public List<MaterialType> findMaterialTypeNoParent() {
        return materialTypeMapper.findMaterialTypeNoParent();
    }

    @Override
    public Integer deleteMaterialTypeById(Integer id) {
        return materialTypeMapper.deleteMaterialTypeById(id);
    }

    @Override
    public Integer deleteMaterialTypeByIds(List<Integer> ids) {
        return materialTypeMapper.deleteMaterialTypeByIds(ids);
    }

    @Override
    public Integer updateMaterialType(Map<String, Object> map) {
        if (map.containsKey("parentId")) {
            // When present, parentId must be a String; an empty string is stored as 0, meaning top
            // level.
            String parentId = (String) map.get("parentId");
            if (parentId.isEmpty()) {
                map.put("parentId", 0);
            }
        }
        return materialTypeMapper.updateMaterialType(map);
    }

    @Override
    public MaterialType findMaterialTypeById(Integer id) {
        return materialTypeMapper.findMaterialTypeById(id);
    }

    @Override
    public MaterialType findMaterialTypeByName(String name) {
        return materialTypeMapper.findMaterialTypeByName(name);
    }

    @Override
    public MaterialType findMaterialTypeByOldId(Long OldId) {
        return materialTypeMapper.findMaterialTypeByOldId(OldId);
    }

    @Override
    public Integer changeStateToDeletedById(Integer id) {
        return materialTypeMapper.changeStateToDeletedById(id);
    }

    @Override
    public Integer changeStateToDeletedByIds(List<Integer> ids) {
        return materialTypeMapper.changeStateToDeletedByIds(ids);
    }

    @Override
    public Integer updateStateByParam(Map<String, Object> map) {
        return materialTypeMapper.updateStateByParam(map);
    }

    @Override
    public List<Object> InitTreeMenus() {
        List<Object> list = new ArrayList<>();
        list = buildTree_New(InitTreeMenus_New(), 0L);
        return list;
    }

    public List<Object> InitTreeMenus_New() {
        List<MaterialType> materialTypeAll = materialTypeMapper.findMaterialTypeAll();
        int totalVal = materialTypeAll.size();//获取总数
        double size = 100.0;//设置每段的大小
        // One thread per batch of 100, and at least one even when there are no types; e.g. 250
        // types give three threads with batches of 100, 100 and 50.
        int threadSize = (int) Math.ceil(totalVal / size);//计算需要开启的线程数
        int openThreadSize = 0;
        ExecutorService exs = Executors.newFixedThreadPool(Math.max(threadSize, 1));
        List<Object> list = new ArrayList<>();
        List<Future<Object>> futureList = new ArrayList<>();
        CompletionService<Object> completionService = new ExecutorCompletionService<>(exs);
        List<Long> materialTypeList = new ArrayList<>();
        for (int i = 0; i < materialTypeAll.size(); i++) {
            MaterialType materialType = materialTypeAll.get(i);
            // The element at each position that is a multiple of 100 closes the current batch,
            // which is submitted and replaced by a fresh list.
            if ((i + 1) % 100 == 0) {
                materialTypeList.add(materialType.getOldId());
                Future<Object> future = completionService.submit(new TaskTest_New(materialTypeList));
                futureList.add(future);
                openThreadSize++;
                materialTypeList = new ArrayList<>();
            } else {
                materialTypeList.add(materialType.getOldId());
            }
        }
        // The final partial batch is submitted here, so openThreadSize equals the number of
        // submitted tasks and the loop below takes exactly that many results.
        if (materialTypeList.size() > 0) {
            Future<Object> future = completionService.submit(new TaskTest_New(materialTypeList));
            futureList.add(future);
            openThreadSize++;
        }
        for (int i = 0; i < openThreadSize; i++) {
            Object result = null;
            try {
                // take returns results in completion order, so the flat list's order, and with it
                // sibling order in the tree, can differ between calls.
                result = completionService.take().get();
            } catch (InterruptedException | ExecutionException e) {
                // On a failure the remaining tasks are interrupted and the error is rethrown
                // unchecked, so no partial list is returned.
                exs.shutdownNow();
                throw new RuntimeException(e);
            }
            list.addAll((Collection<?>) result);
        }
        exs.shutdown();
        return list;
    }

    /**
     * Inner (non-static) class so each task can use the enclosing service's mapper; it re-reads
     * its batch by oldId and returns one node map per type found.
     */
    class TaskTest_New implements Callable<Object> {

        List<Long> materialTypeIdList;

        public TaskTest_New(List<Long> materialTypeByCondition) {
            materialTypeIdList = materialTypeByCondition;
        }

        @Override
        public Object call() throws Exception {
            List<Object> list = new ArrayList<>();
            List<MaterialType> materialTypeByOldIds = materialTypeMapper.findMaterialTypeByOldIds(materialTypeIdList);
            for (int i = 0; i < materialTypeByOldIds.size(); i++) {
                MaterialType mt = materialTypeByOldIds.get(i);
                // Each node starts with an empty, mutable children list that buildTree_New fills
                // later.
                Map<String, Object> map = InitTreeMenus(mt, new ArrayList<>());
                list.add(map);
            }
            return list;
        }
    }

    /**
     * Node keys: title from tname, id from oldId, and parentId; a null type yields null.
     */
    public Map<String, Object> InitTreeMenus(MaterialType mt, List<Object> children) {
        if (mt != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", mt.getTname());
            map.put("id", mt.getOldId());
            map.put("parentId", mt.getParentId());
            map.put("children", children);
            return map;
        }
        return null;
    }

    /**
     * For the given parentId, collects every node whose parentId matches and fills its children
     * with the nodes found under its own id before adding it. Each level rescans the whole list,
     * and only nodes reachable from the starting parentId appear in the result.
     */
    public List<Object> buildTree_New(List<Object> list, Long parentId) {
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject = new JSONObject((Map) list.get(i));
            Long parentId1 = jsonObject.getLong("parentId");
            if (Long.compare(parentId, parentId1) == 0) {
                List<Object> objectList = buildTree_New(list, jsonObject.getLong("id"));
                JSONArray children = jsonObject.getJSONArray("children");
                children.addAll(objectList);
                result.add(jsonObject);
            }
        }
        return result;
    }

}
