package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 业务类型
 */
@Data
public class BusinessType {
    private Long id;
    private String name;        // 业务类型名称
    private Integer state;      // 1:正常 2:禁用 3:删除
    private Long createTime;    // 添加时间
    private Long updateTime;    // 修改时间
}
