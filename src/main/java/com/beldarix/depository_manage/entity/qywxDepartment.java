package com.beldarix.depository_manage.entity;

import lombok.Data;

import java.util.List;

/**
 * 企业微信部门
 */
@Data
public class qywxDepartment {
    /** 部门名称*/
    private String name;
    /** 部门负责人的userid*/
    private List<String> department_leader;
}
