/*
 * Declares a single lookup of a post by its id.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.Post;

public interface PostService {
    Post findPostById(Long postId);
}
