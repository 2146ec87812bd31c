/*
 * Looks up a post by passing the id straight to the PostMapper injected by Spring. It adds no
 * checks or caching, so a missing id produces whatever the mapper returns.
 */
package com.beldarix.depository_manage.service.impl;

import com.beldarix.depository_manage.entity.Post;
import com.beldarix.depository_manage.hrNew_mapper.PostMapper;
import com.beldarix.depository_manage.service.PostService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PostServiceImpl implements PostService {

    @Autowired
    private PostMapper postMapper;

    @Override
    public Post findPostById(Long postId) {
        return postMapper.findPostById(postId);
    }
}
