package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 二维码对应的位置
 */
@Data
public class PidOrDidAndCode {
    private Integer pid;            // 库位id
    private Integer depositoryId;   // 仓库id
    private Integer flag;           // 1:库位 2:仓库
}
