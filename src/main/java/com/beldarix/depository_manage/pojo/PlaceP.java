/*
 * View of a place built from a Place entity: the constructor copies the stored columns only, and
 * the depository, material name, code list and material link fields stay null for the caller to
 * fill.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.Place;
import lombok.Data;

import java.util.List;

@Data
public class PlaceP {
    private Integer id;
    private Integer x;
    private Integer y;
    private Integer z;
    private String code;            // 库位编码
    private String kingdeecode;     // 金蝶编码
    private Integer did;            // 仓库id
    private Integer min;            // 下限(百倍存储)
    private Integer max;            // 上限(百倍存储)
    private Integer quantity;       // 当前数量(百倍存储)
    private Integer state;
    private Integer flagForType;    // 1:库位 2:托位

    private String depositoryName;  // 仓库名称
    private String depositoryCode;  // 仓库编码
    private String mname;           // 存放的物料名称
    private List<String> mcodeList; // 存放的物料编码
    private List<MaterialAndPlace> materialAndPlaceList;

    public PlaceP(Place place) {
        this.id = place.getId();
        this.x = place.getX();
        this.y = place.getY();
        this.z = place.getZ();
        this.code = place.getCode();
        this.kingdeecode = place.getKingdeecode();
        this.did = place.getDid();
        this.min = place.getMin();
        this.max = place.getMax();
        // min, max and quantity are copied still hundredfold, unlike ApplicationOutRecordMinP,
        // which divides: a stored 150 stays 150 here and means 1.5.
        this.quantity = place.getQuantity();
        this.state = place.getState();
        this.flagForType = place.getFlagForType();
    }
}
