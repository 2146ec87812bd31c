/*
 * MyBatis mapper fetching one post by id; it declares no DS datasource annotation of its own.
 */
package com.beldarix.depository_manage.hrNew_mapper;

import com.beldarix.depository_manage.entity.Post;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface PostMapper {
    Post findPostById(Long postId);
}
