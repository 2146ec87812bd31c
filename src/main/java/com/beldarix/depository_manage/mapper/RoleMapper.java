/*
 * MyBatis mapper for permission rows that tie a user or a post to depositories or to material
 * types, with list, count, read, update and delete methods for each of the two link kinds.
 */
package com.beldarix.depository_manage.mapper;

import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.pojo.RoleAndMaterialType;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface RoleMapper {
    Integer addUserOrPostRoleAndDepositorys(Map<String, Object> map);
    Integer addUserOrPostRoleAndMaterialTypes(Map<String, Object> map);
    Integer updateUserOrPostRoleAndDepository(Map<String, Object> map);
    List<RoleAndDepository> findDepositoryAndRole(Integer userid);
    /**
     * Returns a single Integer, so the statement must yield at most one row per user id or MyBatis
     * throws.
     */
    Integer findRoleByUid(Integer userid);
    List<Integer> findUserIdByDid(Integer did);
    /**
     * Takes a Long material type id, while findUserIdByDid takes an Integer depository id.
     */
    List<Integer> findUserIdByMtId(Long mtId);
    List<RoleAndDepository> findRoleAndDepositoryByCondition(Map<String, Object> map);
    List<RoleAndMaterialType> findRoleAndMaterialTypeByCondition(Map<String, Object> map);
    Integer findRoleAndDepositoryCountByCondition(Map<String, Object> map);
    Integer findRoleAndMaterialTypeCountByCondition(Map<String, Object> map);
    RoleAndDepository findRoleAndDepositoryById(Integer id);
    RoleAndMaterialType findRoleAndMaterialTypeById(Integer id);
    Integer UpdateRoleAndDepositoryById(Map<String, Object> map);
    Integer UpdateRoleAndMaterialTypeById(Map<String, Object> map);
    Integer deleteRoleAndDepositoryById(Integer id);
    Integer deleteRoleAndMaterialTypeById(Integer id);
}
