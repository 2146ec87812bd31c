/*
 * Declares links between users or posts and depositories or material types: adding, updating,
 * looking up and deleting those links, and finding user ids by depository or material type.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.pojo.RoleAndMaterialType;

import java.util.List;
import java.util.Map;

public interface RoleService {

	Integer addUserOrPostRoleAndDepository(Map<String, Object> map);

	Integer addUserOrPostRoleAndMaterialType(Map<String, Object> map);

	List<RoleAndDepository> findDepositoryAndRole(Integer userid);

	Integer updateUserOrPostRoleAndDepository(Map<String, Object> map);

	/**
	 * Takes the user id as a String, while findDepositoryAndRole takes an Integer userid.
	 */
	Integer findRoleByUid(String userid);

	List<Integer> findUserIdByDid(Integer did);

	/**
	 * The material-type id is a Long here and in findRoleAndMaterialTypeByMtId, while depository
	 * ids are Integer.
	 */
	List<Integer> findUserIdByMtId(Long mtId);

	List<RoleAndDepository> findRoleAndDepositoryByCondition(Map<String, Object> map);

	List<RoleAndMaterialType> findRoleAndMaterialTypeByCondition(Map<String, Object> map);

	Integer findRoleAndDepositoryCountByCondition(Map<String, Object> map);

	Integer findRoleAndMaterialTypeCountByCondition(Map<String, Object> map);

	RoleAndDepository findRoleAndDepositoryById(Integer id);

	List<RoleAndMaterialType> findRoleAndMaterialTypeByMtId(Long mtId);

	RoleAndMaterialType findRoleAndMaterialTypeById(Integer id);

	Integer UpdateRoleAndDepositoryById(Map<String, Object> map);

	Integer UpdateRoleAndMaterialTypeById(Map<String, Object> map);

	Integer deleteRoleAndDepositoryById(Integer id);

	Integer deleteRoleAndMaterialTypeById(Integer id);

	/**
	 * Lists the links for one Integer depository id, beside findUserIdByDid which returns only
	 * user ids.
	 */
	List<RoleAndDepository> findRoleAndDepositoryByDid(Integer did);

}
