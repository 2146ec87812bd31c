/*
 * REST endpoints under /place manage storage positions in a depository: regular places (flagType
 * 1) and trays (flagType 2). Listing fills each Place with its depository name and code and the
 * names of materials linked to it. The add endpoints build position codes from x/z coordinates or
 * from a running tray count, and normalise min/max in putMinAndMax before passing key/value maps
 * to PlaceService. The edit endpoints check that a code is unique within the depository before
 * updating. Several endpoints set state to 1 (usable) when the key "state" is present at all and
 * to 2 otherwise.
 */
package com.beldarix.depository_manage.controller;

import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.PidOrDidAndCode;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.pojo.InventoryP;
import com.beldarix.depository_manage.pojo.PlaceP;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.pojo.StatusInfo;
import com.beldarix.depository_manage.security.pool.AuthenticationTokenPool;
import com.beldarix.depository_manage.service.DepositoryService;
import com.beldarix.depository_manage.service.MaterialService;
import com.beldarix.depository_manage.service.PlaceService;
import com.beldarix.depository_manage.service.RoleService;
import com.beldarix.depository_manage.utils.CrudUtil;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
@RequestMapping("/place")
public class PlaceController {
    /**
     * The four services are injected by Spring and shared by all requests; the controller keeps no
     * per-request fields.
     */
    @Autowired
    PlaceService placeService;
    @Autowired
    MaterialService materialService;
    @Autowired
    DepositoryService depositoryService;
    @Autowired
    RoleService roleService;
    /**
     * 返回列表，库位或托位
     *
     * @param map
     * @return
     */
    @GetMapping("/findPlace")
    public RestResponse findMaterial(@RequestParam Map<String, Object> map) {
        // The same request parameter map drives both this query and the count query on return, so
        // filters and paging keys must suit both.
        List<Place> placeByCondition = placeService.findPlaceByCondition(map);
        List<PlaceP> placePList = new ArrayList<>();
        for (Place place : placeByCondition) {
            PlaceP placeP = new PlaceP(place);
            Integer depositoryId = place.getDid();
            Depository depositoryById = depositoryService.findDepositoryById(depositoryId);
            // A null link list is replaced by an empty one, so the name loop is skipped and the
            // PlaceP still gets a non-null list.
            List<MaterialAndPlace> placeAndMaterialByPid = placeService.findPlaceAndMaterialByPid(place.getId());
            if (placeAndMaterialByPid == null){
                placeAndMaterialByPid = new ArrayList<>();
            }
            // Names are joined with a comma after each one, so materials A and B give "A,B," and a
            // place with no links gives "".
            StringBuilder mname = new StringBuilder();
            for (MaterialAndPlace materialAndPlace : placeAndMaterialByPid) {
                Integer mid = materialAndPlace.getMid();
                // One inventory lookup is made per material link.
                Inventory materialById = materialService.findInventoryById(mid);
                mname.append(materialById.getMname()).append(",");
            }
            placeP.setMaterialAndPlaceList(placeAndMaterialByPid);
            placeP.setMname(mname.toString());
            // When no depository is found, depositoryName and depositoryCode stay unset on the
            // PlaceP.
            if (depositoryById != null) {
                placeP.setDepositoryName(depositoryById.getDname());
                placeP.setDepositoryCode(depositoryById.getCode());
            }
            placePList.add(placeP);
        }


        // The total comes from a separate count query, not from placePList.size(), so it can
        // exceed the rows returned for one page.
        return new RestResponse(placePList,placeService.findPlaceCountByCondition(map),200);
    }

    /**
     * 添加库位
     * list :批量添加
     * one: 单个添加
     *
     * @param map
     * @return
     */
    @PostMapping("/addPlace")
    public RestResponse insertPlace(@RequestBody Map<String, Object> map) {
        // Only "one" and "list" insert anything; any other value, including a missing key, throws
        // MyException.
        String type = (String) map.get("type");
        Map<String, Object> insert = new HashMap<>();
        Integer success = 0;
        Integer total = 0;
        if ("one".equals(type)) {//单个库位添加
            Integer place_x = ObjectFormatUtil.toInteger(map.get("place_x"));
            Integer place_z = ObjectFormatUtil.toInteger(map.get("place_z"));
            String min = (String) map.get("min");
            String max = (String) map.get("max");
            // Each coordinate is zero-padded to at least two digits, so x=3, z=12 gives "0312". A
            // value of 100 or more keeps all its digits, e.g. x=105, z=2 gives "10502".
            String code = String.format("%02d", place_x) + String.format("%02d", place_z);
            //x，z值设置
            insert.put("x", place_x);
            insert.put("z", place_z);
            //库位编码：x与z各取两位，不足补0
            insert.put("code", code);

            Depository depository = depositoryService.findDepositoryById(ObjectFormatUtil.toInteger(map.get("depositoryId")));
            String depositoryCode = depository.getCode();
            //仓库编码后两位加库位编码
            String kingdeeCode = depositoryCode.substring(depositoryCode.length() - 2) + code;
            // did is stored as the raw request value, not the converted Integer used for the
            // lookup.
            insert.put("did", map.get("depositoryId"));
            insert.put("kingdeecode", kingdeeCode);
            putMinAndMax(insert, min, max);
            insert.put("state", 1);//库位状态，1为可用状态，2为不可用
            insert.put("quantity", 0);//库位库存数
            insert.put("flagType", 1);//库位类型1为库位，2为托位
            // InsertPlace returns a count that is added to success; it is later compared with the
            // expected total.
            success += placeService.InsertPlace(insert);
        } else if ("list".equals(type)) {
            Integer place_start_x = ObjectFormatUtil.toInteger(map.get("place_start_x"));
            Integer place_end_x = ObjectFormatUtil.toInteger(map.get("place_end_x"));
            Integer place_start_z = ObjectFormatUtil.toInteger(map.get("place_start_z"));
            Integer place_end_z = ObjectFormatUtil.toInteger(map.get("place_end_z"));
            // Expected row count is the size of the coordinate rectangle: x 1..3 and z 1..2 give
            // 3*2=6. If an end is below its start, the loops run zero times.
            total = (place_end_x - place_start_x + 1) * (place_end_z - place_start_z + 1);
            String min = (String) map.get("min");
            String max = (String) map.get("max");
            // The depository is looked up once, and its code is reused for every generated place.
            Depository depository = depositoryService.findDepositoryById(ObjectFormatUtil.toInteger(map.get("depositoryId")));
            String depositoryCode = depository.getCode();
            for (int i = place_start_x; i <= place_end_x; i++) {
                for (int k = place_start_z; k <= place_end_z; k++) {
                    // z varies fastest, so x=1 produces "0101", "0102" before x=2 starts.
                    String code = String.format("%02d", i) + String.format("%02d", k);
                    // One insert map is reused; every key is set again before each InsertPlace
                    // call.
                    insert.put("x", i);
                    insert.put("z", k);
                    insert.put("code", code);
                    String kingdeeCode = depositoryCode.substring(depositoryCode.length() - 2) + code;
                    insert.put("did", map.get("depositoryId"));
                    insert.put("kingdeecode", kingdeeCode);
                    putMinAndMax(insert, min, max);
                    insert.put("state", 1);
                    insert.put("quantity", 0);
                    insert.put("flagType", 1);
                    success += placeService.InsertPlace(insert);
                }
            }
        } else {
            throw new MyException("所需请求参数缺失！");
        }
        // The expected count is 1 for a single insert and the rectangle size for a batch. It is
        // passed with success to CrudUtil.insertHandle to build the response.
        if ("one".equals(type)) {
            return CrudUtil.insertHandle(success, 1);
        } else if ("list".equals(type)) {
            return CrudUtil.insertHandle(success, total);
        } else {
            throw new MyException("请求参数错误！");
        }
    }

    /**
     * 库位的最小、最大存储量：空值记为 0，最大量按百倍存储，最多 999999999
     */
    private void putMinAndMax(Map<String, Object> insert, String min, String max) {
        // An empty min becomes 0. Any other string, including null, is stored as given.
        if (!"".equals(min)) {
            insert.put("min", min);
        } else {
            insert.put("min", 0);
        }
        // A non-empty max is scaled by 100 and capped: "12.5" gives 1250.0, and "20000000" gives
        // 2.0E9, which is at least 999999999, so 999999999 is stored.
        if (!"".equals(max)) {
            // The stored max is a Double, while a capped or empty max is an Integer.
            Double maxQuantity = ObjectFormatUtil.toDouble(max);
            maxQuantity = maxQuantity * 100;
            if (maxQuantity >= 999999999) {
                insert.put("max", 999999999);
            } else {
                insert.put("max", maxQuantity);
            }
        } else {
            insert.put("max", 0);
        }
    }

    /**
     * 添加托位
     *
     * @param map
     * @return
     */
    @PostMapping("/addTray")
    public RestResponse addTray(@RequestBody Map<String, Object> map) {
        String type = (String) map.get("type");
        Map<String, Object> insert = new HashMap<>();
        Integer success = 0;
        Integer total = 0;
        String min = (String) map.get("min");
        String max = (String) map.get("max");
        // min, max and did are set once before branching, so every tray in a batch shares them.
        putMinAndMax(insert, min, max);
        Object depositoryId = map.get("depositoryId");
        insert.put("did", depositoryId);
        // New tray codes continue from the number of existing flagType 2 places in this
        // depository. With a count of 4, "one" gives "F05", and "list" with num=3 gives F05, F06,
        // F07. Counts past 99 give codes such as "F100".
        Integer countForTray = placeService.findPlaceCoutnByTypeForFlag(2, ObjectFormatUtil.toInteger(depositoryId));
        // Trays get no x, z or kingdeecode, unlike places added through /addPlace.
        if ("one".equals(type)) {
            String code = "F" + String.format("%02d", countForTray+1);
            insert.put("code", code);
            insert.put("state", 1);
            insert.put("quantity", 0);
            insert.put("flagType", 2);
            success += placeService.InsertPlace(insert);
        } else if ("list".equals(type)) {
            Integer num = ObjectFormatUtil.toInteger(map.get("num"));
            insert.put("state", 1);
            insert.put("quantity", 0);
            insert.put("flagType", 2);
            total = num;
            // A num of zero or less inserts nothing, and total equals num.
            for (int i = 1; i <= num; i++) {
                String code = "F" + String.format("%02d", countForTray+i);
                insert.put("code", code);
                success += placeService.InsertPlace(insert);
            }
        }
        // Unlike insertPlace, an unknown type inserts nothing and only throws at the final else
        // below.
        if ("one".equals(type)) {
            return CrudUtil.insertHandle(success, 1);
        } else if ("list".equals(type)) {
            return CrudUtil.insertHandle(success, total);
        } else {
            throw new MyException("请求参数错误！");
        }
    }


    /**
     * 请求参数有两种类型：
     * 一种为根据id删除，参数key为 id ，value为 id
     * 一种为根据批量id删除，参数key为 ids，value为 id列表
     * 两者同时存在时按id删除
     *
     * @param map
     * @return
     */
    @PostMapping("/deletePlace")
    public RestResponse deletePlace(@RequestBody Map<String, Object> map) {
        // If both keys are sent, only "id" is used and "ids" is ignored.
        if (map.containsKey("id")) {
            Integer id = ObjectFormatUtil.toInteger(map.get("id"));
            return CrudUtil.deleteHandle(placeService.changeStateToDeletedById(id), 1);
        } else if (map.containsKey("ids")) {
            // The list is taken from the JSON body without checking its element types.
            List<Integer> ids = (List<Integer>) map.get("ids");
            // The expected count is ids.size(), so a duplicated id is counted twice.
            return CrudUtil.deleteHandle(placeService.changeStateToDeletedByIds(ids), ids.size());
        } else {
            throw new MyException("所需请求参数缺失！");
        }
    }

    /**
     * 单个库位修改功能
     * @param map
     * @return
     */
    @PostMapping("/place_edit")
    public RestResponse placeEdit(@RequestBody Map<String, Object> map) {
        //2代表不可用，1表示可用
        if (map.containsKey("state")) {
            // Any value under "state", even 2 or false, marks the place usable; only a missing key
            // makes it 2.
            map.put("state", 1);
        } else {
            map.put("state", 2);
        }
        //获取库位id
        Object id = map.get("id");
        //根据id获取该id对应的库位对象
        Place placeById = placeService.findPlaceById(ObjectFormatUtil.toInteger(id));
        Map<String, Object> update = new HashMap<>();
        //获取库位x与z值
        Integer place_x = ObjectFormatUtil.toInteger(map.get("place_x"));
        Integer place_z = ObjectFormatUtil.toInteger(map.get("place_z"));
        // If x and z are unchanged, the code sent in the request is kept as is. Otherwise the code
        // is rebuilt from the coordinates (x=4, z=7 gives "0407"), and the submitted code is
        // ignored.
        String newCode = "";
        //确认仓位的编码
        if (Integer.compare(placeById.getX(),place_x) == 0 && Integer.compare(placeById.getZ(),place_z) == 0){
            //z x 无变化的话 通过code来获取库位的编码
            newCode=(String) map.get("code");
        }else {
            //否则获取x,z分别拥有的两位数字，有不足2位用0补齐。
            newCode = String.format("%02d", place_x) + String.format("%02d",place_z);
        }
        //修改前的编号
        String oldCode = placeById.getCode();
        //原先库位编码与当前库位编码不一致
        if (!newCode.equals(oldCode)){
            //根据newCode(当前库位编码) 和仓库id，筛选库位
            Place placeByDidAndCode = placeService.findPlaceByDidAndCode(placeById.getDid(), newCode);
            // The duplicate check runs only when the code changes. A clash returns status 12345
            // with a failure message instead of throwing.
            if (placeByDidAndCode != null){
                //筛选存在,则存在已有库位与编码一致。
                return new RestResponse("", 12345, new StatusInfo("修改失败","该编码或位置已经存在"));
            }
        }
        // min and max are read as Strings, so the request must send them as strings or empty
        // strings.
        String min = (String) map.get("min");
        String max = (String) map.get("max");
        //更新字段内容获取
        //x值，z值
        update.put("x", place_x);
        update.put("z", place_z);
        //库位编码
        update.put("code", newCode);
        //库存编码
        update.put("kingdeecode", placeById.getKingdeecode().substring(0, 2) + newCode);
        //old code
        update.put("oldCode", oldCode);
        //仓库id
        update.put("did", map.get("did"));
        //下限值
        if (!"".equals(min)) {
            // A non-empty min is stored as the raw request value.
            update.put("min", map.get("min"));
        } else {
            update.put("min", 0);
        }
        //上限值
        if (!"".equals(max)) {
            // Unlike putMinAndMax, max is not multiplied by 100 here. Only the cap at 999999999 is
            // applied, and the original value is stored below it.
            Double maxQuantity = ObjectFormatUtil.toDouble(max);
            if (maxQuantity >= 999999999) {
                update.put("max", 999999999);
            } else {
                update.put("max", map.get("max"));
            }
        } else {
            // An empty max becomes 50000 on edit, whereas putMinAndMax stores 0 on insert.
            update.put("max", 50000);
        }
        // state is the 1 or 2 derived at the top of the method, not the client's value.
        update.put("state", map.get("state"));
        //库位id
        update.put("id", id);
        // Update results are reported through insertHandle with an expected count of 1.
        return CrudUtil.insertHandle(placeService.UpdatePlace(update), 1);
    }

    /**
     * 托位修改
     * @param map
     * @return
     */
    @PostMapping("/tray_edit")
    public RestResponse trayEdit(@RequestBody Map<String, Object> map) {
        // Same presence rule as placeEdit: the key existing means usable (1), its absence means 2.
        if (map.containsKey("state")) {
            map.put("state", 1);
        } else {
            map.put("state", 2);
        }
        String code = (String)map.get("code");
        Integer depositoryId = ObjectFormatUtil.toInteger(map.get("did"));
        //筛选同仓库内是否已有相同编码
        Place placeByDidAndCode = placeService.findPlaceByDidAndCode(depositoryId, code);
        // A match is rejected only if it belongs to another id, so saving a tray with its own
        // unchanged code passes.
        if (placeByDidAndCode != null && !placeByDidAndCode.getId().equals(ObjectFormatUtil.toInteger(map.get("id")))){
            return new RestResponse("", 12345, new StatusInfo("修改失败","该编码已经存在"));
        }

        // Only min, max, code, state and id are sent; x, z, did and kingdeecode are not part of a
        // tray update.
        Map<String, Object> update = new HashMap<>();
        String min = (String) map.get("min");
        String max = (String) map.get("max");
        if (!"".equals(min)) {
            update.put("min", map.get("min"));
        } else {
            update.put("min", 0);
        }
        if (!"".equals(max)) {
            Double maxQuantity = ObjectFormatUtil.toDouble(max);
            if (maxQuantity >= 999999999) {
                update.put("max", 999999999);
            } else {
                update.put("max", map.get("max"));
            }
        } else {
            // An empty max defaults to 50000, as in placeEdit.
            update.put("max", 50000);
        }
        update.put("code", code);
        update.put("state", map.get("state"));
        update.put("id", map.get("id"));
        return CrudUtil.insertHandle(placeService.UpdatePlace(update), 1);
    }

    /**
     * 修改库位状态，库位状态分为可用状态1与不可用状态2
     * 通过state（1代表可用 ，2代表不可用）
     * @param map
     * @return
     */
    @PostMapping("/editPlaceState")
    public RestResponse editPlaceState(@RequestBody Map<String, Object> map){
        // The whole request map, including whatever id keys it carries, is passed to
        // editPlaceState after state is replaced with 1 or 2.
        if (map.containsKey("state")){
            map.put("state",1);
        }else {
            map.put("state",2);
        }
        return CrudUtil.insertHandle(placeService.editPlaceState(map),1);
    }

    /**
     * 根据物料id，按用户权限内的仓库筛选出仓位信息
     * @param map
     * @return
     */
    @PostMapping("/findPlaceByMid")
    public RestResponse findPlaceByMid(@RequestBody Map<String, Object> map, HttpServletRequest request){
        //获取token
        String token = request.getHeader("user-token");
        // The "user-token" header takes priority; the session attribute "userToken" is the
        // fallback.
        if (token == null){
            token = (String)request.getSession().getAttribute("userToken");
        }
        //通过token获取user信息
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        //根据组织id获取仓库
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        // Depositories granted through roles are merged below with those of the user's main
        // department.
        List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userToken.getId());

        //获取物料id
        Integer mid = ObjectFormatUtil.toInteger(map.get("mid"));
        //根据id获取该物料的基本信息
        Inventory inventoryById = materialService.findInventoryById(mid);
        //物料关联库位列表
        List<PlaceP> placeList = new ArrayList<>();
        // param keeps "mcode" for every query; only "depositoryId" is replaced on each pass.
        Map<String,Object> param = new HashMap<>();
        //将物料编码传入，筛选相同编码物料库位
        param.put("mcode",inventoryById.getCode());
        // The id list is the union of department and role depositories. The contains check keeps
        // each id once, in first-seen order.
        List<Integer> depositoryIdList = new ArrayList<>();
        for (Depository depository : depositoryByAdminorg) {
            depositoryIdList.add(depository.getId());
        }
        for (RoleAndDepository depository : depositoryAndRole) {
            if (!depositoryIdList.contains(depository.getDepositoryId())){
                depositoryIdList.add(depository.getDepositoryId());
            }
        }
        //权限内物料列表
        List<InventoryP> inventoryPList = new ArrayList<>();
        // Inventory rows with the same material code are gathered from every permitted depository,
        // so one material can give several rows.
        for (Integer dId : depositoryIdList) {
            param.put("depositoryId",dId);
            inventoryPList.addAll(materialService.findInventory(param));
        }

        //根据权限内仓库id筛选
        for (Integer dId : depositoryIdList) {
            // Each inventory row is paired with every permitted depository, not only its own.
            // Results from depositories that do not hold it add nothing new.
            for (InventoryP inventory : inventoryPList) {
                List<PlaceP> placeByMidAndDid = placeService.findPlaceByMidAndDid(inventory.getId(),
                        dId);
                for (PlaceP placeP : placeByMidAndDid) {
                    // Deduplication uses PlaceP.equals through indexOf, so a place returned for
                    // several inventory rows is kept once.
                    int index = placeList.indexOf(placeP);
                    if (index == -1){
                        placeList.add(placeP);
                    }

                }
            }
        }
        return new RestResponse(placeList);
    }


    @PostMapping("/findPlaceByMcodeAndDid")
    public RestResponse findPlaceByMcodeAndDid(@RequestBody Map<String, Object> map, HttpServletRequest request){
        // The request map itself is the inventory filter. Its "depositoryId" also limits the place
        // lookup below.
        List<InventoryP> inventory = materialService.findInventory(map);
        List<PlaceP> placeList = new ArrayList<>();
        // With no matching inventory, an empty list is returned.
        if (inventory.size() > 0){
            for (int i = 0; i < inventory.size(); i++) {
                InventoryP materialP = inventory.get(i);
                List<PlaceP> placeByMidAndDid = placeService.findPlaceByMidAndDid(materialP.getId(), ObjectFormatUtil.toInteger(map.get("depositoryId")));
                for (int j = 0; j < placeByMidAndDid.size(); j++) {
                    // As in findPlaceByMid, indexOf drops places already collected for an earlier
                    // inventory row.
                    int index = placeList.indexOf(placeByMidAndDid.get(j));
                    if (index == -1){
                        placeList.add(placeByMidAndDid.get(j));
                    }
                }
            }
        }

        return new RestResponse(placeList);
    }

    /**
     * 根据库位id生成二维码
     * @param map
     * @return
     */
    @PostMapping("/createQrCode")
    public RestResponse createQrCode(@RequestBody Map<String, Object> map) {
        Integer pid = ObjectFormatUtil.toInteger(map.get("pid"));
        // The QR string is fetched before the try block. Only an IOException from CreateBarCode is
        // caught and turned into status 678.
        String qrCode = placeService.findQrCodeByPlace(pid);
        try {
            Place placeById = placeService.findPlaceById(pid);
            Depository depositoryById = depositoryService.findDepositoryById(placeById.getDid());
            // The image label is depository name, a hyphen, and place code, e.g. a depository
            // "Main" with code "0312" gives "Main-0312".
            return RestResponse.CreateBarCode(qrCode,depositoryById.getDname()+"-"+placeById.getCode());
        } catch (IOException e) {
            return new RestResponse("err: "+e.getMessage(),678, new StatusInfo("失败","请联系开发人员"));
        }
    }

    /**
     * 根据二维码编码获取信息
     * @param map
     * @param request
     * @return
     */
    @PostMapping("/qywxApplicationInScanQrCode")
    public RestResponse qywxApplicationInScanQrCode(@RequestBody Map<String, Object> map, HttpServletRequest request){
        String qrCode =(String) map.get("qrCode");
        PidOrDidAndCode locationByQrCode = placeService.findLocationByQrCode(qrCode);
        Map<String,Object> result = new HashMap<>();
        // flag 0 in the result means the QR string matched nothing. 1 means a place, 2 means a
        // depository.
        result.put("flag",0);
        if (locationByQrCode != null){
            // A flag of 1 marks a place. Any other flag is treated as a depository.
            Integer flag = locationByQrCode.getFlag();
            //表示为仓位
            if (Integer.compare(1,flag) == 0){
                // The pid is converted through its string form, so any numeric type from the
                // lookup is accepted.
                Place place = placeService.findPlaceById(Integer.parseInt(locationByQrCode.getPid().toString()));
                PlaceP placeP = new PlaceP(place);
                // Place id 0 gets a fixed label without a depository lookup. Other places get
                // depository name plus "-" plus code.
                if (Integer.compare(0,placeP.getId()) == 0){
                    placeP.setDepositoryName("默认库位-0000");
                }else {
                    Depository depository = depositoryService.findDepositoryById(placeP.getDid());
                    placeP.setDepositoryName(depository.getDname()+"-"+placeP.getCode());
                }
                result.put("flag",1);
                result.put("place",placeP);
            }else {
                // The depository id is likewise converted through its string form before the
                // lookup.
                Depository depository = depositoryService.findDepositoryById(Integer.parseInt(locationByQrCode.getDepositoryId().toString()));
                result.put("flag",2);
                result.put("depository",depository);
            }

        }

        return new RestResponse(result);
    }

    /**
     * 根据类型以及id返回库位或者仓库内容
     * @param map
     * @return
     */
    @PostMapping("/findLocationById")
    public RestResponse findLocationById(@RequestBody Map<String,String> map){
        // Both "id" and "type" must be present; otherwise MyException is thrown.
        if (map.containsKey("id") && map.containsKey("type") ){
            String type = map.get("type");
            String id = map.get("id");
            // Type "d" returns the depository as is. "p" returns a PlaceP with depository name and
            // code. Any other type returns null data.
            if ("d".equals(type)){
                Depository depositoryById = depositoryService.findDepositoryById(ObjectFormatUtil.toInteger(id));
                return new RestResponse(depositoryById);
            }else if ("p".equals(type)){
                Place placeById = placeService.findPlaceById(ObjectFormatUtil.toInteger(id));
                if (placeById != null){
                    PlaceP placeP = new PlaceP(placeById);
                    Depository depositoryById = depositoryService.findDepositoryById(placeById.getDid());
                    placeP.setDepositoryName(depositoryById.getDname());
                    placeP.setDepositoryCode(depositoryById.getCode());
                    return new RestResponse(placeP);
                }else {
                    // A missing place returns a response whose data is null rather than an error.
                    return new RestResponse(placeById);
                }

            }else {
                return new RestResponse(null);
            }
        }else {
            throw new MyException("缺少必要参数");
        }
    }
}
