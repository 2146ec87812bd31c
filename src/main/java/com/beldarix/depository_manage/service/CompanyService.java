/*
 * Declares a company lookup plus four builders that return tree data as List<Object>; three take
 * the caller's UserByPort, and one of those also takes a user-agent string.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.Company;
import com.beldarix.depository_manage.entity.UserByPort;

import java.util.List;

public interface CompanyService {

	List<Company> findCompanyAll();

	// 公司/部门树
	List<Object> InitTreeMenusForHearder(UserByPort userToken);

	// 岗位树
	List<Object> buildPostTree(UserByPort userToken);

	// 施工单位树
	List<Object> buildConstructionUnitTree();

	// 企业微信部门树
	List<Object> BuildQyWxAdministrationTreeMenus(UserByPort userToken, String userAgent);

}
