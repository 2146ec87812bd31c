/*
 * Static per-user holding area for Excel import rows that passed validation, keyed by work number,
 * with a separate map each for materials, material types and inventory. The expected order is add
 * after validation, get when the user confirms, then remove; nothing expires, so rows stay until
 * removed or replaced. Each map is a ConcurrentHashMap, so a null number or list throws
 * NullPointerException.
 */
package com.beldarix.depository_manage.security.pool;

import com.beldarix.depository_manage.entity.ExcelInfoByInventory;
import com.beldarix.depository_manage.entity.ExcelInfoByMT;
import com.beldarix.depository_manage.entity.ExcelInfoForMaterial;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Excel 导入待确认数据池：工号 -> 校验通过的数据
 */
public class ExcelFileInfoPool {

    private static final Map<String, List<ExcelInfoForMaterial>> materialPool = new ConcurrentHashMap<>();
    private static final Map<String, List<ExcelInfoByMT>> materialTypePool = new ConcurrentHashMap<>();
    private static final Map<String, List<ExcelInfoByInventory>> inventoryPool = new ConcurrentHashMap<>();

    public static void addUserExcelMaterialInfo(String number, List<ExcelInfoForMaterial> list) {
        // A new upload by the same user replaces the earlier list, and the list is held by
        // reference, so later changes to it by the caller show up here.
        materialPool.put(number, list);
    }

    public static List<ExcelInfoForMaterial> getUserExcelMaterialInfo(String number) {
        // Returns null when nothing is pending for that number, including after
        // removeUserExcelMaterialInfo.
        return materialPool.get(number);
    }

    public static void removeUserExcelMaterialInfo(String number) {
        materialPool.remove(number);
    }

    public static void addUserExcelMaterialTypeInfo(String number, List<ExcelInfoByMT> list) {
        materialTypePool.put(number, list);
    }

    public static List<ExcelInfoByMT> getUserExcelMaterialTypeInfo(String number) {
        return materialTypePool.get(number);
    }

    public static void removeUserExcelMaterialTypeInfo(String number) {
        materialTypePool.remove(number);
    }

    public static void addUserExcelInventoryInfo(String number, List<ExcelInfoByInventory> list) {
        inventoryPool.put(number, list);
    }

    public static List<ExcelInfoByInventory> getUserExcelInventoryInfo(String number) {
        return inventoryPool.get(number);
    }

    public static void removeUserExcelInventoryInfo(String number) {
        inventoryPool.remove(number);
    }
}
