/*
 * Declares a lookup of one UserByPort by a number string and a no-argument list of users.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.UserByPort;

import java.util.List;

public interface UserService {

	UserByPort findUserByNumber(String number);

	// 审核人列表
	List<UserByPort> findReviewers();

}
