/*
 * Flat view of an inbound stock application, built by copying an ApplicationInRecord entity field
 * by field; Lombok's @Data generates the getters, setters, equals, hashCode and toString. The
 * copying constructor converts only two values: it divides the stored quantity by 100.0 and turns
 * a null brand into an empty string. The no-arg constructor leaves every field null, to be filled
 * through the generated setters.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.ApplicationInRecord;
import lombok.Data;

/**
 * @Description ：入库申请
 */
@Data
public class ApplicationInRecordP {
    private Integer id;
    private String mname;//物料名
    private Double quantity;//数量
    private Double price;//单价
    private String materialTypeName;//物料类别
    private String applicantName;//申请人
    private Integer applicantId;//申请人id
    private String applicantTime;//申请时间
    private String code;//编码
    private String depositoryName;//目标仓库
    private Integer depositoryId;//目标仓库
    private String applyRemark;//申请备注
    private String aircode;//入库单号
    private String mcode;//物料编码
    private String mversion;//物料版本号
    private String munit;//物料单位
    private String mtexture;//物料材质
    private String mkingdeecode;//金蝶编码
    private String mdepositoryCode;//金仓储位
    private String airUnit;//入库单位
    private Integer flagForGroup;//成组标志
    private Integer mid;//物料id
    private Integer placeId;//物料位置id
    private Integer airtoGroupId;//成组编号
    private Integer airapproverPass;//审批是否通过
    private String airapproverTime;//审批时间
    private String airapproverId;//审批人ID
    private String airapproverName;//审批人名字
    private String airstate;//单据状态
    private String airapproverMessage;//审批留言
    private Long mproducedDate;//生产日期
    private String mbrand;//物料品牌
    private String pkingdeecode;//父item物料编码

    /*构造方法*/
    public ApplicationInRecordP(ApplicationInRecord air) {
        // Every getter is called on air without a null check, so air must be non-null; apart from
        // quantity and mbrand, each value is copied unchanged, so nulls in the entity stay null
        // here.
        this.id = air.getId();
        this.mname = air.getMname();
        // 数量按百分之一存储，这里换算回实际数量
        this.quantity = (air.getQuantity()/100.0);
        this.price = air.getPrice();
        this.materialTypeName = air.getMaterialTypeName();
        this.applicantName = air.getApplicantName();
        this.applicantId = air.getApplicantId();
        this.applicantTime = air.getApplicantTime();
        this.code = air.getCode();
        this.depositoryName = air.getDepositoryName();
        this.depositoryId = air.getDepositoryId();
        this.applyRemark = air.getApplyRemark();
        this.aircode = air.getAircode();
        this.mcode = air.getMcode();
        this.mversion = air.getMversion();
        this.munit = air.getMunit();
        this.mtexture = air.getMtexture();
        this.mkingdeecode = air.getMkingdeecode();
        this.mdepositoryCode = air.getMdepositoryCode();
        this.airUnit = air.getAirUnit();
        this.flagForGroup = air.getFlagForGroup();
        this.mid = air.getMid();
        this.placeId = air.getPlaceId();
        this.airtoGroupId = air.getAirtoGroupId();
        this.airapproverPass = air.getAirapproverPass();
        this.airapproverTime = air.getAirapproverTime();
        this.airapproverId = air.getAirapproverId();
        this.airapproverName = air.getAirapproverName();
        this.airstate = air.getAirstate();
        this.airapproverMessage = air.getAirapproverMessage();
        this.mproducedDate = air.getMproducedDate();
        // Only mbrand is defaulted, so callers reading the brand from an entity-built object get
        // "" instead of null.
        this.mbrand = air.getMbrand() == null ? "" : air.getMbrand();
        this.pkingdeecode = air.getPkingdeecode();
    }

    /**
     * Creates an empty object with all fields null, including quantity and mbrand, which skip the
     * conversions above.
     */
    public ApplicationInRecordP(){

    }
}
