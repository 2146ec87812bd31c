/*
 * Serves the "/material" REST endpoints for material definitions, stock rows, barcodes, QR codes,
 * places and stock-taking. Most handlers first resolve the caller from the "user-token" header,
 * falling back to the session attribute "userToken", through AuthenticationTokenPool. They then
 * build a list of depository ids from the user's main department, often extended with depositories
 * linked through roles. Per-depository queries to MaterialService and PlaceService are merged, and
 * the chosen rows are enriched with barcodes, split-unit info, places and produced dates. Redis
 * holds per-user temporary id lists and JSON snapshots between requests.
 */
package com.beldarix.depository_manage.controller;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.config.JM_3DES;
import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialAndBarCode;
import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.MaterialAndProducedDate;
import com.beldarix.depository_manage.entity.PidOrDidAndCode;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.entity.SplitInfo;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.pojo.InventoryP;
import com.beldarix.depository_manage.pojo.MaterialAndPlaceForViewP;
import com.beldarix.depository_manage.pojo.MaterialP;
import com.beldarix.depository_manage.pojo.PlaceP;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.pojo.StatusInfo;
import com.beldarix.depository_manage.security.pool.AuthenticationTokenPool;
import com.beldarix.depository_manage.service.DepositoryService;
import com.beldarix.depository_manage.service.GroupService;
import com.beldarix.depository_manage.service.MaterialService;
import com.beldarix.depository_manage.service.PlaceService;
import com.beldarix.depository_manage.service.RoleService;
import com.beldarix.depository_manage.service.SplitUnitService;
import com.beldarix.depository_manage.utils.CrudUtil;
import com.beldarix.depository_manage.utils.DateUtil;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description:物资中心
 */
@RestController
@RequestMapping("/material")
public class MaterialController {
    /**
     * Spring injects every collaborator by field, and the controller keeps no request state of its
     * own, so handlers stay independent apart from the Redis entries they share per user.
     */
    @Autowired
    MaterialService materialService;
    @Autowired
    RoleService roleService;
    @Autowired
    DepositoryService depositoryService;
    @Autowired
    PlaceService placeService;
    /**
     * String-to-string template used for two shapes of data: lists of ids under
     * "WMS_temporaryValue_" keys, and single JSON strings under the "temporaryValueForMaterial"
     * and "temporaryBarCodeValueForMaterial" prefixes, all suffixed with the user's number.
     */
    @Autowired
    RedisTemplate<String,String> redisTemplate;
    @Autowired
    GroupService groupService;
   @Autowired
    SplitUnitService splitUnitService;
    @GetMapping("/material")
    public RestResponse findMaterial(@RequestParam Map<String, Object> map){
        // The same query-string map feeds both the page query and the count query, so any paging
        // keys shape the rows while the filters shape both the rows and the total.
        List<Material> materialPByCondition = materialService.findMaterialPByConditionForTable(map);
        return new RestResponse(materialPByCondition,materialService.findCountByCondition(map),200);
    }
    /**
     * 获取盘点表的数据
     * @param map
     * @param request
     * @return
     */
    @GetMapping("/findInventoryForStockTaking")
    public  RestResponse findInventoryForStockTaking(@RequestParam Map<String, Object> map, HttpServletRequest request){
        // Converted before the user is resolved; the value -1 is checked after token lookup and
        // short-circuits to a response with null data and no count, so no service query runs for
        // it.
        Integer depositoryId = ObjectFormatUtil.toInteger(map.get("depositoryId"));
        // Header first, then the session attribute; every handler that needs the caller repeats
        // this two-step lookup before calling AuthenticationTokenPool.getUserToken.
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        if (Integer.compare(depositoryId,-1) ==0){
            return new RestResponse(null);
        }
        // The caller's id is written into the shared map, so both the row query and the count
        // query that follows see it.
        map.put("userTokenId",userToken.getId());
        List<MaterialAndPlaceForViewP> inventoryForStockTaking = materialService.findInventoryForStockTaking(map);
        // The total comes from the place service rather than the material service, so it counts
        // place-and-material rows under the same filters as the list.
        return new RestResponse(inventoryForStockTaking,placeService.findPlaceAndMaterialCountByCondition(map),200);
    }

    /**
     * 尽可能多的返回给前端
     * @param map
     * @param request
     * @return
     */
    @GetMapping("/findInventoryForGroup")
    public RestResponse findInventoryForGroup(@RequestParam  Map<String,Object> map, HttpServletRequest request){
        // Returns inventory rows either from one filtered query or by walking the user's
        // main-department depositories until a page's worth is gathered; every returned row has
        // its quantity forced to 1.0.
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        List<Integer> didList = new ArrayList<>();
        List<InventoryP> list =new ArrayList<InventoryP>();
        Integer total =0;
        Integer size=10;
        Integer page=1;
        // "size" defaults to 10 and only controls when the depository walk stops; it is not
        // written back into the map here.
        if(map.containsKey("size")){
            size=ObjectFormatUtil.toInteger(map.get("size"));
        }
        // Any of depositoryId, code or mname in the query means the caller already narrowed the
        // search, so a single query and count over the caller's map is used.
        if (map.containsKey("depositoryId")||map.containsKey("code")||map.containsKey("mname")){
            List<InventoryP> inventory = materialService.findInventory(map);
            list.addAll(inventory);
            total+=materialService.findInventoryCount(map);
        }else {
            for (int i = 0; i < depositoryByAdminorg.size(); i++) {
                Integer did = depositoryByAdminorg.get(i).getId();
                didList.add(did);
                // The caller's map is mutated with each depository id in turn, so findInventory
                // and findInventoryCount run per depository and the map keeps the last id
                // afterwards.
                map.put("depositoryId",did);
                List<InventoryP> inventory = materialService.findInventory(map);
                list.addAll(inventory);
                total+=materialService.findInventoryCount(map);
                // Stops after the depository that fills the page. Example: size 10, first
                // depository yields 6 rows and the second 7; the list reaches 13 and the loop
                // ends, with total holding only those two depositories' counts.
                if (list.size()>=size){
                    break;
                }
            }
        }
        // Overwrites every row's quantity with 1.0, whichever branch produced the list.
        for (InventoryP inventoryP : list) {
            inventoryP.setQuantity(1.0);
        }
        return new RestResponse(list,total,200);
    }

    /**
     * 获取盘点需要的数据
     * @param map
     * @param request
     * @return
     */
    @GetMapping("/findInventory")
    public  RestResponse findInventory(@RequestParam Map<String, Object> map, HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        List<InventoryP> list=new ArrayList<>();
        Integer total =0;
        // 如果不是平台管理员
        if (Integer.compare(userToken.getMaindeparment(),361)!=0){
            List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userToken.getId());
            List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
            List<Integer> didList = new ArrayList<>();
            Integer size=10;
            Integer page=1;
            if(map.containsKey("size")){
                size=ObjectFormatUtil.toInteger(map.get("size"));
            }
            // Any of depositoryId, mcode, mname or version means the caller narrowed the search,
            // so one query and one count over the caller's map are enough.
            if (map.containsKey("depositoryId")||map.containsKey("mcode")||map.containsKey("mname")||map.containsKey("version")){
                List<InventoryP> inventory = materialService.findInventory(map);
                list.addAll(inventory);
                total+=materialService.findInventoryCount(map);
            }else {
                // flag stays true while no depository has left the page short; once a depository's
                // rows leave the list below size it turns false, and later depositories are
                // queried with an explicit begin offset and a reduced size.
                boolean flag =true;
                for (Depository depository : depositoryByAdminorg) {
                    Integer did = depository.getId();
                    didList.add(did);
                    map.put("depositoryId",did);
                    List<InventoryP> inventory =null;
                    if (!flag){
                        page = ObjectFormatUtil.toInteger(map.get("page"));
                        if (page ==null){
                            page=1;
                        }
                        // size-list.size() differs from size only when the list is non-empty; then
                        // the next depository starts at offset 0 to top up the page, otherwise the
                        // offset skips rows already counted in earlier depositories.
                        if (size-list.size()!=size ){
                            map.put("begin",(0));
                        }else {
                            // Offset into this depository for the requested page. Example: page 3,
                            // size 10, and 12 rows counted in earlier depositories gives begin =
                            // 20 - 12 = 8.
                            map.put("begin",(page-1)*size-total);
                        }

                        // The map's "size" becomes the remaining room on the page, while the local
                        // size keeps the original page size for the checks below.
                        map.put("size",size-list.size());
                    }
                    // The first depository is read through findInventory with the caller's own
                    // paging keys; once "begin" has been put into the map it stays there, so every
                    // later depository uses findInventoryByDepository.
                    if (!map.containsKey("begin")){
                        inventory = materialService.findInventory(map);
                    }else {
                        inventory= materialService.findInventoryByDepository(map);
                    }
                    // Counts are added for every depository even when its rows are not used, so
                    // total reflects all depositories walked rather than the rows returned.
                    total+=materialService.findInventoryCount(map);
                    // Rows are appended only while the page is short; a single addAll can take the
                    // list past size, because the service decides how many rows come back.
                    if (list.size()<size){
                        list.addAll(inventory);
                        if (list.size()<size){
                            flag=false;
                        }
                    }
                }
                // Role-linked depositories are visited only if the main-department walk did not
                // already include them, using the same offset and remaining-size rules; they are
                // queried only while the page is short but always counted.
                for (RoleAndDepository roleAndDepository : depositoryAndRole) {
                    Integer depositoryId = roleAndDepository.getDepositoryId();
                    if(!didList.contains(depositoryId)){
                        map.put("depositoryId",depositoryId);
                        if (map.containsKey("page")){
                            // page keeps its value from the previous step unless the map carries
                            // "page", so without it the offset uses 1 or whatever the
                            // main-department walk computed.
                            page = ObjectFormatUtil.toInteger(map.get("page"));
                        }
                        if (size-list.size()!=size ){
                            map.put("begin",(0));
                        }else {
                            map.put("begin",(page-1)*size-total);
                        }
                        map.put("size",size-list.size());
                        //判断有没有截取到物资
                        if (list.size()<size ){
                            List<InventoryP> materialByDepository = materialService.findInventoryByDepository(map);
                            list.addAll(materialByDepository);
                        }
                        total+=materialService.findMaterialByDepositoryCount(map);
                    }
                }
            }
            for (InventoryP inventoryP : list) {
                // Split-unit info is loaded per row by the row's mid; rows returned on the
                // department-361 branch do not get it.
                inventoryP.setSplitInfoList(splitUnitService.findSplitInfoByMid(inventoryP.getMid()));
            }
        }else {
            // The caller's map is passed through unchanged, with no depository iteration or offset
            // adjustment.
            list = materialService.findInventory(map);
            total=materialService.findInventoryCount(map);
        }
        return new RestResponse(list, total,200);
    }


    @PostMapping("/material_add")
    public RestResponse materialAdd(@RequestBody Map<String, Object> map){
        // The service's return value and the expected count 1 are handed to CrudUtil.insertHandle,
        // which turns them into the response.
        return CrudUtil.insertHandle(materialService.insertMaterial(map),1);
    }
    /**
     * 批量删除
     * @param map
     * @return
     */
    @PostMapping("/material_del")
    public RestResponse deletematerial(@RequestBody Map<String, Object> map){
        // A single "id" takes precedence over "ids"; both paths change state rather than removing
        // rows, and a body with neither key raises MyException.
        if (map.containsKey("id")){
            Integer id = ObjectFormatUtil.toInteger(map.get("id"));
            return CrudUtil.deleteHandle(materialService.changeStateToDeletedById(id),1);
        }else if (map.containsKey("ids")){
            List<Integer> ids  =(List<Integer>) map.get("ids");
            // The expected count is the number of ids sent, so deleteHandle can compare it with
            // how many rows the service reports changed.
            return CrudUtil.deleteHandle(materialService.changeStateToDeletedByIds(ids),ids.size());
        }else {
            throw new MyException("所需请求参数缺失！");
        }

    }
    @PostMapping("/material_edit")
    public RestResponse updateDepository(@RequestBody Map<String, Object> map){
        // Only the presence of "state" matters, not its value: {"state":"off"} still stores 1, and
        // a body without the key stores 2.
        if (map.containsKey("state")){
            map.put("state",1);
        }else {
            map.put("state",2);
        }
        // Uses insertHandle with expected count 1 even though this is an update.
        return CrudUtil.insertHandle(materialService.updateMaterial(map),1);
    }
    @PostMapping("realDeleteMaterial")
    public RestResponse RealDeleteMaterial(@RequestBody Map<String, Object> map){
        if(map.containsKey("id")){
            // The id is cast straight to Integer rather than converted, so it must arrive as a
            // JSON number; this path calls deleteMaterialById instead of the state change used by
            // material_del.
            Integer id =(Integer) map.get("id");
            return CrudUtil.deleteHandle(materialService.deleteMaterialById(id),1);
        }else {
            throw new MyException("所需请求参数缺失！");
        }
    }
    @PostMapping("/treeMenus")
    public RestResponse InitTreeMenus(@RequestBody Map<String, Object> map,HttpServletRequest request){
        // Builds the material tree: an empty mname returns the full tree from InitTreeMenus_Test,
        // otherwise only the text before the first comma is searched, so "bolt,M6" searches "bolt"
        // with the given type and the whole map.
        String mname=(String)map.get("mname");
        String type=(String)map.get("type");

        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Integer maindeparment = userToken.getMaindeparment();
        List<Object> list = new ArrayList<>();
        if(!"".equals(mname)){
            list = materialService.InitTreeForSelectName(mname.split(",")[0],type,map);
        }else{
            list = materialService.InitTreeMenus_Test();
        }
        return new RestResponse(list);
    }


    /**
     * 查询物质
     * @param map
     * @return
     */
    @PostMapping("/findOnlyMaterialById")
    public RestResponse findOnlyMaterialById(@RequestBody Map<String ,String> map){
        // The body is read as string values and the id converted, so both "12" and 12 in JSON
        // arrive as the string and resolve to material 12.
        Material materialById = materialService.findMaterialById(ObjectFormatUtil.toInteger(map.get("id")));
        return new RestResponse(materialById);
    }
    /**
     * 【管理】功能：选定条目后回显数据
     * @param mid  条目的 id
     * @return
     */
    @GetMapping("/findMatrialById")
    public RestResponse findMatrialById(@RequestParam(value="mid",required = false)String mid,@RequestParam(value="type",required = false)String type,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // An empty mid returns an empty string with count 0 before any lookup; a missing mid is
        // null and continues to the lookups.
        if ("".equals(mid)){
            return new RestResponse("",0,200);
        }
        Map<String,Object> map = new HashMap<>();
        //物资id 获得其编码
        Material materialById;
        String mcode;
        // For "out", the inventory row supplies the material code and the material is then fetched
        // by that code; otherwise the material row supplies the code directly, so mcode is set on
        // both paths.
        if ("out".equals(type)){
            Inventory inventoryById = materialService.findInventoryById(ObjectFormatUtil.toInteger(mid));
            mcode = inventoryById.getCode();
            materialById = materialService.findMaterialByCode(mcode);
        }else {
            materialById = materialService.findMaterialById(ObjectFormatUtil.toInteger(mid));
            mcode=materialById.getCode();
        }
        List<PlaceP> placePList =new ArrayList<>();
        //通过组织机构获取用户的所有仓库
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        //所有仓库中找到同一个物质处于多个位置
        for (Depository depository : depositoryByAdminorg) {
            // Places are looked up with the raw mid for every main-department depository,
            // whichever meaning mid had above.
            List<PlaceP> placeByMidAndDid = placeService.findPlaceByMidAndDid(ObjectFormatUtil.toInteger(mid), depository.getId());
            placePList.addAll(placeByMidAndDid);
        }
        Map<String ,Object> param=new HashMap<>();
        param.put("mcode",mcode);
        // Stock is searched by code alone, with no depository filter, and only the first row
        // returned is used.
        List<InventoryP> inventory = materialService.findInventory(param);
        Map<String, Object> paramByBarcode = new HashMap<>();
        paramByBarcode.put("mcode",mcode);
        paramByBarcode.put("codeFlag",1);
        List<MaterialAndBarCode> materialByBarCodeByCondition = materialService.findMaterialByBarCodeByCondition(paramByBarcode);
        // When stock exists, its first row is returned with barcodes and split info keyed by the
        // row's mid; otherwise the bare material gets price 0.0 and is wrapped in MaterialP with
        // split info keyed by the material's id.
        if (inventory.size()>0){
            InventoryP materialP = inventory.get(0);
            materialP.setMaterialAndBarCodeList(materialByBarCodeByCondition);
            //获取库存的分割数据
            List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(materialP.getMid());
            materialP.setSplitInfoList(splitInfoByMid);
            map.put("materialById",materialP);
        }else {
            materialById.setPrice(0.0);
            List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(materialById.getId());
            MaterialP m = new MaterialP(materialById);
            m.setSplitInfoList(splitInfoByMid);
            m.setMaterialAndBarCodeList(materialByBarCodeByCondition);
            map.put("materialById",m);
        }
        //关联条目的库位等相关数据
        map.put("placeList",placePList);
        return new RestResponse(map,1,200);
    }

    /**
     * 【库存】功能：选定条目后回显数据
     * @param mid  条目的 id
     * @return
     */
    @GetMapping("/findInventoryByIdAndPid")
    public RestResponse findInventoryByIdAndPid(@RequestParam(value="mid",required = false)String mid,@RequestParam(value="pid",required = false)String pid,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        if ("".equals(mid)){
            return new RestResponse("",0,200);
        }
        Map<String,Object> map = new HashMap<>();
        //物资id 获得其编码
        Inventory inventory = materialService.findInventoryById(ObjectFormatUtil.toInteger(mid));
        List<PlaceP> placePList =new ArrayList<>();
        //通过组织机构获取用户的所有仓库
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        //所有仓库中找到同一个物质处于多个位置
        for (Depository depository : depositoryByAdminorg) {
            List<PlaceP> placeByMidAndDid = placeService.findPlaceByMidAndDid(ObjectFormatUtil.toInteger(mid), depository.getId());
            placePList.addAll(placeByMidAndDid);
        }
        Map<String ,Object> param=new HashMap<>();
        param.put("code",inventory.getCode());
        //获取条形码
        Map<String, Object> paramByBarcode = new HashMap<>();
        paramByBarcode.put("mcode",inventory.getCode());
        paramByBarcode.put("codeFlag",1);
        List<MaterialAndBarCode> materialByBarCodeByCondition = materialService.findMaterialByBarCodeByCondition(paramByBarcode);
        inventory.setMaterialAndBarCodeList(materialByBarCodeByCondition);
        //获取当前位置的库存
        MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(ObjectFormatUtil.toInteger(pid), inventory.getId());
        inventory.setQuantity(placeAndMaterialByMidAndPid.getQuantity());

        List<MaterialAndProducedDate> materialAndProducedDateByMid = materialService.findMaterialAndProducedDateByMid(inventory.getId());
        List<String> producedDateList =new ArrayList<>();
        boolean flagForQuantity=true;
        // Each produced-date record contributes one formatted day string; the first record's
        // inventory replaces the place quantity set above, so that value survives only when there
        // are no produced-date records.
        for (MaterialAndProducedDate materialAndProducedDate : materialAndProducedDateByMid) {
            producedDateList.add(DateUtil.TimeStampToDateTimeForDay(materialAndProducedDate.getProducedDate()));
            if (flagForQuantity){
                inventory.setQuantity(materialAndProducedDate.getInventory());
                flagForQuantity=false;
            }
        }
        //添加分割单位信息
        List<SplitInfo> splitInfoList = splitUnitService.findSplitInfoByMid(inventory.getMid());
        inventory.setSplitInfoList(splitInfoList);
        map.put("materialById",inventory);
        map.put("producedDateList",producedDateList);
        //关联条目的库位等相关数据
        map.put("placeList",placePList);
        return new RestResponse(map,1,200);
    }

    /**
     * 【管理】 通过code获取物资 用于出库和入库
     * @param map
     * @return
     */
    @GetMapping("/findMatrialByCode")
    public RestResponse findMatrialByCode(@RequestParam  Map<String,Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userToken.getId());
        Map<String, Object> param = new HashMap<>();
        // Both "code" and "type" must be present, since toString is called on them; an empty code
        // returns null data with count 1.
        String code = map.get("code").toString();
        String type =map.get("type").toString();
        if ("".equals(code)){
            return new RestResponse(null,1,200);
        }
        List<MaterialP> materialPByCondition =new ArrayList<>() ;
        List<InventoryP> inventoryPByCondition = new ArrayList<>() ;
        param.put("mcode",code);
        List<Integer> depositoryIdList = new ArrayList<>();
        // Merges main-department depositories with role-linked ones, keeping order and dropping
        // duplicates. Example: department [3,5] and roles [5,8] give [3,5,8].
        for (Depository depository : depositoryByAdminorg) {
            depositoryIdList.add(depository.getId());
        }
        for (RoleAndDepository rad : depositoryAndRole) {
            if (!depositoryIdList.contains(rad.getDepositoryId())){
                depositoryIdList.add(rad.getDepositoryId());
            }
        }
        for (Integer depositoryId : depositoryIdList) {
            param.put("depositoryId",depositoryId);
            List<InventoryP> inventoryPS = materialService.findInventory(param);
            inventoryPByCondition.addAll(inventoryPS);
        }
        MaterialP mp=null;
        InventoryP ip = null;
        Map<String ,Object> paramByPrice=new HashMap<>();
        // The first row found, from the earliest depository in the merged list, is returned; its
        // price is then replaced by the first price found for the code across all depositories, or
        // 0 when none comes back.
        if (inventoryPByCondition.size()>0){
            ip = inventoryPByCondition.get(0);
            //获取价格
            paramByPrice.put("mcode",ip.getCode());
            List<InventoryP> inventory = materialService.findInventory(paramByPrice);
            if (inventory.size()>0){
                ip.setPrice(inventory.get(0).getPrice());
            }else {
                ip.setPrice(0d);
            }
            //获取条形码
            paramByPrice.put("mcode",ip.getCode());
            paramByPrice.put("codeFlag",1);
            List<MaterialAndBarCode> materialByBarCodeByCondition = materialService.findMaterialByBarCodeByCondition(paramByPrice);
            ip.setMaterialAndBarCodeList(materialByBarCodeByCondition);
            List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(ip.getMid());
            ip.setSplitInfoList(splitInfoByMid);
            return new RestResponse(ip,1,200);
        }else {
            //入库可以新增物资
            if ("in".equals(type)){
                param.put("code",code);
                materialPByCondition = materialService.findMaterialPByCondition(param);
                if (materialPByCondition.size() > 0){
                    mp = materialPByCondition.get(0);
                    mp.setPrice(0d);
                    //新增物资时 mid 设置为物资 id
                    mp.setMid(mp.getId());
                    paramByPrice.put("mcode",mp.getCode());
                    paramByPrice.remove("code");
                    paramByPrice.put("codeFlag",1);
                    List<MaterialAndBarCode> materialByBarCodeByCondition = materialService.findMaterialByBarCodeByCondition(paramByPrice);
                    mp.setMaterialAndBarCodeList(materialByBarCodeByCondition);
                }
                if (mp!=null){
                    List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(mp.getId());
                    mp.setSplitInfoList(splitInfoByMid);
                }
                return new RestResponse(mp,1,200);
            }else {
                // On this branch no stock row was found, so ip is still null and the response
                // carries null data with count 1.
                if (ip!=null){
                    List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(ip.getMid());
                    ip.setSplitInfoList(splitInfoByMid);
                }
                return new RestResponse(ip,1,200);
            }
        }

    }
    /**
     * 通过名称和规格获取物资
     * @param map
     * @return
     */
    @PostMapping("/findMaterialByCondition")
    public RestResponse findMaterialByCondition(@RequestBody Map<String,Object> map){
        // The same map drives both the row query and the count, so paging keys and filters apply
        // alike.
        List<MaterialP> materialPByCondition = materialService.findMaterialPByCondition(map);
        return new RestResponse(materialPByCondition,materialService.findCountByCondition(map),200);
    }
    /**
     * 【管理】 通过名称和规格获取库存
     * @param map
     * @return
     */
    @PostMapping("/findInventoryByCondition")
    public RestResponse findInventoryByCondition(@RequestBody Map<String,Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userToken.getId());
        List<InventoryP> inventoryPList=new ArrayList<>();
        List<Integer> depositoryIdList = new ArrayList<>();
        for (Depository depository : depositoryByAdminorg) {
            depositoryIdList.add(depository.getId());
        }
        for (RoleAndDepository rad : depositoryAndRole) {
            if (!depositoryIdList.contains(rad.getDepositoryId())){
                depositoryIdList.add(rad.getDepositoryId());
            }
        }
        for (Integer depositoryId : depositoryIdList) {
            // The caller's map is mutated per depository, so the service sees the caller's filters
            // plus the current depository id.
            map.put("depositoryId",depositoryId);
            List<InventoryP> inventoryPS = materialService.findInventory(map);
            inventoryPList.addAll(inventoryPS);
        }
        Map<String ,Object> paramByBarcode = new HashMap<>();
        for (InventoryP inventoryP : inventoryPList) {
            List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(inventoryP.getMid());
            inventoryP.setSplitInfoList(splitInfoByMid);
            //获取条形码
            paramByBarcode.put("mcode",inventoryP.getCode());
            paramByBarcode.put("codeFlag",1);
            List<MaterialAndBarCode> materialByBarCodeByCondition = materialService.findMaterialByBarCodeByCondition(paramByBarcode);
            inventoryP.setMaterialAndBarCodeList(materialByBarCodeByCondition);

            List<PlaceP> placeList =new ArrayList<>();
            // Places are gathered only from main-department depositories, not role-linked ones,
            // and indexOf drops a place only when PlaceP.equals matches one already collected.
            for (Depository depository : depositoryByAdminorg) {
                List<PlaceP> placeByMidAndDid = placeService.findPlaceByMidAndDid(inventoryP.getId(), depository.getId());
                for (PlaceP placeP : placeByMidAndDid) {
                    int index = placeList.indexOf(placeP);
                    if(index==-1){
                        placeList.add(placeP);
                    }
                }
            }
            inventoryP.setPlacePList(placeList);
        }
        return new RestResponse(inventoryPList,inventoryPList.size(),200);
    }

    /**
     * 生成二维码
     * @param map
     * @return
     */
    @PostMapping("/createQrCode")
    public RestResponse createQrCode(@RequestBody Map<String,Object>map){
        //唯一id
        Snowflake snowflake = IdUtil.getSnowflake(10, 10);
        // A snowflake id is generated on every call with worker and datacenter ids 10, but it is
        // kept only when the material has no stored QR code yet.
        String qrCode = snowflake.nextIdStr();

        Integer mid = ObjectFormatUtil.toInteger(map.get("mid"));
        Material material =materialService.findMaterialById(mid);
        String qrCodeByMcode = materialService.findQrCodeByMcode(material.getCode());
        if (qrCodeByMcode==null){
            Map<String ,Object>param=new HashMap<>();
            param.put("mcode",material.getCode());
            param.put("qrCode",qrCode);
            materialService.addQrCodeByMaterial(param);
        }else {
            qrCode=qrCodeByMcode;
        }

        try {
            // RestResponse.CreateBarCode renders the code with the material name; an IOException
            // becomes a response carrying the exception message and a status info instead of
            // propagating.
            return RestResponse.CreateBarCode(qrCode,material.getMname());
        } catch (IOException e) {
            return new RestResponse("err: "+e.getMessage(),678, new StatusInfo("失败","请联系开发人员"));
        }
    }
    /**
     * 保存临时物料(用于编辑)
     * @param map 新增标识物料  删除标识物料
     * @param request
     * @return
     */
    @PostMapping("/temporaryValue")
    public RestResponse temporaryValue(@RequestBody Map<String, Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        // Without "id" the handler returns CrudUtil.insertHandle(-1,0); with "id", "type" must
        // also be present because toString is called on it.
        if (map.containsKey("id")){
            String s = map.get("id").toString();
            String type = map.get("type").toString();
            // Key is prefix, type and user number joined without separators, e.g. type "out" and
            // number "A7" give "WMS_temporaryValue_outA7".
            String key ="WMS_temporaryValue_"+type+userByPort.getNumber();
            List<String> range = redisTemplate.opsForList().range(key, 0, -1);
            // The whole list is read to check membership, so an id already present is not pushed
            // again; the expiry is reset only when a new id is appended.
            if (range!=null){
                if (!range.contains(s)){
                    redisTemplate.opsForList().rightPush(key,s);
                    redisTemplate.expire(key,DateUtil.getSecondsNextEarlyMorning(),TimeUnit.SECONDS);
                }
            }
            return new RestResponse();
        }
        return CrudUtil.insertHandle(-1,0);
    }

    @PostMapping("/getTemporaryValue")
    public RestResponse getTemporaryValue(@RequestBody Map<String, Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);

        if (map.containsKey("type")){
            String type = map.get("type").toString();
            String key ="WMS_temporaryValue_"+type+userByPort.getNumber();
            List<String> range = redisTemplate.opsForList().range(key, 0, -1);
            List<Inventory> result=new ArrayList<>();
            if (range!=null&&range.size()>0){
                for (String value : range) {
                    // Empty strings in the list are skipped; every other value is converted and
                    // looked up as an inventory id.
                    if ("".equals(value)){
                        continue;
                    }else {
                        Inventory inventoryById = materialService.findInventoryById(ObjectFormatUtil.toInteger(value));
                        //添加分割信息，方便前台工具类的界面渲染
                        List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(inventoryById.getMid());
                        inventoryById.setSplitInfoList(splitInfoByMid);
                        result.add(inventoryById);
                    }
                }
            }
            return new RestResponse(result);
        }
        // A body without "type" gets CrudUtil.insertHandle(-1,0) rather than a list.
        return CrudUtil.insertHandle(-1,0);
    }
    @PostMapping("/delTemporaryValue")
    public  void delTemporaryValue(@RequestBody Map<String, Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);

        if (map.containsKey("id")){
            String s = map.get("id").toString();
            String type = map.get("type").toString();
            redisTemplate.opsForList().remove("WMS_temporaryValue_"+type+userByPort.getNumber(), 0,s);
        }
    }



    /**
     * 新建物资时，保存物资信息
     * @return
     */
    @PostMapping("/temporaryValueForMaterial")
    public RestResponse temporaryValueForMaterial(@RequestBody Map<String, Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        redisTemplate.opsForValue().set("temporaryValueForMaterial"+userByPort.getNumber(),JSONObject.toJSONString(map));
        return new RestResponse(200);
    }
    /**
     * 新建物资时，保存条形码信息
     * @return
     */
    @PostMapping("/temporaryBarCodeValueForMaterial")
    public RestResponse temporaryBarCodeValueForMaterial(@RequestBody Map<String, Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        redisTemplate.opsForValue().set("temporaryBarCodeValueForMaterial"+userByPort.getNumber(),JSONObject.toJSONString(map));
        return new RestResponse(200);
    }

    /**
     * 判断物资是否够用
     * @param map
     * @param request
     * @return
     */
    @PostMapping("/MaterialQuantityIsTrue")
    public RestResponse MaterialQuantityIsTrue(@RequestBody Map<String, Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        Integer quantity = ObjectFormatUtil.toInteger(map.get("quantity"));
        String unit = (String) map.get("unit");
        // unit, quantity and placeId are removed so that the keys left in the map act only as
        // inventory filters for findInventory.
        map.remove("unit");
        boolean flag=false;
        //remove通过物资 查询物资数量 不需要去排除depositor条件
        map.remove("quantity");
        Integer placeId = ObjectFormatUtil.toInteger(map.get("placeId"));
        map.remove("placeId");
        // A placeId of -1 selects the depository-wide check in the else branch; any other value
        // checks that single place.
        if (Integer.compare(placeId,-1)!=0){
            //通过id获取当前物质的库位和仓库id
            /**
             * 因为一个仓库或者组织机构，可能
             * 1.存在相同物质
             * 2.多个位置存在相同物质
             * 因此通过物质id先物质的详细信息再通过其相关信息查找物质的位置
             */
            Place place = placeService.findPlaceById(placeId);
            // A place id of 0 leaves the map without a depository filter; any other place
            // restricts the search to the place's depository.
            if (Integer.compare(place.getId(),0)!=0){
                //先将仓库id作为查询条件，防止出现不同仓库对应同一物资，因而会出现，该物资数量不够用；而其他仓库的数量足够用
                map.put("depositoryId",place.getDid());
            }
            /**
             * 通过物资名称和编码以及depositoryid 获取物资的详细信息
             */
            List<InventoryP> inventoryPList = materialService.findInventory(map);
            for (InventoryP inventoryP : inventoryPList) {
                MaterialAndPlace placeAndMaterialByMidAndPid =
                        placeService.findPlaceAndMaterialByMidAndPid(placeId, inventoryP.getId());
                if ("-1".equals(unit)){
                    // Stored place quantity is divided by 100.0 before comparing. Example: stored
                    // 250 gives 2.5, so a request of 2 passes and 3 fails; the first row that
                    // passes ends the loop.
                    if (quantity<=placeAndMaterialByMidAndPid.getQuantity()/100.0){
                        flag=true;
                        break;
                    }
                }else {
                    Map<String,Object> paramForSplitInfo=new HashMap<>();
                    paramForSplitInfo.put("mid",inventoryP.getMid());
                    //查询出预期的单位分割信息
                    paramForSplitInfo.put("newUnit",unit);
                    SplitInfo splitInfo = splitUnitService.findSplitInfoByMidAndUnit(paramForSplitInfo);
                    // findAllInventoryForSplitInfo converts the place record into the requested
                    // unit using the split info found for the row's mid and that unit, and the
                    // result is compared with the request.
                    double allInventoryForSplitInfo = splitUnitService.findAllInventoryForSplitInfo(-1, placeAndMaterialByMidAndPid, splitInfo.getId(), 0d, true);
                    if (quantity<=allInventoryForSplitInfo){
                        flag=true;
                        break;
                    }
                }
            }
        }else {
            List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userByPort.getMaindeparment().toString());
            // Each depository is queried separately; once flag is true it is never reset, so later
            // depositories cannot undo an earlier match.
            for (Depository depository : depositoryByAdminorg) {
                map.put("depositoryId",depository.getId());
                List<InventoryP> inventoryPList = materialService.findInventory(map);
                if (inventoryPList.size()>0){
                    if ("-1".equals(unit)){
                        for (InventoryP inventoryP : inventoryPList) {
                            double integer = inventoryP.getBaseUnitQuantity();
                            // Available base quantity is baseUnitQuantity minus numberOfTemporary
                            // divided by 100; the inner break only leaves this depository's rows,
                            // and continue moves to the next depository.
                            if (quantity<=(integer-inventoryP.getNumberOfTemporary()/100)){
                                flag=true;
                                break;
                            }
                        }
                        continue;
                    }else {
                        // saveQuantity resets per depository and accumulates across all rows and
                        // all their places in it. Example: two places converting to 1.5 and 2.0
                        // give 3.5, so a request of 3 passes.
                        double saveQuantity=0;
                        //通过库位管理获取物资的数量
                        for (InventoryP inventoryP : inventoryPList) {
                            Map<String,Object> paramForSplitInfo=new HashMap<>();
                            paramForSplitInfo.put("mid",inventoryP.getMid());
                            //查询出预期的单位分割信息
                            paramForSplitInfo.put("newUnit",unit);
                            SplitInfo splitInfo = splitUnitService.findSplitInfoByMidAndUnit(paramForSplitInfo);
                            //查库位
                            List<PlaceP> placeByMidAndDid = placeService.findPlaceByMidAndDid(inventoryP.getId(), depository.getId());
                            for (PlaceP p : placeByMidAndDid) {
                               MaterialAndPlace placeAndMaterialByMidAndPid =
                                        placeService.findPlaceAndMaterialByMidAndPid(p.getId(), inventoryP.getId());
                                double allInventoryForSplitInfo = splitUnitService.findAllInventoryForSplitInfo(-1, placeAndMaterialByMidAndPid, splitInfo.getId(), 0d, true);
                                saveQuantity+=allInventoryForSplitInfo;
                            }
                            if (quantity<=saveQuantity){
                                flag=true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return new RestResponse(flag);
    }

    /**
     * 3DES解密
     * @param map
     * @return
     */
    @PostMapping("/decode3Des")
    public RestResponse decode3Des(@RequestBody Map<String,Object> map){
        // Decrypts the "result" string with JM_3DES.decode3Des and the JM_Key constant, returning
        // the plaintext in the response.
        String result = (String) map.get("result");
        String s = JM_3DES.decode3Des(JM_3DES.JM_Key, result);
        return new RestResponse(s);
    }

    /**
     * 企业微信应用扫库存项目二维码(已存在入库)
     * @param map  qrCode
     * @param request  userToken
     * @return
     */
    @PostMapping("/qywxApplicationInScanQrCode")
    public RestResponse qywxApplicationInScanQrCode(@RequestBody Map<String,Object> map, HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userByPort.getMaindeparment().toString());
        String qrCode = (String) map.get("qrCode");
        int codeFlag = ObjectFormatUtil.toInteger(map.get("codeFlag"));
        String mcode = materialService.findMaterialCodeByQrCode(qrCode);
        // Unknown QR codes return null data before any material lookup.
        if (mcode==null) return new RestResponse(null);
        Material material =materialService.findMaterialByCode(mcode);
        if (material!=null){
            Map<String ,Object> param=new HashMap<>();
            List<PlaceP> placePList =new ArrayList<>();
            param.put("mcode",mcode);
            //获取条形码
            param.put("codeFlag",1);
            InventoryP ip = null;
            List<MaterialAndBarCode> materialByBarCodeByCondition = materialService.findMaterialByBarCodeByCondition(param);
            for (Depository depository : depositoryByAdminorg) {
                param.put("mcode",material.getCode());
                param.put("depositoryId",depository.getId());
                // param also carries codeFlag 1 into the inventory query. ip ends as the first row
                // of the last depository that had stock, while places from every depository with
                // stock are collected.
                List<InventoryP> inventory = materialService.findInventory(param);
                if (inventory.size()>0){
                    ip = inventory.get(0);
                    List<PlaceP> place= placeService.findPlaceByMidAndDid(ip.getId(), depository.getId());
                    placePList.addAll(place);
                }
            }
            if (ip!=null){
                ip.setPlacePList(placePList);
                ip.setMaterialAndBarCodeList(materialByBarCodeByCondition);
                List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(ip.getMid());
                ip.setSplitInfoList(splitInfoByMid);
                return new RestResponse(ip);
            }else {
                // Without stock anywhere, the material is wrapped in MaterialP with the barcodes
                // and split info keyed by that wrapper's mid.
                MaterialP mp = new MaterialP(material);
                mp.setMaterialAndBarCodeList(materialByBarCodeByCondition);
                List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(mp.getMid());
                mp.setSplitInfoList(splitInfoByMid);
                return new RestResponse(mp);
            }
        }
        return  new RestResponse(null);
    }

    /**
     * 企业微信应用扫库存项目二维码(已存在出库)
     * @param map  qrCode
     * @param request  userToken
     * @return
     */
    @PostMapping("/qywxApplicationOutScanQrCode")
    public RestResponse qywxApplicationOutScanQrCode(@RequestBody Map<String,Object> map, HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userByPort.getMaindeparment().toString());
        List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userByPort.getId());
        String qrCode = (String) map.get("qrCode");
        /**
         * 1.先验证该二维是否属于存在的库中物质的
         * 2.如果属于则显示其数据
         * 3.属于其他二维码直接返回null值
         */
        String mcode = materialService.findMaterialCodeByQrCode(qrCode);
        InventoryP mp=null;
        if (mcode==null) return new RestResponse(mp);

        Map<String ,Object> param=new HashMap<>();
        List<PlaceP> placePList =new ArrayList<>();
        param.put("mcode",mcode);
        //获取条形码
        param.put("codeFlag",1);
        List<MaterialAndBarCode> materialByBarCodeByCondition = materialService.findMaterialByBarCodeByCondition(param);
        boolean flag=false;
        List<Integer> depositoryIdList = new ArrayList<>();
        for (Depository depository : depositoryByAdminorg) {
            depositoryIdList.add(depository.getId());
        }
        for (RoleAndDepository depository : depositoryAndRole) {
            if (!depositoryIdList.contains(depository.getDepositoryId())){
                depositoryIdList.add(depository.getDepositoryId());
            }
        }
        // mp ends as the first row of the last depository with stock, and flag records that at
        // least one depository matched.
        for (Integer depositoryId : depositoryIdList) {
            param.put("mcode",mcode);
            param.put("depositoryId",depositoryId);
            List<InventoryP> inventory = materialService.findInventory(param);
            if (inventory.size()>0){
                mp = inventory.get(0);
                List<PlaceP> place= placeService.findPlaceByMidAndDid(mp.getId(), depositoryId);
                placePList.addAll(place);
                flag=true;
            }
        }
        if (flag){
            mp.setPlacePList(placePList);
            mp.setMaterialAndBarCodeList(materialByBarCodeByCondition);
            List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(mp.getMid());
            mp.setSplitInfoList(splitInfoByMid);
        }

        return new RestResponse(mp);
    }

    /**
     * 企业微信应用盘点扫码获取物资条目信息
     * @param map  qrCode
     * @param request  userToken
     * @return
     */
    @PostMapping("/qywxStockTakingScanQrCode")
    public RestResponse qywxStockTakingScanQrCode(@RequestBody Map<String,Object> map, HttpServletRequest request){
        Map<String ,Object> param=new HashMap<>();
        Object pid = map.get("placeId");
        // A missing placeId defaults to "0", and both branches below look up the place record with
        // that numeric id, 0 included.
        String placeId="0";
        if (pid!=null){
            placeId = pid.toString();
        }
        String qrCode = (String) map.get("qrCode");
        /**
         * 1.先验证该二维是否属于存在的库中物质的
         * 2.如果属于则显示其数据
         * 3.属于其他二维码直接返回null值
         */
        String mcode = materialService.findMaterialCodeByQrCode(qrCode);
        if (mcode==null) return new RestResponse(null);
        Material material =materialService.findMaterialByCode(mcode);


        boolean flag=true;
        param.put("mcode",material.getCode());
        //获取条形码
        param.put("codeFlag",1);
        InventoryP mp = new InventoryP();
        List<MaterialAndBarCode> materialByBarCodeByCondition = materialService.findMaterialByBarCodeByCondition(param);

        param.put("mcode",material.getCode());
        param.put("depositoryId",map.get("depositoryId"));
        List<InventoryP> inventory = materialService.findInventory(param);
        if (inventory.size()>0){
            InventoryP materialP = inventory.get(0);
            if (!"0".equals(placeId)){
                MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(ObjectFormatUtil.toInteger(placeId), materialP.getId());
                if (placeAndMaterialByMidAndPid ==null){
                    flag=false;
                }else {
                    // Stored place quantity is divided by 100.0, so 250 becomes 2.5.
                    materialP.setQuantity(placeAndMaterialByMidAndPid.getQuantity()/100.0);
                }
            }else {
                MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(0, materialP.getId());
                if (placeAndMaterialByMidAndPid ==null){
                    flag=false;
                }else {
                    materialP.setQuantity(placeAndMaterialByMidAndPid.getQuantity()/100.0);
                }
            }
            mp = materialP;
        }else {
            flag=false;
        }


        // Barcodes are attached before the flag check, but a false flag returns null data and
        // discards them.
        mp.setMaterialAndBarCodeList(materialByBarCodeByCondition);
        if (flag){
            List<MaterialAndProducedDate> materialAndProducedDateByMid = materialService.findMaterialAndProducedDateByMid(mp.getId());
            List<String> producedDateList =new ArrayList<>();
            // Every produced-date record adds one formatted day string; quantity is not changed
            // here, unlike the barcode stock-taking handler.
            for (MaterialAndProducedDate materialAndProducedDate : materialAndProducedDateByMid) {
                producedDateList.add(DateUtil.TimeStampToDateTimeForDay(materialAndProducedDate.getProducedDate()));
            }
            mp.setProducedDateList(producedDateList);
            List<SplitInfo> splitInfoList = splitUnitService.findSplitInfoByMid(mp.getMid());
            mp.setSplitInfoList(splitInfoList);
            return new RestResponse(mp);
        }else {
            return new RestResponse(null);
        }

    }

    /**
     * 企业微信应用扫条形码(入库)
     * @param map  barCode
     * @param request
     * @return
     */
    @PostMapping("/qywxApplicationInScanBarCode")
    public RestResponse qywxApplicationInScanBarCode(@RequestBody Map<String,Object> map, HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String qrCode = (String) map.get("qrCode");
        // codeFlag is converted to a primitive int, so the body must carry it.
        int codeFlag = ObjectFormatUtil.toInteger(map.get("codeFlag"));
        Map<String, Object> result = new HashMap<>();

        List<InventoryP>  inventoryPS = new ArrayList<>();
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        Map<String ,Object> param=new HashMap<>();
        MaterialAndBarCode materialByBarCode=null;
        for (Depository depository : depositoryByAdminorg) {
            param.put("depositoryId",depository.getId());
            param.put("barCode",qrCode);
            param.put("codeFlag",codeFlag);
            materialByBarCode = materialService.findMaterialByBarCodeByBarCodeAndDepositoryId(param);
            // The first depository with a match wins; later depositories are not queried.
            if (materialByBarCode!=null){
                break;
            }
        }
        if (materialByBarCode==null){
            // The fallback ignores depository and codeFlag, so a barcode known anywhere still
            // resolves.
            materialByBarCode = materialService.findMaterialByBarCode(qrCode);
        }

        if (materialByBarCode!=null){
            List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(materialByBarCode.getMid());
            materialByBarCode.setSplitInfoList(splitInfoByMid);
        }

        result.put("material",materialByBarCode);

        return new RestResponse(result);
    }

    /**
     * 企业微信应用扫条形码(出库)
     * @param map  barCode
     * @param request
     * @return
     */
    @PostMapping("/qywxApplicationOutScanBarCode")
    public RestResponse qywxApplicationOutScanBarCode(@RequestBody Map<String,Object> map, HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        String barCode = (String) map.get("qrCode");
        MaterialAndBarCode materialByBarCode = materialService.findMaterialByBarCode(barCode);
        if (materialByBarCode!=null){
            List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userByPort.getMaindeparment().toString());
            List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userByPort.getId());
            List<Integer> depositoryIdList = new ArrayList<>();
            for (Depository depository : depositoryByAdminorg) {
                depositoryIdList.add(depository.getId());
            }
            for (RoleAndDepository depository : depositoryAndRole) {
                if (!depositoryIdList.contains(depository.getDepositoryId())){
                    depositoryIdList.add(depository.getDepositoryId());
                }
            }
            List<PlaceP> placePList=new ArrayList<>();
            for (Integer depositoryId : depositoryIdList) {
                Boolean isExist=false;
                Map<String,Object> param=new HashMap<>();
                param.put("depositoryId",depositoryId);
                param.put("mid",materialByBarCode.getMid());
                List<InventoryP> inventory = materialService.findInventory(param);
                if (inventory.size()>0){
                    InventoryP inventoryP = inventory.get(0);
                    List<PlaceP> placeByMidAndDid = placeService.findPlaceByMidAndDid(inventoryP.getId(), depositoryId);
                    materialByBarCode.setIid(inventoryP.getId());
                    placePList.addAll(placeByMidAndDid);
                    isExist=true;
                }
                // Returns on the first depository with stock, in merged-list order, so later
                // depositories are never inspected.
                if (isExist){
                    List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(materialByBarCode.getMid());
                    materialByBarCode.setSplitInfoList(splitInfoByMid);
                    return new RestResponse(materialByBarCode);
                }
            }
            return new RestResponse(null);
        }else {
            return new RestResponse(null);
        }

    }

    /**
     * 企业微信应用扫条形码(盘点)
     * @param map  barCode
     * @param request
     * @return
     */
    @PostMapping("/qywxStockTakingScanBarCode")
    public RestResponse qywxStockTakingScanBarCode(@RequestBody Map<String,Object> map, HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String barCode = (String) map.get("qrCode");
        Map<String,Object> result = new HashMap<>();
        InventoryP material=null;
        Object pid = map.get("placeId");
        String placeId="0";
        if (pid!=null){
            placeId = pid.toString();
        }
        List<String>barCodeListByNoMaterial =new ArrayList<>();
        MaterialAndBarCode materialByBarCode = materialService.findMaterialByBarCode(barCode);
        if (materialByBarCode!=null){
            Boolean isExist=false;
            Map<String,Object> param=new HashMap<>();
            param.put("depositoryId",map.get("depositoryId"));
            param.put("mcode",materialByBarCode.getMcode());
            List<InventoryP> inventory = materialService.findInventory(param);
            InventoryP mp = new InventoryP();
            if (inventory.size()>0){
                InventoryP materialP = inventory.get(0);
                isExist=true;
                // Both branches fetch the place record for the given or default place id 0; a
                // missing record leaves isExist false and material null.
                if (!"0".equals(placeId)){
                    MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(ObjectFormatUtil.toInteger(placeId), materialP.getId());
                    if (placeAndMaterialByMidAndPid ==null){
                        isExist=false;
                    }else {
                        materialP.setQuantity(placeAndMaterialByMidAndPid.getQuantity()/100.0);
                    }
                }else {
                    MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(0, materialP.getId());
                    if (placeAndMaterialByMidAndPid ==null){
                        isExist=false;
                    }else {
                        materialP.setQuantity(placeAndMaterialByMidAndPid.getQuantity()/100.0);
                    }
                }
                mp = materialP;
            }
            if (isExist){
                material=mp;
            }
        }else {
            barCodeListByNoMaterial.add(barCode);
        }
        if (material!=null){
            List<MaterialAndProducedDate> materialAndProducedDateByMid = materialService.findMaterialAndProducedDateByMid(material.getId());
            List<String> producedDateList =new ArrayList<>();
            for (MaterialAndProducedDate materialAndProducedDate : materialAndProducedDateByMid) {
                producedDateList.add(DateUtil.TimeStampToDateTimeForDay(materialAndProducedDate.getProducedDate()));
                // The first produced-date record's inventory, divided by 100.0, replaces the place
                // quantity; later records only add their day strings.
                if (producedDateList.size()==1){
                    material.setQuantity(materialAndProducedDate.getInventory()/100.0);
                }
            }
            List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(material.getMid());
            material.setSplitInfoList(splitInfoByMid);
            material.setProducedDateList(producedDateList);
        }
        result.put("material",material);
        result.put("barCodeListByNoMaterial",barCodeListByNoMaterial);
        return new RestResponse(result);
    }



    @GetMapping("/findMaterialByBarCode")
    public RestResponse findMaterialByBarCode(@RequestParam String barCode,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);

        // Barcode resolves to a mid, which is then loaded as a material; an unknown barcode
        // returns null data.
        MaterialAndBarCode materialByBarCode = materialService.findMaterialByBarCode(barCode);
        Map<String,Object> param=new HashMap<>();
        if (materialByBarCode!=null){
            Material materialById = materialService.findMaterialById(materialByBarCode.getMid());
            return new RestResponse(materialById);
        }else {
            return new RestResponse(null);
        }
    }
    @GetMapping("/findMaterialBarCode")
    public RestResponse findMaterialBarCode(@RequestParam Map<String, Object> map,HttpServletRequest request){
        Integer mid = ObjectFormatUtil.toInteger(map.get("mid"));
        Material materialById = materialService.findMaterialById(mid);
        // mcode and codeFlag 1 are added to the caller's map, so any paging keys in the query
        // string pass through to both the list and its count.
        map.put("mcode",materialById.getCode());
        map.put("codeFlag",1);
       List<MaterialAndBarCode> materialByBarCodeByCondition= materialService.findMaterialByBarCodeByCondition(map);
       Integer codeCountByCondition= materialService.findMaterialByBarCodeCountByCondition(map);
       return new RestResponse(materialByBarCodeByCondition,codeCountByCondition,200);
    }

    @PostMapping("/addBarCodeByMaterial")
    public RestResponse addBarCodeByMaterial(@RequestBody Map<String, Object> map, HttpServletRequest request){
        Integer integer = materialService.addBarCodeByMaterial(map);
        // The service's return value is checked against the expected count 1 by
        // CrudUtil.insertHandle.
        return CrudUtil.insertHandle(integer,1);
    }
    @PostMapping("/delBarCodeByMaterial")
    public RestResponse delBarCodeByMaterial(@RequestBody Map<String, Object> map, HttpServletRequest request){

        Integer res=0;
        // Unlike material_del, "ids" takes precedence over "id"; each id is written into the same
        // map as "id" and deleted one call at a time, with the summed results compared against
        // ids.size().
        if (map.containsKey("ids")){
            List<Integer> ids = (List<Integer>) map.get("ids");
            for (int i = 0; i < ids.size(); i++) {
                map.put("id",ids.get(i));
                res+=materialService.delBarCodeByMaterial(map);
            }
            return CrudUtil.deleteHandle(res,ids.size());
        }else if (map.containsKey("id")){
            res+=materialService.delBarCodeByMaterial(map);
            return CrudUtil.deleteHandle(res,1);
        }else {
            throw new MyException("所需请求参数缺失！");
        }

    }

    /**
     * 【管理】 通过名称和规格获取盘点库存
     * @param map
     * @return
     */
    @PostMapping("/findMaterialForTaking")
    public RestResponse findMaterialForTaking(@RequestBody Map<String,Object> map,HttpServletRequest request){
        String placeId=(String) map.get("placeId");
        Map<String ,Object> param = new HashMap<>();
        param.put("mname",map.get("mname"));
        param.put("depositoryId",map.get("depositoryId"));
        List<InventoryP> inventory = materialService.findInventory(param);
        if ("0".equals(placeId)){
            // With placeId "0", several matches return the list with its count, none returns null
            // with count 0, and exactly one is checked at place 0.
            if (inventory.size()>1){
                return new RestResponse(inventory,materialService.findInventoryCount(param),200);
            }else if (inventory.size()==0){
                return new RestResponse(null,0,200);
            }else {
                InventoryP materialP = inventory.get(0);
                MaterialAndPlace pm = placeService.findPlaceAndMaterialByMidAndPid(0, materialP.getId());
                if (pm!=null){
                    Map<String,Object> paramForCode=new HashMap<>();
                    paramForCode.put("mcode",materialP.getCode());
                    paramForCode.put("codeFlag",1);
                    List<MaterialAndBarCode> materialByBarCodeByCondition = materialService.findMaterialByBarCodeByCondition(paramForCode);
                    List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(materialP.getMid());
                    materialP.setSplitInfoList(splitInfoByMid);
                    materialP.setMaterialAndBarCodeList(materialByBarCodeByCondition);
                    // This branch stores the place quantity divided by 100.0 in baseUnitQuantity,
                    // while the other place branch stores it in quantity.
                    materialP.setBaseUnitQuantity(pm.getQuantity()/100.0);
                    return new RestResponse(materialP,1,200);
                }else {
                    return new RestResponse("",0,200);
                }

            }
        }else {
            Place placeById = placeService.findPlaceById(ObjectFormatUtil.toInteger(placeId));
            if (inventory.size()>0){
                if (inventory.size()>1){
                    // With a real place and several matches the list is returned without a count.
                    return new RestResponse(inventory);
                }else {
                    InventoryP materialP = inventory.get(0);
                    MaterialAndPlace pm = placeService.findPlaceAndMaterialByMidAndPid(ObjectFormatUtil.toInteger(placeById.getId()), materialP.getId());
                    if (pm!=null){
                        Map<String,Object> paramForCode=new HashMap<>();
                        paramForCode.put("mcode",materialP.getCode());
                        paramForCode.put("codeFlag",1);
                        List<MaterialAndBarCode> materialByBarCodeByCondition = materialService.findMaterialByBarCodeByCondition(paramForCode);
                        List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(materialP.getMid());
                        materialP.setSplitInfoList(splitInfoByMid);
                        materialP.setMaterialAndBarCodeList(materialByBarCodeByCondition);
                        materialP.setQuantity(pm.getQuantity()/100.0);
                        return new RestResponse(materialP,1,200);
                    }else {
                        return new RestResponse("",0,200);
                    }
                }
            }else {
                return new RestResponse(null,0,200);
            }
        }
    }

    /**
     * 【管理】 通过code获取盘点库存
     * @param map
     * @return
     */
    @PostMapping("/findMatrialByCodeForTaking")
    public RestResponse findMatrialByCodeForTaking(@RequestBody  Map<String,Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);

        Map<String, Object> param = new HashMap<>();
        String code = map.get("code").toString();
        String depositoryId = map.get("depositoryId").toString();
        String placeId = map.get("placeId").toString();
        if ("".equals(code)){
            return new RestResponse(null,1,200);
        }
        param.put("mcode",code);
        param.put("codeFlag",1);
        List<MaterialAndBarCode> materialByBarCodeByCondition = materialService.findMaterialByBarCodeByCondition(param);
        List<InventoryP> materialPByCondition = new ArrayList<>() ;
        InventoryP mp=null;
        param.put("mcode",code);
        param.put("depositoryId",depositoryId);
        materialPByCondition = materialService.findInventory(param);
        if (materialPByCondition.size()>0){
            mp = materialPByCondition.get(0);
            mp.setMaterialAndBarCodeList(materialByBarCodeByCondition);
            // A missing place record at the given place, or at place 0, sets mp to null, so the
            // response carries null data with count 1.
            if (!"0".equals(placeId)){
                MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(ObjectFormatUtil.toInteger(placeId), mp.getId());
                if (placeAndMaterialByMidAndPid ==null){
                    mp=null;
                }else {
                    mp.setQuantity(placeAndMaterialByMidAndPid.getQuantity()/100.0);
                }
            }else {
                MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(0, mp.getId());
                if (placeAndMaterialByMidAndPid ==null){
                    mp=null;
                }else {
                    mp.setQuantity(placeAndMaterialByMidAndPid.getQuantity()/100.0);
                }
            }


        }
        if (mp!=null){
            List<MaterialAndProducedDate> materialAndProducedDateByMid = materialService.findMaterialAndProducedDateByMid(mp.getId());
            List<String> producedDateList =new ArrayList<>();
            boolean flagForQuantity=true;
            for (MaterialAndProducedDate materialAndProducedDate : materialAndProducedDateByMid) {
                producedDateList.add(DateUtil.TimeStampToDateTimeForDay(materialAndProducedDate.getProducedDate()));
                // The first produced-date record's inventory divided by 100.0 replaces the place
                // quantity set above.
                if (flagForQuantity){
                    mp.setQuantity(materialAndProducedDate.getInventory()/100.0);
                    flagForQuantity=false;
                }
            }
            mp.setProducedDateList(producedDateList);
            List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(mp.getMid());
            mp.setSplitInfoList(splitInfoByMid);
        }
        return new RestResponse(mp,1,200);
    }


    /**
     * 查询相同日期的物品的数量
     */
    @PostMapping("/findQuantityByProducedDate")
    public RestResponse findQuantityByProducedDate(@RequestBody Map<String,Object> map, HttpServletRequest request){
        Integer mid = ObjectFormatUtil.toInteger(map.get("mid"));
        String producedDate = (String)map.get("producedDate");
        // The day string is replaced in the map by its timestamp, and the map, still holding mid,
        // is passed as the query; no record yields 0.
        map.put("producedDate",DateUtil.DateTimeByDayToTimeStamp(producedDate));
        MaterialAndProducedDate materialAndProducedDateByMidAndProducedDate = materialService.findMaterialAndProducedDateByMidAndProducedDate(map);
        if (materialAndProducedDateByMidAndProducedDate!=null){
            return new RestResponse(materialAndProducedDateByMidAndProducedDate.getInventory());
        }else {
            return new RestResponse(0);
        }
    }

    @PostMapping("/qywxScanCodeOut")
    public RestResponse qywxScanCodeOut(@RequestBody Map<String,Object> map, HttpServletRequest request){
        String qrCode = (String) map.get("qrCode");
        String materialCode = materialService.findMaterialCodeByQrCode(qrCode);
        Map<String,Object> result=new HashMap<>();
        Integer flag=0;
        Integer CodeType=0;
        if (materialCode!=null){
            //该二维码是物资二维码
            flag=1;
            CodeType=1;
            Material materialByCode = materialService.findMaterialByCode(materialCode);
            result.put("material",materialByCode);
        }else {
            //查询条形码
            MaterialAndBarCode materialByBarCode = materialService.findMaterialByBarCode(qrCode);
            if (materialByBarCode!=null){
                Material material =  materialService.findMaterialById(materialByBarCode.getMid());
                flag=1;
                CodeType=2;
                result.put("material",material);
            }else {
                PidOrDidAndCode locationByQrCode = placeService.findLocationByQrCode(qrCode);
                //是位置
                if(locationByQrCode!=null){
                    Integer locationFlag = locationByQrCode.getFlag();
                    // A location flag of 1 is treated as a place; any other value is treated as a
                    // depository.
                    if (Integer.compare(locationFlag,1)==0){
                        //库位二维码
                        Place placeById = placeService.findPlaceById(ObjectFormatUtil.toInteger(locationByQrCode.getPid()));
                        List<MaterialAndPlace> placeAndMaterialByPid = placeService.findPlaceAndMaterialByPid(placeById.getId());
                        PlaceP pp = new PlaceP(placeById);
                        List<String> mcodeList=new ArrayList<>();
                        // Each place record's mid is looked up as an inventory id to get its code,
                        // so mcodeList can repeat a code when several records share it.
                        for (int i = 0; i < placeAndMaterialByPid.size(); i++) {
                            MaterialAndPlace materialAndPlace = placeAndMaterialByPid.get(i);
                            Inventory materialById = materialService.findInventoryById(materialAndPlace.getMid());
                            mcodeList.add(materialById.getCode());
                        }
                        pp.setMcodeList(mcodeList);
                        result.put("place",pp);
                        flag=2;
                    }else {
                        Depository depository = depositoryService.findDepositoryById(ObjectFormatUtil.toInteger(locationByQrCode.getDepositoryId()));
                        result.put("depository",depository);
                        flag=3;
                    }
                }
            }
        }
        result.put("flag",flag);
        return new RestResponse(result);
    }


    /**
     * 添加树结构
     * @param map
     * @param request
     * @return
     */
    @PostMapping("/getNewTreeForMtId")
    public RestResponse getNewTreeForMtId(@RequestBody Map<String, Object> map,HttpServletRequest request){
        String mname=(String)map.get("mname");
        String type=(String)map.get("type");
        String token = request.getHeader("user-token");
        if (token ==null){
            token=(String)request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Integer maindeparment = userToken.getMaindeparment();
        Object mtId = map.get("mtId");
        List<Object> list = new ArrayList<>();
        if(mtId!=null){
            if ("2".equals(type)){
                map.put("adminorg",String.valueOf(maindeparment));
            }else if ("3".equals(type)){
                String depositoryId = (String) map.get("depositoryId");
                String placeId = (String) map.get("placeId");
                map.put("depositoryId",depositoryId);
                map.put("placeId",placeId);
            }
            list = materialService.AddInitTreeMenus(map);
            return new RestResponse(list);
        }else{
            throw new MyException("缺少必要参数");
        }
    }


    /**
     * 关闭树
     * @param map
     * @param request
     * @return
     */
    @PostMapping("/closeTreeChildren")
    public void closeTreeChildren(@RequestBody Map<String, Object> map,HttpServletRequest request){
        if (map.containsKey("mtId")){
            // mtId is converted via toString, so both a JSON number and a numeric string are
            // accepted; the handler returns no body.
            Long mtId = Long.valueOf(map.get("mtId").toString());
            materialService.closeTreeChildren(mtId);
        }else{
            throw new MyException("缺少必要参数");
        }
    }


    /**
     * 移动库存到当前位置
     * @param map
     * @param request
     * @return
     */
    @PostMapping("/editPlaceMaterial")
    public RestResponse editPlaceMaterial(@RequestBody Map<String, Object> map,HttpServletRequest request){
        Integer integer = materialService.editPlaceMaterial(map);
        // The service signals with -1 that the target place cannot hold the moved quantity; any
        // other value goes to CrudUtil.updateHandle with expected 1 first.
        if (Integer.compare(-1,integer)==0){
            return new RestResponse("",-1,new StatusInfo("转移失败","转入位置无法存放当前数量的库存"));
        }
        return CrudUtil.updateHandle(1,integer);
    }

    /**
     * 根据单位查询库存
     */
    @PostMapping("/findQuantityByUnit")
    public RestResponse findQuantityByUnit(@RequestBody Map<String, Object> map){

        // placeId is required; mid here is used as an inventory id both for the place record and,
        // in the unit branch, for loading the inventory row.
        if (map.containsKey("placeId")){
            double quantity=0d;
            String unit = (String) map.get("unit");
            Integer id = ObjectFormatUtil.toInteger(map.get("mid"));
            Integer placeId = ObjectFormatUtil.toInteger(map.get("placeId"));
            MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(placeId, id);
            if ("-1".equals(unit)){
                // Base unit divides the stored place quantity by 100.0; another unit converts the
                // same place record through the split info found for the inventory's mid and that
                // unit.
                quantity= placeAndMaterialByMidAndPid.getQuantity() / 100.0;
            }else {
                //通过id 获取库存
                Inventory inventory = materialService.findInventoryById(id);
                Map<String,Object> paramForSplitInfo=new HashMap<>();
                paramForSplitInfo.put("newUnit",unit);
                paramForSplitInfo.put("mid",inventory.getMid());
                SplitInfo splitInfo = splitUnitService.findSplitInfoByMidAndUnit(paramForSplitInfo);
                quantity = splitUnitService.findAllInventoryForSplitInfo(-1, placeAndMaterialByMidAndPid, splitInfo.getId(), 0d, true);
            }
            return new RestResponse(quantity);
        }else {
            throw new MyException("缺少必要参数");
        }
    }

    /**
     * 根据单位查询库存
     */
    @PostMapping("/findSplitInventoryByUnit")
    public RestResponse findSplitInventoryByUnit(@RequestBody Map<String, Object> map){

        if (map.containsKey("id")){
            String unit = (String) map.get("unit");
            Integer id = ObjectFormatUtil.toInteger(map.get("id"));
            //通过id 获取库存
            Inventory inventory = materialService.findInventoryById(id);
            //基础单位，就直接返回其该数量
            if ("-1".equals(unit)){
                // intValue truncates before dividing: a stored quantity of 250.7 becomes 250 and
                // is returned as 2.5.
                return new RestResponse(inventory.getQuantity().intValue()/100.0);
            }
            Map<String,Object> paramForSplitInfoStringObjectMap=new HashMap<>();
            paramForSplitInfoStringObjectMap.put("mid",inventory.getMid());
            paramForSplitInfoStringObjectMap.put("newUnit",unit);
            //通过物资id+单位 获取 SplitInfo
            SplitInfo splitInfoByMidAndUnit = splitUnitService.findSplitInfoByMidAndUnit(paramForSplitInfoStringObjectMap);

            // The total in another unit sums conversions over every place of the inventory in its
            // own depository only.
            List<PlaceP> placeByMidAndDid = placeService.findPlaceByMidAndDid(inventory.getId(), inventory.getDepositoryId());
            double allInventory=0d;
            for (PlaceP placeP : placeByMidAndDid) {
                //通过pid和mid 获取库位的 MaterialAndPlace
                MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(placeP.getId(), inventory.getId());
                // 通过 materialAndPlace 计算出当前 单位的数量
                allInventory+=splitUnitService.findAllInventoryForSplitInfo(-1,placeAndMaterialByMidAndPid,splitInfoByMidAndUnit.getId(),0d,true);
            }
            return new RestResponse(allInventory);
        }else {
            throw new MyException("缺少必要参数");
        }
    }

    /**
     * 获取树的盘点数据
     * @param map
     * @param request
     */
    @GetMapping("/findMaterialByConditionForStockTaking")
    public RestResponse findMaterialByConditionForStockTaking(@RequestParam Map<String, Object> map,HttpServletRequest request){
        // Without "mid", or with an empty mid, the response carries null data; otherwise both the
        // rows and the count use the merged depository list and the caller's map.
        if (map.containsKey("mid")){
                String mid = (String)map.get("mid");
                if ("".equals(mid)){
                    return new RestResponse(null);
                }
                String token = request.getHeader("user-token");
                if (token ==null){
                    token=(String)request.getSession().getAttribute("userToken");
                }
                UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
                List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
                List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userToken.getId());
                List<Integer> depositoryIdList = new ArrayList<>();
                for (Depository depository : depositoryByAdminorg) {
                    depositoryIdList.add(depository.getId());
                }
                for (RoleAndDepository rad : depositoryAndRole) {
                    if (!depositoryIdList.contains(rad.getDepositoryId())){
                        depositoryIdList.add(rad.getDepositoryId());
                    }
                }
                map.put("userTokenId",userToken.getId());
                List<MaterialAndPlaceForViewP> materialAndPlaceForViews = materialService.findInventoryByMidAndDepository(map, depositoryIdList);
                Integer count = placeService.findPlaceAndMaterialCountByDidsAndMid(depositoryIdList, map);
                return new RestResponse(materialAndPlaceForViews,count,200);
        }else {
            return new RestResponse(null);
        }
    }

    @PostMapping("updateQrCodeType")
    public RestResponse updateQrCodeType(@RequestBody Map<String, Object> map){
        String type = (String)map.get("type");
        String mcode = (String)map.get("mcode");
        int result=0;
        // An mcode of "noMaterial" skips both conversions and leaves result 0; type "qTb" converts
        // a QR code to a barcode, and any other type converts the other way.
        if (!"noMaterial".equals(mcode)){
            if ("qTb".equals(type)){
                result = materialService.qrCodeToBarCode(map);
            }else {
                result = materialService.barCodeToQrCode(map);
            }
        }
        return CrudUtil.updateHandle(1,result);
    }


}
