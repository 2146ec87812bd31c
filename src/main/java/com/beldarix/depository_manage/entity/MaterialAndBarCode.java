/*
 * Lombok @Data holds one material row with its ids, bar code, descriptive text, price and shelf
 * life, plus nested lists of PlaceP and SplitInfo entries, and generates accessors, equals,
 * hashCode and toString for all of them.
 */
package com.beldarix.depository_manage.entity;

import com.beldarix.depository_manage.pojo.PlaceP;
import lombok.Data;

import java.util.List;

@Data
public class MaterialAndBarCode {
    private Integer id;
    private String bmcode;
    private String mcode;
    private Integer mid;
    private Integer iid;
    private Integer depositoryId;
    private String mname;
    private Integer mtid;
    private String version;
    private String texture;
    private String unit;
    private String tname;
    private Double price;
    private List<PlaceP> placePList;
    private Integer shelfLife;
    private List<SplitInfo> splitInfoList;



}
