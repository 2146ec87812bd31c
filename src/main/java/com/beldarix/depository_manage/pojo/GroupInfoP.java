/*
 * Builds a group view from a Group entity, formatting its create time with DateUtil; quantity and
 * materialSimple stay null until the caller sets them.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.Group;
import com.beldarix.depository_manage.utils.DateUtil;
import lombok.Data;

import java.util.Map;

@Data
public class GroupInfoP {
    private Integer id;
    private String code;        // 组合编码
    private String gname;       // 组合名称
    private Integer state;
    private String remark;
    private String createTime;  // 创建时间
    private Integer quantity;   // 数量
    /**
     * Keyed by material name, so two materials with the same name collapse into one entry.
     */
    private Map<String, Integer> materialSimple;    // 物料名称 -> 物料id

    public GroupInfoP(Group group) {
        this.id = group.getId();
        this.code = group.getCode();
        this.gname = group.getGname();
        this.state = group.getState();
        this.remark = group.getRemark();
        this.createTime = DateUtil.TimeStampToDateTime(group.getCreateTime());
    }
}
