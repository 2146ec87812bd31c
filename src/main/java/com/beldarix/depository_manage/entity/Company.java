/*
 * Lombok bean holding a company's id and name.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 公司
 */
@Data
public class Company {
    private Integer id;
    private String name;        // 公司名称
}
