/*
 * Declares create, update, state-change, delete and query operations for business types. Most come
 * in two forms, taking either a parameter map or an entity, and a single id or a list of ids. The
 * list and count queries share one condition map so a page and its total agree.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.BusinessType;

import java.util.List;
import java.util.Map;

public interface BusinessTypeService {

	Integer addBusinessType(Map<String, Object> map);

	Integer addBusinessType(BusinessType businessType);

	Integer updateBusinessType(Map<String, Object> map);
	
	Integer updateBusinessTypeStateById(Map<String, Object> map);
	
	Integer updateBusinessTypeStateByIds(Map<String, Object> map);

	Integer updateBusinessType(BusinessType businessType);
	
	Integer deleteBusinessTypeById(Long id);
	
	Integer deleteBusinessTypeByIds(List<Long> businessTypeIds);

	List<BusinessType> findBusinessTypeByCondition(Map<String, Object> map);

	Integer findBusinessTypeCountByCondition(Map<String, Object> map);

	List<BusinessType> findBusinessTypeAll();

	BusinessType findBusinessTypeById(Long id);

	List<BusinessType> findBusinessTypeByIds(List<Long> query);

}
