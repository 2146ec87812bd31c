/*
 * Serves administrative units through AdministrativeMapper, and most methods hand their arguments
 * straight to it. getDepartmentByUser first converts the user's main department to a Long. When
 * that value is 309, it loads every unit once and follows parent links upward from the user's
 * adminorg until it reaches a unit whose parent is 309. Otherwise it looks up the main department
 * directly.
 */
package com.beldarix.depository_manage.service.impl;

import com.beldarix.depository_manage.entity.Administration;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.hrNew_mapper.AdministrativeMapper;
import com.beldarix.depository_manage.pojo.AdministrationP;
import com.beldarix.depository_manage.service.AdministrativeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AdministrativeServiceImpl implements AdministrativeService {

	@Autowired
	private AdministrativeMapper administrativeMapper;

	@Override
	public Administration findAdministrationById(Long id) {
		return administrativeMapper.findAdministrationById(id);
	}

	@Override
	public List<Administration> findAdministrationsAll() {
		return administrativeMapper.findAdministrationsAll();
	}

	@Override
	public List<AdministrationP> findAdministrationPListByCondition(Map<String, Object> map) {
		return administrativeMapper.findAdministrationPByCondition(map);
	}

	@Override
	public Integer findAdministrationPCountByCondition(Map<String, Object> map) {
		return administrativeMapper.findAdministrationPCountByCondition(map);
	}

	/**
	 * 根据用户信息 转换得到该用户所对应的部门
	 * @param userByPort
	 * @return
	 */
	@Override
	public Administration getDepartmentByUser(UserByPort userByPort) {
		Administration department = null ;
		// Converting to Long lets the value be compared numerically with 309 and passed to the
		// mapper. A value that cannot be parsed throws before any lookup runs.
		Long maindeparment = Long.valueOf(userByPort.getMaindeparment());
		//若该用户的主部门为309 则通过所属的分公司(adminorg) 确定该用户所属的部门 否则 直接取该用户的主部门
		if (Long.compare(309L, maindeparment) == 0){
			department = getDepartmentForHXGK(Long.valueOf(userByPort.getAdminorg()));
		}else {
			department = administrativeMapper.findAdministrationById(maindeparment);
		}
		return department;
	}

	/**
	 * 根据分公司信息 查询它所属的部门  通过父级信息来判断
	 * @param departmentId
	 * @return
	 */
	public Administration getDepartmentForHXGK(Long departmentId){
		// All units are fetched in one query and reused through the whole recursion, so climbing
		// each level costs a list scan instead of another database call.
		List<Administration> administrationsAll = administrativeMapper.findAdministrationsAll();
		return getDepartmentForRecursion(departmentId, administrationsAll);
	}

	/**
	 * 沿父级向上查找 返回父级为309的那一级部门 找不到时返回null
	 * @param departmentId
	 * @param administrationList
	 * @return
	 */
	public Administration getDepartmentForRecursion(Long departmentId, List<Administration> administrationList){

		// Linear scan for the unit whose id equals departmentId. Example: adminorg 512 has parent
		// 400, and 400's parent is 309, so the walk recurses once and returns unit 400. If no id
		// matches, the loop finishes and null is returned to getDepartmentByUser.
		for (Administration administration : administrationList){
			Long administrationId = Long.valueOf(administration.getId());
			//departmentId对应的信息在administrationList中找到
			if (Long.compare(administrationId, departmentId) == 0){
				//递归结束条件： 父级为309
				Long superior = Long.valueOf(administration.getSuperior());
				if (Long.compare(superior, 309L) == 0){
					return administration ;
				}else {
					// Each call climbs one level. The recursion ends only when a parent equals 309
					// or an id is not found in the list.
					return getDepartmentForRecursion(superior, administrationList) ;
				}
			}
		}
		return null ;
	}


}
