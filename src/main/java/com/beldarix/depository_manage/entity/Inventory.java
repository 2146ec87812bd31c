/*
 * Holds one inventory record of a material in a depository, with its place, dates and split
 * details. Lombok's @Data generates the getters, setters, equals, hashCode and toString. Objects
 * are built empty, or from one of two source objects that copy only some fields and leave the rest
 * null.
 */
package com.beldarix.depository_manage.entity;

import com.beldarix.depository_manage.pojo.MaterialAndPlaceForViewP;
import lombok.Data;

import java.util.List;

@Data
public class Inventory {
    private Integer id;
    private Integer mid;
    private Integer depositoryId;
    private String mname;               // name of the inventory item
    private Integer quantity;           // quantity of the inventory
    private Double amounts;
    private Long materialTypeId;
    private Integer state;              // state of the inventory
    private String code;                // code of the inventory

    private String version;             //版本号
    private Double price;
    private String typeName;
    private List<MaterialAndBarCode> materialAndBarCodeList;

    private MaterialType materialType;
    private Depository depository;
    private String unit;
    private String texture;
    private String depositoryCode;
    private String depositoryName;
    private String placeCode;       //place的内部编码
    private String placeKingdeeCode;
    private Integer numberOfTemporary;

    private Long producedDate;
    private Long shelfLife;

    private String productionPlace;
    private String brand;
    private String remark;


    private String showProducedDate;
    private String showShelfLife;
    private List<SplitInfo> splitInfoList;
    /**
     * Needed because declaring the other constructors removes Java's default no-argument
     * constructor; every field starts null.
     */
    public Inventory(){}

    public Inventory(MaterialAndPlaceForViewP materialAndPlaceForViewP){
        this.id = materialAndPlaceForViewP.getIid();
        this.mid = materialAndPlaceForViewP.getMid();
        this.mname = materialAndPlaceForViewP.getMname();
        this.code = materialAndPlaceForViewP.getMcode();
        // The type id is unboxed to int, then widened to long; a null type id throws
        // NullPointerException.
        this.materialTypeId = (long) materialAndPlaceForViewP.getType_id().intValue();
        this.typeName = materialAndPlaceForViewP.getTname();
        this.version = materialAndPlaceForViewP.getVersion();
        // A null inventory value throws NullPointerException here.
        this.quantity = materialAndPlaceForViewP.getInventory().intValue();
    }

    public Inventory(MaterialAndPlace materialAndPlace){
        // The source's mid fills this id field, while this mid field stays null.
        this.id = materialAndPlace.getMid();
        this.quantity = materialAndPlace.getQuantity();

    }
}
