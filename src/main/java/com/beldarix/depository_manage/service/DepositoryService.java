/*
 * Declares depository management: inserting, querying, updating and state-change deletion of
 * depositories, tree-menu builders, QR-code storage and inventory figures by depository name.
 * Several query and insert methods take the caller's UserByPort alongside a Map of fields.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.pojo.InventoryByDname;

import java.util.List;
import java.util.Map;

public interface DepositoryService {

	Integer insertDepository(Map<String, Object> map, UserByPort userByPort);

	List<Depository> findDepositoryByCondition(Map<String, Object> map, UserByPort userByPort);

	Integer findCountByCondition(Map<String, Object> map);

	/**
	 * deleteDepositoryRecordById/Ids sit beside changeStateToDeletedById/Ids below; the two pairs
	 * are separate operations with identical parameter types.
	 */
	Integer deleteDepositoryRecordById(Integer id);

	Integer deleteDepositoryRecordByIds(List<Integer> list);

	Depository findDepositoryById(Integer id);

	List<Depository> findDepositoryByIds(List<Integer> ids);

	Integer updateDepository(Map<String, Object> map);

	Integer updateStateByParam(Map<String, Object> map);

	List<Depository> findDepositoryAll();

	Integer changeStateToDeletedById(Integer id);

	Integer changeStateToDeletedByIds(List<Integer> ids);

	// 查询父级的仓库
	Depository findTopDepositoryByDepository(Integer depositoryId);

	// 查询所有未删除仓库的数量
	Integer findAllCountByNoDelete();

	Map<String, Integer> findDepositoryAllNameAndId(UserByPort user);

	List<Depository> getParentByDepository(Integer id);

	List<Object> InitTreeMenus(String adminorg, UserByPort userByPort);

	List<Depository> selectDepositoryRecordByIds(List<Integer> ids);

	List<Depository> findDepositoryByAdminorg(String adminorg);

	List<Object> InitTreeMenus_Place(Integer depositoryId);

	Depository findDepositoryByCode(String code);

	List<Depository> findDepositoryByAdminorgAndUser(UserByPort userByPort);

	/**
	 * The QR code is read back by Integer depository id but stored through a Map of fields.
	 */
	String findQrCodeByDepository(Integer did);

	Integer addQrCodeByDepository(Map<String, Object> map);

	/**
	 * A no-argument list variant beside getToDayInventoryByDName, which takes one name and returns
	 * a single Integer.
	 */
	List<InventoryByDname> getToDayInventoryByDNameTest();

	Integer getToDayInventoryByDName(String dname);

}
