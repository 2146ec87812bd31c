/*
 * Lombok @Data bean for one menu row, generating accessors, equals, hashCode and toString; rows
 * form a tree through menuparent.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 菜单(访问地址)
 */
@Data
public class AccesstoAddress {
    private Long id;
    private String name;        // 菜单名称
    private String url;         // 访问地址
    private String icon;        // 图标
    private String target;      // 打开方式
    private Long menuparent;    // 父级菜单id,0为顶级
    private Integer ischild;    // 1:有子菜单
}
