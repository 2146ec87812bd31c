/*
 * MyBatis mapper for split-unit definitions of a material and the quantities an inventory row
 * keeps in each split unit. SplitInfo rows can chain through a parent id, read back with
 * findSplitInfoByParentId, and SplitInventory rows join an inventory id with a split info id.
 */
package com.beldarix.depository_manage.mapper;

import com.beldarix.depository_manage.entity.SplitInfo;
import com.beldarix.depository_manage.entity.SplitInventory;
import com.beldarix.depository_manage.pojo.SplitInfoP;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface SplitUnitMapper {
    Integer addSplitInfo(Map<String, Object> map);
    Integer updateSplitInfo(Map<String, Object> map);
    /**
     * updateSplitInfo is overloaded; both forms bind to one statement id, so the Map keys must
     * match the SplitInfo property names.
     */
    Integer updateSplitInfo(SplitInfo splitInfo);
    Integer delSplitInfoById(Integer id);
    SplitInfo findSplitInfoById(Integer id);
    SplitInfo findSplitInfoByMidAndUnit(Map<String, Object> map);
    SplitInfo findSplitInfoByParentId(Integer parentId);
    List<SplitInfo> findSplitInfoByMid(Integer mid);
    List<SplitInfoP> findSplitInfoPByCondition(Map<String, Object> map);
    Integer findSplitInfoPCountByCondition(Map<String, Object> map);
    SplitInfoP findSplitInfoPById(Integer id);
    Integer addSplitInventory(Map<String, Object> map);
    Integer updateSplitInventory(SplitInventory splitInventory);
    SplitInventory findSplitInventoryByIidAndSid(Map<String, Object> map);
    List<SplitInventory> findSplitInventoryByIid(Integer iid);
    List<SplitInventory> findSplitInventoryBySid(Integer sid);
}
