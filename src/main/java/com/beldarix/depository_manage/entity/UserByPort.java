package com.beldarix.depository_manage.entity;

import java.time.Instant;

import lombok.Data;

/**
 * Lombok generates getters, equals, hashCode and toString over every instance field, and setters
 * only for the non-final ones. DEFAULT_TERM is final and not static, so it gets a getter but no
 * setter and takes part in equals. term starts at DEFAULT_TERM and can be changed per instance
 * through its setter.
 */
@Data
public class UserByPort {
    //默认生命周期时间（3小时）
    final long DEFAULT_TERM = 3 * 3600;
    /**
     * id
     */
    private Integer id;
    /**
     * 口令编号
     */
    private String number;
    /**
     * 姓名
     */
    private String name;
    private String icon;
    /**
     * 员工性质
     * <option value= 1 >全时</option>
     * <option value= 2 >非全时</option>
     * <option value= 3 >随灌随用</option>
     * <option value= 4 >外包</option>
     */
    private Integer hireclass;
    /**
     * 员工类型
     * <option value= 1 >正式</option>
     * <option value= 3 >实习</option>
     * <option value= 5 >服务商</option>
     * <option value= 6 >自由职业者</option>
     */
    private Integer emptype;
    /**
     * 所属公司
     */
    private Integer company;
    /**
     * 所属部门
     */
    private Integer maindeparment;
    /**
     * 所属二级，三级部门
     */
    private Integer sunmaindeparment;
    /**
     * 所属部门(String)
     */
    private String deparment;
    /**
     * 权限管理
     */
    private Integer adminorg;
    /**
     * 岗位
     * <option value=1></option>
     * <option value=1>总经理</option>
     * <option value=1>副主席</option>
     * <option value=2>部门经理</option>
     * <option value=3>职员</option>
     */
    private Integer position;
    /**
     * 类:
     * <option value= 1 >职能</option>
     * <option value= 2 >专业</option>
     */
    private Integer jobclass;
    /**
     * 工作职务序列
     */
    private Integer jobid;
    /**
     * 工作职务等级
     */
    private Integer jobleve;
    /**
     * 时间戳
     */
    private long time;
    /**
     * 过期时间
     */
    private long eitetime;
    private String wechat;
    private String workwechat;
    /**
     * 在职状态
     * <option value=0 >休假</option>
     * <option value=1 >在职</option>
     * <option value=2 >离职</option>
     */
    private Integer state;
    /**
     * 验证口令
     */
    private long key;
    /**
     * 是否为管理员
     */
    private Integer isadmin;
    /**
     * 登录密码
     */
    private String password;
    /**
     * 他的角色
     */
    private Integer role;
    /**
     * 个人身份证号
     */
    private String idcardno;
    /**
     * 护照号
     */
    private String passportno;
    /**
     * 港澳通行证号
     */
    private String globalroaming;
    /**
     * 手机号码
     */
    private String mobilephone;
    /**
     * 个人邮箱
     */
    private String email;
    /**
     * 性别
     * <option value=0 >女</option>
     * <option value=1 >男</option>
     * <option value=2 >保密</option>
     */
    private Integer gender;
    /**
     * 出生日期
     */
    private Long birthday;
    /**
     * 民族
     */
    private String myfolk;
    /**
     * 籍贯
     */
    private String nativeplace;
    /**
     * 身份证起始日期
     */
    private Long idcardstartdate;
    /**
     * 身份证到期日期
     */
    private Long idcardenddate;
    /**
     * 身份证地址
     */
    private String idcardaddress;
    /**
     * 身份证签发机关
     */
    private String idcardIssued;
    /**
     * 健康状态
     * <option value=1 >良好</option>
     * <option value=2 >较弱</option>
     * <option value=3 >一般</option>
     * <option value=4 >不详</option>
     */
    private Integer health;
    /**
     * 婚姻状况
     * <option value=0 >单身</option>
     * <option value=1 >已婚</option>
     * <option value=2 >离异</option>
     */
    private Integer maritalstatus;
    /**
     * 内部电话
     */
    private String internaltelephone;
    /**
     * 居住地
     */
    private String currentresidence;
    /**
     * 星座
     * <option value=1 >白羊座</option>
     * <option value=2 >金牛座</option>
     * <option value=3 >双子座</option>
     * <option value=4 >巨蟹座</option>
     * <option value=5 >狮子座</option>
     * <option value=6 >处女座</option>
     * <option value=7 >天秤座</option>
     * <option value=8 >天蝎座</option>
     * <option value=9 >射手座</option>
     * <option value=10 >摩羯座</option>
     * <option value=11 >水瓶座</option>
     * <option value=12 >双鱼座</option>
     */
    private Integer constellationing;
    /**
     * 是否经历过特殊招聘（失业/未就业大学生）
     * <option value=0 >否</option>
     * <option value=1 >是</option>
     */
    private Integer isdoubleworker;
    /**
     * 是否为退伍军人
     * <option value=0 >否</option>
     * <option value=1 >是</option>
     */
    private Integer isveterans;
    /**
     * 退伍证号码
     */
    private String veteransnumber;
    /**
     * 工作开始日期
     */
    private Long jobstartdate;
    /**
     * 入职日期
     */
    private Long entrydate;
    /**
     * 试用期
     * <option value=0 >否</option>
     * <option value=1 >是</option>
     */
    private Integer probationperiod;
    /**
     * 转正日期
     */
    private Long planformaldate;
    /**
     * 政治面貌
     * <option value=1 >中共党员</option>
     * <option value=2 >中共预备党员</option>
     * <option value=3 >共青团员</option>
     * <option value=4 >其他民主党派</option>
     * <option value=5 >群众</option>
     */
    private Integer politicaloutlook;
    /**
     * 公司
     */
    private String companyname;
    /**
     * 一级部门
     */
    private String maindeparmentname;
    /**
     * 二级部门
     */
    private String sunmaindeparmentname;
    /**
     * 部门级工作岗位
     */
    private String workpostname;
    /**
     * 岗位
     */
    private String positionname;
    /**
     * 该岗位负责人
     */
    private Integer personincharge;
    /**
     * token
     */
    private String keystr;
    /**
     * 有效期起始时间
     */
    private Instant instant;
    /**
     * 秒为单位
     */
    private long term=DEFAULT_TERM;

    /**
     * Valid while no more than term seconds have passed since instant, and the boundary counts as
     * valid. With the default term of 10800 seconds, an instant set 10800 seconds ago is still
     * valid and one set 10801 seconds ago is not. Both sides are cut to whole seconds by
     * getEpochSecond, so the age is measured in whole-second steps. instant has no default, so
     * calling this before it is set throws NullPointerException.
     */
    public boolean isValid(){
        // An instant later than now gives a negative difference, so it always passes. A term of
        // zero or less allows no time after instant.
        return Instant.now().getEpochSecond()-instant.getEpochSecond()<=term;
    }

}
