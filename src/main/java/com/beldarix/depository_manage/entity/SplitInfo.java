package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 拆分单位
 */
@Data
public class SplitInfo {
    private Integer id;
    private Integer mid;        // 物料id
    private String oldUnit;     // 原单位
    private String newUnit;     // 拆分后单位
    private Integer quantity;   // 1原单位 = quantity 新单位
    private Integer parentId;   // 上级拆分单位id
    private Integer state;      // 1:正常 2:禁用 3:删除
}
