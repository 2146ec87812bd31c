/*
 * Lombok bean for one organisation node; superior links the nodes into a hierarchy.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 行政组织(来自人事系统接口,字段名与接口一致)
 */
@Data
public class Administration {
    private Integer id;
    private String name;        // 名称
    private Integer superior;   // 上级id
}
