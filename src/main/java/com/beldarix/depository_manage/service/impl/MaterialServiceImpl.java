/*
 * Implements the material service: material and inventory records, stock moves between places,
 * barcode and QR-code lookup, and the material-type tree menus, all through the injected mappers
 * and services. Prices and quantities are stored as whole hundredths, so write paths multiply by
 * 100 and most read paths divide by 100 before returning. Shelf life is stored as one number: its
 * first digit is the unit (1 year, 2 month, 3 day) and the remaining digits are the count. Split
 * units, reached through SplitUnitService and SplitUnitMapper, let stock also be held in smaller
 * derived units; pack, packMpvList and editPlaceMaterial combine base and split quantities. Tree
 * menus are built recursively from parent ids, with one thread-pool task per root type or per
 * batch of types. One variant is cached as a Redis list under "wms_materialTree_result";
 * InitTreeMenus_Test fills it, RefreshInitTreeMenus rebuilds it, and AddInitTreeMenus and
 * closeTreeChildren edit it node by node.
 */
package com.beldarix.depository_manage.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.ExcelInfoForMaterial;
import com.beldarix.depository_manage.entity.GroupInfo;
import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialAndBarCode;
import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.MaterialAndProducedDate;
import com.beldarix.depository_manage.entity.MaterialType;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.entity.SplitInfo;
import com.beldarix.depository_manage.entity.SplitInventory;
import com.beldarix.depository_manage.mapper.DepositoryMapper;
import com.beldarix.depository_manage.mapper.DepositoryRecordMapper;
import com.beldarix.depository_manage.mapper.MaterialMapper;
import com.beldarix.depository_manage.mapper.MaterialTypeMapper;
import com.beldarix.depository_manage.mapper.QrCodeMapper;
import com.beldarix.depository_manage.mapper.SplitUnitMapper;
import com.beldarix.depository_manage.pojo.InventoryP;
import com.beldarix.depository_manage.pojo.MaterialAndPlaceForViewP;
import com.beldarix.depository_manage.pojo.MaterialP;
import com.beldarix.depository_manage.pojo.PlaceP;
import com.beldarix.depository_manage.service.DepositoryRecordService;
import com.beldarix.depository_manage.service.MaterialService;
import com.beldarix.depository_manage.service.PlaceService;
import com.beldarix.depository_manage.service.RoleService;
import com.beldarix.depository_manage.service.SplitUnitService;
import com.beldarix.depository_manage.utils.DateUtil;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MaterialServiceImpl implements MaterialService {

    @Autowired
    MaterialMapper materialMapper;
    @Autowired
    DepositoryMapper depositoryMapper;
    @Autowired
    MaterialTypeMapper materialTypeMapper;
    @Autowired
    RoleService roleService;
    @Autowired
    PlaceService placeService;
    @Autowired
    QrCodeMapper qrCodeMapper;
    /**
     * Used for two kinds of keys: the cached tree list "wms_materialTree_result", and the per-user
     * stock-taking hashes read in packMpvList.
     */
    @Autowired
    RedisTemplate<String, String> redisTemplate;
    @Autowired
    SplitUnitMapper splitUnitMapper;
    @Autowired
    SplitUnitService splitUnitService;
    @Autowired
    DepositoryRecordService depositoryRecordService;
    @Autowired
    DepositoryRecordMapper depositoryRecordMapper;

    /**
     * Builds a fixed-size list over a fresh Object array and fills it with Collections.copy. The
     * copy holds the same element references as the source, not cloned elements. The returned list
     * comes from Arrays.asList, so add or remove on it throws UnsupportedOperationException.
     */
    public static <T> List<T> deepCopy(List<T> oldList) {
        List<T> newList = Arrays.asList((T[]) new Object[oldList.size()]);
        Collections.copy(newList, oldList);
        return newList;
    }

    /**
     * Normalizes a raw form map in place and then inserts it: price becomes integer hundredths,
     * producedDate becomes a timestamp, shelf life is encoded with a unit digit, and a code is
     * generated when none is given. The method is transactional, so a failure in the material
     * insert also rolls back the barcode row written just before it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer insertMaterial(Map<String, Object> map) {
        if (map.containsKey("price")) {
            // The (int) cast truncates toward zero, so a price of "12.345" becomes 1234
            // hundredths.
            int price = (int) (Double.parseDouble(map.get("price").toString()) * 100);
            map.put("price", price);
        }
        // Stays 0 when shelfLife is absent or an empty string. Zero makes every branch below fall
        // through to removing the key, so no shelf life is written.
        Integer shelfLife = 0;
        if (map.containsKey("shelfLife")) {
            String shelfLife1 = (String) map.get("shelfLife");
            if (!"".equals(shelfLife1)) {
                shelfLife = ObjectFormatUtil.toInteger(shelfLife1);
            }
        }
        if (map.containsKey("producedDate")) {
            Long producedDate = DateUtil.DateTimeByDayToTimeStamp(map.get("producedDate").toString());
            map.put("producedDate", producedDate);
        }
        String dateType = (String) map.get("dateType");
        // The unit digit is prepended as text and the result parsed back. For example, 6 with
        // "month" gives "26", so 26 is stored, and 15 with "day" gives 315.
        // findMaterialAndTypeById and pack split off the first digit to decode it. A dateType
        // other than day, month or year drops the key.
        if ("day".equals(dateType) && shelfLife != 0) {
            map.put("shelfLife", ObjectFormatUtil.toInteger("3" + shelfLife));
        } else if ("month".equals(dateType) && shelfLife != 0) {
            map.put("shelfLife", ObjectFormatUtil.toInteger("2" + shelfLife));
        } else if ("year".equals(dateType) && shelfLife != 0) {
            map.put("shelfLife", ObjectFormatUtil.toInteger("1" + shelfLife));
        } else {
            map.remove("shelfLife");
        }
        // With no code supplied, the code is the next four-digit number within the material type.
        // If typeId is also absent, neither code nor materialTypeId is set before the insert.
        Object code = map.get("code");
        if (code == null) {
            if (map.containsKey("typeId")) {
                Integer typeId = ObjectFormatUtil.toInteger(map.get("typeId").toString());
                // typeId is resolved to the type's oldId, and oldId is what the material row and
                // the max-code query use. A typeId with no matching type makes getOldId throw a
                // NullPointerException.
                MaterialType materialTypeById = materialTypeMapper.findMaterialTypeById(typeId);
                map.put("materialTypeId", materialTypeById.getOldId());
                String maxCode = materialMapper.findMaxMaterialCodeForMt(materialTypeById.getOldId());
                String newCode = "";
                if (maxCode == null) {
                    newCode = String.format("%04d", 1);
                } else {
                    // The highest existing code is parsed as an integer and incremented, for
                    // example "0041" becomes "0042". Integer.parseInt needs that code to be purely
                    // numeric, and %04d pads only to a minimum width, so 9999 becomes "10000".
                    newCode = String.format("%04d", Integer.parseInt(maxCode) + 1);
                }
                map.put("code", newCode);
            }
        } else {
            //code不为空的话，需要添加物料typeID
            map.put("materialTypeId", map.get("typeId"));
        }
        // The barcode link is written from the same map, so it uses the code already resolved
        // above.
        if (map.containsKey("barCode")) {
            //条码不为空的话，需要添加条码信息
            materialMapper.addBarCodeAndMcode(map);

        }
        return materialMapper.insertMaterial(map);
    }

    /**
     * Passes the Excel rows straight to the mapper. None of the price, date or shelf-life
     * conversion that insertMaterial performs happens here.
     */
    @Override
    public Integer insertMaterials(List<ExcelInfoForMaterial> list) {
        return materialMapper.insertMaterials(list);
    }

    /**
     * Applies the same normalization as insertMaterial, with some differences. The price must
     * arrive as a String and is stored as a Double, not truncated. The shelfLife sentinel and the
     * produced-date conversion follow the same pattern. The update runs in a transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer updateMaterial(Map<String, Object> map) {
        if (map.containsKey("price")) {
            Double price = Double.parseDouble((String) map.get("price")) * 100;
            map.put("price", price);
        }
        String dateType = (String) map.get("dateType");
        // Three states: an absent key leaves 0, an empty string sets -1, and anything else is
        // parsed. Only -1 removes the key. So an absent shelfLife with dateType "day" still writes
        // "30", which is 30, a zero-day life.
        int shelfLife = 0;
        if (map.containsKey("shelfLife")) {
            String life = map.get("shelfLife").toString();
            if (!"".equals(life)) {
                shelfLife = ObjectFormatUtil.toInteger(life);
            } else {
                shelfLife = -1;
            }
        }

        if ("day".equals(dateType) && shelfLife != -1) {
            map.put("shelfLife", ObjectFormatUtil.toInteger("3" + shelfLife));
        } else if ("month".equals(dateType) && shelfLife != -1) {
            map.put("shelfLife", ObjectFormatUtil.toInteger("2" + shelfLife));
        } else if ("year".equals(dateType) && shelfLife != -1) {
            map.put("shelfLife", ObjectFormatUtil.toInteger("1" + shelfLife));
        } else {
            map.remove("shelfLife");
        }
        if (map.containsKey("producedDate")) {
            Long producedDate = DateUtil.DateTimeByDayToTimeStamp(map.get("producedDate").toString());
            map.put("producedDate", producedDate);
        }
        return materialMapper.updateMaterial(map);
    }

    /**
     * Deletes through the mapper alone; this method touches no barcode, inventory or place rows.
     * changeStateToDeletedById is the state-based alternative.
     */
    @Override
    public Integer deleteMaterialById(int id) {


        return materialMapper.deleteMaterialById(id);
    }

    /**
     * Paging: size defaults to 10 and is written back only when supplied. begin is computed only
     * when page is supplied, so page 3 with size 20 gives begin 40. If page is given without size,
     * begin is still computed from 10 while the map gets no size key.
     */
    @Override
    public List<MaterialP> findMaterialPByCondition(Map<String, Object> map) {
        Integer size = 10;
        Integer page = 1;
        if (map.containsKey("size")) {
            size = ObjectFormatUtil.toInteger(map.get("size"));
            map.put("size", size);
        }
        if (map.containsKey("page")) {
            page = ObjectFormatUtil.toInteger(map.get("page"));
            //将page转换为数据库需要的begin数值
            map.put("begin", (page - 1) * size);
        }
        // state defaults to 1 and is always written into the query map. A caller who wants another
        // state must pass it.
        Object state = 1;
        if (map.containsKey("state")) {
            state = map.get("state");
        }
        map.put("state", state);
        List<Material> list = materialMapper.findMaterialByCondition(map);

        // Stored prices are hundredths, so 1250 becomes 12.5. A null price becomes 0.0, so
        // packForMatieral and the UI never see null.
        for (Material material : list) {
            if (material.getPrice() != null) {
                material.setPrice(material.getPrice() / 100);
            } else {
                material.setPrice(0.0);
            }
        }
        return packForMatieral(list);
    }

    /**
     * Uses the same paging and state defaults as findMaterialPByCondition, but a null price stays
     * null, a null brand becomes an empty string, and the raw Material rows are returned without
     * packing.
     */
    @Override
    public List<Material> findMaterialPByConditionForTable(Map<String, Object> map) {
        Integer size = 10;
        Integer page = 1;
        if (map.containsKey("size")) {
            size = ObjectFormatUtil.toInteger(map.get("size"));
            map.put("size", size);
        }
        if (map.containsKey("page")) {
            page = ObjectFormatUtil.toInteger(map.get("page"));
            //将page转换为数据库需要的begin数值
            map.put("begin", (page - 1) * size);
        }
        Object state = 1;
        if (map.containsKey("state")) {
            state = map.get("state");
        }
        map.put("state", state);
        List<Material> materialByCondition = materialMapper.findMaterialByCondition(map);
        for (Material material : materialByCondition) {
            if (material.getPrice() != null) {
                material.setPrice(material.getPrice() / 100);
            }

            if (material.getBrand() == null) {
                material.setBrand("");
            }
        }
        //列表不用MaterialP打包
        return materialByCondition;
    }

    @Override
    public Material findMaterialByMnameAndVersion(Map<String, Object> map) {
        return materialMapper.findMaterialByMnameAndVersion(map);
    }

    /**
     * Builds an inventory page. Each row gets its price in units, amounts, its depository code,
     * and its place codes joined with spaces. pack then adds names, warnings and split-unit
     * quantities.
     */
    @Override
    public List<InventoryP> findInventory(Map<String, Object> map) {
        Integer size = 10;
        Integer page = 1;
        if (map.containsKey("size")) {
            size = ObjectFormatUtil.toInteger(map.get("size"));
            map.put("size", size);
        }
        if (map.containsKey("page")) {
            page = ObjectFormatUtil.toInteger(map.get("page"));
            //将page转换为数据库需要的begin数值
            map.put("begin", (page - 1) * size);
        }
        Object state = 1;
        if (map.containsKey("state")) {
            state = map.get("state");
        }
        map.put("state", state);
        List<Inventory> list = materialMapper.findInventory(map);
        for (Inventory inventory : list) {
            if (inventory.getPrice() != null) {
                inventory.setPrice(inventory.getPrice() / 100);
            } else {
                inventory.setPrice(0.0);
            }
            // amounts is the converted price times the quantity as stored. pack divides the
            // quantity itself by 100 later.
            inventory.setAmounts(inventory.getPrice() * inventory.getQuantity());
            Integer depositoryId = inventory.getDepositoryId();
            Integer mid = inventory.getId();
            List<PlaceP> placeByMidAndDid = placeService.findPlaceByMidAndDid(mid, depositoryId);
            StringBuilder placeCode = new StringBuilder();
            StringBuilder placeKingdeeCode = new StringBuilder();
            // Codes are joined with a trailing space, so places "A1" and "B2" give "A1 B2 ". A row
            // with no places gets an empty string.
            for (PlaceP placeP : placeByMidAndDid) {
                placeKingdeeCode.append(placeP.getKingdeecode()).append(" ");
                placeCode.append(placeP.getCode()).append(" ");
            }
            // The depository is looked up once per row. A depositoryId whose depository no longer
            // exists would throw at getCode.
            if (depositoryId != null) {
                Depository depositoryRecordById = depositoryMapper.findDepositoryById(depositoryId);
                String code = depositoryRecordById.getCode();
                inventory.setDepositoryCode(code);
            }
            inventory.setPlaceCode(placeCode.toString());
            inventory.setPlaceKingdeeCode(placeKingdeeCode.toString());
        }
        return pack(list);
    }

    /**
     * Adds only the state default, then returns mapper rows without price conversion, paging or
     * packing.
     */
    @Override
    public List<Inventory> findInventoryByMcodeAndDepository(Map<String, Object> map) {
        Object state = 1;
        if (map.containsKey("state")) {
            state = map.get("state");
        }
        map.put("state", state);

        return materialMapper.findInventory(map);
    }

    /**
     * Like findInventory, but over Material rows and with no state default: the query filters by
     * state only if the caller supplies it. Only plain place codes are built here, not Kingdee
     * codes.
     */
    @Override
    public List<MaterialP> findMaterial(Map<String, Object> map) {
        Integer size = 10;
        Integer page = 1;
        if (map.containsKey("size")) {
            size = ObjectFormatUtil.toInteger(map.get("size"));
            map.put("size", size);
        }
        if (map.containsKey("page")) {
            page = ObjectFormatUtil.toInteger(map.get("page"));
            //将page转换为数据库需要的begin数值
            map.put("begin", (page - 1) * size);
        }
        List<Material> list = materialMapper.findMaterialByCondition(map);
        for (Material material : list) {
            // A null price is zeroed first, so the division and the amounts product below never
            // unbox null.
            if (material.getPrice() == null) {
                material.setPrice(0.0);
            }
            material.setPrice(material.getPrice() / 100);
            material.setAmounts(material.getPrice() * material.getQuantity());
            Integer depositoryId = material.getDepositoryId();
            Integer mid = material.getId();
            List<PlaceP> placeByMidAndDid = placeService.findPlaceByMidAndDid(mid, depositoryId);
            StringBuilder placeCode = new StringBuilder();
            for (int j = 0; j < placeByMidAndDid.size(); j++) {
                placeCode.append(placeByMidAndDid.get(j).getCode()).append(" ");
            }
            if (depositoryId != null) {
                Depository depositoryRecordById = depositoryMapper.findDepositoryById(depositoryId);
                String code = depositoryRecordById.getCode();
                material.setDepositoryCode(code);
            }
            material.setPlaceCode(placeCode.toString());

        }
        return packForMatieral(list);
    }

    /**
     * Passes the map through unchanged. Unlike findCountByCondition, no state default is added.
     */
    @Override
    public Integer findInventoryCount(Map<String, Object> map) {
        return materialMapper.findInventoryCount(map);
    }

    @Override
    public Material findMaterialByCode(String code) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        // null when no material has this code; with several matches the first row wins.
        List<Material> materials = materialMapper.findMaterialByCondition(map);
        Material material = materials.size() > 0 ? materials.get(0) : null;
        return material;
    }

    @Override
    public Integer findMaterialCount(Map<String, Object> map) {
        return materialMapper.findMaterialCount(map);
    }

    /**
     * An empty condition map means no filter and no state key. Each row's price is converted from
     * hundredths and amounts recomputed; the rows are not packed.
     */
    @Override
    public List<Material> findMaterialAll() {
        List<Material> materialList = materialMapper.findMaterialByCondition(new HashMap<>());
        for (Material material : materialList) {
            if (material.getPrice() == null) {
                material.setPrice(0.00);
            }
            material.setPrice(material.getPrice() / 100);
            material.setAmounts(material.getPrice() * material.getQuantity());
        }
        return materialList;
    }

    /**
     * Returns null when the id is unknown. The type name is resolved through the type's oldId, and
     * that type is assumed to exist.
     */
    @Override
    public Material findMaterialById(int id) {
        Material material = materialMapper.findMaterialById(id);
        if (material != null) {
            if (material.getMaterialTypeId() != null) {
                MaterialType materialTypeByOldId = materialTypeMapper.findMaterialTypeByOldId(material.getMaterialTypeId());
                material.setTypeName(materialTypeByOldId.getTname());
            }
            if (material.getPrice() != null) {
                material.setPrice(material.getPrice() / 100);
            } else {
                material.setPrice(0.00);
            }
            material.setAmounts(material.getPrice() * material.getQuantity());
        }
        return material;
    }

    /**
     * Assumes the row exists: an unknown id throws a NullPointerException at getPrice.
     */
    @Override
    public Inventory findInventoryById(int id) {
        Inventory inventoryById = materialMapper.findInventoryById(id);
        if (inventoryById.getPrice() != null) {
            inventoryById.setPrice(inventoryById.getPrice() / 100);
        } else {
            inventoryById.setPrice(0.00);
        }
        inventoryById.setAmounts(inventoryById.getPrice() * inventoryById.getQuantity());
        return inventoryById;
    }

    /**
     * Each row gets its type name via oldId, its price in units (null becomes 0.0), and amounts
     * equal to the price times the stored quantity.
     */
    @Override
    public List<Inventory> findInventoryByMid(int mid) {
        List<Inventory> inventoryByMid = materialMapper.findInventoryByMid(mid);
        for (Inventory inventory : inventoryByMid) {
            MaterialType materialTypeByOldId = materialTypeMapper.findMaterialTypeByOldId(inventory.getMaterialTypeId());
            inventory.setTypeName(materialTypeByOldId.getTname());
            if (inventory.getPrice() != null) {
                inventory.setPrice(inventory.getPrice() / 100);
            } else {
                inventory.setPrice(0.00);
            }
            inventory.setAmounts(inventory.getPrice() * inventory.getQuantity());
        }
        return inventoryByMid;
    }

    /**
     * Returns one number per entry of depositoryList, in that order. A unit of "-1" means the base
     * unit. Any other unit is treated as a split unit's newUnit, and the split stock is summed
     * over every place of the material in each depository.
     */
    @Override
    public List<Double> findInventoryByGroupInfoAndDepository(GroupInfo groupInfo, List<Integer> depositoryList) {
        List<Double> result = new ArrayList<>();
        String unit = groupInfo.getUnit();
        Map<String, Object> map = new HashMap<>();
        map.put("mid", groupInfo.getMid());
        if ("-1".equals(unit)) {
            for (Integer depositoryId : depositoryList) {
                map.put("did", depositoryId);
                Inventory inventory = materialMapper.findInventoryByMidAndDid(map);
                if (inventory != null) {
                    // Base stock is hundredths, so 1250 is reported as 12.5. A depository with no
                    // inventory row for this material contributes 0.0 rather than being skipped.
                    result.add(inventory.getQuantity() / 100.0);
                } else {
                    result.add(0.00);
                }
            }
        } else {
            //根据计量单位查找对应的拆分信息
            map.put("newUnit", unit);
            // Requires a split definition for this material and unit. If none exists, splitInfo is
            // null and getId below throws.
            SplitInfo splitInfo = splitUnitMapper.findSplitInfoByMidAndUnit(map);
            splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1);

            Map<String, Object> paramForSplitInventory = new HashMap<>();
            paramForSplitInventory.put("sid", splitInfo.getId());
            for (Integer depositoryId : depositoryList) {
                double quantity = 0;

                //需要计算该仓库中所有库位商品的拆分量
                List<MaterialAndPlaceForViewP> placeAndMaterialByDidAndMid = placeService.findPlaceAndMaterialByDidAndMid(depositoryId, groupInfo.getMid());
                for (MaterialAndPlaceForViewP materialAndPlaceForView : placeAndMaterialByDidAndMid) {
                    paramForSplitInventory.put("iid", materialAndPlaceForView.getId());
                    MaterialAndPlace materialAndPlace = new MaterialAndPlace();
                    // Place inventory is in hundredths, as findAllInventoryForSplitInfo expects.
                    materialAndPlace.setQuantity(materialAndPlaceForView.getInventory().intValue());
                    materialAndPlace.setId(materialAndPlaceForView.getId());
                    double inventoryForSplitInfo = splitUnitService.findAllInventoryForSplitInfo(-1, materialAndPlace, splitInfo.getId(), 0.00, true);
                    quantity = quantity + inventoryForSplitInfo;
                }
                result.add(quantity);
            }
        }
        return result;
    }

    /**
     * Lists the place-level stock rows of one material across the given depositories, with
     * quantities converted from hundredths. packMpvList adds split quantities and stock-taking
     * results. An empty result returns null, not an empty list.
     */
    @Override
    public List<MaterialAndPlaceForViewP> findInventoryByMidAndDepository(Map<String, Object> map, List<Integer> depositoryList) {
        Integer mid = ObjectFormatUtil.toInteger(map.get("mid"));
        splitUnitMapper.findSplitInfoByMid(mid);
        List<MaterialAndPlaceForViewP> placeAndMaterialByDidsAndMid = placeService.findPlaceAndMaterialByDidsAndMid(depositoryList, map);

        if (placeAndMaterialByDidsAndMid.size() > 0) {
            for (MaterialAndPlaceForViewP materialByDidsAndMid : placeAndMaterialByDidsAndMid) {
                materialByDidsAndMid.setInventory(materialByDidsAndMid.getInventory() / 100);
            }
            return packMpvList(placeAndMaterialByDidsAndMid, map);
        }
        return null;
    }

    /**
     * Returns one material with display fields filled: price in units, amounts, readable produced
     * date, and decoded shelf life. Assumes the row exists.
     */
    @Override
    public Material findMaterialAndTypeById(int id) {
        Material material = materialMapper.findMaterialAndTypeById(id);
        if (material.getPrice() != null) {
            material.setPrice(material.getPrice() / 100);
        } else {
            material.setPrice(0.00);
        }
        material.setAmounts(material.getPrice() * material.getQuantity());
        //将保质期和生产日期转换为可读的时间
        Long producedDate = material.getProducedDate();
        if (producedDate != null) {
            material.setShowProducedDate(DateUtil.TimeStampToDateTimeForDay(producedDate));
        }
        // Decodes the unit digit. A stored 26 gives showShelfLife "month" and shelfLife 6, and 315
        // gives "day" and 15. A first digit outside 1–3 leaves showShelfLife unset but still
        // strips that digit.
        Long life = material.getShelfLife();
        if (life != null) {
            String shelfLife = String.valueOf(life);
            String dateType = shelfLife.substring(0, 1);
            if ("1".equals(dateType)) {
                material.setShowShelfLife("year");
            } else if ("2".equals(dateType)) {
                material.setShowShelfLife("month");
            } else if ("3".equals(dateType)) {
                material.setShowShelfLife("day");
            }
            material.setShelfLife(Long.valueOf(shelfLife.substring(1)));
        }
        return material;
    }

    /**
     * Despite the name, this queries inventory rows for the ids. Each price is converted from
     * hundredths (null becomes 0.0) and amounts is set.
     */
    @Override
    public List<Inventory> findMaterialByIds(List<Integer> ids) {
        List<Inventory> materialList = materialMapper.findInventoryByIds(ids);
        for (Inventory material : materialList) {
            if (material.getPrice() != null) {
                material.setPrice(material.getPrice() / 100);
            } else {
                material.setPrice(0.00);
            }
            material.setAmounts(material.getPrice() * material.getQuantity());
        }
        return materialList;
    }

    @Override
    public Integer findCount() {
        return materialMapper.findCount();
    }

    /**
     * Uses the same state default of 1 as the list queries, so the count matches the pages from
     * findMaterialPByCondition.
     */
    @Override
    public Integer findCountByCondition(Map<String, Object> map) {
        Object state = 1;
        if (map.containsKey("state")) {
            state = map.get("state");
        }
        map.put("state", state);
        return materialMapper.findCountByCondition(map);
    }

    @Override
    public Integer changeStateToDeletedById(Integer id) {
        return materialMapper.changeStateToDeletedById(id);
    }

    @Override
    public Integer changeStateToDeletedByIds(List<Integer> ids) {
        return materialMapper.changeStateToDeletedByIds(ids);
    }


    /**
     * Sums stock value over every inventory row returned for an empty map, with no state default,
     * and rounds to two decimals.
     */
    @Override
    public Double findAllPriceNoDelete() {
        Double sum = 0.00;
        List<Inventory> materialAll = materialMapper.findInventory(new HashMap<>());
        for (int i = 0; i < materialAll.size(); i++) {
            Inventory inventory = materialAll.get(i);
            if (inventory.getPrice() != null) {
                // Price and quantity are both still in hundredths here, so the product is divided
                // by 10000. Rows without a price add nothing.
                sum = sum + inventory.getPrice() * inventory.getQuantity() / 10000;
            }
        }

        //精确计算
        BigDecimal bg = new BigDecimal(sum);
        // Rounds half-up to cents, using ROUND_HALF_UP on a BigDecimal built from the double sum.
        sum = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return sum;
    }

    @Override
    public Integer updateStateByParam(Map<String, Object> map) {
        return materialMapper.updateStateByParam(map);
    }

    @Override
    public Integer updateStateByTypeId(Map<String, Object> map) {
        return materialMapper.updateStateByTypeId(map);
    }

    /**
     * Turns inventory rows into display objects. Each row gets depository name and manager, a
     * readable produced date, a shelf-life label, an expiry warning count, type name and id, and
     * quantities for the base unit and every split unit. Callers run it after converting the price
     * to units.
     */
    private List<InventoryP> pack(List<Inventory> list) {
        List<InventoryP> result = new ArrayList<>(list.size());
        for (Inventory inventory : list) {
            InventoryP m = new InventoryP(inventory);
            //先获取预警信息
            Integer warningCount = 0;
            // A null depositoryId leaves the name and manager unset instead of querying.
            Integer depositoryId = inventory.getDepositoryId();
            if (depositoryId != null) {
                m.setDepositoryName(depositoryMapper.findDepositoryNameById(depositoryId));
                m.setWarehouseManager(depositoryMapper.findUserNameByDepositoryId(depositoryId));
            }
            Long producedDate = inventory.getProducedDate();
            if (producedDate != null) {
                m.setProducedDate(DateUtil.TimeStampToDateTimeForDay(producedDate));
            }
            Long calcShelfLife = 0L;
            //获取当前时间
            String currentDate = DateUtil.getCurrentDate();
            // Today's date goes through the same day-level conversion used for producedDate input,
            // so the expiry comparison below uses day-aligned timestamps.
            long nowDay = DateUtil.DateTimeByDayToTimeStamp(currentDate);
            Long life = inventory.getShelfLife();
            if (life != null) {
                String shelfLife = String.valueOf(life);
                String dateType = shelfLife.substring(0, 1);
                String dateTime = shelfLife.substring(1);
                // A year counts as 365 days and a month as 30, each multiplied by
                // DateUtil.dayTime. For example, a stored 22 gives the label "2月" and 60 day
                // spans. An unknown digit leaves the label unset and calcShelfLife at 0.
                switch (dateType) {
                    case "1":
                        m.setShelfLife(dateTime + "年");
                        calcShelfLife = ObjectFormatUtil.toLong(dateTime) * 365 * DateUtil.dayTime;
                        break;
                    case "2":
                        m.setShelfLife(dateTime + "月");
                        calcShelfLife = ObjectFormatUtil.toLong(dateTime) * 30 * DateUtil.dayTime;
                        break;
                    case "3":
                        m.setShelfLife(dateTime + "天");
                        calcShelfLife = ObjectFormatUtil.toLong(dateTime) * DateUtil.dayTime;
                        break;
                    default:
                        break;
                }
                List<MaterialAndProducedDate> materialAndProducedDateByMid = materialMapper.findMaterialAndProducedDateByMid(m.getId());
                // Each produced-date batch whose expiry minus now is under DateUtil.warningTime
                // adds its inventory to warningCount. Batches already past expiry also count,
                // because the difference is negative. With no shelf life at all, warningCount
                // stays 0.
                for (MaterialAndProducedDate materialAndProducedDate : materialAndProducedDateByMid) {
                    Long producedDate1 = materialAndProducedDate.getProducedDate();
                    if (producedDate1 + calcShelfLife - nowDay < DateUtil.warningTime) {
                        warningCount = warningCount + materialAndProducedDate.getInventory();
                    }
                }
            }
            // Assumes the material's type exists; a missing type throws at getTname.
            MaterialType materialTypeByOldId = materialTypeMapper.findMaterialTypeByOldId(inventory.getMaterialTypeId());
            m.setTypeName(materialTypeByOldId.getTname());
            m.setTypeId(materialTypeByOldId.getOldId());
            m.setWarningCount(warningCount);

            List<PlaceP> placeByMidAndDid = placeService.findPlaceByMidAndDid(m.getId(), m.getDepositoryId());
            Map<String, Double> splitInventoryForUnit = new HashMap<>();
            // The base unit is seeded with the stored quantity in units, so 1250 becomes 12.5.
            // Split units found below are added under their own unit names.
            splitInventoryForUnit.put(inventory.getUnit(), inventory.getQuantity() / 100.0);
            m.setBaseUnitQuantity(inventory.getQuantity() / 100.0);
            String unit = inventory.getUnit();
            double amounts = 0;
            // For each place holding this material and each of its split units, the split stock at
            // that place is added to the running total for that unit. The split definitions are
            // re-read for every place.
            for (PlaceP place : placeByMidAndDid) {
                MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(place.getId(), m.getId());
                //查询关联的拆分商品信息
                List<SplitInfo> splitInfoByMid = splitUnitMapper.findSplitInfoByMid(inventory.getMid());
                for (SplitInfo splitInfo : splitInfoByMid) {
                    double saveQuantity = splitUnitService.findAllInventoryForSplitInfo(-1, placeAndMaterialByMidAndPid, splitInfo.getId(), 0, true);

                    if (splitInventoryForUnit.containsKey(splitInfo.getNewUnit())) {
                        splitInventoryForUnit.put(splitInfo.getNewUnit(), splitInventoryForUnit.get(splitInfo.getNewUnit()) + saveQuantity);
                    } else {
                        splitInventoryForUnit.put(splitInfo.getNewUnit(), saveQuantity);
                    }
                    //价格
                    if (inventory.getPrice() == null) {
                        inventory.setPrice(0D);
                    }
                    // The split price is the unit price divided by the scale, rounded half-up to
                    // cents: 12.00 with a scale of 12 gives 1.00. It adds split price times split
                    // stock to the row's amounts.
                    int scale = splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1);
                    BigDecimal bigDecimal = BigDecimal.valueOf(inventory.getPrice() / scale);
                    double split_price = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    amounts = amounts + split_price * saveQuantity;
                    // unit ends as the newUnit of the last split unit visited. With no places or
                    // no split units, it stays the base unit.
                    unit = splitInfo.getNewUnit();
                }
            }
            // The chosen unit's total becomes quantity and defaultQuantity and is removed from the
            // map, so showQuantity lists only the other units. For example, box 12.5 and piece 30
            // with piece chosen gives quantity 30 and showQuantity {box: 12.5}.
            m.setAmounts(m.getAmounts() + amounts);
            m.setQuantity(splitInventoryForUnit.get(unit));
            m.setDefaultQuantity(splitInventoryForUnit.get(unit));
            splitInventoryForUnit.remove(unit);
            m.setShowQuantity(splitInventoryForUnit);
            m.setUnit(unit);
            m.setDefaultUnit(unit);
            if (m.getBrand() == null) {
                m.setBrand("");
            }
            result.add(m);
        }
        return result;
    }

    /**
     * Wraps each material for the material list: readable produced date, split definitions (null
     * becomes an empty list), and type name and oldId. quantity is set to 1 on every row.
     */
    private List<MaterialP> packForMatieral(List<Material> list) {
        List<MaterialP> result = new ArrayList<>(list.size());
        for (Material material : list) {
            MaterialP m = new MaterialP(material);
            Long producedDate = material.getProducedDate();
            if (producedDate != null) {
                m.setProducedDate(DateUtil.TimeStampToDateTimeForDay(producedDate));
            }
            //查找关联的拆分商品
            List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(m.getMid());
            if (splitInfoByMid == null) {
                splitInfoByMid = new ArrayList<>();
            }
            m.setSplitInfoList(splitInfoByMid);


            MaterialType materialTypeByOldId = materialTypeMapper.findMaterialTypeByOldId(material.getMaterialTypeId());
            m.setTypeName(materialTypeByOldId.getTname());
            m.setTypeId(materialTypeByOldId.getOldId());
            m.setQuantity(1);
            result.add(m);
        }
        return result;
    }

    @Override
    public List<Material> findMaterialByDepositorys(List<Integer> dids) {

        return materialMapper.findMaterialByDepositorys(dids);
    }

    /**
     * Lists one depository's inventory. depositoryId is required, and its depository is read once
     * and its code copied to every row. size is normalized, but no begin is computed, so paging
     * depends on what the caller put in the map.
     */
    @Override
    public List<InventoryP> findInventoryByDepository(Map<String, Object> map) {
        Integer size = 10;
        if (map.containsKey("size")) {
            size = ObjectFormatUtil.toInteger(map.get("size"));
            map.put("size", size);
        }
        Integer depositoryId = ObjectFormatUtil.toInteger(map.get("depositoryId"));
        Depository depositoryRecordById = depositoryMapper.findDepositoryById(depositoryId);
        List<Inventory> materialByDepository = materialMapper.findMaterialByDepository(map);
        for (Inventory inventory : materialByDepository) {
            inventory.setDepositoryCode(depositoryRecordById.getCode());
            // The inventory row's own id is what the place lookup uses as the material id, as in
            // findInventory.
            Integer mid = inventory.getId();
            List<PlaceP> placeByMidAndDid = placeService.findPlaceByMidAndDid(mid, depositoryId);
            StringBuilder placeCode = new StringBuilder();
            StringBuilder placeKingdeeCode = new StringBuilder();
            for (PlaceP placeP : placeByMidAndDid) {
                placeKingdeeCode.append(placeP.getKingdeecode()).append(" ");
                placeCode.append(placeP.getCode()).append(" ");
            }
            inventory.setPlaceCode(placeCode.toString());
            inventory.setPlaceKingdeeCode(placeKingdeeCode.toString());
            if (inventory.getPrice() != null) {
                inventory.setPrice(inventory.getPrice() / 100);
            } else {
                inventory.setPrice(0.00);
            }
            inventory.setAmounts(inventory.getPrice() * inventory.getQuantity());
        }
        return pack(materialByDepository);
    }

    @Override
    public Integer findMaterialByDepositoryCount(Map<String, Object> map) {
        return materialMapper.findMaterialByDepositoryCount(map);
    }

    /**
     * Imports one stock line. If inventory for this name, version and depository exists (the first
     * match wins), the quantity is added to that row, to a place chosen by Kingdee code or the
     * default place 0, and, if fractional, partly to split stock; isNew is set to false. Otherwise
     * a new inventory row is inserted and isNew is set to true.
     */
    @Override
    public Integer insertInventoryForImport(Map<String, Object> map) {
        // A missing quantity imports as 0, which still creates the place links below.
        if (!map.containsKey("quantity")) {
            map.put("quantity", 0);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mname", map.get("mname"));
        params.put("version", map.get("version"));
        params.put("depositoryId", map.get("depositoryId"));
        List<Inventory> inventory = materialMapper.findInventoryForImport(params);
        if (inventory.size() >= 1) {
            map.put("isNew", false);
            //商品在仓库中已经有登记，直接添加库存量
            Inventory material = inventory.get(0);
            double quantity = Double.parseDouble(map.get("quantity").toString());
            double quantity_residue = 0;
            //这里有可能会涉及到商品拆分，如果是小数的话，首先需要先保存整数部分
            int splitInfoScaleQuantity = 0;
            SplitInfo baseSplitInfoForMid = null;
            // A fractional quantity is split only when the material has a base split unit: the
            // whole part goes to main stock and the fraction times the scale goes to split stock.
            // For example, 3.5 with scale 12 stores 300 hundredths and 6 split units. Without a
            // split unit the full value is stored, rounded to hundredths, so 3.5 becomes 350.
            if (Math.floor(quantity) < quantity) {
                //如果为小数部分，则需要看这个商品是否有拆分信息
                baseSplitInfoForMid = splitUnitService.findBaseSplitInfoForMid(material.getMid());
                if (baseSplitInfoForMid != null) {
                    splitInfoScaleQuantity = splitUnitService.findSplitInfoScaleQuantity(baseSplitInfoForMid, -1);
                    quantity_residue = quantity - Math.floor(quantity);
                    quantity = quantity - quantity_residue;
                }
            }

            // Math.round keeps a product that lands a hair below a whole number from being cut
            // down, unlike the (int) casts used elsewhere. The same hundredths are added to the
            // inventory row, the place total and the place link.
            int hundredths = (int) Math.round(quantity * 100);
            material.setQuantity(material.getQuantity() + hundredths);
            String tempPlaceCode = (String) map.get("tempPlaceCode");
            // "0", "0000" and "000000" all select the default place. Any other code is looked up
            // by kingdeecode within the material's depository and the first match is used; no
            // match throws at get(0).
            if (!"0".equals(tempPlaceCode) && !"0000".equals(tempPlaceCode) && !"000000".equals(tempPlaceCode)) {
                Map<String, Object> param = new HashMap<>();
                param.put("depositoryId", material.getDepositoryId());
                param.put("kingdeecode", tempPlaceCode);
                Place placeByCondition = placeService.findPlaceByCondition(param).get(0);
                placeByCondition.setQuantity(placeByCondition.getQuantity() + hundredths);
                placeService.UpdatePlace(placeByCondition);


                MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(placeByCondition.getId(), material.getId());
                // With no link yet, one is created with the imported hundredths. It is then read
                // back by the "id" that addMaterialOnPlace is expected to put into param.
                if (placeAndMaterialByMidAndPid == null) {
                    param.put("pid", placeByCondition.getId());
                    param.put("mid", material.getId());
                    param.put("quantity", hundredths);
                    placeService.addMaterialOnPlace(param);
                    placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialById(ObjectFormatUtil.toInteger(param.get("id")));
                } else {
                    placeAndMaterialByMidAndPid.setQuantity(placeAndMaterialByMidAndPid.getQuantity() + hundredths);
                    placeService.updateMaterialAndPlace(placeAndMaterialByMidAndPid);
                }

                //如果有小数部分，则需要将小数部分也存入物料库存中
                if (baseSplitInfoForMid != null) {
                    Map<String, Object> insertForSplitInfoStringObjectMap = new HashMap<>();
                    insertForSplitInfoStringObjectMap.put("depositoryId", map.get("depositoryId"));
                    insertForSplitInfoStringObjectMap.put("quantity", quantity_residue * splitInfoScaleQuantity);
                    insertForSplitInfoStringObjectMap.put("placeId", placeByCondition.getId());
                    insertForSplitInfoStringObjectMap.put("mid", material.getMid().toString());
                    insertForSplitInfoStringObjectMap.put("newInMid", material.getId());
                    insertForSplitInfoStringObjectMap.put("type", "in");
                    insertForSplitInfoStringObjectMap.put("unit", baseSplitInfoForMid.getNewUnit());
                    SplitInventory splitInventoryByIidAndSid = splitUnitService.findSplitInventoryByIidAndSid(placeAndMaterialByMidAndPid.getId(), baseSplitInfoForMid.getId());
                    splitUnitService.realInInventoryToDepository(quantity_residue * splitInfoScaleQuantity, splitInventoryByIidAndSid, insertForSplitInfoStringObjectMap, baseSplitInfoForMid, placeAndMaterialByMidAndPid, true);
                    if (insertForSplitInfoStringObjectMap.containsKey("applicationInId")) {
                        depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(insertForSplitInfoStringObjectMap.get("applicationInId")));
                    }
                }

            } else {
                //缺省库位
                MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(0, material.getId());
                if (placeAndMaterialByMidAndPid != null) {
                    placeAndMaterialByMidAndPid.setQuantity(placeAndMaterialByMidAndPid.getQuantity() + hundredths);
                    placeService.updateMaterialAndPlace(placeAndMaterialByMidAndPid);
                } else {
                    Map<String, Object> param = new HashMap<>();
                    param.put("pid", 0);
                    param.put("mid", material.getId());
                    param.put("quantity", hundredths);
                    placeService.addMaterialOnPlace(param);
                    placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialById(ObjectFormatUtil.toInteger(param.get("id")));
                }
                Place placeById = placeService.findPlaceById(0);
                placeById.setQuantity(placeById.getQuantity() + hundredths);
                placeService.UpdatePlace(placeById);

                //如果有小数部分，则需要将小数部分也存入物料库存中
                if (baseSplitInfoForMid != null) {
                    Map<String, Object> insertForSplitInfoStringObjectMap = new HashMap<>();
                    insertForSplitInfoStringObjectMap.put("depositoryId", map.get("depositoryId"));
                    insertForSplitInfoStringObjectMap.put("quantity", quantity_residue * splitInfoScaleQuantity);
                    insertForSplitInfoStringObjectMap.put("placeId", "0");
                    insertForSplitInfoStringObjectMap.put("mid", material.getMid().toString());
                    insertForSplitInfoStringObjectMap.put("newInMid", material.getId());
                    insertForSplitInfoStringObjectMap.put("unit", baseSplitInfoForMid.getNewUnit());
                    SplitInventory splitInventoryByIidAndSid = splitUnitService.findSplitInventoryByIidAndSid(placeAndMaterialByMidAndPid.getId(), baseSplitInfoForMid.getId());
                    splitUnitService.realInInventoryToDepository(quantity_residue * splitInfoScaleQuantity, splitInventoryByIidAndSid, insertForSplitInfoStringObjectMap, baseSplitInfoForMid, placeAndMaterialByMidAndPid, true);
                    if (insertForSplitInfoStringObjectMap.containsKey("applicationInId")) {
                        depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(insertForSplitInfoStringObjectMap.get("applicationInId")));
                    }
                }
            }

            // The inventory total is written last, after the place and split updates, with the
            // whole-number part in hundredths.
            return materialMapper.updateInventory(material);
        } else {
            map.put("isNew", true);
            //保留小数点两位  正确做法是直接乘以100，然后用Int存取
            Double quantity = ObjectFormatUtil.toDouble(map.get("quantity"));
            // 3.5 becomes 350 hundredths. With a base split unit, only the floor is kept: 3.5
            // becomes 300.
            map.put("quantity", (int) Math.round(quantity * 100));

            //仓库之前没有这个商品登记，则首先登记基本信息
            SplitInfo baseSplitInfoForMid = splitUnitService.findBaseSplitInfoForMid(ObjectFormatUtil.toInteger(map.get("mid")));
            if (baseSplitInfoForMid != null) {
                // 只存整数部分，小数部分由调用方存入拆分库存
                map.put("quantity", (int) (Math.floor(quantity) * 100));
            }
            // producedDate defaults to 0 for imported rows that carry none.
            if (!map.containsKey("producedDate")) {
                map.put("producedDate", 0);
            }
            return materialMapper.insertInventory(map);
        }
    }

    /**
     * Tries the value as a barcode (codeFlag 1) and takes the first match. Otherwise it retries
     * the same map with qrCode set, so barCode stays in the query. Returns null when neither
     * matches.
     */
    @Override
    public MaterialAndBarCode findMaterialByBarCode(String barCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("barCode", barCode);
        map.put("codeFlag", 1);
        List<MaterialAndBarCode> materialByBarCodeByCondition = materialMapper.findMaterialByBarCodeByCondition(map);
        MaterialAndBarCode materialAndBarCode = null;
        if (materialByBarCodeByCondition.size() > 0) {
            materialAndBarCode = materialByBarCodeByCondition.get(0);
        } else {
            //如果不存在条码，则对二维码进行判定
            map.put("qrCode", barCode);
            materialAndBarCode = materialMapper.findMaterialAndBarCodeByQrCode(map);
        }
        return materialAndBarCode;
    }

    @Override
    public List<MaterialAndBarCode> findMaterialByBarCodeByCondition(Map<String, Object> map) {
        return materialMapper.findMaterialByBarCodeByCondition(map);
    }

    @Override
    public Integer findMaterialByBarCodeCountByCondition(Map<String, Object> map) {
        return materialMapper.findMaterialByBarCodeCountByCondition(map);
    }

    /**
     * Same barcode-then-QR fallback, driven by the caller's map. On a match, the price comes from
     * the linked inventory row in units. No linked row, or a null price, gives 0.
     */
    @Override
    public MaterialAndBarCode findMaterialByBarCodeByBarCodeAndDepositoryId(Map<String, Object> map) {
        List<MaterialAndBarCode> materialByBarCodeByCondition = materialMapper.findMaterialByBarCodeByCondition(map);
        MaterialAndBarCode materialAndBarCode = null;
        if (materialByBarCodeByCondition.size() > 0) {
            materialAndBarCode = materialByBarCodeByCondition.get(0);
        } else {
            //如果不存在条码，则对二维码进行判定
            map.put("qrCode", map.get("barCode"));
            materialAndBarCode = materialMapper.findMaterialAndBarCodeByQrCode(map);
        }
        if (materialAndBarCode != null) {
            if (materialAndBarCode.getIid() != null) {
                //如果iid不为空，则需要计算单价
                Inventory inventoryByMid = materialMapper.findInventoryById(materialAndBarCode.getIid());
                if (inventoryByMid != null) {
                    if (inventoryByMid.getPrice() == null) {
                        inventoryByMid.setPrice(0D);
                    }
                    materialAndBarCode.setPrice(inventoryByMid.getPrice() / 100);
                } else {
                    materialAndBarCode.setPrice(0D);
                }
            } else {
                materialAndBarCode.setPrice(0D);
            }
        }
        return materialAndBarCode;
    }

    /**
     * Links every barcode in barCodeList to the material's code in one mapper call. barCodeList
     * must be an ArrayList or the cast throws, and an unknown mid throws at getCode.
     */
    @Override
    public Integer addBarCodeByMaterial(Map<String, Object> map) {
        Integer mid = ObjectFormatUtil.toInteger(map.get("mid"));
        Material materialById = materialMapper.findMaterialById(mid);
        List barCodeList = (ArrayList) map.get("barCodeList");

        Map<String, Object> param = new HashMap<>();
        param.put("list", barCodeList);
        param.put("code", materialById.getCode());
        return materialMapper.addBarCodeAndMaterialForMoreOne(param);
    }

    @Override
    public Integer delBarCodeByMaterial(Map<String, Object> map) {
        return materialMapper.deleteBarCodeAndMaterial(map);
    }

    @Override
    public Integer addQrCodeByMaterial(Map<String, Object> map) {
        return qrCodeMapper.addQrCodeAndMaterial(map);
    }

    @Override
    public String findQrCodeByMcode(String Mcode) {
        return qrCodeMapper.selectQrCodeByMcode(Mcode);
    }

    /**
     * Looks in the QR-code table first. Otherwise it falls back to a barcode row stored under that
     * QR value and returns its material code; the result is null if neither has it.
     */
    @Override
    public String findMaterialCodeByQrCode(String qrCode) {
        String code = qrCodeMapper.findMaterialCodeByQrCode(qrCode);
        if (code == null) {
            Map<String, Object> map = new HashMap<>();
            map.put("qrCode", qrCode);
            MaterialAndBarCode materialAndBarCodeByQrCode = materialMapper.findMaterialAndBarCodeByQrCode(map);
            if (materialAndBarCodeByQrCode != null) {
                code = materialAndBarCodeByQrCode.getMcode();
            }
        }
        return code;
    }

    /**
     * Expands one type node in the cached tree and returns the whole tree. mtLevel counts from 1
     * at a root. A type with child types gets a fresh type subtree spliced into its cache entry. A
     * type without children is filled with its materials in the returned copy only.
     */
    @Override
    public List<Object> AddInitTreeMenus(Map<String, Object> map) {
        Long mtId = Long.valueOf(map.get("mtId").toString());
        List<Object> result = new ArrayList<>();
        MaterialType mt = materialTypeMapper.findMaterialTypeByOldId(mtId);
        List<MaterialType> materialTypeByParent = materialTypeMapper.findMaterialTypeByParent(mt.getOldId());
        //计算当前层级
        Integer mtLevel = getMtLevel(mt, 1);
        if (materialTypeByParent.size() > 0) {
            String mname = "";
            Object o = map.get("mname");
            if (o != null) {
                mname = o.toString();
            }
            Object o1 = map.get("adminorg");
            String adminorg = "";
            if (o1 != null) {
                adminorg = o1.toString();
            }
            // With equal level arguments, this returns the direct active child types, each with
            // its type-only subtree or a placeholder [1]. It returns null only when no child is
            // active, and then the type's materials are loaded instead.
            List<Object> childForMaterialTypeByParent = findChildForMaterialTypeByParent_Test(mt.getOldId(), mtLevel + 1, mtLevel + 1);
            Map<String, Object> stringObjectMap = new HashMap<>();
            if (childForMaterialTypeByParent != null) {
                stringObjectMap = InitTreeMenusTest(mt, childForMaterialTypeByParent);
            } else {
                List<Object> materialByType = AddMaterialByType(mt, mname, adminorg);
                stringObjectMap = InitTreeMenusTest(mt, materialByType);
            }

            // Walking up mtLevel − 1 parents reaches the root, because only roots are top-level
            // entries of the cached list.
            MaterialType parentMt = mt;
            for (int i = 0; i < mtLevel - 1; i++) {
                parentMt = materialTypeMapper.findMaterialTypeByOldId(parentMt.getParentId());
            }
            List<String> objectList = redisTemplate.opsForList().range("wms_materialTree_result", 0, -1);
            for (int i = 0; i < objectList.size(); i++) {
                String s = objectList.get(i);
                JSONObject jsonObject = JSONObject.parseObject(s);
                Long id = Long.valueOf(jsonObject.getString("id"));
                if (Long.compare(parentMt.getOldId(), id) == 0) {
                    // For a root, the cached entry is rewritten with spread removed, while the
                    // caller receives the newly built node with spread true.
                    if (mtLevel == 1) {
                        jsonObject.remove("spread");
                        stringObjectMap.remove("spread");
                        redisTemplate.opsForList().set("wms_materialTree_result", i, JSONObject.toJSONString(jsonObject));
                        jsonObject.put("spread", true);
                        stringObjectMap.put("spread", true);
                        result.add(stringObjectMap);
                    } else {
                        // rewriteTree places the new node deep in the root's children.
                        // stringObjectMap is the same object embedded there, so removing its
                        // spread before serializing keeps it stored collapsed. spread is restored
                        // only for the response.
                        List<Object> childList = (List<Object>) jsonObject.get("children");
                        List<Object> objectList1 = rewriteTree(childList, stringObjectMap, mtLevel - 1, mt, 1);
                        jsonObject.put("children", objectList1);
                        jsonObject.remove("spread");
                        stringObjectMap.remove("spread");
                        redisTemplate.opsForList().set("wms_materialTree_result", i, JSONObject.toJSONString(jsonObject));
                        jsonObject.put("spread", true);
                        stringObjectMap.put("spread", true);
                        result.add(jsonObject);
                    }
                } else {
                    // Every other root is re-serialized at its index unchanged and returned as
                    // parsed JSON.
                    redisTemplate.opsForList().set("wms_materialTree_result", i, JSONObject.toJSONString(jsonObject));
                    result.add(jsonObject);
                }
            }
            return result;
        } else {
            //如果该类型没有子集，则直接刷新展开树，并返回最新结果
            List<String> objectList = redisTemplate.opsForList().range("wms_materialTree_result", 0, -1);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //寻找要设置子集的一级列表
            MaterialType parent = mt;
            for (int i = 0; i < mtLevel - 1; i++) {
                parent = materialTypeMapper.findMaterialTypeByOldId(parent.getParentId());
            }

            for (int i = 0; i < objectList.size(); i++) {
                String s = objectList.get(i);
                JSONObject jsonObject = JSONObject.parseObject(s);
                Long id = Long.valueOf(jsonObject.getString("id"));
                if (Long.compare(id, parent.getOldId()) == 0) {
                    // Only the returned copy changes in this branch; nothing is written back to
                    // Redis.
                    jsonObject = setTreeChildrenSpreadIsTrue(jsonObject, mt, mtLevel - 1, map);
                }
                result.add(jsonObject);
            }

            return result;
        }
    }

    /**
     * Walks down one root to the node for mt. level is how many steps remain. At each step, the
     * child on the path is marked spread and recursed into, and every sibling's children are reset
     * to the placeholder [1], so only one path stays expanded. At level 0 the node is rebuilt with
     * mt's materials.
     */
    public JSONObject setTreeChildrenSpreadIsTrue(JSONObject jsonObject, MaterialType mt, Integer level, Map<String, Object> map) {
        if (level != 0) {
            //寻找要设置子集的mt
            MaterialType parent = mt;
            // From mt, level − 1 parent steps give the ancestor that sits in this node's children.
            // For example, mt at level 4 with level 3 at the root walks up twice to its level-2
            // ancestor.
            for (int i = 0; i < level - 1; i++) {
                parent = materialTypeMapper.findMaterialTypeByOldId(parent.getParentId());
            }
            jsonObject.put("spread", true);
            JSONArray children = jsonObject.getJSONArray("children");
            for (int i = 0; i < children.size(); i++) {
                JSONObject object = children.getJSONObject(i);
                Long id = Long.valueOf(object.getString("id"));
                if (Long.compare(id, parent.getOldId()) == 0) {
                    //进入递归
                    JSONObject object1 = setTreeChildrenSpreadIsTrue(object, mt, level - 1, map);
                    children.set(i, object1);
                } else {
                    //其余子节点的children重置为占位值1
                    List<Object> list = new ArrayList<>();
                    list.add(1);
                    object.put("children", list);
                }
            }
        } else {
            //根据是否传入仓库id选择物料的加载方式
            Object o2 = map.get("depositoryId");
            String mname = "";
            Object o = map.get("mname");
            if (o != null) {
                mname = o.toString();
            }
            // With a depositoryId, materials come from that depository and place (placeId "0" is
            // the default place). Otherwise they are filtered by adminorg, where an empty adminorg
            // means all materials of the type.
            if (o2 != null) {
                String depositoryId = o2.toString();
                Object o3 = map.get("placeId");
                String placeId = "";
                if (o3 != null) {
                    placeId = o3.toString();
                }
                List<Object> objectList = AddMaterialByType(mt, mname, depositoryId, placeId);
                Map<String, Object> stringObjectMap = new HashMap<>();
                stringObjectMap = InitTreeMenusTest(mt, objectList);
                // The node is replaced, not edited, so it holds only title, id, children and
                // spread.
                jsonObject = new JSONObject(stringObjectMap);
            } else {
                Object o1 = map.get("adminorg");
                String adminorg = "";
                if (o1 != null) {
                    adminorg = o1.toString();
                }
                List<Object> list = AddMaterialByType(mt, mname, adminorg);
                Map<String, Object> stringObjectMap = new HashMap<>();
                stringObjectMap = InitTreeMenusTest(mt, list);
                jsonObject = new JSONObject(stringObjectMap);
            }
        }
        return jsonObject;
    }

    /**
     * Recurses up the parent chain with one query per step. The count ends when a parent lookup
     * returns null, so a root called with level 1 returns 1 and its grandchild returns 3.
     */
    @Override
    public Integer getMtLevel(MaterialType mt, Integer level) {
        MaterialType materialTypeByOldId = materialTypeMapper.findMaterialTypeByOldId(mt.getParentId());
        if (materialTypeByOldId == null) {
            return level;
        }
        return getMtLevel(materialTypeByOldId, level + 1);
    }

    @Override
    public List<MaterialAndProducedDate> findMaterialAndProducedDateByMid(Integer mid) {
        return materialMapper.findMaterialAndProducedDateByMid(mid);
    }

    @Override
    public MaterialAndProducedDate findMaterialAndProducedDateByMidAndProducedDate(Map<String, Object> map) {
        return materialMapper.findMaterialAndProducedDateByMidAndProducedDate(map);
    }

    /**
     * Collapses a type in the cached tree by removing its spread flag. Its loaded children stay in
     * place. Only types that have child types are handled; the matching root entry is rewritten,
     * and the scan stops there.
     */
    @Override
    public void closeTreeChildren(Long mtId) {
        MaterialType mt = materialTypeMapper.findMaterialTypeByOldId(mtId);
        Integer mtLevel = getMtLevel(mt, 1);
        List<MaterialType> materialTypeByParent = materialTypeMapper.findMaterialTypeByParent(mtId);
        if (materialTypeByParent.size() > 0) {
            List<String> objectList = redisTemplate.opsForList().range("wms_materialTree_result", 0, -1);
            //寻找要设置子集的mt
            MaterialType parentMt = mt;
            for (int i = 0; i < mtLevel - 1; i++) {
                parentMt = materialTypeMapper.findMaterialTypeByOldId(parentMt.getParentId());
            }
            for (int i = 0; i < objectList.size(); i++) {
                String s = objectList.get(i);
                JSONObject jsonObject = JSONObject.parseObject(s);
                Long id = Long.valueOf(jsonObject.getString("id"));
                if (Long.compare(id, parentMt.getOldId()) == 0) {
                    // closeTree starts on the root's children with depth mtLevel − 1, so a level-2
                    // type is matched directly in that array.
                    JSONArray children = closeTree(jsonObject.getJSONArray("children"), mtLevel - 1, mt);
                    jsonObject.put("children", children);
                    redisTemplate.opsForList().set("wms_materialTree_result", i, JSONObject.toJSONString(jsonObject));
                    break;
                }
            }
        }
    }

    /**
     * Moves quantity of one inventory row from one place to another. In the row's base unit, it
     * moves hundredths directly, subject to the target's max. In a split unit, it takes from the
     * source's split stock, or breaks whole base units when that stock is short, and then adds to
     * the target's split stock, carrying every full base unit upward.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer editPlaceMaterial(Map<String, Object> map) {
        //转移库存，库存不能超过库位的最大容量
        Integer id = ObjectFormatUtil.toInteger(map.get("mid"));
        Inventory inventoryByMid = materialMapper.findInventoryById(id);
        Integer fromPlaceId = ObjectFormatUtil.toInteger(map.get("fromPlaceId"));
        Place fromPlace = placeService.findPlaceById(fromPlaceId);
        MaterialAndPlace pidAndMidForBefore = placeService.findPlaceAndMaterialByMidAndPid(fromPlaceId, id);
        Double quantity = ObjectFormatUtil.toDouble(map.get("quantity"));
        Integer toPlaceId = ObjectFormatUtil.toInteger(map.get("toPlaceId"));
        Place toPlace = placeService.findPlaceById(toPlaceId);
        MaterialAndPlace pidAndMidForAfter = placeService.findPlaceAndMaterialByMidAndPid(toPlaceId, id);

        String unit = (String) map.get("unit");
        // (int)(quantity * 100) truncates: moving 2.5 from a link holding 1000 leaves 750. This
        // remainder is used only in the same-unit branch.
        int beforeQuantity = pidAndMidForBefore.getQuantity() - (int) (quantity * 100);
        if (inventoryByMid.getUnit().equals(unit)) {
            //直接做库存移动
            if (toPlace.getQuantity() + (int) (quantity * 100) > toPlace.getMax()) {
                return -1;
            }
            if (pidAndMidForAfter != null) {
                pidAndMidForAfter.setQuantity(pidAndMidForAfter.getQuantity() + (int) (quantity * 100));
                placeService.updateMaterialAndPlace(pidAndMidForAfter);
            } else {
                Map<String, Object> insertAfter = new HashMap<>();
                insertAfter.put("mid", id);
                insertAfter.put("quantity", (int) (quantity * 100));
                insertAfter.put("pid", toPlaceId);
                placeService.addMaterialOnPlace(insertAfter);
            }
            // A remainder of zero or less deletes the source link instead of storing a
            // non-positive quantity. The place totals below still change by the full moved amount.
            if (beforeQuantity > 0) {
                pidAndMidForBefore.setQuantity(beforeQuantity);
                placeService.updateMaterialAndPlace(pidAndMidForBefore);
            } else {
                placeService.deleteMaterialAndPlace(pidAndMidForBefore.getId());
            }
            //其次操作库位库存
            fromPlace.setQuantity(fromPlace.getQuantity() - (int) (quantity * 100));
            toPlace.setQuantity(toPlace.getQuantity() + (int) (quantity * 100));
            placeService.UpdatePlace(fromPlace);
            placeService.UpdatePlace(toPlace);
        } else {
            //涉及到换算转移，则需要从计量单位出发
            //获取原始商品拆分信息
            Map<String, Object> paramForSplitInfo = new HashMap<>();
            paramForSplitInfo.put("newUnit", unit);
            paramForSplitInfo.put("mid", inventoryByMid.getMid());
            // Requires a split definition for this material and unit; otherwise getId below
            // throws.
            SplitInfo splitInfo = splitUnitMapper.findSplitInfoByMidAndUnit(paramForSplitInfo);
            //找到拆分信息后，进行数值转换，如果拆分库存足够转移，则直接更改库存，否则拆分库存不足，需要对物料库存进行数值转换
            Map<String, Object> paramForSplitInventory = new HashMap<>();
            paramForSplitInventory.put("sid", splitInfo.getId());
            paramForSplitInventory.put("iid", pidAndMidForBefore.getId());
            SplitInventory splitInventoryForBefore = splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);
            // The source's split stock in this unit covers the move, so the moved amount (in
            // hundredths) is taken from it and counted as out.
            if (splitInventoryForBefore != null && splitInventoryForBefore.getSaveQuantity() >= (int) (quantity * 100)) {
                splitInventoryForBefore.setSaveQuantity(splitInventoryForBefore.getSaveQuantity() - (int) (quantity * 100));
                splitInventoryForBefore.setOutQuantity(splitInventoryForBefore.getOutQuantity() + (int) (quantity * 100));
                splitUnitMapper.updateSplitInventory(splitInventoryForBefore);
            } else {
                //无法直接换算的情况下,需要把物料库存转换后，仍然存储在藏匿库位中
                int scale = splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1);
                //计算转换后，移出的数量
                int num = (int) Math.ceil(quantity / scale);
                //先更新总库存，再更新库位中的库存
                inventoryByMid.setQuantity(inventoryByMid.getQuantity() - num * 100);
                materialMapper.updateInventory(inventoryByMid);
                pidAndMidForBefore.setQuantity(pidAndMidForBefore.getQuantity() - (num * 100));
                placeService.updateMaterialAndPlace(pidAndMidForBefore);
                //然后原先的库位对应拆分库存表中，新增一个拆分库存量
                Map<String, Object> insertForSplitInventory = new HashMap<>();
                insertForSplitInventory.put("mid", inventoryByMid.getMid());
                insertForSplitInventory.put("mcode", inventoryByMid.getCode());
                if (inventoryByMid.getPrice() == null) {
                    inventoryByMid.setPrice(0D);
                }
                // The split price is the stored price divided by the scale. "flagForApproval"
                // false is passed so addSplitInventory skips the approval step, and the
                // application-in record it reports under "applicationInIdForOut" is deleted.
                insertForSplitInventory.put("price", inventoryByMid.getPrice() / scale);
                insertForSplitInventory.put("quantity", num * scale - quantity);
                insertForSplitInventory.put("unit", unit);
                insertForSplitInventory.put("depositoryId", map.get("depositoryId"));
                insertForSplitInventory.put("placeId", pidAndMidForBefore.getPid());
                insertForSplitInventory.put("type", "in");
                //避免审批流程登记
                insertForSplitInventory.put("flagForApproval", false);
                splitUnitService.addSplitInventory(insertForSplitInventory);

                //删除掉insertForSplitInventory中新增的无用入库记录
                Integer new_id = ObjectFormatUtil.toInteger(insertForSplitInventory.get("applicationInIdForOut"));
                depositoryRecordMapper.deleteApplicationInRecordById(new_id);
            }

            //更新移入后库存,更新移入拆分库存信息
            Map<String, Object> paramForNewMap = new HashMap<>();
            paramForNewMap.put("mid", inventoryByMid.getMid());
            if (inventoryByMid.getPrice() == null) {
                inventoryByMid.setPrice(0D);
            }
            // This price (base price in units, as a string) goes with paramForNewMap in case part
            // of the move rolls up into base stock at the target.
            paramForNewMap.put("price", String.valueOf(inventoryByMid.getPrice() / 100.0));
            paramForNewMap.put("unit", unit);
            paramForNewMap.put("depositoryId", map.get("depositoryId"));
            paramForNewMap.put("placeId", toPlace.getId());
            if (pidAndMidForAfter != null) {
                paramForSplitInventory.put("iid", pidAndMidForAfter.getId());
                SplitInventory splitInventoryForAfter = splitUnitMapper.findSplitInventoryByIidAndSid(paramForSplitInventory);
                if (splitInventoryForAfter != null) {
                    // Stored split stock is hundredths, so 800 plus 7 moved gives 15. If the
                    // split's quantity is 12, dispose = 1 and 3 remains, stored as 300. The 1
                    // carried goes to the parent split unit if there is one, or else into base
                    // stock via applicationInPlace.
                    double realQuantity = (double) splitInventoryForAfter.getSaveQuantity() / 100 + quantity;
                    if (realQuantity >= splitInfo.getQuantity()) {
                        int dispose = (int) (Math.floor(realQuantity / splitInfo.getQuantity()));
                        realQuantity = realQuantity - (double) (dispose * splitInfo.getQuantity());
                        splitInventoryForAfter.setSaveQuantity((int) (realQuantity * 100));
                        // inQuantity grows by the full moved amount even when part of it was
                        // carried upward.
                        splitInventoryForAfter.setInQuantity(splitInventoryForAfter.getInQuantity() + (int) (quantity * 100));
                        splitUnitMapper.updateSplitInventory(splitInventoryForAfter);
                        //如果存在父级拆分量，则需要对父级进行递归处理
                        if (splitInfo.getParentId() != null) {
                            SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                            splitUnitService.updateSplitInfoSaveQuantity(parentSplitInfo, dispose, pidAndMidForAfter.getId(), paramForNewMap, quantity, splitInfo);
                        } else {
                            //如果没有父级商品，则需要直接入库
                            if (inventoryByMid.getPrice() == null) {
                                inventoryByMid.setPrice(0D);
                            }
                            paramForNewMap.put("price", Double.toString(inventoryByMid.getPrice() / 100));
                            paramForNewMap.put("realQuantity", String.valueOf(dispose));
                            paramForNewMap.put("quantity", String.valueOf(dispose));
                            //不用生成入库记录
                            depositoryRecordService.applicationInPlace(paramForNewMap, false);
                            // The record applicationInPlace reports under "id" is deleted right
                            // after, so the roll-up leaves no application-in record.
                            depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(paramForNewMap.get("id")));
                        }
                    } else {
                        splitInventoryForAfter.setSaveQuantity((int) (realQuantity * 100));
                        splitInventoryForAfter.setInQuantity(splitInventoryForAfter.getInQuantity() + (int) (quantity * 100));
                        splitUnitMapper.updateSplitInventory(splitInventoryForAfter);
                    }
                } else {
                    // The target link exists but has no split row for this unit yet. A new row is
                    // created, and the same carry rule as above applies. Here inQuantity is set to
                    // the remainder, not the moved total.
                    Map<String, Object> insertForSplitInventory = new HashMap<>();
                    insertForSplitInventory.put("sid", splitInfo.getId());
                    insertForSplitInventory.put("outQuantity", 0);
                    insertForSplitInventory.put("iid", pidAndMidForAfter.getId());
                    if (quantity >= splitInfo.getQuantity()) {
                        int dispose = (int) (Math.floor(quantity / splitInfo.getQuantity()));
                        double realQuantity = quantity - (dispose * splitInfo.getQuantity());
                        insertForSplitInventory.put("saveQuantity", (int) (realQuantity * 100));
                        insertForSplitInventory.put("inQuantity", (int) (realQuantity * 100));
                        splitUnitMapper.addSplitInventory(insertForSplitInventory);
                        //如果存在父级拆分量
                        if (splitInfo.getParentId() != null) {
                            SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                            splitUnitService.updateSplitInfoSaveQuantity(parentSplitInfo, dispose, pidAndMidForAfter.getId(), paramForNewMap, quantity, splitInfo);
                        } else {
                            //如果没有父级商品，则需要直接入库
                            if (inventoryByMid.getPrice() == null) {
                                inventoryByMid.setPrice(0D);
                            }
                            paramForNewMap.put("price", Double.toString(inventoryByMid.getPrice() / 100));
                            paramForNewMap.put("realQuantity", String.valueOf(dispose));
                            paramForNewMap.put("quantity", String.valueOf(dispose));
                            //不用生成入库记录
                            depositoryRecordService.applicationInPlace(paramForNewMap, false);
                            depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(paramForNewMap.get("id")));
                        }

                    } else {
                        insertForSplitInventory.put("saveQuantity", (int) (quantity * 100));
                        insertForSplitInventory.put("inQuantity", (int) (quantity * 100));
                        splitUnitMapper.addSplitInventory(insertForSplitInventory);

                    }

                }
            } else {
                // The target place has no link for this material, so one is created with quantity
                // 0. Its new id, read from insertForAfter, keys the split row and any parent
                // roll-up.
                Map<String, Object> insertForAfter = new HashMap<>();
                insertForAfter.put("mid", id);
                insertForAfter.put("quantity", 0);
                insertForAfter.put("pid", toPlaceId);
                placeService.addMaterialOnPlace(insertForAfter);
                Map<String, Object> insertForSplitInventory = new HashMap<>();
                insertForSplitInventory.put("sid", splitInfo.getId());
                insertForSplitInventory.put("iid", insertForAfter.get("id"));
                insertForSplitInventory.put("outQuantity", 0);
                if (quantity >= splitInfo.getQuantity()) {
                    int dispose = (int) (Math.floor(quantity / splitInfo.getQuantity()));
                    double realQuantity = quantity - (dispose * splitInfo.getQuantity());
                    insertForSplitInventory.put("saveQuantity", (int) (realQuantity * 100));
                    insertForSplitInventory.put("inQuantity", (int) (realQuantity * 100));
                    splitUnitMapper.addSplitInventory(insertForSplitInventory);
                    if (splitInfo.getParentId() != null) {
                        SplitInfo parentSplitInfo = splitUnitMapper.findSplitInfoById(splitInfo.getParentId());
                        splitUnitService.updateSplitInfoSaveQuantity(parentSplitInfo, dispose, ObjectFormatUtil.toInteger(insertForAfter.get("id")), paramForNewMap, quantity, splitInfo);
                    } else {
                        //如果没有父级商品，则需要直接入库
                        if (inventoryByMid.getPrice() == null) {
                            inventoryByMid.setPrice(0D);
                        }
                        paramForNewMap.put("price", Double.toString(inventoryByMid.getPrice() / 100));
                        paramForNewMap.put("realQuantity", String.valueOf(dispose));
                        paramForNewMap.put("quantity", String.valueOf(dispose));
                        //不用生成入库记录
                        depositoryRecordService.applicationInPlace(paramForNewMap, false);
                        depositoryRecordMapper.deleteApplicationInRecordById(ObjectFormatUtil.toInteger(paramForNewMap.get("id")));
                    }

                } else {
                    insertForSplitInventory.put("saveQuantity", (int) (quantity * 100));
                    insertForSplitInventory.put("inQuantity", (int) (quantity * 100));
                    splitUnitMapper.addSplitInventory(insertForSplitInventory);
                }
            }
        }
        // Every completed move returns 1; only the capacity rejection returns -1.
        return 1;
    }

    /**
     * Returns a new array holding the same node objects. At depth 1, the node whose id is mt loses
     * its spread flag. Deeper, the ancestor of mt at this depth is found by walking up mtLevel − 1
     * parents, and the call recurses into that ancestor's children.
     */
    public JSONArray closeTree(JSONArray jsonArray, Integer mtLevel, MaterialType mt) {
        MaterialType parent = mt;
        JSONArray ja = new JSONArray();
        if (mtLevel == 1) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Long oId = Long.valueOf(object.getString("id"));
                if (Long.compare(oId, mt.getOldId()) == 0) {
                    object.remove("spread");
                }
                ja.add(object);
            }
        } else {
            for (int i = 0; i < mtLevel - 1; i++) {
                parent = materialTypeMapper.findMaterialTypeByOldId(parent.getParentId());
            }
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Long oId = Long.valueOf(object.getString("id"));
                if (Long.compare(oId, parent.getOldId()) == 0) {
                    JSONArray children = object.getJSONArray("children");
                    JSONArray objects = closeTree(children, mtLevel - 1, mt);
                    object.put("children", objects);
                }
                ja.add(object);
            }
        }
        return ja;
    }

    /**
     * flag counts how far the target mt is below the level of childrenList. Each step up replaces
     * mt with its parent and raises level, until mt is the ancestor present in childrenList. For
     * example, a level-4 target with flag 3 ends at its level-2 ancestor with level 3.
     */
    public List<Object> rewriteTree(List<Object> childrenList, Map<String, Object> stringObjectMap, Integer flag, MaterialType mt, Integer level) {

        if (flag == 1) {
            Integer nowLevel = 1;
            List<Object> list = new ArrayList<>();
            //如果是最开始就直接添加
            Long somId = mt.getOldId();
            for (int i = 0; i < childrenList.size(); i++) {
                JSONObject jsonObject = (JSONObject) childrenList.get(i);
                Long id = Long.valueOf(jsonObject.getString("id"));
                // If the matched node is the target itself, it is replaced by the new map.
                // Otherwise the search descends through updateTreeChildren, and the node is marked
                // spread.
                if (Long.compare(somId, id) == 0) {
                    Long childrenId = Long.valueOf(stringObjectMap.get("id").toString());
                    if (Long.compare(childrenId, id) == 0) {
                        list.add(stringObjectMap);
                    } else {
                        nowLevel++;
                        JSONArray children = jsonObject.getJSONArray("children");
                        List<Object> objectList = updateTreeChildren(children, stringObjectMap, level, nowLevel);
                        jsonObject.put("children", objectList);
                        jsonObject.put("spread", true);
                        list.add(jsonObject);
                    }
                } else {
                    list.add(jsonObject);
                }
            }
            return list;
        }
        mt = materialTypeMapper.findMaterialTypeByOldId(mt.getParentId());
        return rewriteTree(childrenList, stringObjectMap, flag - 1, mt, level + 1);
    }

    /**
     * Replaces the target node, found by map's id, once level equals nowLevel. Before that, level
     * − nowLevel parent steps from the target give the ancestor in this list, whose children are
     * rewritten recursively and marked spread. Sibling nodes are passed through unchanged.
     */
    public List<Object> updateTreeChildren(List<Object> childrenList, Map<String, Object> map, Integer level, Integer nowLevel) {
        //要新增子集的MaterialType
        Long somId = Long.valueOf(map.get("id").toString());
        List<Object> children = new ArrayList<>();
        if (level - nowLevel == 0) {
            //添加map进去
            for (int i = 0; i < childrenList.size(); i++) {
                JSONObject o = (JSONObject) childrenList.get(i);
                Long id = Long.valueOf(o.getString("id"));
                if (Long.compare(somId, id) == 0) {
                    children.add(map);
                } else {
                    children.add(o);
                }
            }
        } else {
            MaterialType parent = materialTypeMapper.findMaterialTypeByOldId(somId);
            for (int i = 0; i < level - nowLevel; i++) {
                parent = materialTypeMapper.findMaterialTypeByOldId(parent.getParentId());
            }
            for (int i = 0; i < childrenList.size(); i++) {
                JSONObject o = (JSONObject) childrenList.get(i);
                Long id = Long.valueOf(o.getString("id"));
                if (Long.compare(id, parent.getOldId()) == 0) {
                    List<Object> objectList = updateTreeChildren(o.getJSONArray("children"), map, level, nowLevel + 1);
                    o.put("children", objectList);
                    o.put("spread", true);
                }
                children.add(o);
            }
        }

        return children;
    }

    /**
     * Builds the full tree, filtered by name and admin org, with one Task per root type on a pool
     * sized to the number of roots. Results arrive in completion order, not root order, and a
     * failed task adds null. With no roots, newFixedThreadPool(0) throws IllegalArgumentException.
     */
    @Override
    public List<Object> InitTreeMenus(String mname, String adminorg) {
        List<MaterialType> materialTypeNoParent = materialTypeMapper.findMaterialTypeNoParent();
        ExecutorService exs = Executors.newFixedThreadPool(materialTypeNoParent.size());
        List<Object> list = new ArrayList<>();
        List<Future<Object>> futureList = new ArrayList<>();
        CompletionService<Object> completionService = new ExecutorCompletionService<>(exs);
        for (int i = 0; i < materialTypeNoParent.size(); i++) {
            MaterialType materialType = materialTypeNoParent.get(i);
            Future<Object> future = completionService.submit(new Task(materialType, mname, adminorg));
            futureList.add(future);
        }
        for (int i = 0; i < materialTypeNoParent.size(); i++) {
            Object result = null;
            try {
                result = completionService.take().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            list.add(result);
        }

        exs.shutdown();
        return list;
    }

    /**
     * Same parallel build, but each root's materials are limited to stock at the given depository
     * and place, through TaskForTaking.
     */
    @Override
    public List<Object> InitTreeMenus(String mname, String depositoryId, String placeId) {
        List<MaterialType> materialTypeNoParent = materialTypeMapper.findMaterialTypeNoParent();
        ExecutorService exs = Executors.newFixedThreadPool(materialTypeNoParent.size());
        List<Object> list = new ArrayList<>();
        List<Future<Object>> futureList = new ArrayList<>();
        CompletionService<Object> completionService = new ExecutorCompletionService<>(exs);
        for (int i = 0; i < materialTypeNoParent.size(); i++) {
            MaterialType materialType = materialTypeNoParent.get(i);
            Future<Object> future = completionService.submit(new TaskForTaking(materialType, mname, depositoryId, placeId));
            futureList.add(future);
        }
        for (int i = 0; i < materialTypeNoParent.size(); i++) {
            Object result = null;
            try {
                result = completionService.take().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            list.add(result);
        }

        exs.shutdown();
        return list;
    }

    /**
     * Passes an empty adminorg, so materials are not filtered by depository, only by name.
     */
    @Override
    public List<Object> InitTreeMenus(String mname) {
        List<MaterialType> materialTypeNoParent = materialTypeMapper.findMaterialTypeNoParent();
        ExecutorService exs = Executors.newFixedThreadPool(materialTypeNoParent.size());
        List<Object> list = new ArrayList<>();
        List<Future<Object>> futureList = new ArrayList<>();
        CompletionService<Object> completionService = new ExecutorCompletionService<>(exs);
        for (int i = 0; i < materialTypeNoParent.size(); i++) {
            MaterialType materialType = materialTypeNoParent.get(i);
            Future<Object> future = completionService.submit(new Task(materialType, mname, ""));
            futureList.add(future);
        }
        for (int i = 0; i < materialTypeNoParent.size(); i++) {
            Object result = null;
            try {
                result = completionService.take().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            list.add(result);
        }

        exs.shutdown();
        return list;
    }

    /**
     * Plain node map without spread. A null type yields null, which callers add to their lists as
     * is.
     */
    public Map<String, Object> InitTreeMenus(MaterialType mt, List<Object> children) {
        if (mt != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", mt.getTname());
            map.put("id", mt.getOldId());
            map.put("children", children);
            return map;
        }
        return null;
    }

    /**
     * Same node map as InitTreeMenus, but with spread set true so the UI shows it expanded.
     */
    public Map<String, Object> InitTreeMenusTest(MaterialType mt, List<Object> children) {
        if (mt != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", mt.getTname());
            map.put("id", mt.getOldId());
            map.put("children", children);
            map.put("spread", true);
            return map;
        }
        return null;
    }

    /**
     * Builds the leaf entries of one type. An empty adminorg lists the type's materials, with ids
     * that are material ids. Otherwise it lists inventory rows in every depository of that admin
     * org, with ids that are inventory ids and with split stock appended to each title. A
     * non-empty mname keeps only names containing it (case-sensitive). Quantities are shown as
     * returned by the mapper.
     */
    public List<Object> AddMaterialByType(MaterialType mt, String mname, String adminorg) {
        if (mt != null) {
            Map<String, Object> param = new HashMap<>();
            param.put("materialTypeId", mt.getOldId());
            List<Inventory> materialPByCondition = new ArrayList<>();
            List<Material> materialByDepositorys = new ArrayList<>();
            int flag = 0;
            if ("".equals(adminorg)) {
                materialByDepositorys = materialMapper.findMaterialByCondition(param);
                flag = 1;
            } else {
                List<Depository> depositoryByAdminorg = depositoryMapper.findDepositoryByAdminorg(adminorg);

                List<Integer> dids = new ArrayList<>();
                for (Depository depository : depositoryByAdminorg) {
                    dids.add(depository.getId());
                }
                param.put("list", dids);
                //这里返回的是按照库存列表展示的物料，而不是仅仅物料
                materialPByCondition = materialMapper.findMaterialByDepositorysAndType(param);
                flag = 2;
            }
            List<Object> result = new ArrayList<>();
            if (flag == 1) {
                if ("".equals(mname)) {
                    for (Material material : materialByDepositorys) {
                        Map<String, Object> map = new HashMap<>();
                        String version = material.getVersion();
                        if (version == null) {
                            version = "";
                        }
                        String title = material.getMname() + "," + "规格型号： " + version;
                        // Stock is appended only when the row carries a depositoryId.
                        if (material.getDepositoryId() != null) {
                            title += "," + "当前库存为：" + material.getUnit() + ":" + material.getQuantity();
                        }
                        map.put("title", title);
                        map.put("id", material.getId());
                        result.add(map);
                    }
                } else {
                    for (Material material : materialByDepositorys
                    ) {
                        Map<String, Object> map = new HashMap<>();
                        if (material.getMname().contains(mname)) {
                            String version = material.getVersion();
                            if (version == null) {
                                version = "";
                            }
                            String title = material.getMname() + "," + "规格型号： " + version;
                            if (material.getDepositoryId() != null) {
                                title += "," + "当前库存为：" + material.getUnit() + ":" + material.getQuantity();

                            }
                            map.put("title", title);
                            map.put("id", material.getId());
                            result.add(map);
                        }
                    }

                }
            } else {
                if ("".equals(mname)) {
                    for (Inventory inventory : materialPByCondition) {
                        Map<String, Object> map = new HashMap<>();
                        String version = inventory.getVersion();
                        if (version == null) {
                            version = "";
                        }
                        String title = "";
                        title = inventory.getMname() + "," + "规格型号： " + version;
                        if (inventory.getDepositoryId() != null) {
                            //如果商品有设置拆分,则输出拆分数据
                            title += "," + "当前库存为：" + inventory.getUnit() + ":" + inventory.getQuantity();
                            // Each split row adds its saved quantity and unit, for example
                            // ",30piece". Each split definition is read separately per row.
                            List<SplitInventory> splitInventoryList = splitUnitMapper.findSplitInventoryByIid(inventory.getId());
                            //如果存在拆分值，则输出拆分数据
                            if (splitInventoryList.size() > 0) {
                                for (SplitInventory splitInventory : splitInventoryList) {
                                    SplitInfo splitInfoById = splitUnitMapper.findSplitInfoById(splitInventory.getSid());
                                    title += "," + splitInventory.getSaveQuantity() + splitInfoById.getNewUnit();
                                }
                            }
                        }
                        map.put("title", title);
                        map.put("id", inventory.getId());
                        result.add(map);
                    }
                } else {
                    for (Inventory inventory : materialPByCondition
                    ) {
                        Map<String, Object> map = new HashMap<>();
                        if (inventory.getMname().contains(mname)) {
                            String version = inventory.getVersion();
                            if (version == null) {
                                version = "";
                            }
                            String title = inventory.getMname() + "," + "规格型号： " + version;
                            if (inventory.getDepositoryId() != null) {
                                //如果商品有设置拆分,则输出拆分数据
                                title += "," + "当前库存为：" + inventory.getUnit() + ":" + inventory.getQuantity();
                                List<SplitInventory> splitInventoryList = splitUnitMapper.findSplitInventoryByIid(inventory.getId());
                                //如果存在拆分值，则输出拆分数据
                                if (splitInventoryList.size() > 0) {
                                    for (SplitInventory splitInventory : splitInventoryList) {
                                        SplitInfo splitInfoById = splitUnitMapper.findSplitInfoById(splitInventory.getSid());
                                        title += "," + splitInventory.getSaveQuantity() + splitInfoById.getNewUnit();
                                    }
                                }
                            }
                            map.put("title", title);
                            map.put("id", inventory.getId());
                            result.add(map);
                        }
                    }

                }

            }

            return result;
        }
        return null;
    }

    /**
     * Builds the leaf entries of one type for stock taking: inventory rows linked to the given
     * place. A placeId of "0" means the default place within depositoryId. Any other placeId takes
     * its depository from the place row, and depositoryId is then not used.
     */
    public List<Object> AddMaterialByType(MaterialType mt, String mname, String depositoryId, String placeId) {
        if (mt != null) {
            Map<String, Object> param = new HashMap<>();
            param.put("materialTypeId", mt.getOldId());
            List<Inventory> materialPByCondition = new ArrayList<>();
            List<Integer> dids = new ArrayList<>();
            if ("0".equals(placeId)) {
                dids.add(ObjectFormatUtil.toInteger(depositoryId));
                param.put("list", dids);
                //查找对应mt下的服从条件的商品信息
                List<Inventory> materialByDepositorysAndType = materialMapper.findMaterialByDepositorysAndType(param);
                for (int i = 0; i < materialByDepositorysAndType.size(); i++) {
                    Inventory material = materialByDepositorysAndType.get(i);
                    MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(0, material.getId());
                    if (placeAndMaterialByMidAndPid != null) {
                        materialPByCondition.add(material);
                    }
                }
            } else {
                Integer pid = ObjectFormatUtil.toInteger(placeId);
                Place placeById = placeService.findPlaceById(pid);
                dids.add(placeById.getDid());
                param.put("list", dids);
                //查找对应mt下的服从条件的商品信息
                List<Inventory> materialByDepositorysAndType = materialMapper.findMaterialByDepositorysAndType(param);
                for (int i = 0; i < materialByDepositorysAndType.size(); i++) {
                    Inventory material = materialByDepositorysAndType.get(i);
                    MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(pid, material.getId());
                    if (placeAndMaterialByMidAndPid != null) {
                        materialPByCondition.add(material);
                    }
                }
            }
            List<Object> result = new ArrayList<>();
            if ("".equals(mname)) {
                for (Inventory material : materialPByCondition) {
                    Map<String, Object> map = new HashMap<>();
                    String version = material.getVersion();
                    if (version == null) {
                        version = "";
                    }
                    String title = material.getMname() + "," + "规格型号： " + version;
                    map.put("title", title);
                    map.put("id", material.getId());
                    result.add(map);
                }
            } else {
                for (Inventory material : materialPByCondition) {
                    Map<String, Object> map = new HashMap<>();
                    if (material.getMname().contains(mname)) {
                        String version = material.getVersion();
                        if (version == null) {
                            version = "";
                        }
                        String title = material.getMname() + "," + "规格型号： " + version;
                        map.put("title", title);
                        map.put("id", material.getId());
                        result.add(map);
                    }
                }

            }

            return result;
        }
        return null;
    }

    /**
     * True when at least one type has this id as its parent.
     */
    public boolean isChildForMaterialType(Integer id) {
        boolean flag = false;
        Map<String, Object> param = new HashMap<>();
        param.put("parentId", id);
        Integer count = materialTypeMapper.findMaterialTypeCountByCondition(param);
        if (count > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Builds a full subtree below a type, recursing depth-first. Child types with no children of
     * their own get their materials, and the rest get their subtree. Returns null when the type
     * has no child types, so the caller attaches materials instead. No state filter is applied.
     */
    public List<Object> findChildForMaterialTypeByParent(Long id, String mname, String adminorg) {
        //先持续向下递近，而后逆向构造树结构--递归
        Map<String, Object> param = new HashMap<>();
        List<Object> result = new ArrayList<>();
        Map<String, Object> stringObjectMap = new HashMap<>();
        param.put("parentId", id);
        List<MaterialType> materialTypeByCondition = materialTypeMapper.findMaterialTypeByCondition(param);
        if (materialTypeByCondition.size() > 0) {
            for (MaterialType mt : materialTypeByCondition) {
                //先找子集，在找子集子集，层层递进，逆向构建树
                List<Object> childForMaterialTypeByParent = findChildForMaterialTypeByParent(mt.getOldId(), mname, adminorg);
                if (childForMaterialTypeByParent == null) {
                    //如果mt的子集未找到，则找物料
                    List<Object> list = AddMaterialByType(mt, mname, adminorg);
                    stringObjectMap = InitTreeMenus(mt, list);
                } else {
                    stringObjectMap = InitTreeMenus(mt, childForMaterialTypeByParent);
                }
                result.add(stringObjectMap);
            }
            return result;
        }
        return null;
    }

    /**
     * Same recursion as the adminorg overload, with leaf materials limited to the given depository
     * and place.
     */
    public List<Object> findChildForMaterialTypeByParent(Long id, String mname, String depositoryId, String placeId) {
        //先持续向下递近，而后逆向构造树结构--递归
        Map<String, Object> param = new HashMap<>();
        List<Object> result = new ArrayList<>();
        Map<String, Object> stringObjectMap = new HashMap<>();
        param.put("parentId", id);
        List<MaterialType> materialTypeByCondition = materialTypeMapper.findMaterialTypeByCondition(param);
        if (materialTypeByCondition.size() > 0) {
            for (MaterialType mt : materialTypeByCondition) {
                //先找子集，在找子集子集，层层递进，逆向构建树
                List<Object> childForMaterialTypeByParent = findChildForMaterialTypeByParent(mt.getOldId(), mname, depositoryId, placeId);
                if (childForMaterialTypeByParent == null) {
                    //如果mt的子集未找到，则找物料
                    List<Object> list = AddMaterialByType(mt, mname, depositoryId, placeId);
                    stringObjectMap = InitTreeMenus(mt, list);
                } else {
                    stringObjectMap = InitTreeMenus(mt, childForMaterialTypeByParent);
                }
                result.add(stringObjectMap);
            }
            return result;
        }
        return null;
    }


    /**
     * Returns the cached tree when present. Otherwise it builds one node per root in parallel and
     * pushes each to Redis as it completes, renewing the expiry to the next early morning on every
     * push. synchronized stops two first calls on this bean from both rebuilding. On any task
     * failure the partial list is deleted and an IllegalStateException is thrown.
     */
    @Override
    public synchronized List<Object> InitTreeMenus_Test() {
        List<Object> list = new ArrayList<>();
        List<String> wms_materialTree_result = redisTemplate.opsForList().range("wms_materialTree_result", 0, -1);
        if (wms_materialTree_result == null || wms_materialTree_result.size() == 0) {
            //如果Redis中不存在，则首先查询数据库，其次对数据库进行多线程处理
            List<MaterialType> materialTypeNoParent = materialTypeMapper.findMaterialTypeNoParent();
            ExecutorService exs = Executors.newFixedThreadPool(materialTypeNoParent.size());
            List<Future<Object>> futureList = new ArrayList<>();
            CompletionService<Object> completionService = new ExecutorCompletionService<>(exs);
            for (MaterialType materialType : materialTypeNoParent) {
                Future<Object> future = completionService.submit(new TaskTest(materialType, 1, 1));
                futureList.add(future);
            }

            for (int i = 0; i < materialTypeNoParent.size(); i++) {
                Object result = null;
                try {
                    result = completionService.take().get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    exs.shutdownNow();
                    redisTemplate.delete("wms_materialTree_result");
                    throw new IllegalStateException(e);
                }
                list.add(result);
                // The list order follows task completion, not root order; AddInitTreeMenus finds
                // roots by id, not by position.
                redisTemplate.opsForList().rightPush("wms_materialTree_result", JSON.toJSONString(result));
                redisTemplate.expire("wms_materialTree_result", DateUtil.getSecondsNextEarlyMorning(), TimeUnit.SECONDS);
            }
            exs.shutdown();
        } else {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            for (String s : wms_materialTree_result) {
                JSONObject jsonObject = JSONObject.parseObject(s);
                list.add(jsonObject);
            }
        }
        return list;
    }

    /**
     * Deletes the cache and rebuilds it the same way. A failed task is not fatal here: its null
     * result is pushed in JSON form.
     */
    @Override
    public void RefreshInitTreeMenus() {
        redisTemplate.delete("wms_materialTree_result");
        List<MaterialType> materialTypeNoParent = materialTypeMapper.findMaterialTypeNoParent();
        ExecutorService exs = Executors.newFixedThreadPool(materialTypeNoParent.size());
        List<Future<Object>> futureList = new ArrayList<>();
        CompletionService<Object> completionService = new ExecutorCompletionService<>(exs);
        for (MaterialType materialType : materialTypeNoParent) {
            Future<Object> future = completionService.submit(new TaskTest(materialType, 1, 1));
            futureList.add(future);
        }

        for (int i = 0; i < materialTypeNoParent.size(); i++) {
            Object result = null;
            try {
                result = completionService.take().get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            redisTemplate.opsForList().rightPush("wms_materialTree_result", JSON.toJSONString(result));
            redisTemplate.expire("wms_materialTree_result", DateUtil.getSecondsNextEarlyMorning(), TimeUnit.SECONDS);
        }
        exs.shutdown();
    }

    /**
     * Type-only subtree of active types (state 1), with no materials. Leaf types get null
     * children, and a type without active children returns null.
     */
    public List<Object> findChildForMaterialTypeByParent_OnlyType(Long Oldid) {
        //先持续向下递近，而后逆向构造树结构--递归
        Map<String, Object> param = new HashMap<>();
        List<Object> result = new ArrayList<>();
        param.put("parentId", Oldid);
        param.put("state", 1);
        List<MaterialType> materialTypeByCondition = materialTypeMapper.findMaterialTypeByCondition(param);
        if (materialTypeByCondition.size() > 0) {
            for (MaterialType mt : materialTypeByCondition) {
                //先找子集，在找子集子集，层层递进，逆向构建树
                List<Object> childForMaterialTypeByParent = findChildForMaterialTypeByParent_OnlyType(mt.getOldId());
                result.add(InitTreeMenus(mt, childForMaterialTypeByParent));
            }
            return result;
        }
        return null;
    }

    /**
     * When level equals staticlevel, it returns the direct active children, each holding its
     * type-only subtree or the placeholder [1]. The recursive call passes level + 1, so deeper
     * levels always take the type-only path. With no active children, it falls through to
     * findChildForMaterialTypeByParent_OnlyType, which returns null.
     */
    public List<Object> findChildForMaterialTypeByParent_Test(Long Oldid, int level, int staticlevel) {
        //先持续向下递近，而后逆向构造树结构--递归
        Map<String, Object> param = new HashMap<>();
        List<Object> result = new ArrayList<>();
        Map<String, Object> stringObjectMap = new HashMap<>();
        param.put("parentId", Oldid);
        param.put("state", 1);
        List<MaterialType> materialTypeByCondition = materialTypeMapper.findMaterialTypeByCondition(param);
        if (materialTypeByCondition.size() > 0) {
            if (level == staticlevel) {
                for (int i = 0; i < materialTypeByCondition.size(); i++) {
                    MaterialType mt = materialTypeByCondition.get(i);
                    List<Object> childForMaterialTypeByParent_test = findChildForMaterialTypeByParent_Test(mt.getOldId(), level + 1, staticlevel);
                    if (childForMaterialTypeByParent_test == null) {
                        List<Object> list = new ArrayList<>();
                        //用1作为占位子节点
                        list.add(1);
                        stringObjectMap = InitTreeMenus(mt, list);
                    } else {
                        stringObjectMap = InitTreeMenus(mt, childForMaterialTypeByParent_test);
                    }
                    result.add(stringObjectMap);
                }
                return result;
            }
        }
        //只查询子类型
        List<Object> childForMaterialTypeByParent_onlyType = findChildForMaterialTypeByParent_OnlyType(Oldid);
        return childForMaterialTypeByParent_onlyType;
    }

    /**
     * Builds one root's node for the admin-org tree: its full subtree, or its materials directly
     * when it has no child types. As an inner class it uses the enclosing service's mappers.
     */
    class Task implements Callable<Object> {

        MaterialType mt;
        String mname;
        String adminorg;

        public Task(MaterialType mt, String mname, String adminorg) {
            this.mt = mt;
            this.mname = mname;
            this.adminorg = adminorg;
        }

        @Override
        public Object call() throws Exception {
            List<Object> childForMaterialTypeByParent = findChildForMaterialTypeByParent(mt.getOldId(), mname, adminorg);
            Map<String, Object> stringObjectMap = new HashMap<>();
            if (childForMaterialTypeByParent != null) {
                stringObjectMap = InitTreeMenus(mt, childForMaterialTypeByParent);
            } else {
                List<Object> materialByType = AddMaterialByType(mt, mname, adminorg);
                stringObjectMap = InitTreeMenus(mt, materialByType);
            }
            return stringObjectMap;
        }
    }

    /**
     * Builds one root's node for the stock-taking tree, passing depository and place down to the
     * leaf material queries.
     */
    class TaskForTaking implements Callable<Object> {

        MaterialType mt;
        String mname;
        String placeId;
        String depositoryId;

        public TaskForTaking(MaterialType mt, String mname, String depositoryId, String placeId) {
            this.mt = mt;
            this.mname = mname;
            this.placeId = placeId;
            this.depositoryId = depositoryId;
        }

        @Override
        public Object call() throws Exception {
            List<Object> childForMaterialTypeByParent = findChildForMaterialTypeByParent(mt.getOldId(), mname, depositoryId, placeId);
            Map<String, Object> stringObjectMap = new HashMap<>();
            if (childForMaterialTypeByParent != null) {
                stringObjectMap = InitTreeMenus(mt, childForMaterialTypeByParent);
            } else {
                List<Object> materialByType = AddMaterialByType(mt, mname, depositoryId, placeId);
                stringObjectMap = InitTreeMenus(mt, materialByType);
            }
            return stringObjectMap;
        }
    }

    /**
     * Builds one root's node for the cached tree. It calls the _Test builder with 1 and 1 whatever
     * its level fields hold, and lists all materials of the root, unfiltered, when the root has no
     * active child types.
     */
    class TaskTest implements Callable<Object> {
        MaterialType mt;
        Integer level;
        Integer staticLevel;

        public TaskTest(MaterialType mt, Integer level, Integer staticLevel) {
            this.mt = mt;
            this.level = level;
            this.staticLevel = staticLevel;
        }

        @Override
        public Object call() throws Exception {
            List<Object> childForMaterialTypeByParent = findChildForMaterialTypeByParent_Test(mt.getOldId(), 1, 1);
            Map<String, Object> stringObjectMap = new HashMap<>();
            if (childForMaterialTypeByParent != null) {
                stringObjectMap = InitTreeMenus(mt, childForMaterialTypeByParent);
            } else {
                List<Object> materialByType = AddMaterialByType(mt, "", "");
                stringObjectMap = InitTreeMenus(mt, materialByType);
            }

            return stringObjectMap;
        }
    }

    /**
     * Handles a batch of type ids. It loads all materials of these types in one query, then
     * filters them per type in parallel on its own pool. It collects as many results as there are
     * ids in the batch, in completion order.
     */
    class TaskTest_New implements Callable<Object> {
        List<Long> materialTypeIdList;

        public TaskTest_New(List<Long> materialTypeByCondition) {
            materialTypeIdList = materialTypeByCondition;
        }

        @Override
        public Object call() throws Exception {
            List<Object> list = new ArrayList<>();
            List<Material> materialByTypeIds = materialMapper.findMaterialByTypeIds(materialTypeIdList);
            List<MaterialType> materialTypeByOldIds = materialTypeMapper.findMaterialTypeByOldIds(materialTypeIdList);
            ExecutorService exs = Executors.newFixedThreadPool(materialTypeByOldIds.size());
            List<Future<Object>> futureList = new ArrayList<>();
            CompletionService<Object> completionService = new ExecutorCompletionService<>(exs);
            for (int i = 0; i < materialTypeByOldIds.size(); i++) {
                MaterialType mt = materialTypeByOldIds.get(i);
                Future<Object> future = completionService.submit(new MtTaskTest_New(mt, materialByTypeIds));
                futureList.add(future);
            }

            for (int i = 0; i < materialTypeIdList.size(); i++) {
                Object result = null;
                try {
                    result = completionService.take().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                list.add(result);
            }

            exs.shutdown();
            return list;
        }
    }

    /**
     * Keeps the shared materials whose type id equals this type's oldId. Long.compare unboxes both
     * ids, so a material with a null type id throws. The result is one node that carries parentId.
     */
    class MtTaskTest_New implements Callable<Object> {
        MaterialType mt;
        List<Material> materiaList;

        public MtTaskTest_New(MaterialType mt, List<Material> materiaList) {
            this.mt = mt;
            this.materiaList = materiaList;
        }

        @Override
        public Object call() throws Exception {
            List<Material> materialList = new ArrayList<>();
            for (int i = 0; i < materiaList.size(); i++) {
                Material material = materiaList.get(i);
                if (Long.compare(material.getMaterialTypeId(), mt.getOldId()) == 0) {
                    materialList.add(material);
                }
            }
            List<Object> objectList = AddMaterialByType_New(materialList);
            Map<String, Object> objectMap = InitTreeMenus_New(mt, objectList);

            return objectMap;
        }
    }

    /**
     * Like InitTreeMenus, but adds parentId so flat batches of nodes can be placed under their
     * parents later.
     */
    public Map<String, Object> InitTreeMenus_New(MaterialType mt, List<Object> children) {
        if (mt != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", mt.getTname());
            map.put("id", mt.getOldId());
            map.put("parentId", mt.getParentId());
            map.put("children", children);
            return map;
        }
        return null;
    }

    /**
     * One entry per material, titled "name,规格型号： version", with a null version shown as empty.
     */
    public List<Object> AddMaterialByType_New(List<Material> materialList) {
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < materialList.size(); i++) {
            Material material = materialList.get(i);
            Map<String, Object> map = new HashMap<>();
            String version = material.getVersion();
            if (version == null) {
                version = "";
            }
            String title = material.getMname() + "," + "规格型号： " + version;
            map.put("title", title);
            map.put("id", material.getId());
            result.add(map);
        }
        return result;
    }

    /**
     * Name search across every type. The types are split into batches of 100, and each batch is
     * searched in its own task. type "1" searches materials, "2" inventory, and "3" inventory at
     * the placeId in map. The flattened type nodes are then filtered by buildTreeForSelectName to
     * those with matches. For example, 250 types give threadSize 3 and batches of 100, 100 and 50.
     */
    @Override
    public List<Object> InitTreeForSelectName(String mname, String type,Map<String ,Object> map) {
        List<MaterialType> materialTypeAll = materialTypeMapper.findMaterialTypeAll();
        int totalVal = materialTypeAll.size();
        double size = 100.00;
        int threadSize = (int) Math.ceil(totalVal / size);

        ExecutorService exs = Executors.newFixedThreadPool(threadSize);
        List<Object> list = new ArrayList<>();
        List<Future<Object>> futureList = new ArrayList<>();
        CompletionService<Object> completionService = new ExecutorCompletionService<>(exs);
        List<Long> materialTypeList = new ArrayList<>();

        boolean flagForStock = false;
        if ("3".equals(type)) {
            flagForStock = true;
        }

        for (int i = 0; i < materialTypeAll.size(); i++) {
            MaterialType materialType = materialTypeAll.get(i);
            // The 100th id is added before the batch is submitted, so each full batch holds
            // exactly 100 and the final partial batch goes out after the loop.
            if ((i + 1) % 100 == 0) {
                materialTypeList.add(materialType.getOldId());
                TaskTestForSelectMname taskTestForSelectMname = new TaskTestForSelectMname(materialTypeList, mname, type);
                if (flagForStock) {
                    taskTestForSelectMname.setMap(map);
                }
                Future<Object> future = completionService.submit(taskTestForSelectMname);
                futureList.add(future);
                materialTypeList = new ArrayList<>();
            } else {
                materialTypeList.add(materialType.getOldId());
            }
        }
        if (materialTypeList.size() > 0) {
            TaskTestForSelectMname taskTestForSelectMname = new TaskTestForSelectMname(materialTypeList, mname, type);
            if (flagForStock) {
                taskTestForSelectMname.setMap(map);
            }
            Future<Object> future = completionService.submit(taskTestForSelectMname);
            futureList.add(future);
        }

        // threadSize equals the number of batches submitted, so this takes exactly one result per
        // batch. With no types at all, threadSize is 0 and creating the pool throws
        // IllegalArgumentException.
        for (int i = 0; i < threadSize; i++) {
            Object result = null;
            try {
                result = completionService.take().get();
            } catch (InterruptedException | ExecutionException e) {
                exs.shutdownNow();
                throw new IllegalStateException(e);
            }
            // Each batch returns a list of type nodes, which is flattened here.
            list.addAll((Collection<? extends Object>) result);
        }

        exs.shutdown();
        return buildTreeForSelectName(list);
    }

    /**
     * Marks the matched code row with flag 1; barCodeToQrCode uses flag 2. Both return -1 when
     * nothing matches the QR lookup.
     */
    @Override
    public Integer qrCodeToBarCode(Map<String, Object> map) {
        MaterialAndBarCode materialAndBarCodeByQrCode = materialMapper.findMaterialAndBarCodeByQrCode(map);
        if (materialAndBarCodeByQrCode != null) {
            map.put("id", materialAndBarCodeByQrCode.getId());
            map.put("flag", 1);
            return materialMapper.updateQrCodeAndMaterial(map);
        }
        return -1;
    }

    @Override
    public Integer barCodeToQrCode(Map<String, Object> map) {
        MaterialAndBarCode materialAndBarCodeByQrCode = materialMapper.findMaterialAndBarCodeByQrCode(map);
        if (materialAndBarCodeByQrCode != null) {
            map.put("id", materialAndBarCodeByQrCode.getId());
            map.put("flag", 2);
            return materialMapper.updateQrCodeAndMaterial(map);
        }
        return -1;
    }

    @Override
    public Integer findInventoryCountByDepository(List<Integer> depositoryIds) {
        return materialMapper.findInventoryCountByDepository(depositoryIds);
    }

    /**
     * Lists place-level stock for stock taking with the same paging rule as the other lists.
     * placeId must be present. A placeId of 0 is removed from the query map, and quantities are
     * converted from hundredths before packing.
     */
    @Override
    public List<MaterialAndPlaceForViewP> findInventoryForStockTaking(Map<String, Object> map) {
        Integer size = 10;
        Integer page = 1;
        if (map.containsKey("size")) {
            size = ObjectFormatUtil.toInteger(map.get("size"));
            map.put("size", size);
        }
        if (map.containsKey("page")) {
            page = ObjectFormatUtil.toInteger(map.get("page"));
            //将page转换为数据库需要的begin数值
            map.put("begin", (page - 1) * size);
        }
        Integer placeId = ObjectFormatUtil.toInteger(map.get("placeId"));
        if (Integer.compare(placeId, 0) == 0) {
            map.remove("placeId");
        }

        List<MaterialAndPlaceForViewP> placeAndMaterialByCondition = placeService.findPlaceAndMaterialByCondition(map);
        for (MaterialAndPlaceForViewP placeAndPlaceForViewP : placeAndMaterialByCondition) {
            placeAndPlaceForViewP.setInventory(placeAndPlaceForViewP.getInventory() / 100);
        }
        return packMpvList(placeAndMaterialByCondition, map);
    }

    /**
     * For each place-material row, it records stock for every split unit and for the base unit,
     * and appends a synthetic SplitInfo naming the base unit to the row's unit list. It then fills
     * in any saved stock-taking result from Redis.
     */
    List<MaterialAndPlaceForViewP> packMpvList(List<MaterialAndPlaceForViewP> materialAndPlaceForViewList, Map<String, Object> map) {
        for (MaterialAndPlaceForViewP mpv : materialAndPlaceForViewList) {
            List<SplitInfo> list = splitUnitMapper.findSplitInfoByMid(mpv.getMid());
            Map<String, Double> splitInventory = new HashMap<>();
            MaterialAndPlace placeAndMaterial = placeService.findPlaceAndMaterialById(mpv.getId());
            for (SplitInfo si : list) {
                double allInventoryForSplitInfo = splitUnitService.findAllInventoryForSplitInfo(-1, placeAndMaterial, si.getId(), 0.00, true);
                splitInventory.put(si.getNewUnit(), allInventoryForSplitInfo);
            }
            //手动添加基础拆分量
            SplitInfo s = new SplitInfo();
            s.setNewUnit(mpv.getUnit());
            list.add(s);
            //手动添加基础拆分量
            splitInventory.put(mpv.getUnit(), mpv.getInventory());
            mpv.setSplitInventory(splitInventory);
            mpv.setSplitInfoList(list);
            //从Redis中获取当前盘点结果，如果存在盘点结果，则填充到盘点列表中
            String key = "wms_stockTaking_" + map.get("userTokenId") + "_" + DateUtil.getNowTime() + "_" + mpv.getId();
            String takingResultString = (String) redisTemplate.opsForHash().get(key, "takingResultString");
            String takingResult = (String) redisTemplate.opsForHash().get(key, "takingResult");
            String number = (String) redisTemplate.opsForHash().get(key, "number");
            String unit = (String) redisTemplate.opsForHash().get(key, "unit");
            mpv.setTakingUnit(unit);
            // The saved unit must be a key of splitInventory, or unboxing the missing value
            // throws. For example, with 12.0 boxes and number "2", Inventory_down gives 10,
            // Inventory_up gives 14, and any other result gives 1200. The int cast truncates.
            if (number != null) {
                mpv.setTakingInventory(number);
                //盘点结果处于不同状态的情况下，需要设置盘点结果
                if ("Inventory_down".equals(takingResult)) {
                    mpv.setStockTakingQuantity((int) (splitInventory.get(unit) - ObjectFormatUtil.toDouble(number)));
                } else if ("Inventory_up".equals(takingResult)) {
                    mpv.setStockTakingQuantity((int) (splitInventory.get(unit) + ObjectFormatUtil.toDouble(number)));
                } else {
                    //未盘点 正常
                    mpv.setStockTakingQuantity((int) (splitInventory.get(unit) * 100));
                }
            }
            mpv.setTakingResultString(takingResultString);
            mpv.setTakingResult(takingResult);
        }
        return materialAndPlaceForViewList;
    }

    /**
     * Node map for the name-search tree, with parentId kept as in InitTreeMenus_New.
     */
    public Map<String, Object> InitTreeMenusForSelectName(MaterialType mt, List<Object> children) {
        if (mt != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", mt.getTname());
            map.put("id", mt.getOldId());
            map.put("parentId", mt.getParentId());
            map.put("children", children);
            return map;
        }
        return null;
    }

    /**
     * A non-null materialList wins, giving plain material titles. Otherwise each inventory row is
     * titled with its depository name, base stock and every split unit's saved quantity, with one
     * depository lookup and one split lookup per row. With both lists null, the result is empty.
     */
    public List<Object> AddMaterialByTypeForSelectMname(List<Material> materialList, List<Inventory> inventoryList) {
        List<Object> result = new ArrayList<>();
        if (materialList != null) {
            for (Material material : materialList) {
                Map<String, Object> map = new HashMap<>();
                String version = material.getVersion();
                if (version == null) {
                    version = "";
                }
                String title = "";
                title = material.getMname() + "," + "规格型号： " + version;
                map.put("title", title);
                map.put("id", material.getId());
                result.add(map);
            }
        } else if (inventoryList != null) {
            //按仓库库存展示物料
            for (Inventory inventory : inventoryList) {
                Map<String, Object> map = new HashMap<>();
                String version = inventory.getVersion();
                if (version == null) {
                    version = "";
                }
                StringBuilder title = new StringBuilder();
                Depository depositoryById = depositoryMapper.findDepositoryById(inventory.getDepositoryId());
                title = new StringBuilder(inventory.getMname() + "," + "规格型号： " + version + "，" + depositoryById.getDname() + "库存数量：" + inventory.getUnit() + ":" + inventory.getQuantity());
                List<SplitInventory> splitInventoryList = splitUnitMapper.findSplitInventoryByIid(inventory.getId());
                //如果存在拆分值，则输出拆分数据
                if (splitInventoryList.size() > 0) {
                    for (SplitInventory splitInventory : splitInventoryList) {
                        SplitInfo splitInfoById = splitUnitMapper.findSplitInfoById(splitInventory.getSid());
                        title.append("，").append(splitInfoById.getNewUnit()).append(":").append(splitInventory.getSaveQuantity());
                    }
                }
                map.put("title", title.toString());
                map.put("id", inventory.getId());
                result.add(map);
            }
        }

        return result;
    }

    /**
     * Searches one batch of types by name. type "1" loads materials, "2" loads inventory, and "3"
     * loads inventory kept only when linked to the placeId from the map set by setMap. It then
     * builds one node per type in parallel and waits for one result per id in the batch.
     */
    class TaskTestForSelectMname implements Callable<Object> {
        List<Long> materialTypeIdList;
        String mname;
        String type;
        Map<String ,Object> map;

        public TaskTestForSelectMname(List<Long> materialTypeByCondition, String mname, String type) {
            this.materialTypeIdList = materialTypeByCondition;
            this.mname = mname;
            this.type = type;
        }

        public void setMap(Map<String, Object> map) {
            this.map = map;
        }

        @Override
        public Object call() throws Exception {
            List<Object> list = new ArrayList<>();
            //其次根据名称模糊搜索相关商品
            Map<String, Object> paramForMnameAndMtid = new HashMap<>();
            paramForMnameAndMtid.put("list", materialTypeIdList);
            paramForMnameAndMtid.put("mname", mname);
            List<Material> materialByTypeIds = new ArrayList<>();
            List<Inventory> inventoryByTypeIdsAndMname = new ArrayList<>();
            if ("1".equals(type)){
                materialByTypeIds = materialMapper.findMaterialByTypeIdsAndMname(paramForMnameAndMtid);
            }else if ("2".equals(type)){
                inventoryByTypeIdsAndMname = materialMapper.findInventoryByTypeIdsAndMname(paramForMnameAndMtid);
            }else if ("3".equals(type)){
                //通过系列名称模糊搜索商品的库存
                List<Inventory> inventoryList = materialMapper.findInventoryByTypeIdsAndMname(paramForMnameAndMtid);
                // map is set only for type "3", so this lookup needs placeId in the caller's map.
                Integer placeId = ObjectFormatUtil.toInteger(map.get("placeId"));
                for (Inventory inventory : inventoryList){
                    MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(placeId, inventory.getId());
                    if (placeAndMaterialByMidAndPid != null){
                        inventoryByTypeIdsAndMname.add(inventory);
                    }
                }
            }
            List<MaterialType> materialTypeByOldIds = materialTypeMapper.findMaterialTypeByOldIds(materialTypeIdList);

            // The pool is sized to the types found for the batch; an empty batch makes
            // newFixedThreadPool throw.
            ExecutorService exs = Executors.newFixedThreadPool(materialTypeByOldIds.size());
            List<Future<Object>> futureList = new ArrayList<>();
            CompletionService<Object> completionService = new ExecutorCompletionService<>(exs);
            if ("1".equals(type)){
                for (MaterialType mt : materialTypeByOldIds){
                    Future<Object> future = completionService.submit(new MtTaskTestForSelectMname(mt, materialByTypeIds,mname,type));
                    futureList.add(future);
                }
            }else if ("2".equals(type) || "3".equals(type)){
                for (MaterialType mt : materialTypeByOldIds){
                    MtTaskTestForSelectMname mtTaskTestForSelectMname = new MtTaskTestForSelectMname(mt, materialByTypeIds,mname,type);
                    mtTaskTestForSelectMname.setInventoryList(inventoryByTypeIdsAndMname);
                    Future<Object> future = completionService.submit(mtTaskTestForSelectMname);
                    futureList.add(future);
                }
            }

            for (int i = 0; i < materialTypeIdList.size(); i++){
                Object result = null;
                try {
                    result = completionService.take().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                list.add(result);
            }

            exs.shutdown();
            return list;
        }
    }

    /**
     * Keeps only type nodes with at least one matching entry. The children lists built by
     * AddMaterialByTypeForSelectMname are never null.
     */
    public List<Object> buildTreeForSelectName(List<Object> list){
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++){
            JSONObject jsonObject = new JSONObject((Map) list.get(i));
            JSONArray children = jsonObject.getJSONArray("children");
            if (children.size() > 0){
                result.add(jsonObject);
            }
        }
        return result;
    }

    /**
     * Filters the batch's materials (type "1") or inventory rows (types "2" and "3") down to this
     * type's oldId and wraps them as one node. A type value other than these three yields a node
     * with empty children.
     */
    class MtTaskTestForSelectMname implements Callable<Object> {
        MaterialType mt;
        List<Material> materiaList;
        String mname;
        String type;
        List<Inventory> inventorys;

        public MtTaskTestForSelectMname(MaterialType mt, List<Material> materiaList,String mname,String type) {
            this.mt = mt;
            this.materiaList = materiaList;
            this.mname = mname;
            this.type = type;
        }

        public void setInventoryList(List<Inventory> inventoryList){
            this.inventorys = inventoryList;
        }

        @Override
        public Object call() throws Exception {
            List<Material> materialList = new ArrayList<>();
            List<Inventory> inventoryList = new ArrayList<>();
            List<Object> objectList = new ArrayList<>();
            if ("1".equals(type)){
                for (int i = 0; i < materiaList.size(); i++) {
                    Material material = materiaList.get(i);
                    if (Long.compare(material.getMaterialTypeId(), mt.getOldId()) == 0) {
                        materialList.add(material);
                    }
                }
                objectList = AddMaterialByTypeForSelectMname(materialList,null);
            }else if ("2".equals(type) || "3".equals(type)){
                for (Inventory inventory : inventorys){
                    if (Long.compare(inventory.getMaterialTypeId(),mt.getOldId()) == 0){
                        inventoryList.add(inventory);
                    }
                }
                objectList = AddMaterialByTypeForSelectMname(null,inventoryList);
            }

            return InitTreeMenusForSelectName(mt, objectList);
        }
    }

}
