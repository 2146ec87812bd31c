/*
 * Exposes HTTP endpoints under /split for the split-unit records of materials: adding, paging with
 * a count, editing and deleting them, pricing a material in a split unit, and checking whether a
 * chain of split records is all forbidden. Each endpoint checks the body for its required keys and
 * throws MyException with a missing-parameter message when they are absent; otherwise it hands the
 * work to SplitUnitService, and pricing also reads inventory through MaterialService. Delete
 * treats a service result of -1 as a record still in use and answers with code 666 instead of
 * deleting.
 */
package com.beldarix.depository_manage.controller;

import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.SplitInfo;
import com.beldarix.depository_manage.entity.SplitInventory;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.pojo.StatusInfo;
import com.beldarix.depository_manage.service.MaterialService;
import com.beldarix.depository_manage.service.SplitUnitService;
import com.beldarix.depository_manage.utils.CrudUtil;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/split")
public class SplitController {
    @Autowired
    SplitUnitService splitUnitService;
    @Autowired
    MaterialService materialService;

    /**
     * Only quantity and newUnit are checked; the whole body goes to addSplitInfo, and
     * CrudUtil.insertHandle is given a fixed 1 together with the service's return value.
     */
    @PostMapping("/splitAdd")
    public RestResponse splitAdd(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        if (map.containsKey("quantity") && map.containsKey("newUnit")) {
            Integer result = 1;
            return CrudUtil.insertHandle(result, splitUnitService.addSplitInfo(map));
        } else {
            throw new MyException("缺少必要参数");
        }
    }

    @PostMapping("/findSplitInventoryByIid")
    public RestResponse findSplitInventoryByIid(@RequestBody Map<String, Object> map) {
        if (map.containsKey("iid")) {
            Integer iid = ObjectFormatUtil.toInteger(map.get("iid"));
            List<SplitInventory> splitInventoryByIid = splitUnitService.findSplitInventoryByIid(iid);
            return new RestResponse(splitInventoryByIid);
        } else {
            throw new MyException("缺少必要参数");
        }
    }

    /**
     * The query-string parameters feed both the page query and the count query, so the rows and
     * the total use the same filter; both go back with code 200.
     */
    @GetMapping("/split_out")
    public RestResponse splitOut(@RequestParam Map<String, Object> map, HttpServletRequest request) {
        return new RestResponse(splitUnitService.findSplitInfoPByCondition(map), splitUnitService.findSplitInfoPCountByCondition(map), 200);
    }

    /**
     * Takes either a single id or an ids list; id is checked first, so a body holding both deletes
     * only the single id.
     */
    @PostMapping("/split_del")
    public RestResponse splitDel(@RequestBody Map<String, Object> map) {
        if (map.containsKey("id")) {
            Integer id = ObjectFormatUtil.toInteger(map.get("id"));
            Integer integer = splitUnitService.delSplitInfoById(id);
            // A result of -1 from delSplitInfoById marks a split record still in use, and the
            // failure goes back with code 666 rather than through deleteHandle.
            if (Integer.compare(integer, -1) == 0) {
                return new RestResponse("", 666, new StatusInfo("删除失败", "该拆单正在使用中，不允许进行删除操作"));
            }
            return CrudUtil.deleteHandle(1, integer);
        } else if (map.containsKey("ids")) {
            // Each id is tried on its own: in-use ones are fetched into errInfo for the reply and
            // skipped, and the rest add their counts to result.
            List<Integer> ids = (List<Integer>) map.get("ids");
            List<SplitInfo> errInfo = new ArrayList<>();
            int result = 0;
            for (Integer id : ids) {
                Integer integer = splitUnitService.delSplitInfoById(id);
                if (Integer.compare(integer, -1) == 0) {
                    errInfo.add(splitUnitService.findSplitInfoById(id));
                    continue;
                }
                result += integer;
            }
            // Success needs the summed count to equal the number of ids, e.g. ids [4, 9] with 9 in
            // use gives result 1 of 2 and the 666 reply listing record 9; any other shortfall also
            // ends in that reply.
            if (result == ids.size()) {
                return CrudUtil.deleteHandle(result, ids.size());
            }
            return new RestResponse(errInfo, 666, new StatusInfo("删除失败", "有正在使用中的拆单，不允许进行删除"));
        }
        throw new MyException("缺少必要参数");
    }

    @PostMapping("/split_edit")
    public RestResponse splitEdit(@RequestBody Map<String, Object> map) {
        // Only id is required; the full body goes to updateSplitInfo.
        if (map.containsKey("id")) {
            Integer integer = splitUnitService.updateSplitInfo(map);
            return CrudUtil.updateHandle(1, integer);
        } else {
            throw new MyException("缺少必要参数");
        }
    }

    @PostMapping("/calcPriceForSplit")
    public RestResponse calcPriceForSplit(@RequestBody Map<String, Object> map) {
        // with a split unit the inventory price is divided by the split scale, otherwise the plain inventory price is used
        SplitInfo splitInfoByMidAndUnit = splitUnitService.findSplitInfoByMidAndUnit(map);
        // A null lookup means mid and unit name no split record, so the plain price for mid is
        // used. In both branches only the first inventory row counts, and no inventory row yields
        // 0.
        if (splitInfoByMidAndUnit != null) {
            List<Inventory> inventoryByMid = materialService.findInventoryByMid(splitInfoByMidAndUnit.getMid());
            if (inventoryByMid.size() > 0) {
                Inventory inventory = inventoryByMid.get(0);
                // For example, a price of 120 with a scale quantity of 12 returns 10.
                return new RestResponse(inventory.getPrice() / splitUnitService.findSplitInfoScaleQuantity(splitInfoByMidAndUnit, -1));
            }
        } else {
            Integer mid = ObjectFormatUtil.toInteger(map.get("mid"));
            List<Inventory> inventoryList = materialService.findInventoryByMid(mid);
            if (inventoryList.size() > 0) {
                Inventory inventory = inventoryList.get(0);
                return new RestResponse(inventory.getPrice());
            }
        }
        return new RestResponse(0);
    }

    @PostMapping("/findAllSplitInfoForbidden")
    public RestResponse findAllSplitInfoForbidden(@RequestBody Map<String, Object> map) {
        // The id is the top of the chain, and the walk starts with flag true, so only the service
        // answers decide the boolean returned.
        if (map.containsKey("id")) {
            Integer sid = ObjectFormatUtil.toInteger(map.get("id"));
            boolean sonSplitInfoByParentId = findSonSplitInfoByParentId(sid, true);
            return new RestResponse(sonSplitInfoByParentId);
        } else {
            throw new MyException("缺少必要参数");
        }
    }

    /**
     * Walks down the chain one child per level. It fetches the split record whose parent is
     * parentId and the findAllSplitInfoForbidden answer for parentId, ANDs that answer into flag,
     * and recurses on the child until none is found. For 5 -> 8 -> nothing the result is answer(5)
     * && answer(8); the service is still queried at every level after flag turns false.
     */
    boolean findSonSplitInfoByParentId(Integer parentId, boolean flag) {
        SplitInfo splitInfoByParentId = splitUnitService.findSplitInfoByParentId(parentId);
        boolean allSplitInfoForbidden = splitUnitService.findAllSplitInfoForbidden(parentId);
        if (splitInfoByParentId == null) {
            return flag && allSplitInfoForbidden;
        }
        return findSonSplitInfoByParentId(splitInfoByParentId.getId(), flag && allSplitInfoForbidden);
    }
}
