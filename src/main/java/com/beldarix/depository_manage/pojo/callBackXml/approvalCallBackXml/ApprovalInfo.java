package com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml;

import lombok.Data;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Repeated SpRecord, Notifyer and Comments elements fill the lists, and an absent element leaves
 * its field null. SpStatus is text, so compare it with strings like "2".
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ApprovalInfo {
    // 审批申请编号
    private String SpNo;
    // 审批模板名称
    private String SpName;
    /**
     * 审批状态
     * 1-审批中；
     * 2-已通过；
     * 3-已驳回；
     * 4-已撤销；
     * 6-通过后撤销；
     * 7-已删除；
     * 10-已支付
     */
    private String SpStatus;
    // 模板id
    private String TemplateId;
    // 审批申请提交时间
    private String ApplyTime;
    // 申请人信息
    private ApprovalInfo_Applyer Applyer;
    // 审核人信息
    private List<ApprovalInfo_SpRecord> SpRecord;
    // 审批抄送人信息
    private List<ApprovalInfo_Notifyer> Notifyer;
    // 审批节点备注信息
    private List<ApprovalInfo_Comments> Comments;
    // 审批申请状态变化类型
    private String StatuChangeEvent;
}
