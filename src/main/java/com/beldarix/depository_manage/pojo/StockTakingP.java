/*
 * Stock-taking detail view: the constructor copies the ids, code and department manager fields,
 * and leaves every name field and every time field null.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.StockTaking;
import lombok.Data;

@Data
public class StockTakingP {
    private Integer id;
    private String code;                        // 盘点单号
    private Integer depositoryId;               // 仓库id
    private String depositoryName;              // 仓库名称
    private Integer originator;                 // 发起人id
    private String originatorName;              // 发起人
    private String departmentManager;           // 部门负责人工号(逗号分隔)
    private String departmentManagerName;       // 部门负责人
    private Integer departmentManagerState;     // 部门负责人审核状态,3为不通过
    private String createTime;                  // 创建时间
    private String reviewTime;                  // 审核时间
    private String completeTime;                // 完成时间

    // 时间由调用方格式化后再设置
    public StockTakingP(StockTaking stockTaking) {
        this.id = stockTaking.getId();
        this.code = stockTaking.getCode();
        this.depositoryId = stockTaking.getDepositoryId();
        this.originator = stockTaking.getOriginator();
        this.departmentManager = stockTaking.getDepartmentManager();
        // Copied as is, so the rejected value 3 reaches the view unchanged.
        this.departmentManagerState = stockTaking.getDepartmentManagerState();
    }
}
