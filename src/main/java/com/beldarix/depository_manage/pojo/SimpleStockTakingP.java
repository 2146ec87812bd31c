/*
 * Short stock-taking view: copies id and code and formats the create time with DateUtil, while
 * depositoryName and originatorName stay null for the caller to fill.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.StockTaking;
import com.beldarix.depository_manage.utils.DateUtil;
import lombok.Data;

@Data
public class SimpleStockTakingP {
    private Integer id;
    private String code;                        // 盘点单号
    private String createTime;                  // 创建时间
    private String depositoryName;              // 仓库名称
    private String originatorName;              // 发起人

    public SimpleStockTakingP(StockTaking stockTaking) {
        this.id = stockTaking.getId();
        this.code = stockTaking.getCode();
        this.createTime = DateUtil.TimeStampToDateTime(stockTaking.getCreateTime());
    }
}
