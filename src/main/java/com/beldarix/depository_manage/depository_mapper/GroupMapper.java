package com.beldarix.depository_manage.depository_mapper;

import com.beldarix.depository_manage.entity.Group;
import com.beldarix.depository_manage.entity.GroupInfo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface GroupMapper {
    List<Group> findAllGroupOnly(String userDepartment);
    Group findGroupOnlyById(Long id);
    List<GroupInfo> findAllGroup();
    GroupInfo findGroupById(Long id);
    List<GroupInfo> findGroupInfoByGid(Long id);
    List<Group> findGroupOnlyByCondition(Map<String, Object> map);
    List<GroupInfo> findGroupByCondition(Map<String, Object> map);
    List<Group> findGroupByGids(List<Long> ids);
    Integer updateMaterialForGroup(Map<String, Object> map);
    Integer updateMaterialForGroup(GroupInfo groupInfo);
    Integer findGroupCountByCondition(Map<String, Object> map);
    Integer findAllGroupOnlyCount(Map<String, Object> map);
    Integer addGroup(Map<String, Object> map);
    Integer addGroup(GroupInfo groupInfo);
    Integer addGroupForMaterial(Map<String, Object> map);
    Group findGroupByCode(String code);
    Integer updateGroupOnly(Group group);
    Integer updateGroupOnly(Map<String, Object> map);
    Integer delMaterialForGroupById(Long id);
    Integer delMaterialForGroupByIds(List<Long> ids);
    Integer delGroup(Long id);

    Integer addQrCodeByGroup(Map<String, Object> map);

    String findQrCodeByGid(Long gid);
}
