/*
 * Merges outbound and inbound simple applications into one display type. Each constructor copies
 * the id and remark and turns the applicant timestamp into a string through DateUtil. It then sets
 * type to 1 or 2, so callers can tell the two sources apart in one list.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.SimpleApplicationInRecord;
import com.beldarix.depository_manage.entity.SimpleApplicationOutRecord;
import com.beldarix.depository_manage.utils.DateUtil;
import lombok.Data;

@Data
public class SimpleApplicationOutOrInRecordP {
    private Integer id;
    private String applicantName;
    private String applyRemark;
    private String applicantTime;
    // 1 for an outbound application, 2 for an inbound one
    private int type;

    /**
     * Builds from an outbound record and marks it with type 1; applicantName is not set here and
     * stays null.
     */
    public SimpleApplicationOutOrInRecordP(SimpleApplicationOutRecord simpleApplicationOutRecord){
        this.id = simpleApplicationOutRecord.getId();
        this.applyRemark = simpleApplicationOutRecord.getApplyRemark();
        // The raw timestamp is stored as formatted text, so later code reads a string, not a time
        // value.
        this.applicantTime = DateUtil.TimeStampToDateTime(simpleApplicationOutRecord.getApplicantTime());
        this.type = 1;
    }

    /**
     * Mirrors the outbound constructor but sets type 2 for an inbound record; applicantName is
     * again left null.
     */
    public SimpleApplicationOutOrInRecordP(SimpleApplicationInRecord simpleApplicationInRecord){
        this.id = simpleApplicationInRecord.getId();
        this.applyRemark = simpleApplicationInRecord.getApplyRemark();
        this.applicantTime = DateUtil.TimeStampToDateTime(simpleApplicationInRecord.getApplicantTime());
        this.type = 2;
    }
}
