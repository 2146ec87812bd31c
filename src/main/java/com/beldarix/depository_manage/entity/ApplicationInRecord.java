/*
 * Carries one record's fields as a mutable data object with no logic of its own.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * Lombok generates accessors for every field and equals, hashCode and toString over all of them,
 * so a new field changes equality.
 */
@Data
public class ApplicationInRecord {

    /**
     * Boxed numeric types leave every number nullable, so unboxing an unset field throws.
     */
    private Integer id;
    private String mname;
    private Integer quantity;
    private Double price;
    private String materialTypeName;
    private String applicantName;
    private Integer applicantId;
    /**
     * Times here are plain strings, unparsed and unchecked.
     */
    private String applicantTime;
    private String code;
    private String depositoryName;
    private Integer depositoryId;
    private String applyRemark;
    private String aircode;
    private String mcode;
    private String mversion;
    private String munit;
    private String mtexture;
    private String mkingdeecode;
    private String mdepositoryCode;
    private String airUnit;
    private Integer flagForGroup;
    private Integer mid;
    private Integer placeId;
    private Integer airtoGroupId;
    private Integer airapproverPass;
    private String airapproverTime;
    private String airapproverId;
    private String airapproverName;
    private String airstate;
    private String airapproverMessage;
    private Long mproducedDate;
    private String mbrand;
    private String pkingdeecode;

}
