/*
 * Lombok bean for a job post with an id and a name.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 岗位(来自人事系统接口,字段名与接口一致)
 */
@Data
public class Post {
    private Integer id;
    private String name;        // 岗位名称
}
