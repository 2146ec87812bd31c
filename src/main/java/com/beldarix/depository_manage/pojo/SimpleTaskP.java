/*
 * Home-page task entry built from one of three sources; type tells them apart, and the source
 * decides what id refers to.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.utils.DateUtil;
import lombok.Data;

/**
 * 首页的待办任务
 */
@Data
public class SimpleTaskP {
    private Integer id;
    private String applicantName;
    private String applyRemark;
    private String applicantTime;
    // 1:出库申请 2:入库申请 3:盘点 4:出库子单(待出库)
    private int type;

    public SimpleTaskP(SimpleApplicationOutOrInRecordP record) {
        this.id = record.getId();
        this.applicantName = record.getApplicantName();
        this.applyRemark = record.getApplyRemark();
        this.applicantTime = record.getApplicantTime();
        this.type = record.getType();
    }

    /**
     * Stock-taking tasks carry no remark, so applyRemark stays null, and the create time arrives
     * already formatted.
     */
    public SimpleTaskP(SimpleStockTakingP stockTaking) {
        this.id = stockTaking.getId();
        this.applicantName = stockTaking.getOriginatorName();
        this.applicantTime = stockTaking.getCreateTime();
        this.type = 3;
    }

    // id为出库子单id
    public SimpleTaskP(ApplicationOutRecordP record, ApplicationOutRecordMinP recordMin) {
        // Applicant fields come from the main record, and its time is formatted here with
        // DateUtil, whereas the other constructors copy a string already formatted.
        this.id = recordMin.getId();
        this.applicantName = record.getApplicantName();
        this.applyRemark = record.getApplyRemark();
        this.applicantTime = DateUtil.TimeStampToDateTime(record.getApplicantTime());
        this.type = 4;
    }
}
