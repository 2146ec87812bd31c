/*
 * Holds a flattened view of one minimal outbound-application record. The constructor copies four
 * values from an ApplicationOutRecordMinP. Every other field (names, codes, depository and state
 * text) stays null until a setter fills it.
 */
package com.beldarix.depository_manage.pojo;

import lombok.Data;

@Data
public class SimpleApplicationOutMinRecordP {
    private Integer id;
    private String applicantName;
    private String applyRemark;
    private String applicantTime;
    private String mcode;
    private String code;
    private String mname;
    private Integer parentId;
    private Double quantity;
    private Integer depositoryId;
    private String depositoryName;
    private Integer pid;
    private String pcode;
    private String state;
    private String checkerName;
    private String producedDate;
    private Double trueOut;
    private String showQuantity;
    private String version;

    /**
     * Only id, parentId, quantity and trueOut are copied. Because this constructor is declared,
     * Java adds no no-argument constructor, so every instance must start from a source record.
     */
    public SimpleApplicationOutMinRecordP(ApplicationOutRecordMinP applicationOutRecordMin){
        this.id = applicationOutRecordMin.getId();
        this.parentId = applicationOutRecordMin.getParentId();
        this.quantity = applicationOutRecordMin.getQuantity();
        this.trueOut = applicationOutRecordMin.getTrueOut();
    }
}
