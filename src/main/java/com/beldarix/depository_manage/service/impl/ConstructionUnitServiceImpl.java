/*
 * Fills defaults into the caller's parameter map before passing the same map to
 * ConstructionUnitMapper. Lists and counts default to state 1, so both cover only state-1 units
 * unless the caller names a state. Lists also turn page and size into a begin offset.
 */
package com.beldarix.depository_manage.service.impl;

import com.beldarix.depository_manage.depository_mapper.ConstructionUnitMapper;
import com.beldarix.depository_manage.entity.ConstructionUnit;
import com.beldarix.depository_manage.service.ConstructionUnitService;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConstructionUnitServiceImpl implements ConstructionUnitService {

    @Autowired
    private ConstructionUnitMapper constructionUnitMapper;

    @Override
    public Integer addConstructionUnit(Map<String, Object> map) {
        //施工单位默认状态 可用
        map.put("state", 1);
        return constructionUnitMapper.addConstructionUnit(map);
    }

    @Override
    public List<ConstructionUnit> findConstructionUnitByCondition(Map<String, Object> map) {
        // Size defaults to 15, but only a caller-given size is written back. Begin is set only
        // when page is given: page 3 with size 15 gives begin 30, and that same 30 comes from the
        // default when the map has no size key.
        Integer size = 15;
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
        // After this the state key is always present: 1 unless the caller set one, and a
        // caller-supplied null stays null.
        map.put("state", state);
        return constructionUnitMapper.findConstructionUnitByCondition(map);
    }

    @Override
    public Integer findConstructionUnitCountByCondition(Map<String, Object> map) {
        Object state = 1;
        if (map.containsKey("state")) {
            state = map.get("state");
        }
        // Uses the same default as the list query, so a count and its pages are filtered alike.
        map.put("state", state);
        return constructionUnitMapper.findConstructionUnitCountByCondition(map);
    }

    @Override
    public ConstructionUnit findConstructionUnitById(Integer id) {
        return constructionUnitMapper.findConstructionUnitById(id);
    }

    @Override
    public Integer updateConstructionUnit(Map<String, Object> map) {
        return constructionUnitMapper.updateConstructionUnit(map);
    }

    @Override
    public Integer updateConstructionUnitState(Map<String, Object> map) {
        return constructionUnitMapper.updateConstructionUnitState(map);
    }
}
