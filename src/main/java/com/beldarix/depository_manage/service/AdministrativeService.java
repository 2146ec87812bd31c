/*
 * Declares lookups of administrative units: by id, all of them, and a filtered list with its
 * count. It also maps a user to a department.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.Administration;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.pojo.AdministrationP;

import java.util.List;
import java.util.Map;

public interface AdministrativeService {

	Administration findAdministrationById(Long id);

	List<Administration> findAdministrationsAll();

	/**
	 * 根据用户信息 获取部门 (一般用户是按部门的,只有主部门为309的用户是特殊的,需要按其所属的分公司确定部门)
	 * @param userByPort
	 * @return
	 */
	Administration getDepartmentByUser(UserByPort userByPort);

	/**
	 * The same condition map can be given to the count method so that a list and its total use one
	 * filter.
	 */
	List<AdministrationP> findAdministrationPListByCondition(Map<String, Object> map);

	Integer findAdministrationPCountByCondition(Map<String, Object> map);
}
