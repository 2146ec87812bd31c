/*
 * Declares split-unit handling for materials: split-info records with parent links, split
 * inventory per inventory id, quantity updates against a place, and condition queries with counts.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.SplitInfo;
import com.beldarix.depository_manage.entity.SplitInventory;
import com.beldarix.depository_manage.pojo.SplitInfoP;

import java.util.List;
import java.util.Map;

public interface SplitUnitService {

	Integer addSplitInfo(Map<String, Object> map);

	Integer addSplitInventory(Map<String, Object> map);

	/**
	 * Takes the quantity as a boxed Double together with the split objects and place link, and a
	 * trailing boolean flagForApprovalPass.
	 */
	Integer realInInventoryToDepository(Double quantity, SplitInventory splitInventory, Map<String, Object> map, SplitInfo splitInfoForUnit, MaterialAndPlace placeAndMaterialByMidAndPid, boolean flagForApprovalPass);

	/**
	 * Returns a primitive int, so there is no null result.
	 */
	int findSplitInfoScaleQuantity(SplitInfo splitInfo, Integer parentSplitInfoId);

	/**
	 * Works in double quantities and takes a boolean allQuantityFlag along with a save quantity.
	 */
	double findAllInventoryForSplitInfo(Integer splitInfoId, MaterialAndPlace materialAndPlace, Integer baseSplitInfoId, double saveQuantity, boolean allQuantityFlag);

	SplitInventory findSplitInventoryByIidAndSid(Integer Iid, Integer sid);

	SplitInfo findSplitInfoByParentId(Integer parentId);

	boolean findAllSplitInfoForbidden(Integer sid);

	SplitInfo findBaseSplitInfoForMid(Integer mid);

	/**
	 * Takes the inventory id as a primitive int and two double quantities; returns nothing.
	 */
	void updateSplitInfoSaveQuantity(SplitInfo splitInfo, double quantity, int iid, Map<String, Object> map, double inQuantity, SplitInfo baseSplitInfo);

	List<SplitInfoP> findSplitInfoPByCondition(Map<String, Object> map);

	Integer findSplitInfoPCountByCondition(Map<String, Object> map);

	/**
	 * delSplitInfoById and realDelSplitInById are separate deletes with the same Integer id.
	 */
	Integer delSplitInfoById(Integer id);

	Integer realDelSplitInById(Integer id);

	Integer updateSplitInfo(Map<String, Object> map);

	SplitInfo findSplitInfoById(Integer id);

	SplitInfoP findSplitInfoPById(Integer id);

	List<SplitInfo> findSplitInfoByMid(Integer mid);

	SplitInfo findSplitInfoByMidAndUnit(Map<String, Object> map);

	List<SplitInventory> findSplitInventoryByIid(Integer Iid);

}
