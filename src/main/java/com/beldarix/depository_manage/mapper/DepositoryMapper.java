/*
 * MyBatis mapper for depository rows, exposed to Spring as a repository bean. MyBatis binds each
 * method by its name to a mapped statement in this interface's namespace, so renaming a method
 * means renaming its statement too. Reads take an id, a code, an id list or a condition Map whose
 * keys the statement reads, and each write returns the affected row count as an Integer.
 */
package com.beldarix.depository_manage.mapper;

import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.pojo.InventoryByDname;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface DepositoryMapper {
    Integer insertDepository(Map<String, Object> map);
    Integer deleteDepositoryRecordById(Integer id);
    Integer deleteDepositoryRecordByIds(List<Integer> ids);
    Integer updateDepository(Map<String, Object> map);
    Integer updateStateByParam(Map<String, Object> map);
    Integer changeStateToDeletedById(Integer id);
    Integer changeStateToDeletedByIds(List<Integer> ids);
    List<Depository> findDepositoryByCondition(Map<String, Object> map);
    /**
     * Pass the same condition Map given to findDepositoryByCondition so a list and its count
     * agree.
     */
    Integer findCountByCondition(Map<String, Object> map);
    Integer findAllCountByState();
    List<Depository> findDepositoryAll();
    Depository findDepositoryById(Integer id);
    Depository findDepositoryByCode(String code);
    List<Depository> findDepositoryByIds(List<Integer> ids);
    List<Depository> selectDepositoryByIds(List<Integer> ids);
    List<Depository> findDepositoryByAdminorg(String adminorg);
    List<Depository> getParentByDepository(Integer id);
    String findDepositoryNameById(Integer id);
    String findUserNameByDepositoryId(Integer id);
    List<InventoryByDname> getToDayInventoryByDNameTest();
    Integer getToDayInventoryByDName(Map<String, Object> map);
}
