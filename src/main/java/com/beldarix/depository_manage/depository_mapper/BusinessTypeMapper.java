/*
 * MyBatis mapper for business types. Add and update are overloaded to take either a loose field
 * map or a BusinessType entity, and the write methods return Integer results. Deletes come in
 * single-id and id-list forms.
 */
package com.beldarix.depository_manage.depository_mapper;

import com.beldarix.depository_manage.entity.BusinessType;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface BusinessTypeMapper {
    //添加业务类型
    Integer addBusinessType(Map<String, Object> map);

    Integer addBusinessType(BusinessType businessType);

    //更新业务类型
    Integer updateBusinessType(Map<String, Object> map);

    Integer updateBusinessType(BusinessType businessType);

    Integer updateBusinessTypeStateById(Map<String, Object> map);

    /**
     * The map carries the targets, so a single call can change the state of several rows.
     */
    Integer updateBusinessTypeStateByIds(Map<String, Object> map);

    //删除业务类型
    Integer deleteBusinessTypeById(Long id);

    Integer deleteBusinessTypeByIds(List<Long> ids);

    //查找业务类型
    List<BusinessType> findBusinessTypeByCondition(Map<String, Object> map);

    /**
     * Takes the same condition map as findBusinessTypeByCondition, so a list and its total can be
     * built from one set of criteria.
     */
    Integer findBusinessTypeCountByCondition(Map<String, Object> map);

    List<BusinessType> findBusinessTypeAll();

    BusinessType findBusinessTypeById(Long id);

    List<BusinessType> findBusinessTypeByIds(List<Long> businessType);

}
