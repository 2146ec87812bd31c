/*
 * Stores and queries business types through BusinessTypeMapper. Before each write it stamps
 * epoch-millisecond times, and before each query it fills in paging and state defaults. The
 * map-based methods write straight into the caller's map, so the caller sees the added keys
 * afterwards. The map-based add also forces state to 1.
 */
package com.beldarix.depository_manage.service.impl;

import com.beldarix.depository_manage.depository_mapper.BusinessTypeMapper;
import com.beldarix.depository_manage.entity.BusinessType;
import com.beldarix.depository_manage.service.BusinessTypeService;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BusinessTypeServiceImpl implements BusinessTypeService {

    @Autowired
    private BusinessTypeMapper businessTypeMapper;

    @Override
    public Integer addBusinessType(Map<String,Object> map) {
        //添加时间
        map.put("createTime", System.currentTimeMillis());
        //业务类型默认状态 可用
        map.put("state", 1);
        return businessTypeMapper.addBusinessType(map);
    }

    @Override
    public Integer addBusinessType(BusinessType businessType) {
        //添加时间
        businessType.setCreateTime(System.currentTimeMillis());
        // Unlike the map-based add, this sets only createTime and leaves the entity's state as the
        // caller set it.
        return businessTypeMapper.addBusinessType(businessType);
    }

    @Override
    public Integer updateBusinessType(Map<String,Object> map) {
        //修改时间
        map.put("updateTime", System.currentTimeMillis());
        return businessTypeMapper.updateBusinessType(map);
    }

    @Override
    public Integer updateBusinessTypeStateById(Map<String,Object> map) {
        //修改时间
        map.put("updateTime", System.currentTimeMillis());
        return businessTypeMapper.updateBusinessTypeStateById(map);
    }

    @Override
    public Integer updateBusinessTypeStateByIds(Map<String,Object> map) {
        //修改时间
        map.put("updateTime", System.currentTimeMillis());
        return businessTypeMapper.updateBusinessTypeStateByIds(map);
    }

    @Override
    public Integer updateBusinessType(BusinessType businessType) {
        //修改时间
        businessType.setUpdateTime(System.currentTimeMillis());
        return businessTypeMapper.updateBusinessType(businessType);
    }

    @Override
    public Integer deleteBusinessTypeById(Long id) {
        return businessTypeMapper.deleteBusinessTypeById(id);
    }

    @Override
    public Integer deleteBusinessTypeByIds(List<Long> businessTypeIds) {
        return businessTypeMapper.deleteBusinessTypeByIds(businessTypeIds);
    }

    @Override
    public List<BusinessType> findBusinessTypeByCondition(Map<String,Object> map) {
        // These defaults are only used to work out begin. If the map has no size key, no size is
        // added to it. If it has no page key, no begin is added.
        Integer size = 15 ;
        Integer page = 1 ;
        if (map.containsKey("size")){
            // The converted Integer replaces the original value so the mapper receives a number.
            size = ObjectFormatUtil.toInteger(map.get("size"));
            map.put("size",size);
        }
        if (map.containsKey("page")){
            page = ObjectFormatUtil.toInteger(map.get("page"));
            // Offset of the first row to return. With size 10 and page 3, begin is 20. With no
            // size key, page 3 gives 30, using the default of 15.
            map.put("begin", (page - 1) * size);
        }
        // Unless the caller supplies a state, only rows with state 1, the value a map-based add
        // assigns, are returned. An explicit null state stays null because containsKey is still
        // true.
        Object state = 1;
        if (map.containsKey("state")){
            state = map.get("state");
        }
        map.put("state", state);
        return businessTypeMapper.findBusinessTypeByCondition(map);
    }

    @Override
    public Integer findBusinessTypeCountByCondition(Map<String,Object> map) {
        // Uses the same state default as the list query so a count matches the filter of its page.
        // Paging keys are not used here.
        Object state = 1;
        if (map.containsKey("state")){
            state = map.get("state");
        }
        map.put("state", state);
        return businessTypeMapper.findBusinessTypeCountByCondition(map);
    }

    @Override
    public List<BusinessType> findBusinessTypeAll() {
        return businessTypeMapper.findBusinessTypeAll();
    }

    @Override
    public BusinessType findBusinessTypeById(Long id) {
        return businessTypeMapper.findBusinessTypeById(id);
    }

    @Override
    public List<BusinessType> findBusinessTypeByIds(List<Long> businessTypeIds) {
        return businessTypeMapper.findBusinessTypeByIds(businessTypeIds);
    }
}
