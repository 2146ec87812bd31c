/*
 * MyBatis mapper for groups with two result types: the "Only" queries, findGroupByGids and
 * findGroupByCode return Group, while the others return GroupInfo. Adds and material updates are
 * overloaded for a field map or a GroupInfo entity. Material links are added, updated and removed
 * by id or by a list of ids, separately from the group itself. Each group can also store a QR
 * code.
 */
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
    /**
     * Takes a single department string as its only filter.
     */
    List<Group> findAllGroupOnly(String userDepartment);
    Group findGroupOnlyById(Integer id);
    List<GroupInfo> findAllGroup();
    GroupInfo findGroupById(Integer id);
    /**
     * Returns a list, so one group id can yield several GroupInfo rows.
     */
    List<GroupInfo> findGroupInfoByGid(Integer id);
    List<Group> findGroupOnlyByCondition(Map<String, Object> map);
    List<GroupInfo> findGroupByCondition(Map<String, Object> map);
    List<Group> findGroupByGids(List<Integer> ids);
    Integer updateMaterialForGroup(Map<String, Object> map);
    Integer updateMaterialForGroup(GroupInfo groupInfo);
    Integer findGroupCountByCondition(Map<String, Object> map);
    /**
     * Counts group-only rows for the given conditions, separately from findGroupCountByCondition.
     */
    Integer findAllGroupOnlyCount(Map<String, Object> map);
    Integer addGroup(Map<String, Object> map);
    Integer addGroup(GroupInfo groupInfo);
    Integer addGroupForMaterial(Map<String, Object> map);
    Group findGroupByCode(String code);
    Integer updateGroupOnly(Group group);
    Integer updateGroupOnly(Map<String, Object> map);
    Integer delMaterialForGroupById(Integer id);
    Integer delMaterialForGroupByIds(List<Integer> ids);
    Integer delGroup(Integer id);

    Integer addQrCodeByGroup(Map<String, Object> map);

    /**
     * Reads back, as a String, the QR code stored for a group id by addQrCodeByGroup.
     */
    String findQrCodeByGid(Integer gid);
}
