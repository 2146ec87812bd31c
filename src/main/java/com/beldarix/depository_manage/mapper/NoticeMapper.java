/*
 * MyBatis mapper that reads notices by id, yielding null when none matches, or by a condition Map.
 */
package com.beldarix.depository_manage.mapper;

import com.beldarix.depository_manage.entity.Notice;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface NoticeMapper {
    Notice findNoticeById(Integer id);

    List<Notice> findNoticeByCondition(Map<String, Object> map);
}
