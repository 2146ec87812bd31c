/*
 * Flat Lombok @Data holder for one row of values, with generated getters, setters, equals,
 * hashCode and toString; every field is a nullable wrapper or String.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

@Data
public class SplitInventoryView {
    private Long id;
    private Long sid;
    private Long mpId;
    private Long siQuantity;
    private Long mid;
    private Long depositoryId;
    private Long iid;
    private Long pid;
    private Integer sstate;
    private Integer scale;
    private String oldUnit;
    private String newUnit;
    private String mname;
    private String dname;
    private Long mtId;
}
