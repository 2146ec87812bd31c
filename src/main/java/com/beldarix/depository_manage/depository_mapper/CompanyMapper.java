/*
 * MyBatis mapper for companies, read all at once, by parent id, by id, or by a condition map, with
 * a matching count for that map. Writes take field maps, and removal comes in single-id and
 * id-list forms for both deleting and changing the state to deleted.
 */
package com.beldarix.depository_manage.depository_mapper;

import com.beldarix.depository_manage.entity.Company;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface CompanyMapper {
    List<Company> findCompanyAll();

    List<Company> findCompanyByParentId(Long id);

    Integer deleteCompanyById(Long id);

    Integer updateCompany(Map<String, Object> map);

    Integer insertCompany(Map<String, Object> map);

    List<Company> findCompanyByCondition(Map<String, Object> map);

    /**
     * Takes the same condition map as findCompanyByCondition, giving the total for that query.
     */
    Integer findCountByCondition(Map<String, Object> map);

    Company findcompanyById(Long id);

    Integer changeStateToDeletedById(Long id);

    Integer changeStateToDeletedByIds(List<Long> deleteALl);

    Integer updateStateByParam(Map<String, Object> map);

    Integer deleteCompanyByIds(List<Long> deleteIds);
}
