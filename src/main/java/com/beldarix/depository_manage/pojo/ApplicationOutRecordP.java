/*
 * Builds a display copy of an outbound application record. The constructor copies each field of an
 * ApplicationOutRecord. Along the way it scales the stored quantity down by 100, turns the out
 * time into a formatted date string, and replaces a missing brand or model with an empty string.
 * Lombok's @Data supplies the accessors for the copied values.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.ApplicationOutRecord;
import com.beldarix.depository_manage.utils.DateUtil;
import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString. Because a constructor is
 * declared below, the class has no no-argument constructor and is only built from a record.
 */
@Data
public class ApplicationOutRecordP {
    private Integer id;
    private Integer mid;
    private String mname;
    private Integer depositoryId;//仓库id
    private String depositoryName;//仓库名称
    private Integer applicantId;//申请人ID
    private String applicantName;//申请人姓名
    private String applicantTime;//申请时间
    private String applyRemark;//备注
    private String code;//编码
    private Double price;//单价
    /**
     * Holds the real amount, whereas the source record stores it in hundredths.
     */
    private Double quantity;//申请数量
    private String departmenthead;//工程师id
    private String departmentheadName;//工程师
    private String departmentheadPass;//工程师是否通过
    private String departmentheadTime;//工程师审核时间
    private String departmentheadMessage;//工程师审核意见
    private String depositoryManager;//仓库管理员id
    private String depositoryManagerName;//仓库管理员
    private String depositoryManagerPass;//仓库管理员是否通过
    private String depositoryManagerTime;//仓库管理员审核时间
    private String depositoryManagerMessage;//仓库管理员审核意见
    private String state;//状态
    private Integer istransfer;	//是否转账
    private String mcode;	//物资编码
    private Integer placeId;
    private String pCode;
    private Integer pass;
    private String unit;//单位
    private Integer constructionUnitId;
    private String constructionUnitName;
    private Integer adminorgId;
    private String outTime;
    private String adminorgName;
    private String abstracts;
    private String outType;
    private String mbrand;	//物资品牌
    private String mversion;	//物资型号

    /**
     * Copies field by field. Every value not adjusted below passes through unchanged, including
     * nulls.
     */
    public ApplicationOutRecordP(ApplicationOutRecord aor) {
        this.id=aor.getId();
        this.mid=aor.getMid();
        this.mname=aor.getMname();
        this.depositoryId=aor.getDepositoryId();
        this.depositoryName=aor.getDepositoryName();
        this.applicantId=aor.getApplicantId();
        this.applicantName=aor.getApplicantName();
        this.applicantTime=aor.getApplicantTime();
        this.applyRemark=aor.getApplyRemark();
        this.code=aor.getCode();
        this.price=aor.getPrice();
        // Dividing by 100D forces floating-point division, so a stored 250 becomes 2.5 instead of
        // being truncated.
        this.quantity=aor.getQuantity()/(100D);
        this.departmenthead=aor.getDepartmenthead();
        this.departmentheadName=aor.getDepartmentheadName();
        this.departmentheadPass=aor.getDepartmentheadPass();
        this.departmentheadTime=aor.getDepartmentheadTime();
        this.departmentheadMessage=aor.getDepartmentheadMessage();
        this.depositoryManager=aor.getDepositoryManager();
        this.depositoryManagerName=aor.getDepositoryManagerName();
        this.depositoryManagerPass=aor.getDepositoryManagerPass();
        this.depositoryManagerTime=aor.getDepositoryManagerTime();
        this.depositoryManagerMessage=aor.getDepositoryManagerMessage();
        this.state=aor.getState();
        this.istransfer=aor.getIstransfer();
        this.mcode=aor.getMcode();
        this.placeId=aor.getPlaceId();
        this.pCode=aor.getPCode();
        this.pass=aor.getPass();
        this.unit=aor.getUnit();
        this.constructionUnitId=aor.getConstructionUnitId();
        this.constructionUnitName=aor.getConstructionUnitName();
        this.adminorgId=aor.getAdminorgId();
        // A null out time becomes an empty string. Otherwise the string is parsed as a long
        // timestamp for DateUtil, and a non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        this.outTime=aor.getOutTime()==null?"":DateUtil.TimeStampToDateTime(Long.valueOf(aor.getOutTime()));
        this.abstracts=aor.getAbstracts();
        this.outType=aor.getOutType();
        // Only brand and model get this empty-string default; the other string fields may still be
        // null.
        this.mbrand = (aor.getMbrand() == null ? "" : aor.getMbrand());
        this.mversion = (aor.getMversion() == null ? "" : aor.getMversion());
    }
}
