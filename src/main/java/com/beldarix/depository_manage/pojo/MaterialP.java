/*
 * Holds one stock record of a material for display, combining the material's own fields with
 * depository, type, place, barcode and split data. The Material-based constructor copies the
 * material's fields. Depository name, type id, dName, place list, barcode list, produced dates and
 * warning count stay null until they are set through the setters generated by @Data.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialAndBarCode;
import com.beldarix.depository_manage.entity.SplitInfo;
import lombok.Data;

import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, so the class
 * has no hand-written accessors.
 */
@Data
public class MaterialP {
    private Integer id;           // 库存编号
    private Integer mid;          // 原料编号
    private String depositoryName;  // 仓库名称
    private Integer depositoryId;   // 仓库编号
    private String mname;         // 原料名称
    private Integer quantity;     // 数量
    private Double amounts;       // 总额
    private String typeName;      // 原料类型
    private Long typeId;        // 原料类型编号
    private Integer state;        // 状态
    private String dName;         // 原料状态
    private Double price;         // 价格（单价）
    private String unit;           // 单位（对应Material的unit字段）
    private String texture;       // 材质（对应Material的texture字段）
    private String code;          // 编码（对应Material的code字段）
    private String version;       // 版本（对应Material的version字段）
    private String depositoryCode;// 仓库编码（对应Material的depositoryCode字段）
    private String warehouseManager; // 仓库管理员
    private String placeCode; // 分区编码
    private List<MaterialAndBarCode> materialAndBarCodeList;
    private List<PlaceP> placePList;
    private String producedDate; // 生产日期
    private String shelfLife;      // 保质期
    private String productionPlace; // 产地（对应Material的productionPlace字段）
    private String brand;          // 品牌（对应Material的brand字段）
    private String remark;         // 备注（对应Material的remark字段）
    /**
     * The Material constructor fills this Long from the material's shelf life and leaves the
     * String shelfLife null.
     */
    private Long shelfLifeForCalc;      // 保质期（用于计算，来自Material.shelfLife字段）
    private String tableShowShelfLife;  // 表格展示保质期
    private Integer warningCount;       // 预警数量
    private List<String> producedDateList; // 生产日期列表
    private List<SplitInfo> splitInfoList; // 拆分信息列表
    private String baseUnit;

    // 构造函数一：depositoryId 参数不会被赋值
    public MaterialP(Integer id, Integer depositoryId, String mname, Integer quantity, Double price, String typeName) {
        // Fields not assigned here, such as mid, amounts, state and unit, stay null.
        this.id = id;
        this.mname = mname;
        this.quantity = quantity;
        this.price = price;
        this.typeName = typeName;
    }

    // 构造函数二：根据 Material 对象初始化数据
    public MaterialP(Material material) {
        this.id = material.getId();           // 同原料 ID
        // Gets the same value as id, so code reading either field of a record built from a
        // Material sees the material id.
        this.mid = material.getId();
        this.mname = material.getMname();
        this.quantity = material.getQuantity();
        this.price = material.getPrice();
        this.state = material.getState();
        this.amounts = material.getAmounts();
        this.unit = material.getUnit();
        this.texture = material.getTexture();
        this.code = material.getCode();
        this.version = material.getVersion();
        this.depositoryCode = material.getDepositoryCode();
        this.depositoryId = material.getDepositoryId();
        this.placeCode = material.getPlaceCode();
        this.productionPlace = material.getProductionPlace();
        this.brand = material.getBrand();
        this.remark = material.getRemark();
        this.shelfLifeForCalc = material.getShelfLife();
        this.typeName = material.getTypeName(); // 原料类型名称
        // Starts equal to unit but is a separate field, so a later setUnit call leaves it
        // unchanged.
        this.baseUnit = material.getUnit(); // 基础单位
    }

    /**
     * Needed because the explicit constructors suppress Java's default one; every field starts
     * null.
     */
    public MaterialP() {

    }
}
