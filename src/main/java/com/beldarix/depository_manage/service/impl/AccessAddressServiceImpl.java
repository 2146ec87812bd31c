/*
 * Spring service that passes a list of string ids straight to AccesstoAddressMapper and returns
 * its result unchanged.
 */
package com.beldarix.depository_manage.service.impl;

import com.beldarix.depository_manage.depository_mapper.AccesstoAddressMapper;
import com.beldarix.depository_manage.entity.AccesstoAddress;
import com.beldarix.depository_manage.service.AccessAddressService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccessAddressServiceImpl implements AccessAddressService {

    /**
     * Injected by field; the class adds no checks, so empty or null id lists are handled however
     * the mapper query handles them.
     */
    @Autowired
    private AccesstoAddressMapper accesstoAddressMapper;

    // 根据权限id获取菜单
    @Override
    public List<AccesstoAddress> findAccessToAddressByList(List<String> ids) {
        return accesstoAddressMapper.findAccessToAddressByList(ids);
    }
}
