/*
 * Declares notice queries: a condition search that also takes the caller's UserByPort, and a
 * lookup by Integer id.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.pojo.NoticeP;

import java.util.List;
import java.util.Map;

public interface NoticeService {

	List<NoticeP> findNoticeByCondition(Map<String, Object> map, UserByPort userToken);

	NoticeP findNoticeById(Integer id);

}
