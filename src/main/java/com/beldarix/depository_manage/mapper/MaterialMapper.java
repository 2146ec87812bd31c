/*
 * MyBatis mapper for materials and the rows attached to them: inventory rows tied to a material
 * and a depository, produced-date rows, and bar code or QR code links to a material. Single-object
 * finders return null when no row matches, list finders return an empty list, and writes return
 * the affected row count. Each condition-Map query has a Count sibling that needs the same Map to
 * give a matching total.
 */
package com.beldarix.depository_manage.mapper;

import com.beldarix.depository_manage.entity.ExcelInfoForMaterial;
import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialAndBarCode;
import com.beldarix.depository_manage.entity.MaterialAndProducedDate;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface MaterialMapper {
    Integer insertMaterial(Map<String, Object> map);
    /**
     * Takes the parsed Excel rows directly, so the statement reads ExcelInfoForMaterial properties
     * instead of Map keys.
     */
    Integer insertMaterials(List<ExcelInfoForMaterial> list);
    Integer updateMaterial(Map<String, Object> map);
    /**
     * Takes a primitive int, so a null id cannot be passed here, unlike the Integer-taking
     * findMaterialById.
     */
    Integer deleteMaterialById(int id);
    Integer changeStateToDeletedById(Integer id);
    Integer changeStateToDeletedByIds(List<Integer> ids);
    Integer updateStateByParam(Map<String, Object> map);
    Integer updateStateByTypeId(Map<String, Object> map);
    String findMaxMaterialCodeForMt(Long typeId);
    Material findMaterialById(Integer id);
    Material findMaterialAndTypeById(int id);
    Material findMaterialByCode(String code);
    Material findMaterialByMnameAndVersion(Map<String, Object> map);
    List<Material> findMaterialByCondition(Map<String, Object> map);
    Integer findCountByCondition(Map<String, Object> map);
    Integer findMaterialCount(Map<String, Object> map);
    Integer findCount();
    List<Material> findMaterialByDepositorys(List<Integer> dids);
    List<Material> findMaterialByTypeIds(List<Long> typeIds);
    List<Material> findMaterialByTypeIdsAndMname(Map<String, Object> map);
    /**
     * insertInventory is overloaded, but MyBatis keys statements by method name only, so both
     * overloads run one statement that must work with a Map's keys or an Inventory's properties of
     * the same names.
     */
    Integer insertInventory(Map<String, Object> map);
    Integer insertInventory(Inventory inventory);
    Integer updateInventory(Inventory inventory);
    Inventory findInventoryById(Integer id);
    List<Inventory> findInventoryByIds(List<Integer> ids);
    List<Inventory> findInventoryByMid(int mid);
    /**
     * Single-result lookup: if more than one row matches the mid and did, MyBatis throws
     * TooManyResultsException.
     */
    Inventory findInventoryByMidAndDid(Map<String, Object> map);
    List<Inventory> findInventory(Map<String, Object> map);
    Integer findInventoryCount(Map<String, Object> map);
    Integer findInventoryCountByDepository(List<Integer> depositoryIds);
    List<Inventory> findInventoryForImport(Map<String, Object> map);
    List<Inventory> findInventoryByTypeIdsAndMname(Map<String, Object> map);
    List<Inventory> findMaterialByDepository(Map<String, Object> map);
    Integer findMaterialByDepositoryCount(Map<String, Object> map);
    List<Inventory> findMaterialByDepositorysAndType(Map<String, Object> map);
    List<MaterialAndProducedDate> findMaterialAndProducedDateByMid(Integer mid);
    MaterialAndProducedDate findMaterialAndProducedDateByMidAndProducedDate(Map<String, Object> map);
    Integer updateMaterialAndProducedDate(MaterialAndProducedDate materialAndProducedDate);
    Integer addMaterialAndProducedDate(Map<String, Object> map);
    Integer addBarCodeAndMcode(Map<String, Object> map);
    Integer addBarCodeAndMaterialForMoreOne(Map<String, Object> map);
    Integer deleteBarCodeAndMaterial(Map<String, Object> map);
    List<MaterialAndBarCode> findMaterialByBarCodeByCondition(Map<String, Object> map);
    Integer findMaterialByBarCodeCountByCondition(Map<String, Object> map);
    List<MaterialAndBarCode> findMaterialByBarCodeByMcode(String mcode);
    MaterialAndBarCode findMaterialAndBarCodeByQrCode(Map<String, Object> map);
    Integer updateQrCodeAndMaterial(Map<String, Object> map);
}
