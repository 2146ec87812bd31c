package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 物料类型
 */
@Data
public class MaterialType {
    private Integer id;
    private Long oldId;         // 类型编码
    private String tname;       // 类型名称
    private Long parentId;      // 上级类型的oldId
    private String introduce;   // 介绍
    private Integer state;      // 状态：1 启用 2 禁用
}
