package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 组合
 */
@Data
public class Group {
    private Integer id;
    private String code;        // 组合编码
    private String gname;       // 组合名称
    private Integer state;      // 1:正常 2:禁用 3:删除
    private String remark;      // 备注
    private Long createTime;    // 创建时间
}
