package com.beldarix.depository_manage.mapper;

import com.beldarix.depository_manage.entity.Notice;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface NoticeMapper {
    Notice findNoticeById(Integer id);
}
