/*
 * Builds a notice view from a Notice entity, formatting the time with DateUtil and copying the
 * comma-separated view range ids; viewRangeName stays null for the caller to resolve from those
 * ids.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.Notice;
import com.beldarix.depository_manage.utils.DateUtil;
import lombok.Data;

@Data
public class NoticeP {
    private Integer id;
    private String title;           // 标题
    private String content;         // 内容
    private String time;            // 发布时间
    private Integer userId;         // 发布人
    private String viewRangeId;     // 可见范围(企业微信部门id,逗号分隔)
    private String viewRangeName;   // 可见范围名称

    public NoticeP(Notice notice) {
        this.id = notice.getId();
        this.title = notice.getTitle();
        this.content = notice.getContent();
        this.time = DateUtil.TimeStampToDateTime(notice.getTime());
        this.userId = notice.getUserId();
        this.viewRangeId = notice.getViewRangeId();
    }
}
