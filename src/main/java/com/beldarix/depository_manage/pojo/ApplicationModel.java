/*
 * Plain data carrier whose getters, setters, equals, hashCode and toString are generated by
 * Lombok's @Data from the fields below.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.SplitInfo;
import lombok.Data;

import java.util.List;

/**
 * @Description Model VO类
 */
@Data
public class ApplicationModel {
    private String     depositoryName; //仓库名称
    private String     version;
    /**
     * Boxed numeric fields have no initializer, so each stays null until it is set.
     */
    private Integer    depositoryId;   //仓库id
    private String     mname;
    private Integer    mid;
    private Integer    iid;
    private Integer    applicant;      //申请人id
    private String     code;
    private Double     quantity;       //申请总量
    private String     applyRemark;    //申请备注
    private Double     price;          //价格
    private String     placeCode;      //存放地点编号
    private String     unit;           //单位
    private String     showUnit;       //展示单位
    private List<SplitInfo> splitInfoList;  //拆分信息
    /**
     * Lombok's accessors return and store this array reference directly, so changes made through
     * it are shared.
     */
    private String []  placeCodes;     //存放地点编号列表
}
