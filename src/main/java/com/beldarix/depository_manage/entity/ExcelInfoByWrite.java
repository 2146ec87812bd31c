/*
 * Plain value carrier whose fields are all Strings, so times and names are held unparsed; Lombok
 * @Data generates accessors, equals, hashCode and toString.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

@Data
public class ExcelInfoByWrite {
    private String code;
    private String outTime;
    private String type;
    private String dname;
    private String adminorgName;
    private String applicantName;
    private String constructionUnitName;
    private String checkerName;
    private String producerName;

}
