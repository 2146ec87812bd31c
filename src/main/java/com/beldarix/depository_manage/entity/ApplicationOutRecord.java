package com.beldarix.depository_manage.entity;

import lombok.Data;

/**
 * 出库申请记录
 */
@Data
public class ApplicationOutRecord {
    // ID
    private Integer id;
    // 物品ID
    private Integer mid;
    // 物品名称
    private String mname;
    // 仓库ID
    private Integer depositoryId;
    // 仓库名称
    private String depositoryName;
    // 申请人Id
    private Integer applicantId;
    // 申请人名称
    private String applicantName;
    // 申请时间
    private String applicantTime;
    // 申请理由
    private String applyRemark;
    // 物品编号
    private String code;
    // 价格
    private Double price;
    // 申请数量
    private Integer quantity;
    // 部门负责人id
    private String departmenthead;
    // 部门负责人
    private String departmentheadName;
    // 部门负责人审核结果
    private String departmentheadPass;
    // 部门负责人审核时间
    private String departmentheadTime;
    // 部门负责人审核意见
    private String departmentheadMessage;
    // 仓库管理员
    private String depositoryManager;
    // 仓库管理员
    private String depositoryManagerName;
    // 仓库管理员审核结果
    private String depositoryManagerPass;
    // 仓库管理员审核时间
    private String depositoryManagerTime;
    // 仓库管理员审核意见
    private String depositoryManagerMessage;
    // 订单状态
    private String state;
    // 是否转移
    private Integer istransfer;
    // 物品图号
    private String mcode;
    // 存放地点
    private Integer placeId;
    // 计划号
    private String pCode;
    // 品牌
    private String mbrand;
    // 规格型号
    private String mversion;
    // 是否通过
    private Integer pass;
    // 单位
    private String unit;
    // 施工单位ID
    private Integer constructionUnitId;
    // 施工单位名称
    private String constructionUnitName;
    // 单位ID
    private Integer adminorgId;
    // 领用时间
    private String outTime;
    // 领用摘要
    private String abstracts;
    // 领用类型
    private String outType;
    // 领料人 用户名
    private String editUser;

}
