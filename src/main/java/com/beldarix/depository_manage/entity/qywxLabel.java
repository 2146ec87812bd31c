/*
 * Data holder pairing a tag ID with its name; Lombok generates the accessors.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 企业微信通讯录标签
 */
@Data
public class qywxLabel {
    private Integer tagid;
    private String tagname;
}
