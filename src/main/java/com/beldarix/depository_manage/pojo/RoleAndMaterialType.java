/*
 * Lombok's @Data generates getters, setters, equals, hashCode and toString for these plain fields,
 * linking a role or user to a material type.
 */
package com.beldarix.depository_manage.pojo;

import lombok.Data;

@Data
public class RoleAndMaterialType {
    private Integer id;
    private Integer mtid;
    private String tname;
    private String mtintroduce;
    private Integer mtparentId;
    private String username;
    private Integer uid;
    private Integer classes;
    private Integer mtstate;
    private String userNumber;
}
