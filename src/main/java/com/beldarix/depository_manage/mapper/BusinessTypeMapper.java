package com.beldarix.depository_manage.mapper;

import com.beldarix.depository_manage.entity.BusinessType;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/*
        Mapper注解：Mybatis3中的Mapper注解,用来将Mapper类注入到Spring中,从而使其他类可以使用它
        Repository注解：将该接口标记为Spring的持久层组件

 */
@Mapper
@Repository
public interface BusinessTypeMapper {
    //  用于添加业务类型（使用Map）
    Integer addBusinessType(Map<String, Object> businessTypeMap);
    //  用于添加业务类型（使用Entity）
    Integer addBusinessType(BusinessType businessType);
    //  用于更新业务类型（使用Map）
    Integer updateBusinessType(Map<String, Object> businessTypeMap);
    //  用于更新业务类型（使用Entity）
    Integer updateBusinessType(BusinessType businessType);
    //  用于更新业务类型状态（根据业务类型唯一键值）
    Integer updateBusinessTypeStateById(Map<String, Object> businessTypeMap);
    //  用于更新业务类型状态（根据业务类型唯一键值们）
    Integer updateBusinessTypeStateByIds(Map<String, Object> businessTypeMap);
    //  用于删除业务类型（根据业务类型唯一键值）
    Integer deleteBusinessTypeById(Integer businessTypeId);
    //  用于删除业务类型（根据业务类型唯一键值们）
    Integer deleteBusinessTypeByIds(List<Integer> businessTypeIds);
    //  用于获取业务类型列表（根据条件）
    List<BusinessType> findBusinessTypeByCondition(Map<String, Object> businessTypeMap);
    //  用于获取业务类型数量（根据条件）
    Integer findBusinessTypeCountByCondition(Map<String, Object> businessTypeMap);
    //  用于获取全部业务类型信息列表
    List<BusinessType> findBusinessTypeAll();
    //  用于获取业务类型信息（根据业务类型唯一键值）
    BusinessType findBusinessTypeById(Integer businessTypeId);
    //  用于获取业务类型信息列表（根据业务类型唯一键值们）
    List<BusinessType> findBusinessTypeByIds(List<Integer> ids);
}
