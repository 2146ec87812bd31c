/*
 * A flat value carrier with no logic of its own: Lombok @Data generates getters, setters, equals,
 * hashCode and toString over every field.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

@Data
public class GroupInfo {
    private Integer id;
    private Integer mid;
    private Integer gid;
    private Integer quantity;
    private String gcode;
    private String mname;
    private Integer mtid;
    private String tname;
    private String mcode;
    private String version;
    private String munit;
    private String unit;
    private String texture;
    private Integer shelfLife;
    private String productionPlace;
    private String brand;
    private String mremark;
    private String gremark;
    /**
     * A boxed Long, so it can be null; showCreateTime is a separate String that this class never
     * fills from it.
     */
    private Long createTime;
    private String showCreateTime;
    private Integer gstate;
    private String gname;
    private String showUnit;
}
