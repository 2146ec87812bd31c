/*
 * Copies a UserByPort's id, work number and name; depositoryName and materialTypeName stay null
 * for the caller to fill.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.UserByPort;
import lombok.Data;

@Data
public class UserByPortP {
    private Integer id;
    private String number;              // 工号
    private String name;                // 姓名
    private String depositoryName;      // 仓库名称
    private String materialTypeName;    // 物料类型名称

    public UserByPortP(UserByPort userByPort) {
        this.id = userByPort.getId();
        this.number = userByPort.getNumber();
        this.name = userByPort.getName();
    }
}
