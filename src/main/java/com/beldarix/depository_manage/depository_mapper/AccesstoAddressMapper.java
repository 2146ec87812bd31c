/*
 * MyBatis mapper for AccesstoAddress entries, fetched all at once, without a parent, by parent id,
 * by parent and role, by role, by user, or by a list of ids. The map-based methods pass their
 * conditions as named parameters to the mapped SQL.
 */
package com.beldarix.depository_manage.depository_mapper;

import com.beldarix.depository_manage.entity.AccesstoAddress;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface AccesstoAddressMapper {

    List<AccesstoAddress> findAllMenus();

    List<AccesstoAddress> findMenusByRole(Map<String, Object> map);

    List<AccesstoAddress> findMenusByNoParent();

    List<AccesstoAddress> findAccessstoAddressByParent(Long pid);

    List<AccesstoAddress> findAccessstoAddressByParentAndRole(Map<String, Object> map);

    List<AccesstoAddress> findAccessToAddressByUser(Map<String, Object> map);

    List<AccesstoAddress> findAccessToAddressByList(List<String> ids);
}
