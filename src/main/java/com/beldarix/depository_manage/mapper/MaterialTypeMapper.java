/*
 * MyBatis mapper for material types, which form a tree through a parent id: roots come from
 * findMaterialTypeNoParent and children from findMaterialTypeByParent.
 */
package com.beldarix.depository_manage.mapper;

import com.beldarix.depository_manage.entity.MaterialType;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface MaterialTypeMapper {
    Integer insertMaterialType(Map<String, Object> map);
    Integer updateMaterialType(Map<String, Object> map);
    Integer updateStateByParam(Map<String, Object> map);
    Integer deleteMaterialTypeById(Integer id);
    Integer deleteMaterialTypeByIds(List<Integer> ids);
    Integer changeStateToDeletedById(Integer id);
    Integer changeStateToDeletedByIds(List<Integer> ids);
    MaterialType findMaterialTypeById(Integer id);
    /**
     * Old ids are looked up as Long, while the primary id in findMaterialTypeById is an Integer.
     */
    MaterialType findMaterialTypeByOldId(Long oldId);
    MaterialType findMaterialTypeByName(String tname);
    List<MaterialType> findMaterialTypeByOldIds(List<Long> oldIds);
    List<MaterialType> findMaterialTypeByParent(Long parentId);
    List<MaterialType> findMaterialTypeNoParent();
    List<MaterialType> findMaterialTypeAll();
    List<MaterialType> findMaterialTypeByCondition(Map<String, Object> map);
    Integer findMaterialTypeCountByCondition(Map<String, Object> map);
}
