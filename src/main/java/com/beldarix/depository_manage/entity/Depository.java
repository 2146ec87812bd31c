package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 仓库
 */
@Data
public class Depository {
    private Integer id;
    private String dname;           // 仓库名称
    private String code;            // 仓库编码
    private Integer parentId;       // 父级仓库id,0为顶级
    private Integer cid;            // 所属公司id
    private String adminorg;        // 管理部门id
    private Integer state;          // 1:正常 2:禁用 3:删除
    private Integer maxNumber;      // 最大容量

    private String cname;           // 所属公司名称
    private String adminorgName;    // 管理部门名称
}
