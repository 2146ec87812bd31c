/*
 * MyBatis mapper that inserts callback log rows from either a field map or a CallBackLog entity.
 */
package com.beldarix.depository_manage.depository_mapper;

import com.beldarix.depository_manage.entity.CallBackLog;

import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface CallBackLogMapper {
    Integer addCallBackLog(Map<String, Object> map);

    Integer addCallBackLog(CallBackLog callBackLog);
}
