/*
 * Declares the contract for groups and the materials assigned to them: lookups, condition queries
 * with counts, creation, state and info updates, deletion, QR codes, tree menus, and creating
 * application-out and application-in records for a group.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.Group;
import com.beldarix.depository_manage.entity.GroupInfo;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.pojo.GroupInfoP;

import java.util.List;
import java.util.Map;

public interface GroupService {

	List<GroupInfo> findAllGroup();

	Group findGroupOnlyById(Integer gid);

	String findQrCodeByGid(Integer gid);

	Integer addQrCodeByGroup(Map<String, Object> map);

	GroupInfo findGroupById(Integer id);

	List<GroupInfo> findGroupByCondition(Map<String, Object> map);

	List<GroupInfoP> findOnlyGroupByCondition(Map<String, Object> map);

	Integer findAllGroupOnlyCount(Map<String, Object> map);

	Integer findGroupCountByCondition(Map<String, Object> map);

	/**
	 * Overloaded with addGroup(GroupInfo) below; a bare null argument does not compile without a
	 * cast, since both parameter types accept null.
	 */
	Integer addGroup(Map<String, Object> map);

	Group findGroupByCode(String code);

	Integer addMaterialForGroup(Map<String, Object> map);

	Integer addGroup(GroupInfo groupInfo);

	Integer delGroupById(Integer id);

	Integer delGroupByIds(List<Integer> ids);

	Integer updateMaterialForGroup(Map<String, Object> map);

	/**
	 * Argument order is mid then gid; both are Integer, so swapping them still compiles.
	 */
	GroupInfo findGroupInfoByMidAndGid(Integer mid, Integer gid);

	Integer delMaterialForGroupById(Integer id);

	Integer delMaterialForGroupByIds(List<Integer> ids);

	Integer updateGroupState(Map<String, Object> map);

	Integer updateGroupInfo(Map<String, Object> map);

	List<Group> findGroupOnlyByCondition(Map<String, Object> map);

	List<Object> InitTreeMenus(String gname);

	/**
	 * Only the application-in variant below also takes a user-agent string.
	 */
	Integer insertApplicationOutRecord(Map<String, Object> map, UserByPort userToken);

	Integer insertApplicationInRecord(Map<String, Object> map, UserByPort userToken, String userAgent);

	List<GroupInfo> findGroupInfoByGid(Integer gid);

	/**
	 * Same parameter list as DepositoryRecordService.reviewIn.
	 */
	Integer reviewIn(Map<String, Object> map, Integer userId, UserByPort userToken, String userAgent);

}
