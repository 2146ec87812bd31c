/*
 * Declares one lookup that turns a list of string ids into AccesstoAddress records.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.AccesstoAddress;

import java.util.List;

public interface AccessAddressService {

	List<AccesstoAddress> findAccessToAddressByList(List<String> ids);

}
