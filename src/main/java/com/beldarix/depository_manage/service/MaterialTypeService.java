/*
 * Declares material-type create, query, count, update, both hard and state-change deletes, lookups
 * by id, name or Long OldId, and a tree builder.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.MaterialType;

import java.util.List;
import java.util.Map;

public interface MaterialTypeService {

	Integer insertMaterialType(Map<String, Object> map);

	Integer findMaterialTypeCountByCondition(Map<String, Object> map);

	List<MaterialType> findMaterialTypeByCondition(Map<String, Object> map);

	List<MaterialType> findMaterialTypeAll();

	List<MaterialType> findMaterialTypeNoParent();

	/**
	 * deleteMaterialTypeById/Ids and changeStateToDeletedById/Ids are separate pairs with the same
	 * parameter types.
	 */
	Integer deleteMaterialTypeById(Integer id);

	Integer deleteMaterialTypeByIds(List<Integer> ids);

	Integer updateMaterialType(Map<String, Object> map);

	MaterialType findMaterialTypeById(Integer id);

	MaterialType findMaterialTypeByName(String name);

	/**
	 * The old id is a Long, while the current id lookups take Integer.
	 */
	MaterialType findMaterialTypeByOldId(Long OldId);

	Integer changeStateToDeletedById(Integer id);

	Integer changeStateToDeletedByIds(List<Integer> ids);

	Integer updateStateByParam(Map<String, Object> map);

	List<Object> InitTreeMenus();

}
