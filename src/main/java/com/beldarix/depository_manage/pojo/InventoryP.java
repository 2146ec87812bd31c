/*
 * Holds one inventory record in a form ready for display, with Lombok generating getters, setters,
 * equals, hashCode and toString over all fields. The entity constructor copies values from an
 * Inventory and turns its quantity and amount into decimals by dividing by 100. List, map and date
 * fields stay null until callers set them.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.MaterialAndBarCode;
import com.beldarix.depository_manage.entity.SplitInfo;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;
import java.util.Map;

@Setter@Getter@ToString@EqualsAndHashCode
public class InventoryP {
    private Integer id;
    private Integer mid;
    private String depositoryName;
    private Integer depositoryId;
    private String mname; //耗材名称
    private Double quantity;  //数量(吨,千克,米,盒,支)

    private Double amounts; //金额
    private String typeName;
    private Long typeId;

    private Integer state;
    private String dName;
    private Double price;
    private String unit;
    private String texture;
    private String code;
    private String version;
    private String depositoryCode;
    private String warehouseManager;
    private String placeCode;
    private String placeKingdeeCode;

    private List<MaterialAndBarCode> materialAndBarCodeList;

    private List<PlaceP> placePList;

    private String producedDate;
    private String shelfLife;
    private String productionPlace;
    private String brand;
    private String remark;
    private Long shelfLifeForCalc;
    private String tableShowShelfLife;
    private Integer warningCount;


    private List<String> producedDateList;
    private List<SplitInfo> splitInfoList;
    private Map<String,Double> showQuantity;

    private Integer numberOfTemporary;


    //基本单位
    private String baseUnit;
    private Double baseUnitQuantity;
    //默认单位
    private String defaultUnit;
    private Double defaultQuantity;

    /**
     * Fills only the id, name, quantity, price and type name; every other field stays null.
     */
    public InventoryP(Integer id, Integer depositoryId, String mname, Integer quantity, Double price, String typeName) {
        this.id = id;
        this.mname = mname;
        // The cast unboxes quantity, so a null argument throws NullPointerException; an argument
        // of 250 becomes 2.5.
        this.quantity = (double) quantity / 100;
        this.price = price;
        this.typeName = typeName;
    }


    /**
     * Copies fields one by one from the entity; the type, warehouse manager, produced date, list,
     * map and default-unit fields are not filled here.
     */
    public InventoryP(Inventory inventory){
        this.id = inventory.getId();
        this.mid = inventory.getMid();
        this.mname = inventory.getMname();
        // Uses the same scaling as amounts below: a value of 1200 gives 12.0.
        this.quantity = (double)inventory.getQuantity()/100;
        this.price = inventory.getPrice();
        this.state = inventory.getState();
        this.amounts =(double)inventory.getAmounts()/100;
        this.unit = inventory.getUnit();
        this.texture = inventory.getTexture();
        this.code = inventory.getCode();
        this.version = inventory.getVersion();
        this.depositoryCode = inventory.getDepositoryCode();
        this.depositoryId = inventory.getDepositoryId();
        this.placeCode = inventory.getPlaceCode();
        this.productionPlace = inventory.getProductionPlace();
        this.brand = inventory.getBrand();
        this.remark = inventory.getRemark();
        // The entity's shelf life goes into shelfLifeForCalc, which leaves the string fields
        // shelfLife and tableShowShelfLife unset.
        this.shelfLifeForCalc = inventory.getShelfLife();
        this.numberOfTemporary = inventory.getNumberOfTemporary();
        // The base unit starts out equal to the entity's unit.
        this.baseUnit = inventory.getUnit();
        this.placeKingdeeCode = inventory.getPlaceKingdeeCode();
        this.depositoryName = inventory.getDepositoryName();
    }

    /**
     * Leaves every field null so callers can fill it through the setters.
     */
    public InventoryP() {
    }
}
