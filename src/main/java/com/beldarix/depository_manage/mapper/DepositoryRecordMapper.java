/*
 * MyBatis mapper for inbound application records, outbound main and child records, transfer
 * records and the per-depository-and-material in/out register. Outbound records come in two
 * levels: child rows carry the id of their main record, so a main record is read with
 * findApplicationOutRecordPById and its children with findApplicationOutRecordMinByParent. Writes
 * return the affected row count, and each condition-Map query has a Count sibling that should
 * receive the same Map.
 */
package com.beldarix.depository_manage.mapper;

import com.beldarix.depository_manage.entity.ApplicationInRecord;
import com.beldarix.depository_manage.entity.ApplicationOutRecord;
import com.beldarix.depository_manage.entity.ApplicationOutRecordMin;
import com.beldarix.depository_manage.entity.SimpleApplicationInRecord;
import com.beldarix.depository_manage.entity.SimpleApplicationOutRecord;
import com.beldarix.depository_manage.entity.TransferRecord;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface DepositoryRecordMapper {
    Integer insertApplicationInRecord(Map<String, Object> map);
    Integer updateApplicationInRecord(Map<String, Object> map);
    Integer updateApplicationInRecordForToGroupId(Map<String, Object> map);
    Integer deleteApplicationInRecordById(Integer id);
    Integer deleteApplicationInRecordByIds(List<Integer> ids);
    /**
     * Single-object finders such as this one get null from MyBatis when no row has the id.
     */
    ApplicationInRecord findApplicationInRecordPById(Integer id);
    List<ApplicationInRecord> findApplicationInRecordPByToGroupId(Integer toGroupId);
    List<ApplicationInRecord> findApplicationInRecordsByIds(List<Integer> ids);
    Integer insertApplicationOutRecord(Map<String, Object> map);
    Integer insertApplicationOutRecordMin(Map<String, Object> map);
    ApplicationOutRecord findApplicationOutRecordPById(Integer id);
    List<ApplicationOutRecordMin> findApplicationOutRecordMinByParent(Integer parentId);
    ApplicationOutRecordMin findApplicationOutMinById(Integer id);

    // 入库记录
    List<ApplicationInRecord> findApplicationInRecordByCondition(Map<String, Object> map);
    Integer findApplicationInRecordCountByCondition(Map<String, Object> map);
    List<SimpleApplicationInRecord> findMyTaskIn(Map<String, Object> map);
    Integer findMyTaskInCount(Map<String, Object> map);
    /**
     * Returns one result row as a Map keyed by column label rather than as an entity.
     */
    Map<String, Object> findApplicationInRecordSum(Map<String, Object> map);

    // 出库主单
    Integer updateApplicationOutRecord(Map<String, Object> map);
    Integer deleteApplicationOutRecordById(Integer id);
    List<ApplicationOutRecord> findApplicationOutRecordByCondition(Map<String, Object> map);
    Integer findApplicationOutRecordCountByCondition(Map<String, Object> map);
    List<SimpleApplicationOutRecord> findMyTaskOut(Map<String, Object> map);
    Integer findMyTaskOutCount(Map<String, Object> map);
    Map<String, Object> findApplicationOutRecordSum(Map<String, Object> map);

    // 出库子单
    Integer updateApplicationOutRecordMin(Map<String, Object> map);
    /**
     * Keyed by the same parent id that findApplicationOutRecordMinByParent reads by.
     */
    Integer deleteApplicationOutRecordMinByParent(Integer parentId);
    List<ApplicationOutRecordMin> findApplicationOutMinByCondition(Map<String, Object> map);

    // 转移记录
    Integer insertTransferRecord(Map<String, Object> map);
    TransferRecord findTransferRecordById(Integer id);
    Integer deleteTransferRecordById(Integer id);

    // 按仓库与物料的出入库登记
    Integer insertDepositoryRecord(Map<String, Object> map);
    /**
     * DepositoryMapper has methods with these same names, but MyBatis namespaces statements by
     * interface, so these bind to this mapper's own statements.
     */
    Integer deleteDepositoryRecordById(Integer id);
    Integer deleteDepositoryRecordByIds(List<Integer> ids);
}
