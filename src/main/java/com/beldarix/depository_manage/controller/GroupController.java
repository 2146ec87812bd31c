/*
 * Exposes HTTP endpoints under /group for material groups: creating and editing groups and their
 * member rows, soft and hard deletion, lookups by code, name or id, QR codes, stock checks, and
 * inbound or outbound applications built from groups. Most handlers read a loose request map,
 * check for a required key, hand the map to GroupService and pass the count it returns to CrudUtil
 * along with an expected count. Stock-aware handlers first resolve the caller from a token and
 * collect the depository ids the caller may draw from. They then compare each member's required
 * quantity with inventory in those depositories. A per-user Redis list, keyed "wms_gids" plus the
 * user id, holds the group ids chosen for a multi-group application; three endpoints fill it, page
 * through it and trim it.
 */
package com.beldarix.depository_manage.controller;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.Group;
import com.beldarix.depository_manage.entity.GroupInfo;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.pojo.GroupInfoP;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.pojo.StatusInfo;
import com.beldarix.depository_manage.security.pool.AuthenticationTokenPool;
import com.beldarix.depository_manage.service.DepositoryService;
import com.beldarix.depository_manage.service.GroupService;
import com.beldarix.depository_manage.service.MaterialService;
import com.beldarix.depository_manage.service.RoleService;
import com.beldarix.depository_manage.service.impl.QyWxOperationService;
import com.beldarix.depository_manage.utils.CrudUtil;
import com.beldarix.depository_manage.utils.DateUtil;
import com.beldarix.depository_manage.utils.LinkInterfaceUtil;
import com.beldarix.depository_manage.utils.Md5;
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
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/group")
public class GroupController {

    @Autowired
    GroupService groupService;
    @Autowired
    DepositoryService depositoryService;
    @Autowired
    MaterialService materialService;
    /**
     * Sends the outbound approval template on background threads, after an application has been
     * stored.
     */
    @Autowired
    private QyWxOperationService qyWxOperationService;
    @Autowired
    private RedisTemplate<String,String> redisTemplateForHash;
    @Autowired
    private RoleService roleService;

    @PostMapping("/addGroup")
    public RestResponse addGroup(@RequestBody Map<String,Object> map, HttpServletRequest request){
        // len is the caller's count of rows being added; insertHandle receives it as the expected
        // count, next to the count that addGroup reports.
        Integer len = ObjectFormatUtil.toInteger(map.get("len"));
        Integer integer = groupService.addGroup(map);
        return CrudUtil.insertHandle(len,integer);
    }

    @PostMapping("/findGroupByCodeForIn")
    public RestResponse findGroupByCodeForIn(@RequestBody Map<String,Object> map,HttpServletRequest request){
        String code = map.get("code").toString();
        // Unlike findGroupByCode, this lookup does no stock check. A known code returns its member
        // rows directly, and an unknown code returns code 666.
        Group groupByCode = groupService.findGroupByCode(code);
        if(groupByCode!=null){
            List<GroupInfo> groupByGid = groupService.findGroupInfoByGid(groupByCode.getId());
            return new RestResponse(groupByGid);
        }else{
            return new RestResponse(null,666,new StatusInfo("失败","暂无该组合，请确认是否正确"));
        }
    }

    @PostMapping("/findGroupByCode")
    public RestResponse findGroupByCode(@RequestBody Map<String,Object> map,HttpServletRequest request){
        // The caller is identified by the user-token header, or by the session attribute userToken
        // when the header is absent; the same lookup opens every handler that needs the user.
        String token = request.getHeader("user-token");
        if(token==null){
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // Allowed depositories are those of the user's main department plus those tied to the
        // user's roles. A role depository is added only when it is not already present, so
        // department depositories [1,2] and role depositories [2,5] give [1,2,5].
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        //加上当前角色的仓库
        List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userToken.getId());
        List<Integer> depositoryIdList=new ArrayList<>();
        for (Depository depository : depositoryByAdminorg) {
            depositoryIdList.add(depository.getId());
        }
        for(RoleAndDepository rad:depositoryAndRole){
            if(!depositoryIdList.contains(rad.getDepositoryId())){
                depositoryIdList.add(rad.getDepositoryId());
            }
        }
        String code = map.get("code").toString();
        Group groupByCode = groupService.findGroupByCode(code);
        StringBuilder errMsg =new StringBuilder();
        if(groupByCode!=null){
        List<GroupInfo> groupByGid = groupService.findGroupInfoByGid(groupByCode.getId());
        boolean flag=true;

        // Each member must have at least one single inventory entry, within the allowed
        // depositories, that covers its quantity; stock spread over several entries is not added
        // up. The first member that fails stops the loop, so errMsg names one material.
        for (GroupInfo groupInfo : groupByGid) {
            List<Double> inventoryByMidAndDepository = materialService.findInventoryByGroupInfoAndDepository(groupInfo, depositoryIdList);
            boolean flagForQuantity = false;
            for (Double quantity : inventoryByMidAndDepository) {
                // The member quantity goes through intValue before the comparison, so a required
                // 2.7 is compared as 2 and is met by an entry of 2.0.
                if (quantity >= groupInfo.getQuantity().intValue()) {
                    flagForQuantity = true;
                }
            }
            if (!flagForQuantity) {
                flag = false;
                // The name is padded with a space on each side before it goes into the message.
                errMsg.append(" ").append(groupInfo.getMname()).append(" ");
                break;
            }
        }
            if (flag) {
                return new RestResponse(groupByGid);
            }else{
                return new RestResponse(null,666,new StatusInfo("不能出库","当前组合中的 "+errMsg.toString()+"库存不足"));
            }
        }else{
                    return new RestResponse(null,666,new StatusInfo("失败","暂无该组合，请确认是否正确"));
        }
    }

    @PostMapping("/addMaterialForGroup")
    public RestResponse addMaterialForGroup(@RequestBody Map<String,Object> map,HttpServletRequest request){
        // A gid is required; without it, MyException is thrown before the service is called. len
        // again supplies the expected insert count.
        if(map.containsKey("gid")){
        Integer len = ObjectFormatUtil.toInteger(map.get("len"));
        Integer integer = groupService.addMaterialForGroup(map);
            return CrudUtil.insertHandle(len,integer);
        }else{
            throw new MyException("缺少必要参数");
        }
    }

    @GetMapping("/findAllGroup")
    public RestResponse findAllGroup(@RequestParam Map<String,Object> map){
        if(map.containsKey("createTime")){
            String createTime = (String) map.get("createTime");
            // createTime arrives as a date-time string and is turned into a timestamp through
            // DateUtil before it reaches the query.
            Long timeStamp = DateUtil.DateTimeToTimeStamp(createTime);
            map.put("createTime",timeStamp);
        }
        // Without an explicit state, the listing is limited to groups with state 1, so groups that
        // delGroup moved to state 3 are hidden by default.
        if(!map.containsKey("state")){
            map.put("state",1);
        }
        List<GroupInfoP> groupPByCondition = groupService.findOnlyGroupByCondition(map);
        // The total comes from a separate count query on the same map, so paging sees the full
        // number of matches.
        return new RestResponse(groupPByCondition,groupService.findAllGroupOnlyCount(map).intValue(),200);
    }

    @PostMapping("/findGroupByGname")
    public RestResponse findGroupByGname(@RequestBody Map<String,Object> map){
        // The name must match exactly one group before its members are returned. More than one
        // match returns code 444 with count -1, and no match returns code 666 with count 0.
        if(map.containsKey("gname")){
            List<Group> groupOnlyByCondition = groupService.findGroupOnlyByCondition(map);
            int size = groupOnlyByCondition.size();
            if(size>1){
                return new RestResponse("",-1,444);
            }else if(size==1){
                List<GroupInfo> groupByGid = groupService.findGroupByCondition(map);
                return new RestResponse(groupByGid,groupByGid.size(),200);
            }else{
                return new RestResponse("",0,666);
            }
        }else{
            throw new MyException("缺少必要参数");
        }
    }

    @GetMapping("/findGroupInfo")
    public RestResponse findGroupInfo(@RequestParam Map<String,Object> map){
        if(map.containsKey("gid")){
            // Returns the members of one group, with a separate count query for paging; gid is
            // required.
            List<GroupInfo> groupByCondition = groupService.findGroupByCondition(map);
            return new RestResponse(groupByCondition,groupService.findGroupCountByCondition(map).intValue(),200);
        }else{
            throw new MyException("缺失必要参数！");
        }
    }

    @PostMapping("/materialForGroupEdit")
    public RestResponse materialForGroupEdit(@RequestBody Map<String,Object> map){
        if(map.containsKey("id")){
            // The whole map goes to updateMaterialForGroup, and updateHandle expects exactly one
            // affected row.
            Integer integer = groupService.updateMaterialForGroup(map);
            return CrudUtil.updateHandle(1,integer);
        }else{
            throw new MyException("缺少必要参数!");
        }
    }

    @PostMapping("/delMaterialForGroup")
    public RestResponse delMaterialForGroup(@RequestBody Map<String,Object> map) {
        // A single id takes precedence when both id and ids are sent. For a batch, the expected
        // count is the size of the ids list, so three ids expect three deleted rows.
        if (map.containsKey("id")) {
            Integer id = ObjectFormatUtil.toInteger(map.get("id"));
            Integer integer = groupService.delMaterialForGroupById(id);
            return CrudUtil.deleteHandle(1,integer);
        } else if (map.containsKey("ids")) {
            List<Integer> ids =(List<Integer>) map.get("ids");
            Integer integer = groupService.delMaterialForGroupByIds(ids);
            return CrudUtil.deleteHandle(ids.size(), integer);
        } else {
            throw new MyException("缺少必要参数");
        }
    }

    /**
     * 改变组合的状态值
     */
    @PostMapping("/changeGroupState")
    public RestResponse changeGroupState(@RequestBody Map<String,Object> map){
        if(map.containsKey("id")){
            // The new state value comes from the request map itself, and one updated row is
            // expected.
            Integer integer = groupService.updateGroupState(map);
            return CrudUtil.updateHandle(1,integer);
        }else{
            throw new MyException("缺少必要参数");
        }
    }

    @PostMapping("/editGroupInfo")
    public RestResponse editGroupInfo(@RequestBody Map<String,Object> map){
        if(map.containsKey("id")){
            Integer integer = groupService.updateGroupInfo(map);
            return CrudUtil.updateHandle(1,integer);
        }else{
            throw new MyException("缺少必要参数");
        }
    }

    @PostMapping("/delGroup")
    public RestResponse delGroup(@RequestBody Map<String,Object> map){
        if(map.containsKey("id")){
            // Deletion here is a change of state to 3 rather than the removal of a row;
            // realDelGroup is the endpoint that calls delGroupById.
            map.put("state",3);
            Integer integer = groupService.updateGroupState(map);
            return CrudUtil.updateHandle(1,integer);
        }else if(map.containsKey("ids")){
            // Each id is written into the same map in turn and updated one at a time. The sum of
            // the returned counts is then compared with the number of ids.
            List<Integer> ids = (List<Integer>) map.get("ids");
            Integer integer = 0;
            for(int i=0;i<ids.size();i++){
                map.put("id",ids.get(i));
                map.put("state",3);
                integer+= groupService.updateGroupState(map);
            }
            return CrudUtil.updateHandle(ids.size(),integer);
        }else{
            throw new MyException("缺少必要参数");
        }
    }

    @PostMapping("/realDelGroup")
    public RestResponse realDelGroup(@RequestBody Map<String,Object> map){
        if(map.containsKey("id")){
            Integer id = ObjectFormatUtil.toInteger(map.get("id"));
            Integer integer = groupService.delGroupById(id);
            return CrudUtil.deleteHandle(1,integer);
        }else{
            throw new MyException("缺少必要参数");
        }
    }

    @PostMapping("/findGroupInfoByGid")
    public RestResponse findGroupInfoByGid(@RequestBody Map<String,Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        //加上当前角色的仓库
        List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userToken.getId());
        List<Integer> depositoryIdList = new ArrayList<>();
        for (Depository depository : depositoryByAdminorg) {
            depositoryIdList.add(depository.getId());
        }
        for(RoleAndDepository rad:depositoryAndRole){
            if(!depositoryIdList.contains(rad.getDepositoryId())){
                depositoryIdList.add(rad.getDepositoryId());
            }
        }
        // Members are selected with the request map itself as the filter. The depository list
        // built above is used only by the stock check below.
        List<GroupInfo> groupByGid = groupService.findGroupByCondition(map);
        StringBuilder errMsg = new StringBuilder();
        String type = (String) map.get("type");
        boolean flag = true;
        // When type is "in", the stock check is skipped and the members are returned as they are.
        // Any other value, including a missing type, checks every member as findGroupByCode does.
        if (!"in".equals(type)) {
            for (GroupInfo groupInfo : groupByGid) {
                List<Double> inventoryByMidAndDepository = materialService.findInventoryByGroupInfoAndDepository(groupInfo, depositoryIdList);
                boolean flagForQuantity = false;
                for (Double quantity : inventoryByMidAndDepository) {
                    if (quantity >= groupInfo.getQuantity().intValue()) {
                        flagForQuantity = true;
                    }
                }
                if (!flagForQuantity) {
                    flag = false;
                    errMsg.append(" ").append(groupInfo.getMname()).append(" ");
                    break;
                }
            }
        }
        if(flag){
            return new RestResponse(groupByGid);
        }else{
            return new RestResponse(null,666,new StatusInfo("不能出库","当前组合中的"+errMsg+"在仓库中库存不足"));
        }
    }

    @PostMapping("/treeMenus")
    public RestResponse treeMenus(@RequestBody Map<String,Object> map){
        // gname defaults to an empty string when absent, and that empty string is what
        // InitTreeMenus receives.
        String gname="";
        if(map.containsKey("gname")){
            gname = (String) map.get("gname");
        }
        List<Object> list = groupService.InitTreeMenus(gname);
        return new RestResponse(list);
    }

    @PostMapping("/addApplicationToRedis")
    public RestResponse addApplicationToRedis(@RequestBody Map<String,Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // Chosen group ids are kept as strings in a list keyed by the user's id.
        List<Integer> gids =(List<Integer>) map.get("gids");
        // The existing list is read once, before the loop. Each id is pushed to the head only if
        // it was absent from that snapshot, and leftPush puts the newest ids first.
        List<String> range = redisTemplateForHash.opsForList().range("wms_gids" + userToken.getId(), 0, -1);
        for(int i=0;i<gids.size();i++){
            if(!range.contains(gids.get(i).toString())){
                redisTemplateForHash.opsForList().leftPush("wms_gids" + userToken.getId(),gids.get(i).toString());
            }
        }
        // Every add resets the key's lifetime to 24*60*60 = 86400 seconds, so the selection lasts
        // one day after its last change.
        redisTemplateForHash.expire("wms_gids" + userToken.getId(),24*60*60, TimeUnit.SECONDS);
        return CrudUtil.insertHandle(1,1);
    }

    @GetMapping("/applicant_multi_create")
    public RestResponse applicant_multi_create(@RequestParam Map<String,Object> map, HttpServletRequest request)
    {
        Integer page = ObjectFormatUtil.toInteger(map.get("page"));
        Integer pagesize = ObjectFormatUtil.toInteger(map.get("size"));
        // Page numbers start at 1. With page 2 and size 10, start is 10 and end is 20; if the list
        // holds 15 ids, end is clamped to 15 and indexes 10 to 14 are read.
        Integer start=(page-1)*pagesize;
        Integer end = page*pagesize;
        String token = request.getHeader("user-token");
        if(token==null){
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Long size = redisTemplateForHash.boundListOps("wms_gids" + userToken.getId()).size();
        if(end>size){
            end = ObjectFormatUtil.toInteger(size);
        }
        List<GroupInfoP> list = new ArrayList<>();
        Map<String, Object> paramForGroupOnly =new HashMap<>();
        for(int i=start;i<end;i++){
            // Each id is fetched by its index, so the page follows the list order, with the newest
            // pushes first.
            Integer gid = ObjectFormatUtil.toInteger(redisTemplateForHash.opsForList().index("wms_gids" + userToken.getId(), i));
            paramForGroupOnly.put("gid",gid);
            List<GroupInfoP> groupPByCondition = groupService.findOnlyGroupByCondition(paramForGroupOnly);
            for(int j=0;j<groupPByCondition.size();j++){
                // Each returned group gets quantity 1, which overrides whatever value the query
                // returned.
                groupPByCondition.get(j).setQuantity(1);
                list.add(groupPByCondition.get(j));
            }
        }
        // The count is the full length of the list, not the size of the page.
        return new RestResponse(list,ObjectFormatUtil.toInteger(size),200);
    }


    @PostMapping("/deleteApplicationToRedis")
    public RestResponse deleteApplicationToRedis(@RequestBody Map<String,Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        List<Integer> gids = (List<Integer>) map.get("gids");
        for(int i=0;i<gids.size();i++) {
            // remove with count 1 deletes the first occurrence of each id from the user's list; an
            // id that is not present leaves the list unchanged.
            redisTemplateForHash.opsForList().remove("wms_gids" + userToken.getId(),1,gids.get(i).toString());
        }
        return CrudUtil.insertHandle(1,1);
    }

    @PostMapping("/applicationInForGroup")
    public RestResponse applicationInForGroup(@RequestBody Map<String,Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String header = request.getHeader("user-agent");
        // The value that Md5.crypt returns for the user-agent header is passed to the service
        // together with the user.
        String crypt = Md5.crypt(header);
        List<String> params =(List<String>) map.get("params");
        Integer integer=0;
        int result = 0;
        // result is the expected row count: the members of the main gid plus those of each
        // gid<param> entry. For example, params ["1","2"] add the members of gid1 and gid2.
        Integer gid = ObjectFormatUtil.toInteger(map.get("gid"));
        List<GroupInfo> groupInfoByGid = groupService.findGroupInfoByGid(gid);
        if(groupInfoByGid!=null){
            result+=groupInfoByGid.size();
        }
        for(String param:params){
            gid = ObjectFormatUtil.toInteger(map.get("gid"+param));
            groupInfoByGid = groupService.findGroupInfoByGid(gid);
            if(groupInfoByGid!=null){
                result+=groupInfoByGid.size();
            }
        }
        // Any exception from the insert is reported as code 666 with its message instead of
        // propagating.
        try{
        integer+= groupService.insertApplicationInRecord(map, userToken, crypt);
    }catch (Exception e){
            return new RestResponse("",666,new StatusInfo("出库失败",e.getMessage()));
        }
        return CrudUtil.updateHandle(result,integer);
    }

    @PutMapping("/reviewIn")
    public RestResponse reviewIn(@RequestBody Map<String,Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String header = request.getHeader("user-agent");
        String crypt = Md5.crypt(header);
        // A result of -1 is reported as insufficient stock at the storage place. Any other result
        // goes to insertHandle as the first argument, with 1 as the second.
        Integer review = groupService.reviewIn(map, userToken.getId()
                , userToken, crypt);
        if (review != -1) {
            return CrudUtil.insertHandle(review, 1);
        } else {
            return new RestResponse("", 666, new StatusInfo("出库失败", "当前存储位库存不足，请重新选择"));
        }
    }

    @PostMapping("/applicationOutForGroup")
    public RestResponse applicationOutForGroup(@RequestBody Map<String,Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String header = request.getHeader("user-agent");
        String crypt = Md5.crypt(header);
        // The applicant id and a comma-terminated list of department head ids, such as "12,15,",
        // are put into the map before it is stored.
        map.put("applicantId",userToken.getId());
        List<UserByPort> departmentHeadByUsers = LinkInterfaceUtil.findDepartmentHeadByUser(userToken, crypt);
        StringBuilder departmentHeadId=new StringBuilder();
        StringBuilder departMentHeadQyWxName=new StringBuilder();
        for(int i=0;i<departmentHeadByUsers.size();i++){
            departmentHeadId.append(departmentHeadByUsers.get(i).getId()).append(",");
            departMentHeadQyWxName.append(departmentHeadByUsers.get(i).getWorkwechat()+",");
        }
        map.put("departmenthead",departmentHeadId.toString());
        List<String> params =(List<String>) map.get("params");
        Integer integer=0;
        Integer result = 0;
        Integer gid = ObjectFormatUtil.toInteger(map.get("gid"));
        List<GroupInfo> groupInfoByGid = groupService.findGroupInfoByGid(gid);
        if(groupInfoByGid!=null){
            result+=groupInfoByGid.size();
        }
        for(String param:params){
            gid = ObjectFormatUtil.toInteger(map.get("gid"+param));
            groupInfoByGid = groupService.findGroupInfoByGid(gid);
            if(groupInfoByGid!=null){
                result+=groupInfoByGid.size();
            }
        }
        //判断是否有该对象
        if(map.containsKey("constructionUnitId")){
            String constructionUnitId = map.get("constructionUnitId").toString();
            if("".equals(constructionUnitId)){
                map.remove("constructionUnitId");
            }
        }
        if(map.containsKey("adminorgId")){
            String adminorgId = map.get("adminorgId").toString();
            if("".equals(adminorgId)){
                map.put("adminorgId",userToken.getMaindeparment());
            }
        }else{
            map.put("adminorgId",userToken.getMaindeparment());
        }
        try {
            integer += groupService.insertApplicationOutRecord(map, userToken);
        }catch (Exception e){
            return new RestResponse("",666,new StatusInfo("出库失败",e.getMessage()));
        }
        //调用企业微信的中的申请单
        Object id = map.get("id");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = qyWxOperationService.sendOutApprovalTemplate(crypt, userToken, ObjectFormatUtil.toInteger(id));
                //获取申请单号
                String sp_no = jsonObject.getString("sp_no");
                //将申请单号存放到redis中
                Map<String,Object> QyWxApprovalMap=new HashMap<>();
                QyWxApprovalMap.put("sp_no",sp_no);
                QyWxApprovalMap.put("mainId",id.toString());
                // The approval number keys a Redis hash that holds the number itself and the
                // application id; the hash is kept for seven days.
                redisTemplateForHash.opsForHash().putAll(sp_no,QyWxApprovalMap);
                redisTemplateForHash.expire(sp_no,7,TimeUnit.DAYS);
            }
        }).start();
        // Both non-zero branches return the same insertHandle result; only a zero insert count
        // leads to the failure response.
        if(integer!=0&&params.size()<1){
               return CrudUtil.insertHandle(integer,result);
        }else if(integer!=0&&params.size()>=1){
               return CrudUtil.insertHandle(integer,result);
       }else{
            return new RestResponse("",666,new StatusInfo("出库失败","请联系管理员进行操作"));
        }
    }


    @PostMapping("/createQrCode")
    public RestResponse createQrCode(@RequestBody Map<String,Object> map){
        // A new id string is taken from a Snowflake with worker and data-center ids 10. It is
        // stored only when the group has no code yet; otherwise the stored code is reused, so each
        // group keeps one code.
        Snowflake snowflake = IdUtil.getSnowflake(10, 10);
        String qrCode = snowflake.nextIdStr();
        Integer gid = ObjectFormatUtil.toInteger(map.get("gid"));
        String qrCodeByMcode = groupService.findQrCodeByGid(gid);
        if(qrCodeByMcode==null) {
            Map<String ,Object> param =new HashMap<>();
            param.put("gid",gid);
            param.put("code",qrCode);
            groupService.addQrCodeByGroup(param);
        }else{
            qrCode = qrCodeByMcode;
        }
        try{
            return RestResponse.CreateQrCode(qrCode);
        } catch (IOException e) {
            // If producing the QR response throws IOException, code 678 is returned with the
            // exception message.
            return new RestResponse("err: "+e.getMessage(),678,new StatusInfo("失败","请联系开发人员"));
        }
    }

    @PostMapping("/groupQuantityIsTrue")
    public RestResponse groupQuantityIsTrue(@RequestBody Map<String,Object> map,HttpServletRequest request){
        if(map.containsKey("gid")){
        String token = request.getHeader("user-token");
        if(token==null){
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        //加上当前角色的仓库
        List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userToken.getId());
        List<Integer> depositoryIdList=new ArrayList<>();
        for (Depository depository : depositoryByAdminorg) {
            depositoryIdList.add(depository.getId());
        }
        for(RoleAndDepository rad:depositoryAndRole){
            if(!depositoryIdList.contains(rad.getDepositoryId())){
              depositoryIdList.add(rad.getDepositoryId());
            }
        }
        Integer gid = ObjectFormatUtil.toInteger(map.get("gid"));
            // quantity is how many whole groups are wanted; isTrueForGroup multiplies each
            // member's need by it.
            Integer quantity = ObjectFormatUtil.toInteger(map.get("quantity"));
            Map<String, String> trueForGroup = isTrueForGroup(gid, quantity, depositoryIdList);
            // The check result is returned as the data with status 200 in both outcomes. mname,
            // which is empty when every member passes, fills both fields of the status.
            Boolean flag = Boolean.valueOf(trueForGroup.get("flag"));
            String mname = trueForGroup.get("mname");
            return new RestResponse(flag, 200, new StatusInfo(mname, mname));
    }else{
            throw new MyException("缺少必要参数");
        }
    }

    @PostMapping("/createMultiApplication")
    public RestResponse createMultiApplication(@RequestBody Map<String,Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String header = request.getHeader("user-agent");
        String crypt = Md5.crypt(header);
        // As in applicationOutForGroup, the applicant and a comma-terminated list of department
        // head ids are written into the map before the stock checks run.
        map.put("applicantId", userToken.getId());
        List<UserByPort> departmentHeadByUsers = LinkInterfaceUtil.findDepartmentHeadByUser(userToken, crypt);
        StringBuilder departmentHeadId=new StringBuilder();
        StringBuilder departMentHeadQyWxName=new StringBuilder();
        for(int i=0;i<departmentHeadByUsers.size();i++){
            departmentHeadId.append(departmentHeadByUsers.get(i).getId()).append(",");
            departMentHeadQyWxName.append(departmentHeadByUsers.get(i).getWorkwechat()+",");
        }
        map.put("departmenthead", departmentHeadId.toString());
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        //加上当前角色的仓库
        List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userToken.getId());
        List<Integer> depositoryIdList=new ArrayList<>();
        for (Depository depository : depositoryByAdminorg) {
            depositoryIdList.add(depository.getId());
        }
        for(RoleAndDepository rad:depositoryAndRole){
            if(!depositoryIdList.contains(rad.getDepositoryId())){
                depositoryIdList.add(rad.getDepositoryId());
            }
        }
        Integer integer = 0;
        Integer result =0;
        String type = (String) map.get("type");
        // Type "one" checks a single group whose id comes in the id key. Any other type reads the
        // parallel lists gids and quantitys, matched by position.
        if("one".equals(type)){
            Integer gid = ObjectFormatUtil.toInteger(map.get("id"));
            Integer quantity = ObjectFormatUtil.toInteger(map.get("quantity"));
            Map<String, String> trueForGroup = isTrueForGroup(gid, quantity, depositoryIdList);
            boolean flag = Boolean.parseBoolean(trueForGroup.get("flag"));
            if(!flag){
                return new RestResponse("",666,new StatusInfo("仓库中"+trueForGroup.get("mname")+"库存不足","仓库中"+trueForGroup.get("mname")+"库存不足"));
            }else{
                map.put("gid",gid);
            }
            List<GroupInfo> groupInfoByGid = groupService.findGroupInfoByGid(gid);
            if (groupInfoByGid != null) {
                result += groupInfoByGid.size();
            }
        }else{
            // The first group fills gid and quantity, and later groups fill gid1, quantity1, gid2
            // and so on, with their suffixes collected in params. For gids [7,9,12] this gives
            // gid=7, gid1=9, gid2=12 and params ["1","2"], the layout that applicationOutForGroup
            // reads.
            int num=0;
            List<String> params =new ArrayList<>();
            List<Integer> gids =(List<Integer>) map.get("gids");
            List<Integer> quantitys =(List<Integer>) map.get("quantitys");
            for(int i=0;i<gids.size();i++){
                Integer temp = gids.get(i);
                Integer quantity = quantitys.get(i);
                Map<String, String> trueForGroup = isTrueForGroup(temp, quantity, depositoryIdList);
                boolean flag = Boolean.parseBoolean(trueForGroup.get("flag"));
                // The first group that is short of stock ends the request before anything is
                // stored.
                if(!flag){
                    return new RestResponse("",666,new StatusInfo("仓库中"+trueForGroup.get("mname")+"库存不足","仓库中"+trueForGroup.get("mname")+"库存不足"));
                }
                List<GroupInfo> groupInfoByGid = groupService.findGroupInfoByGid(temp);
                if(groupInfoByGid!=null){
                    result+=groupInfoByGid.size();
                }
                if(num==0) {
                    map.put("gid", temp);
                    map.put("quantity", quantity);
                    num++;
                }else{
                    map.put("gid"+num,temp);
                    map.put("quantity"+num,quantity);
                    params.add(String.valueOf(num++));
                }
            }
            map.put("params",params);
        }
        //判断是否有该对象
            if (map.containsKey("constructionUnitId")) {
                String constructionUnitId = map.get("constructionUnitId").toString();
                if ("".equals(constructionUnitId)) {
                    map.remove("constructionUnitId");
                }
            }
            if (map.containsKey("adminorgId")) {
                String adminorgId = map.get("adminorgId").toString();
                if ("".equals(adminorgId)) {
                    map.put("adminorgId", userToken.getMaindeparment());
                }
            } else {
                map.put("adminorgId", userToken.getMaindeparment());
            }
        try {
            integer+= groupService.insertApplicationOutRecord(map,userToken);
        }catch (Exception e){
            return new RestResponse("",666,new StatusInfo("出库失败",e.getMessage()));
        }
        //调用企业微信的中的申请单
        Object id = map.get("id");
        // The approval request runs on its own thread after the insert, and its number is stored
        // in Redis for seven days, keyed by that number.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = qyWxOperationService.sendOutApprovalTemplate(crypt, userToken, ObjectFormatUtil.toInteger(id));
                //获取申请单号
                String sp_no = jsonObject.getString("sp_no");
                //将申请单号存放到redis中
                Map<String,Object> QyWxApprovalMap=new HashMap<>();
                QyWxApprovalMap.put("sp_no",sp_no);
                QyWxApprovalMap.put("mainId",id.toString());
                redisTemplateForHash.opsForHash().putAll(sp_no,QyWxApprovalMap);
                redisTemplateForHash.expire(sp_no,7,TimeUnit.DAYS);
            }
        }).start();
        // Returns right after starting the approval thread, whatever the insert count was.
        return CrudUtil.insertHandle(integer, result);
    }

    /**
     * Checks whether the allowed depositories can supply quantity units of group gid. Each member
     * needs its own quantity times the requested amount, and that need must be met by a single
     * inventory entry: member quantity 2 with request 3 needs 6, and entries [4.0, 7.0] pass on
     * 7.0. The loop does not stop on a shortage, so mname holds the last short member. Both
     * results are strings: flag is "true" or "false", and mname is empty when every member passes.
     */
    Map<String,String> isTrueForGroup(Integer gid, Integer quantity,List<Integer> depositoryIdList){
        List<GroupInfo> groupInfoByGid = groupService.findGroupInfoByGid(gid);
        boolean flag=true;
        String mname="";
        for (GroupInfo groupInfo: groupInfoByGid) {
            Integer totalQuantity = groupInfo.getQuantity().intValue()*quantity.intValue();
            boolean flagForInventory = false;
            List<Double> inventoryByMidAndDepository = materialService.findInventoryByGroupInfoAndDepository(groupInfo, depositoryIdList);
            for(Double integer:inventoryByMidAndDepository){
                if (integer >= totalQuantity.intValue()) {
                    flagForInventory=true;
                    break;
                }
            }
            if(!flagForInventory){
                flag=false;
                mname = groupInfo.getMname();
            }
        }
        Map<String,String> result=new HashMap<>();
        result.put("flag",Boolean.toString(flag));
        result.put("mname",mname);
        return result;
    }

}
