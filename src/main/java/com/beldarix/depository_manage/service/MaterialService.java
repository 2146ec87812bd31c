/*
 * Declares material, inventory, bar-code, QR-code and tree-menu operations. Most queries and
 * writes take a Map<String, Object> of conditions or fields, and list queries sit beside count
 * queries over the same map type. Ids appear as int, Integer or Long depending on the method.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.ExcelInfoForMaterial;
import com.beldarix.depository_manage.entity.GroupInfo;
import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialAndBarCode;
import com.beldarix.depository_manage.entity.MaterialAndProducedDate;
import com.beldarix.depository_manage.entity.MaterialType;
import com.beldarix.depository_manage.pojo.InventoryP;
import com.beldarix.depository_manage.pojo.MaterialAndPlaceForViewP;
import com.beldarix.depository_manage.pojo.MaterialP;

import java.util.List;
import java.util.Map;

public interface MaterialService {

	Integer insertMaterial(Map<String, Object> map);

	/**
	 * Takes a list of ExcelInfoForMaterial, the only insert here that is not map-based.
	 */
	Integer insertMaterials(List<ExcelInfoForMaterial> list);

	Integer updateMaterial(Map<String, Object> map);

	/**
	 * Takes a primitive int, so unlike the Integer-based changeStateToDeletedById a null id cannot
	 * be passed.
	 */
	Integer deleteMaterialById(int id);

	List<MaterialP> findMaterialPByCondition(Map<String, Object> map);

	List<Material> findMaterialPByConditionForTable(Map<String, Object> map);

	Material findMaterialByMnameAndVersion(Map<String, Object> map);

	List<InventoryP> findInventory(Map<String, Object> map);

	List<Inventory> findInventoryByMcodeAndDepository(Map<String, Object> map);

	List<MaterialP> findMaterial(Map<String, Object> map);

	Integer findInventoryCount(Map<String, Object> map);

	Material findMaterialByCode(String code);

	Integer findMaterialCount(Map<String, Object> map);

	List<Material> findMaterialAll();

	Material findMaterialById(int id);

	Inventory findInventoryById(int id);

	List<Inventory> findInventoryByMid(int mid);

	/**
	 * Returns a List<Double> for one GroupInfo across the given depository ids.
	 */
	List<Double> findInventoryByGroupInfoAndDepository(GroupInfo groupInfo, List<Integer> depositoryList);

	List<MaterialAndPlaceForViewP> findInventoryByMidAndDepository(Map<String, Object> map, List<Integer> depositoryList);

	Material findMaterialAndTypeById(int id);

	List<Inventory> findMaterialByIds(List<Integer> ids);

	Integer findCount();

	Integer findCountByCondition(Map<String, Object> map);

	Integer changeStateToDeletedById(Integer id);

	Integer changeStateToDeletedByIds(List<Integer> ids);

	Double findAllPriceNoDelete();

	Integer updateStateByParam(Map<String, Object> map);

	Integer updateStateByTypeId(Map<String, Object> map);

	List<Material> findMaterialByDepositorys(List<Integer> dids);

	List<InventoryP> findInventoryByDepository(Map<String, Object> map);

	Integer findMaterialByDepositoryCount(Map<String, Object> map);

	Integer insertInventoryForImport(Map<String, Object> map);

	MaterialAndBarCode findMaterialByBarCode(String barCode);

	List<MaterialAndBarCode> findMaterialByBarCodeByCondition(Map<String, Object> map);

	Integer findMaterialByBarCodeCountByCondition(Map<String, Object> map);

	MaterialAndBarCode findMaterialByBarCodeByBarCodeAndDepositoryId(Map<String, Object> map);

	Integer addBarCodeByMaterial(Map<String, Object> map);

	Integer delBarCodeByMaterial(Map<String, Object> map);

	Integer addQrCodeByMaterial(Map<String, Object> map);

	String findQrCodeByMcode(String Mcode);

	String findMaterialCodeByQrCode(String qrCode);

	List<Object> AddInitTreeMenus(Map<String, Object> map);

	/**
	 * Takes a MaterialType and a starting Integer level and returns an Integer level.
	 */
	Integer getMtLevel(MaterialType mt, Integer level);

	List<MaterialAndProducedDate> findMaterialAndProducedDateByMid(Integer mid);

	MaterialAndProducedDate findMaterialAndProducedDateByMidAndProducedDate(Map<String, Object> map);

	/**
	 * Takes the material type id as a Long, while the other id lookups here use int or Integer.
	 */
	void closeTreeChildren(Long mtId);

	Integer editPlaceMaterial(Map<String, Object> map);

	/**
	 * InitTreeMenus is overloaded by arity, all with String arguments: name; name and adminorg;
	 * name, depositoryId and placeId. A call with two Strings binds to the adminorg form.
	 */
	List<Object> InitTreeMenus(String mname, String adminorg);

	List<Object> InitTreeMenus(String mname, String depositoryId, String placeId);

	List<Object> InitTreeMenus(String mname);

	List<Object> InitTreeMenus_Test();

	/**
	 * Takes no arguments and returns nothing, unlike InitTreeMenus_Test which returns the tree
	 * list.
	 */
	void RefreshInitTreeMenus();

	List<Object> InitTreeForSelectName(String mname, String type, Map<String, Object> map);

	/**
	 * Both conversion directions take a plain map, so nothing in the signature tells the two
	 * apart.
	 */
	Integer qrCodeToBarCode(Map<String, Object> map);

	Integer barCodeToQrCode(Map<String, Object> map);

	/**
	 * Takes a list of depository ids and returns a single Integer count for them.
	 */
	Integer findInventoryCountByDepository(List<Integer> depositoryIds);

	List<MaterialAndPlaceForViewP> findInventoryForStockTaking(Map<String, Object> map);

}
