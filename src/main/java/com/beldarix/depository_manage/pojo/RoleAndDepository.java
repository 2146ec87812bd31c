/*
 * Pairs a user id with one depository's id, name, address, introduction, state, classes and code
 * as a flat object with Lombok-generated accessors.
 */
package com.beldarix.depository_manage.pojo;

import lombok.Data;

/**
 * 用于返回角色与仓库关系的dto类
 */
@Data
public class RoleAndDepository {
    private Integer id;
    private Integer userId;
    private Integer depositoryId;
    private String depositoryName;
    private String depositoryAddress;
    private String depositoryIntroduce;
    private Integer depositoryState;
    private Integer classes;
    private String depositoryCode;
}
