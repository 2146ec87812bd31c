/*
 * MyBatis mapper whose calls run on the datasource registered as hr_new, chosen by the DS
 * annotation; it fetches administrations by id or all at once, plus filtered projections.
 */
package com.beldarix.depository_manage.hrNew_mapper;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.beldarix.depository_manage.entity.Administration;
import com.beldarix.depository_manage.pojo.AdministrationP;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
@DS("hr_new")
public interface AdministrativeMapper {
    Administration findAdministrationById(Long administrationId);

    List<Administration> findAdministrationsAll();

    List<AdministrationP> findAdministrationPByCondition(Map<String, Object> params);

    /**
     * Takes the same condition map as the list query above, so a total can be computed for the
     * same filters.
     */
    Integer findAdministrationPCountByCondition(Map<String, Object> params);
}
