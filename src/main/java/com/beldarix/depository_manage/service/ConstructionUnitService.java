/*
 * Declares create, condition query, count, lookup-by-id and update operations for construction
 * units; every write and every condition query passes its fields in a Map<String, Object>.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.ConstructionUnit;

import java.util.List;
import java.util.Map;

public interface ConstructionUnitService {

	Integer addConstructionUnit(Map<String, Object> map);

	List<ConstructionUnit> findConstructionUnitByCondition(Map<String, Object> map);

	Integer findConstructionUnitCountByCondition(Map<String, Object> map);

	ConstructionUnit findConstructionUnitById(Integer id);

	Integer updateConstructionUnit(Map<String, Object> map);

	Integer updateConstructionUnitState(Map<String, Object> map);

}
