/*
 * MyBatis mapper on the hr_new datasource that finds users by id, number, work WeChat id or name,
 * lists users for an administrative id, and runs filtered list and count queries.
 */
package com.beldarix.depository_manage.hrNew_mapper;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.beldarix.depository_manage.entity.UserByPort;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@DS("hr_new")
@Repository
public interface UserMapper {

    UserByPort findUserById(Long userId);

    /**
     * With a single-object return type, MyBatis gives null when no row matches and throws if
     * several rows do.
     */
    UserByPort findUserByNumber(String userIdNumber);

    List<UserByPort> findDepartmentHeaders(Long administrativeId);

    UserByPort findUserByWorkWechat(String userWorkWechatId);

    List<UserByPort> findUserByCondition(Map<String, Object> params);

    Integer  findUserCountByCondition(Map<String, Object> params);

    List<UserByPort> findUserByName(String userName);
}
