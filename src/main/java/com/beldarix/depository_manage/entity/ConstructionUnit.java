package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 施工单位
 */
@Data
public class ConstructionUnit {
    private Integer id;
    private String name;        // 单位名称
    private Integer state;      // 1:正常 2:禁用 3:删除
}
