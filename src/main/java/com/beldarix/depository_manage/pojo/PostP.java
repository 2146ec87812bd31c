/*
 * Copies a Post's id and name; depositoryId and depositoryName stay null until the caller sets
 * them.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.Post;
import lombok.Data;

@Data
public class PostP {
    private Integer id;
    private String name;
    private Integer depositoryId;       // 仓库id
    private String depositoryName;      // 仓库名称

    public PostP(Post post) {
        this.id = post.getId();
        this.name = post.getName();
    }
}
