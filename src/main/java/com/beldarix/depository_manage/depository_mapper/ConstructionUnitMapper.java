/*
 * MyBatis mapper for construction units. Inserts, updates and state changes take field maps, while
 * lookups go all at once, by id, or by a condition map with a matching count.
 */
package com.beldarix.depository_manage.depository_mapper;

import com.beldarix.depository_manage.entity.ConstructionUnit;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface ConstructionUnitMapper {
    Integer addConstructionUnit(Map<String, Object> map);

    List<ConstructionUnit> findConstructionUnitAll();

    List<ConstructionUnit> findConstructionUnitByCondition(Map<String, Object> map);

    /**
     * Takes the same condition map as findConstructionUnitByCondition, so list and total match.
     */
    Integer findConstructionUnitCountByCondition(Map<String, Object> map);

    ConstructionUnit findConstructionUnitById(Integer id);

    /**
     * The state change is kept apart from updateConstructionUnit, and the map carries the target
     * and the new state.
     */
    Integer updateConstructionUnitState(Map<String, Object> map);

    Integer updateConstructionUnit(Map<String, Object> map);

    Integer deleteConstructionUnitById(Long id);

    Integer deleteConstructionUnitByIds(List<Long> ids);
}
