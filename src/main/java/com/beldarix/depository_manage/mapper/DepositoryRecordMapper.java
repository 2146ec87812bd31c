package com.beldarix.depository_manage.mapper;

import com.beldarix.depository_manage.entity.ApplicationInRecord;
import com.beldarix.depository_manage.entity.ApplicationOutRecord;
import com.beldarix.depository_manage.entity.ApplicationOutRecordMin;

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
    ApplicationInRecord findApplicationInRecordPById(Integer id);
    List<ApplicationInRecord> findApplicationInRecordPByToGroupId(Integer toGroupId);
    List<ApplicationInRecord> findApplicationInRecordsByIds(List<Integer> ids);
    Integer insertApplicationOutRecord(Map<String, Object> map);
    Integer insertApplicationOutRecordMin(Map<String, Object> map);
    ApplicationOutRecord findApplicationOutRecordPById(Integer id);
    List<ApplicationOutRecordMin> findApplicationOutRecordMinByParent(Integer parentId);
    ApplicationOutRecordMin findApplicationOutMinById(Integer id);
}
