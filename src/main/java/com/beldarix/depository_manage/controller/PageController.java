/*
 * Renders the warehouse system's pages as Spring MVC views, plus one JSON menu endpoint. Most
 * handlers first find the caller: they read the "user-token" request header, fall back to the
 * session attribute "userToken", and resolve the value through AuthenticationTokenPool. They then
 * fill a ModelAndView from the injected services, Redis or remote HTTP calls, and pick a template,
 * often switching to a "_mobile" variant when DeviceUtil.checkAgentIsMobile returns true. Many
 * pages add a "display" or similar flag, either "inline-block" or "none", chosen from isadmin
 * (null counts as 1) and the caller's main department. index_menus relies on the helpers
 * childAddress and MenuConstructor, and findAllCompany is shared by several company pages.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.config.PublicConfig;
import com.beldarix.depository_manage.config.QyWxConfig;
import com.beldarix.depository_manage.entity.AccesstoAddress;
import com.beldarix.depository_manage.entity.Administration;
import com.beldarix.depository_manage.entity.Company;
import com.beldarix.depository_manage.entity.ConstructionUnit;
import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.Group;
import com.beldarix.depository_manage.entity.GroupInfo;
import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialAndBarCode;
import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.MaterialType;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.entity.Post;
import com.beldarix.depository_manage.entity.SplitInfo;
import com.beldarix.depository_manage.entity.SplitInventory;
import com.beldarix.depository_manage.entity.StockTaking;
import com.beldarix.depository_manage.entity.TransferRecord;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.entity.qywxDepartment;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.pojo.AdministrationP;
import com.beldarix.depository_manage.pojo.ApplicationInRecordP;
import com.beldarix.depository_manage.pojo.ApplicationOutRecordMinP;
import com.beldarix.depository_manage.pojo.ApplicationOutRecordP;
import com.beldarix.depository_manage.pojo.InventoryP;
import com.beldarix.depository_manage.pojo.MaterialP;
import com.beldarix.depository_manage.pojo.NoticeP;
import com.beldarix.depository_manage.pojo.PlaceP;
import com.beldarix.depository_manage.pojo.PostP;
import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.pojo.RoleAndMaterialType;
import com.beldarix.depository_manage.pojo.SimpleApplicationOutOrInRecordP;
import com.beldarix.depository_manage.pojo.SimpleStockTakingP;
import com.beldarix.depository_manage.pojo.SimpleTaskP;
import com.beldarix.depository_manage.pojo.SplitInfoP;
import com.beldarix.depository_manage.pojo.StockTakingChildP;
import com.beldarix.depository_manage.pojo.StockTakingP;
import com.beldarix.depository_manage.pojo.UserByPortP;
import com.beldarix.depository_manage.security.bean.UserToken;
import com.beldarix.depository_manage.security.pool.AuthenticationTokenPool;
import com.beldarix.depository_manage.service.AccessAddressService;
import com.beldarix.depository_manage.service.CompanyService;
import com.beldarix.depository_manage.service.ConstructionUnitService;
import com.beldarix.depository_manage.service.DepositoryRecordService;
import com.beldarix.depository_manage.service.DepositoryService;
import com.beldarix.depository_manage.service.GroupService;
import com.beldarix.depository_manage.service.MaterialService;
import com.beldarix.depository_manage.service.MaterialTypeService;
import com.beldarix.depository_manage.service.NoticeService;
import com.beldarix.depository_manage.service.PlaceService;
import com.beldarix.depository_manage.service.RoleService;
import com.beldarix.depository_manage.service.SplitUnitService;
import com.beldarix.depository_manage.service.StockTakingService;
import com.beldarix.depository_manage.service.UserService;
import com.beldarix.depository_manage.utils.DateUtil;
import com.beldarix.depository_manage.utils.DeviceUtil;
import com.beldarix.depository_manage.utils.HttpUtils;
import com.beldarix.depository_manage.utils.LinkInterfaceUtil;
import com.beldarix.depository_manage.utils.Md5;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * The controller keeps no per-request state in fields; each handler builds a fresh model, so
 * handlers can be added or changed without affecting the others.
 */
@Controller
public class PageController {


    @Autowired
    private MaterialTypeService materialTypeService;

    @Autowired
    private DepositoryService depositoryService;

    @Autowired
    private UserService userService;

    @Autowired
    private DepositoryRecordService depositoryRecordService;

    @Autowired
    private NoticeService noticeService;

    @Autowired
    private MaterialService materialService;

    @Autowired
    private AccessAddressService accessAddressService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private RoleService roleService;

    @Autowired
    private PlaceService placeService;

    /**
     * Object-typed Redis template, used only by applicationInByMaterial to read and then delete
     * the per-user scanned-material value.
     */
    @Autowired
    private RedisTemplate<Object,Object> redisTemplate;

    /**
     * String-typed Redis template, used for the per-user hash "user:<id>" (field "minRecord") read
     * in welcome, and for the per-user lists "WMS_temporaryValue_In" and "WMS_temporaryValue_Out"
     * followed by the user number.
     */
    @Autowired
    private RedisTemplate<String,String> redisTemplateForHash;

    @Autowired
    private StockTakingService stockTakingService;

    @Autowired
    private GroupService groupService;

    @Autowired
    private SplitUnitService splitUnitService;

    @Autowired
    private ConstructionUnitService constructionUnitService;


    /**
     * Root page; it behaves exactly like index. It resolves the caller and passes it to the
     * template as "user", choosing index_mobile or index from the user agent.
     */
    @GetMapping(value = "/")
    public ModelAndView Init(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        // The header wins whenever it is present; the session attribute is consulted only when the
        // header is absent, so API clients and browser sessions share one lookup path.
        String token = request.getHeader("user-token");
        if (token == null){
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // 通过head请求头判断设备是不是pc，如果是pc就使用index.html，如果不是就使用index_mobile.html
        String userAgent = request.getHeader("user-agent");
        boolean b = DeviceUtil.checkAgentIsMobile(userAgent);
        if(b){
            mv.setViewName("index_mobile");
        }else {
            mv.setViewName("index");
        }
        mv.addObject("user",userToken);
        return mv;
    }

    /**
     * Fetches a fresh captcha through LinkInterfaceUtil.Captcha for every visit, so each page load
     * gets a new picPath and captchaid pair that the login form must post back together.
     */
    @GetMapping(value = "/login")
    public ModelAndView login(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        JSONObject captcha = LinkInterfaceUtil.Captcha(request);
        String picPath = (String) captcha.get("picPath");
        String captchaid = (String) captcha.get("captchaid");
        mv.addObject("picPath",picPath);
        mv.addObject("captchaid",captchaid);
        // userWxId is always added so the login template can reference it even when no value is
        // known.
        mv.addObject("userWxId","");

        mv.setViewName("pages/user/login");
        return mv;
    }

    /**
     * Material picker opened from approval pages; mname, type and clickObj are forwarded as raw
     * request strings.
     */
    @GetMapping(value = "/getMaterialAll")
    public ModelAndView getMaterialAll(@RequestParam Map<String, Object> map){
        ModelAndView mv = new ModelAndView();
        mv.addObject("mname",map.get("mname"));
        mv.addObject("type",map.get("type"));
        mv.addObject("clickObj",map.get("clickObj"));
        Object depositoryId = map.get("depositoryId");
        // A missing depositoryId or placeId is replaced by -1 so the template always receives a
        // value; when present, the request value is forwarded unchanged, still as a string.
        if(depositoryId != null){
            mv.addObject("depositoryId",depositoryId);
        }else {
            mv.addObject("depositoryId",-1);
        }

        Object placeId = map.get("placeId");
        if(placeId != null){
            mv.addObject("placeId",placeId);
        }else {
            mv.addObject("placeId",-1);
        }
        mv.setViewName("pages/material/selectMaterialByApproval");
        return mv;
    }

    @GetMapping(value = "/index")
    public ModelAndView index(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        String token = request.getHeader("user-token");
        if (token == null){
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // 通过head请求头判断设备是不是pc，如果是pc就使用index.html，如果不是就使用index_mobile.html
        String userAgent = request.getHeader("user-agent");
        boolean b = DeviceUtil.checkAgentIsMobile(userAgent);
        if(b){
            mv.setViewName("index_mobile");
        }else {
            mv.setViewName("index");
        }
        mv.addObject("user",userToken);
        return mv;
    }

    /**
     * Returns the menu JSON for the caller. It asks the external authorization service which
     * entries the caller may see for system "cangchu", loads those AccesstoAddress rows, and
     * arranges them into up to three levels by menuparent. The uid parameter is required but is
     * not read.
     */
    @RequestMapping(value = "/index/menus",method = RequestMethod.GET)
    @ResponseBody
    public Map<String,Object> index_menus(@RequestParam("uid") String uid, HttpServletRequest request, HttpServletResponse response){
        String token = request.getHeader("user-token");
        if (token == null){
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // The request is sent with the caller's token so the authorization service answers for
        // that user; an IOException becomes MyException("获取数据失败").
        String url = PublicConfig.external_url_6666
                +"/system_authorizing/obtain_authorization";
        Map<String,Object> param = new HashMap<>();
        String system = "cangchu";
        param.put("system",system);

        String jsonString = JSONObject.toJSONString(param);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url,paramObject,"UTF-8",userToken);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MyException("获取数据失败");
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        // The response must carry a "data" object; its "powerid" array lists the permitted address
        // ids.
        JSONObject data = (JSONObject) jsonObject.get("data");
        JSONArray powerid = (JSONArray) data.get("powerid");
        // A missing powerid array is treated as empty, which still returns homeInfo and logoInfo
        // but an empty menuInfo list.
        if(powerid == null){
            powerid = new JSONArray();
        }
        // The array is re-serialized and parsed as String elements so numeric ids arrive as
        // strings for findAccessToAddressByList.
        List<String> stringList = JSONObject.parseArray(powerid.toJSONString(),String.class);
        List<AccesstoAddress> accessToAddressByList = accessAddressService.findAccessToAddressByList(stringList);
        List<AccesstoAddress> menusByNoParent = new ArrayList<>();
        // Top-level entries are those whose menuparent equals 0; only these become first-level
        // menus, in the order the service returned them.
        for (int i = 0; i <accessToAddressByList.size() ; i++) {
            if(accessToAddressByList.get(i).getMenuparent() == 0){
                menusByNoParent.add(accessToAddressByList.get(i));
            }
        }

        Map<String,Object> home = new HashMap<>();
        Map<String,Object> homeInfo = new HashMap<>();
        homeInfo.put("title","首页");
        homeInfo.put("href","/welcome");
        home.put("homeInfo",homeInfo);

        Map<String,Object> logo = new HashMap<>();
        Map<String,Object> logoInfo = new HashMap<>();
        logoInfo.put("title","");
        logoInfo.put("image","/static/images/logo_back.ico");
        logoInfo.put("href","");
        logo.put("logoInfo",logoInfo);



        // Worked example: rows A(id 1, parent 0), B(id 2, parent 1, ischild 1) and C(id 3, parent
        // 2) give menuInfo = [{title A, child: [{title B, child: [{title C}]}]}]. C has no child
        // key because MenuConstructor never adds one.
        List<Object> allMenus= new ArrayList<>();
        for (int i = 0; i < menusByNoParent.size(); i++) {
            AccesstoAddress menusparent = menusByNoParent.get(i);
            Map<String,Object> menu = MenuConstructor(menusparent);

            List<AccesstoAddress> accessstoAddressByParent = childAddress(accessToAddressByList, menusparent);
            List<Object> menu_childs = new ArrayList<>();
            for (int j = 0; j < accessstoAddressByParent.size(); j++) {
                AccesstoAddress address = accessstoAddressByParent.get(j);
                Map<String,Object> menu_child = MenuConstructor(address);

                List<Object> menu_childs1 = new ArrayList<>();
                // Only second-level entries flagged ischild == 1 are searched for children; any
                // rows nested below the third level are never placed in the menu.
                if(address.getIschild() == 1){
                    List<AccesstoAddress> accessstoAddressByParent1 = childAddress(accessToAddressByList, address);
                    for (int k = 0; k < accessstoAddressByParent1.size(); k++) {
                        AccesstoAddress accesstoAddress = accessstoAddressByParent1.get(k);
                        Map<String,Object> menu_child1 = MenuConstructor(accesstoAddress);
                        // HashMap.clone is a shallow copy, so the clone keeps the title, href,
                        // icon and target entries even after the original map is cleared on the
                        // next line.
                        menu_childs1.add(((HashMap) menu_child1).clone());
                        menu_child1.clear();
                    }
                }
                // The child list is cloned before the parent map is copied and cleared, so every
                // second-level entry carries its own list, which is empty when ischild is not 1.
                menu_child.put("child",((ArrayList) menu_childs1).clone());
                menu_childs.add(((HashMap) menu_child).clone());
                menu_child.clear();

            }

            // First-level menus are added without cloning because each loop pass creates a new map
            // and list.
            menu.put("child",menu_childs);
            allMenus.add(menu);
        }
        // The response has three keys: menuInfo, the ordered menu tree; homeInfo, a fixed link
        // titled 首页 pointing to /welcome; and logoInfo, a fixed logo image path.
        Map<String,Object> menuInfo = new HashMap<>();

        menuInfo.put("menuInfo",allMenus);
        menuInfo.put("homeInfo",homeInfo);
        menuInfo.put("logoInfo",logoInfo);

        return menuInfo;
    }
    /**
     * Returns the entries of accessToAddressByList whose menuparent equals address's id, keeping
     * list order. Objects.equals compares boxed values by value and tolerates nulls, so large ids
     * outside the Integer cache still match. Each call scans the whole list, so building the tree
     * costs a scan per parent.
     */
    public List<AccesstoAddress> childAddress(List<AccesstoAddress> accessToAddressByList,AccesstoAddress address){
        List<AccesstoAddress> accessstoAddressByParent = new ArrayList<>();
        for (int k = 0; k < accessToAddressByList.size(); k++) {
            AccesstoAddress accesstoAddress = accessToAddressByList.get(k);
            if(Objects.equals(accesstoAddress.getMenuparent(), address.getId())){
                accessstoAddressByParent.add(accesstoAddress);
            }
        }

        return accessstoAddressByParent;
    }


    /**
     * Copies name, url, icon and target into a new mutable HashMap under the keys the menu front
     * end expects; null fields become null values. The caller adds "child" when needed.
     */
    public Map<String,Object> MenuConstructor(AccesstoAddress address){
        Map<String,Object> menu = new HashMap<>();
        menu.put("title",address.getName());
        menu.put("href",address.getUrl());
        menu.put("icon",address.getIcon());
        menu.put("target",address.getTarget());
        return menu;
    }

    @GetMapping(value = "/register")
    public String register(){
        return "pages/user/register";
    }

    /**
     * Builds the dashboard. It shows counts over the caller's depositories, overall material and
     * record totals, up to six notices, and the caller's open tasks, gathered from outgoing,
     * stock-taking and incoming services plus the Redis "minRecord" list. The desktop or mobile
     * welcome template is chosen from the user agent.
     */
    @GetMapping(value = "/welcome")
    public ModelAndView welcome(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        String header = request.getHeader("user-agent");
        String token = request.getHeader("user-token");
        if (token == null){
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // 通过head请求头判断设备是不是pc，如果是pc就使用index.html，如果不是就使用index_mobile.html
        boolean b = DeviceUtil.checkAgentIsMobile(header);
        if(b){
            mv.setViewName("pages/other/welcome_mobile");
        }else {
            mv.setViewName("pages/other/welcome");
        }
        // begin 0 and size 6 page the notice query; startDate and endDate are added to the same
        // map further down before it is used.
        Map<String,Object> map = new HashMap<>();
        map.put("begin",0);
        map.put("size",6);
        // The depository id list is the union of depositories owned by the caller's main
        // department (passed as a string) and those granted through roles. Owned ones come first,
        // and the contains check drops role grants already present.
        List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userToken.getId());
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        List<Integer> depositoryIdList = new ArrayList<>();
        for (Depository depository : depositoryByAdminorg) {
            depositoryIdList.add(depository.getId());
        }
        for (RoleAndDepository rad : depositoryAndRole) {
            if(!depositoryIdList.contains(rad.getDepositoryId())){
                depositoryIdList.add(rad.getDepositoryId());
            }
        }
        // depositoryCount is the size of that union, counting each depository once even when it is
        // both owned and granted.
        mv.addObject("depositoryCount",depositoryIdList.size());
        Integer inventoryCountByDepository = materialService.findInventoryCountByDepository(depositoryIdList);
        // A null sum from the service is shown as 0.
        if(inventoryCountByDepository == null){
            inventoryCountByDepository = 0 ;
        }
        // Integer division by 100 truncates, e.g. 12345 becomes 123, so allPrice shows whole units
        // only.
        mv.addObject("allPrice",inventoryCountByDepository/100);
        // An empty filter map is passed, so the material count is not limited to the caller's
        // depositories.
        mv.addObject("allMaterial",materialService.findMaterialCount(new HashMap<>()));
        Calendar instance = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        List<String> days = new ArrayList<>();
        // days[0] is tomorrow and days[1] is today, both yyyy-MM-dd in the server's default time
        // zone; the notice query spans today up to tomorrow.
        instance.add(Calendar.DATE,1);
        days.add(formatter.format(instance.getTime()));
        instance.add(Calendar.DATE,-1);
        days.add(formatter.format(instance.getTime()));
        map.put("startDate",days.get(1));
        map.put("endDate",days.get(0));
        int warehouseRecord = 0;

        // Both counts use an empty condition map, so warehouseRecord is the total of all incoming
        // and outgoing application records, not only the caller's.
        Map<String, Object> param = new HashMap<>();
        Integer applicationOut = depositoryRecordService.findApplicationOutRecordPCountByCondition(param);
        Integer applicationIn = depositoryRecordService.findApplicationInRecordPCountByCondition(param);
        warehouseRecord = applicationIn + applicationOut;

        mv.addObject("warehouseRecord",warehouseRecord);
        // The user agent, passed through Md5.crypt, goes to the notice service as "userAgent"
        // together with the paging and date keys.
        map.put("userAgent", Md5.crypt(header));
        mv.addObject("notices",noticeService.findNoticeByCondition(map, userToken));

        // The same task filter serves all three task queries: undone items (isDone 0) for the
        // caller's id, with the caller's number as departmentHead.
        Map<String, Object> paramForTask = new HashMap<>();
        paramForTask.put("isDone",0);
        paramForTask.put("userId",userToken.getId());
        paramForTask.put("departmentHead",userToken.getNumber());
        List<SimpleTaskP> list = new ArrayList<>();

        // Tasks are appended in a fixed order: outgoing applications, then stock-takings, then
        // incoming applications, then cached min records. The template shows them in this order.
        List<SimpleApplicationOutOrInRecordP> myTaskOut = depositoryRecordService.findMyTaskOut(paramForTask, userToken);
        for (SimpleApplicationOutOrInRecordP simpleApplicationOutOrInRecordP : myTaskOut) {
            SimpleTaskP simpleTaskP = new SimpleTaskP(simpleApplicationOutOrInRecordP);
            list.add(simpleTaskP);
        }
        List<SimpleStockTakingP> task = stockTakingService.findMyTask(paramForTask, request);
        for (SimpleStockTakingP simpleStockTakingP : task) {
            SimpleTaskP simpleTaskP = new SimpleTaskP(simpleStockTakingP);
            list.add(simpleTaskP);
        }

        List<SimpleApplicationOutOrInRecordP> myTaskIn = depositoryRecordService.findMyTaskIn(paramForTask, userToken);
        for (SimpleApplicationOutOrInRecordP simpleApplicationOutOrInRecordP : myTaskIn) {
            SimpleTaskP simpleTaskP = new SimpleTaskP(simpleApplicationOutOrInRecordP);
            list.add(simpleTaskP);
        }
        // 从缓存当中查出来出库线程
        String key = "user:" + userToken.getId().toString();
        // The hash entry user:<id> / minRecord is read as one string; a missing entry adds no
        // tasks.
        String minRecord = (String) redisTemplateForHash.opsForHash().get(key, "minRecord");
        if(minRecord != null){
            // The string is treated as a bracketed comma list of key:id pairs. For example "[x:15,
            // y:16]" loses its brackets, splits into "x:15" and " y:16", and the part after each
            // colon, trimmed, gives ids 15 and 16. Every non-empty element must contain a colon.
            String[] split = minRecord.replace("[","").replace("]","").split(",");
            for (String s : split ){
                if(!"".equals(s)){
                    Integer minRecordId = ObjectFormatUtil.toInteger(s.split(":")[1].trim());
                    // Each id leads to its min record, then its parent outgoing record, then the
                    // applicant's name from the remote user lookup, before the three are combined
                    // into one task.
                    ApplicationOutRecordMinP applicationOutMinById = depositoryRecordService.findApplicationOutMinById(minRecordId);
                    ApplicationOutRecordP applicationOutRecordPById = depositoryRecordService.findApplicationOutRecordPById(applicationOutMinById.getParentId());
                    UserByPort userByPort = LinkInterfaceUtil.FindUserById(applicationOutRecordPById.getApplicantId(), userToken);
                    applicationOutRecordPById.setApplicantName(userByPort.getName());
                    SimpleTaskP simpleTaskP = new SimpleTaskP(applicationOutRecordPById, applicationOutMinById);
                    list.add(simpleTaskP);
                }
            }
        }
        // Callers with isadmin 4, or whose main department equals 361, see the elements gated by
        // "display". A null isadmin counts as 1, so it never meets the first test.
        Integer role = userToken.getIsadmin();
        if(role == null)role = 1;
        if(role == 4 || Integer.compare(userToken.getMaindeparment(),361) == 0){
            mv.addObject("display","inline-block");
        }else {
            mv.addObject("display","none");
        }

        mv.addObject("myTaskList",list);

        return mv;
    }


    /**
     * Opens the depository creation form, listing the organisations returned by
     * LinkInterfaceUtil.findAdministration for the caller under "administrationPList".
     */
    @GetMapping(value = "/depository_add")
    public ModelAndView depository_add(HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/warehouse/depository_add");
        Map<String, Object> administration = LinkInterfaceUtil.findAdministration(userByPort);

        List<AdministrationP> administrationPList = (List<AdministrationP>) administration.get("administrationPList");
        mv.addObject("administrationPList",administrationPList);
        return mv;
    }

    /**
     * Lists top-level depositories (parentId 0), with the caller passed to the service for its
     * query.
     */
    @GetMapping(value = "/depository-out")
    public ModelAndView depository_out(HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/warehouse/depository-out");
        Map<String,Object> map = new HashMap<>();
        map.put("parentId",0);
        List<Depository> depositoryAll = depositoryService.findDepositoryByCondition(map, userToken);
        Integer role = userToken.getIsadmin();
        if(role == null)role = 1;
        // Unlike most pages, only isadmin 4 turns the gated elements on here; main department 361
        // alone does not.
        if(role == 4){
            mv.addObject("display","inline-block");
        }else {
            mv.addObject("display","none");
        }

        mv.addObject("depositories",depositoryAll);
        return mv;
    }

    /**
     * Edits one split-unit definition; a missing id raises MyException before any lookup.
     */
    @GetMapping(value = "/split_edit")
    public ModelAndView split_edit(Integer id){
        if(id == null){
            throw new MyException("缺少必要参数");
        }
        ModelAndView mv = new ModelAndView();
        SplitInfoP splitInfoPById = splitUnitService.findSplitInfoPById(id);
        mv.addObject("record",splitInfoPById);
        mv.setViewName("pages/split/split_edit");
        return mv;
    }

    /**
     * Split-unit list page; the visibility rule matches the dashboard, and a mobile user agent
     * swaps in split-out_mobile after the desktop name is set.
     */
    @GetMapping(value = "/split_out")
    public ModelAndView split_out(HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/split/split-out");
        Map<String,Object> map = new HashMap<>();
        Integer role = userToken.getIsadmin();
        if(role == null)role = 1;
        if(role == 4 || Integer.compare(userToken.getMaindeparment(),361) == 0){
            mv.addObject("display","inline-block");
        }else {
            mv.addObject("display","none");
        }

        String userAgent = request.getHeader("user-agent");
        boolean b = DeviceUtil.checkAgentIsMobile(userAgent);
        if(b){
            mv.setViewName("pages/split/split-out_mobile");
        }
        return mv;
    }

    /**
     * 出库单
     * @return
     */
    @GetMapping(value = "/material_out")
    public ModelAndView material_out(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/material/material-out");
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Integer isadmin = userToken.getIsadmin();
        // nowDay is the current date converted by DateUtil to a timestamp, so the page can compare
        // or prefill dates without reading the client clock.
        String currentDate = DateUtil.getCurrentDate();
        Long aLong = DateUtil.DateTimeByDayToTimeStamp(currentDate);
        mv.addObject("nowDay",aLong);
        if(isadmin == null)isadmin = 1;
        if(isadmin == 4 || Integer.compare(userToken.getMaindeparment(),361) == 0){
            mv.addObject("display","inline-block");
        }else {
            mv.addObject("display","none");
        }
        // The caller's number is passed so the page can mark or filter the caller's own outgoing
        // records.
        mv.addObject("number",userToken.getNumber());
        String userAgent = request.getHeader("user-agent");
        boolean b = DeviceUtil.checkAgentIsMobile(userAgent);
        if(b){
            mv.setViewName("pages/material/material-out_mobile");
        }
        return mv;
    }

    @GetMapping(value = "/material_add")
    public ModelAndView material_add(){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/material/material-add");
        return mv;
    }

    /**
     *  选择物品类型的界面，通过点击触发
     * @return
     */
    @GetMapping(value = "/selectType")
    public String selectType(){
        return "pages/material/selectType";
    }

    /**
     * 选择仓库位置的列表，用以获取库位id，到下一步得到库位编号
     */
    @GetMapping(value = "/selectDepository")
    public ModelAndView selectDepository(Integer type,HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // type must be supplied, because it is unboxed for the comparison; only type 1 adds the
        // caller's main department as "adminorg" to narrow the picker.
        if(type == 1){
            Integer maindeparment = userToken.getMaindeparment();
            mv.addObject("adminorg",maindeparment);
        }
        mv.setViewName("pages/material/selectDepository");
        return mv;
    }

    /**
     * 通过仓库的库位编号得到库位信息及物品在该库位的数量
     * @param depositoryId  仓库id
     * @param mid   物品id
     * @param placeCode     库位编号
     * @param unit      单位
     * @return
     */
    @GetMapping(value = "/selectPlaceByDepository")
    public ModelAndView selectPlaceByDepository(Integer depositoryId,Integer mid,String placeCode,String unit){
        ModelAndView mv = new ModelAndView();

        MaterialAndPlace placeAndMaterialByMidAndPid = null;
        // Place code "0000" maps to place id 0 instead of a stored place row, so no place lookup
        // is made for it.
        if("0000".equals(placeCode)){
            placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(0, mid);
            mv.addObject("placeId",0);
        }else {

            Map<String, Object> map = new HashMap<>();
            map.put("code",placeCode);
            map.put("depositoryId",depositoryId);
            // The code is looked up within the given depository and the first match is used; the
            // code must match at least one place, otherwise get(0) fails.
            List<Place> placeByCondition = placeService.findPlaceByCondition(map);
            Place place = placeByCondition.get(0);

            placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(place.getId(), mid);
            mv.addObject("placeId",place.getId());
        }
        // mid here is an inventory id; the inventory supplies the base unit and, through getMid,
        // the material id used for split lookups.
        Inventory inventoryById = materialService.findInventoryById(mid);
        // Stored quantities are in hundredths: when the requested unit is the inventory's own
        // unit, the stored amount, e.g. 250, is shown as 2.5.
        if(inventoryById.getUnit().equals(unit)){
            mv.addObject("quantity",placeAndMaterialByMidAndPid.getQuantity() / 100.0);
        } else {
            Map<String,Object> paramForSplitInfo = new HashMap<>();
            paramForSplitInfo.put("mid",inventoryById.getMid());
            paramForSplitInfo.put("newUnit",unit);
            SplitInfo splitInfo = splitUnitService.findSplitInfoByMidAndUnit(paramForSplitInfo);
            // If a split inventory exists for this place link and split definition, its saved
            // quantity, also in hundredths, is shown directly.
            SplitInventory splitInventory = splitUnitService.findSplitInventoryByIidAndSid(placeAndMaterialByMidAndPid.getId(), splitInfo.getId());
            if(splitInventory != null){
                mv.addObject("quantity",splitInventory.getSaveQuantity()/100.0);
            }else {
                // Without a split inventory, the base quantity is multiplied by the factor
                // returned for this split before scaling: base 250 with factor 10 shows (250 × 10)
                // / 100.0 = 25.0 in the split unit.
                int Scale = splitUnitService.findSplitInfoScaleQuantity(splitInfo, -1);
                mv.addObject("quantity",(placeAndMaterialByMidAndPid.getQuantity() * Scale) / 100.0);
            }
        }

        mv.addObject("depositoryId",depositoryId);
        mv.addObject("mid",mid);
        mv.addObject("unit",unit);
        mv.setViewName("pages/material/selectPlaceByDepository");
        return mv;
    }

    /**
     *  选择仓库位置的列表，用以获取库位id，到下一步得到库位编号
     * @return
     */
    @GetMapping(value = "/selectDepositoryByCard")
    public ModelAndView selectDepositoryByCard(Integer type,String clickObj,
                                           @RequestParam(value = "flagForGroup",required = false) boolean flagForGroup,
                                               HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // type must be supplied, since it is unboxed. Only type 1 adds adminorg, clickObj and
        // flagForGroup to the model. A missing flagForGroup arrives as false, because Spring
        // resolves an absent optional primitive boolean to false.
        if(type == 1){
            Integer maindeparment = userToken.getMaindeparment();
            mv.addObject("adminorg",maindeparment);
            mv.addObject("clickObj",clickObj);
            mv.addObject("flagForGroup",flagForGroup);
        }
        mv.setViewName("pages/material/selectDepositoryByCard");
        return mv;
    }

    /**
     *  选择物品的界面
     * @return
     */
    @GetMapping(value = "/selectMaterial")
    public ModelAndView selectMaterial(String mname){
        ModelAndView mv = new ModelAndView();
        mv.addObject("mname",mname);
        mv.setViewName("pages/material/selectMaterial");
        return mv;
    }

    @GetMapping(value = "/selectGroup")
    public ModelAndView selectGroup(String gname,String clickObj){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/group/selectGroup");
        // A null group name becomes a blank string so the template always receives a text value
        // for its search box.
        if(gname == null){
            gname = "";
        }
        mv.addObject("gname",gname);
        mv.addObject("clickObj",clickObj);
        return mv;
    }

    /**
     * 查找负责人接口
     * @param map
     * @return
     */
    @GetMapping(value = "/selectManager")
    public ModelAndView selectManager(@RequestParam Map<String, Object> map){
        ModelAndView mv = new ModelAndView();
        // type is forwarded only when the request carries it, so the template must handle its
        // absence.
        if(map.containsKey("type")){
            mv.addObject("type",map.get("type"));
        }
        mv.setViewName("pages/post/selectManager");
        return mv;
    }

    @GetMapping(value = "/selectPost")
    public ModelAndView selectPost(String id){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/post/selectPost");
        mv.addObject("id",id);
        return mv;
    }

    @GetMapping(value = "/selectConstructionUnit")
    public ModelAndView selectConstructionUnit(String id){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/post/selectConstructionUnit");
        mv.addObject("id",id);
        return mv;
    }



    @GetMapping(value = "/selectMaterialByCard")
    public ModelAndView selectMaterialByCard(String mname,String type,String clickObj){
        ModelAndView mv = new ModelAndView();
        mv.addObject("mname",mname);
        mv.addObject("type",type);
        mv.addObject("clickObj",clickObj);

        mv.setViewName("pages/material/selectMaterialByCard");
        return mv;
    }
    @GetMapping(value = "/selectMaterialByCardForTaking")
    public ModelAndView selectMaterialByCardForTaking(@RequestParam Map<String, Object> map) {
        ModelAndView mv = new ModelAndView();
        mv.addObject("mname", map.get("mname"));
        mv.addObject("type", map.get("type"));
        mv.addObject("clickObj", map.get("clickObj"));
        mv.addObject("placeId",map.get("placeId"));
        mv.addObject("depositoryId",map.get("depositoryId"));
        mv.setViewName("pages/material/selectMaterialByCardForTaking");
        return mv;
    }

    @GetMapping(value = "material_view")
    public ModelAndView material_view(Integer id,HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/material/material-view");
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // id is required; without it MyException is thrown. Barcodes are fetched by the material's
        // code with codeFlag 1, and the page record comes from findMaterialAndTypeById rather than
        // the material just loaded.
        if(id != null){
           Material material = materialService.findMaterialById(id);
           Map<String,Object> map = new HashMap<>();
            map.put("mcode",material.getCode());
            map.put("codeFlag",1);
           List<MaterialAndBarCode> materialByBarCodeByCondition = materialService.findMaterialByBarCodeByCondition(map);
           mv.addObject("record",materialService.findMaterialAndTypeById(id));
           mv.addObject("barCodeList",materialByBarCodeByCondition);
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }


    
    /**
     * 添加物品种类的界面
     * @return
     */
    @GetMapping(value = "/materialType_add")
    public ModelAndView materialType_add(){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/materialtype/materialType_add");
        // The form receives every material type so a parent can be chosen.
        List<MaterialType> materialTypeAll = materialTypeService.findMaterialTypeAll();
        mv.addObject("materialTypes",materialTypeAll);
        return mv;
    }
    
    /**
     * 展示物品种类
     * @return
     */
    @GetMapping(value = "/materialType_view")
    public ModelAndView materialType_view(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/materialtype/materialType_view");
        Map<String,Object> map = new HashMap<>();
        // Only root types (parentId 0) are listed; deeper levels are loaded through
        // findMaterialTypeByParentId.
        map.put("parentId",0);
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Integer role = userToken.getIsadmin();
        if(role == null)role = 1;
        List<MaterialType> materialTypeAll = materialTypeService.findMaterialTypeByCondition(map);
        mv.addObject("materialTypes",materialTypeAll);
        // Same visibility rule as the dashboard: isadmin 4 or main department 361.
        if(role == 4 || Integer.compare(userToken.getMaindeparment(),361) == 0){
            mv.addObject("display","inline-block");
        }else {
            mv.addObject("display","none");
        }
        mv.addObject("number",userToken.getNumber());
        return mv;
    }
    
    @GetMapping(value = "/application_in")
    public ModelAndView application_in(){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/application/application-in");
        return mv;
    }
    
    @GetMapping(value = "/application_multi")
    public ModelAndView application_multi(){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/application/application_multi");
        return mv;
    }
    @GetMapping(value = "/application_group_multi")
    public ModelAndView application_group_multi(){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/group/application_multi");
        return mv;
    }
    
    
    @GetMapping(value = "/application_in_back")
    public ModelAndView applicationIn(Integer mid,Integer depositoryId){
        ModelAndView mv = new ModelAndView();
        Inventory materialById = new Inventory();
        Depository depositoryRecordById = new Depository();
        // Both parameters are optional. Absent ones leave freshly constructed Inventory and
        // Depository objects in the model, so the form renders empty fields instead of failing.
        if(mid != null){
            materialById = materialService.findInventoryById(mid);
        }
        if(depositoryId != null){
            depositoryRecordById = depositoryService.findDepositoryById(depositoryId);
        }
        // "display" is set to "none" only when the inventory has no shelf life, hiding the
        // shelf-life input; otherwise the key is not added at all.
        if(materialById.getShelfLife() == null){
            mv.addObject("display","none");
        }
        // Split definitions are keyed by the material id (getMid), not the inventory id, and are
        // attached to the inventory so the form can offer alternative units.
        List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(materialById.getMid());
        materialById.setSplitInfoList(splitInfoByMid);
        mv.addObject("materialById",materialById);
        mv.addObject("depository",depositoryRecordById);
        mv.setViewName("pages/application/application-in_back");
        return mv;
    }
    
    @GetMapping(value = "/application_in_multi")
    public ModelAndView applicationInMulti(){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/application/application-in_back");
        return mv;
    }

    @GetMapping(value = "/application_out")
    public ModelAndView application_out(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Integer role = userToken.getIsadmin();
        if(role == null)role = 1;
        mv.setViewName("pages/application/application-out");
        // Callers in main department 361, or with isadmin 4, get the storage-center version of the
        // outgoing application form; everyone else gets the standard one.
        if(Integer.compare(userToken.getMaindeparment(),361) == 0 || Integer.compare(4, role) == 0){
            mv.setViewName("pages/applicationForStorageCenter/application-out");
        }
        return mv;
    }
    @GetMapping(value = "/application_out_back")
    public ModelAndView application_out_back(String code, String depositoryId, HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/application/application-out_back");
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Integer role = userToken.getIsadmin();
        if(role == null)role = 1;
        // Same template rule as application_out: storage-center form for department 361 or isadmin
        // 4.
        if(Integer.compare(userToken.getMaindeparment(),361) == 0 || Integer.compare(4, role) == 0){
            mv.setViewName("pages/applicationForStorageCenter/application-out_back");
        }
        InventoryP inventoryP = new InventoryP();
        // Only a supplied material code triggers a lookup; depositoryId must then be present too,
        // because it is trimmed and parsed before the query.
        if(code != null){
            Map<String,Object> map = new HashMap<>();
            Depository depositoryByCode = depositoryService.findDepositoryById(ObjectFormatUtil.toInteger(depositoryId.trim()));
            map.put("depositoryId",depositoryByCode.getId());
            map.put("mcode",code);
            List<InventoryP> inventory = materialService.findInventory(map);
            // No inventory with that code in the depository yields an empty Material placeholder.
            // Otherwise the first match is used, with its split definitions attached by material
            // id.
            if(inventory.size() < 1){
                mv.addObject("materialById",new Material());
            }else {
                inventoryP = inventory.get(0);
                List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(inventoryP.getMid());
                inventoryP.setSplitInfoList(splitInfoByMid);
                mv.addObject("materialById",inventoryP);
            }
        }
        return mv;
    }
    
    /**
     * 物品调拨的界面
     * @return
     */
    @GetMapping(value = "/application_transfer")
    public ModelAndView application_transfer(){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/application/application-transfer");
        return mv;
    }

    @GetMapping(value = "/table_in")
    public ModelAndView table_in(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Integer isadmin = userToken.getIsadmin();
        if(isadmin == null)isadmin = 1;
        // Same visibility rule as the dashboard, applied to the incoming-record table.
        if(isadmin == 4 || Integer.compare(userToken.getMaindeparment(),361) == 0){
            mv.addObject("display","inline-block");
        }else {
            mv.addObject("display","none");
        }
        mv.setViewName("pages/depository/table-in");
        String userAgent = request.getHeader("user-agent");
        boolean b = DeviceUtil.checkAgentIsMobile(userAgent);
        // The mobile check runs after the desktop name is set, so it overrides it only for mobile
        // agents.
        if(b){
            mv.setViewName("pages/depository/table-in_mobile");
        }
        return mv;
    }

    @GetMapping(value = "/table_out")
    public ModelAndView table_out(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Integer isadmin = userToken.getIsadmin();
        if(isadmin == null)isadmin = 1;
        // Same visibility rule, applied to the outgoing-record table.
        if(isadmin == 4 || Integer.compare(userToken.getMaindeparment(),361) == 0){
            mv.addObject("display","inline-block");
        }else {
            mv.addObject("display","none");
        }
        mv.setViewName("pages/depository/table-out");
        String userAgent = request.getHeader("user-agent");
        boolean b = DeviceUtil.checkAgentIsMobile(userAgent);
        if(b){
            mv.setViewName("pages/depository/table-out_mobile");
        }
        return mv;
    }

    @GetMapping(value = "/split_add")
    public ModelAndView split_add(){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/split/split_add");
        return mv;
    }

    @GetMapping(value = "/table_user")
    public ModelAndView table_user(HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/user/table-user");
        // The user table lists the organisations from findAllCompany, which makes a remote call on
        // every visit.
        List<AdministrationP> administrationPList = findAllCompany(userToken);
        mv.addObject("administrationPList",administrationPList);
        return mv;
    }
    @GetMapping(value = "/table_stock")
    public ModelAndView table_stock(HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/depository/table-stock");
        // The caller's number is passed so the stock table can relate rows to the caller; mobile
        // agents get table-stock_mobile.
        mv.addObject("number",userToken.getNumber());
        String userAgent = request.getHeader("user-agent");
        boolean b = DeviceUtil.checkAgentIsMobile(userAgent);
        if(b){
            mv.setViewName("pages/depository/table-stock_mobile");
        }
        return mv;
    }

    @GetMapping(value = "/my_task")
    public String my_task(){
        return "pages/application/my-task";
    }


    @GetMapping(value = "/my_apply")
    public String my_apply(){
        return "pages/application/my-apply";
    }

    /**
     * 通知编辑
     * @return
     */
    @GetMapping(value = "/notice_edit")
    public String notice_edit(){
        return "pages/notice/notice-edit";
    }

    /**
     * 通知添加
     * @return
     */
    @GetMapping(value = "/notice_add")
    public String notice_add(){
        return "pages/notice/notice-add";
    }

    /**
     * 通知展示
     * @return
     */
    @GetMapping(value = "/notice_out")
    public ModelAndView notice_out(HttpServletRequest request){
        // Reuses noticeAll to load the caller's notices and then forces the notice-out template,
        // overriding noticeAll's role-based choice.
        ModelAndView mv = noticeAll(request);
        mv.setViewName("pages/notice/notice-out");
        return mv;
    }


    @GetMapping(value = "/chart_in")
    public ModelAndView chart_in(){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/chart/chart-in");
        // Loads full lists of depositories, reviewers and materials, then pairs of totals: each
        // statistic is requested once with status 已入库 and once with an empty status, filling
        // InCount/allInCount and InPrice/allInPrice.
        mv.addObject("depositories",depositoryService.findDepositoryAll());
        mv.addObject("reviewers",userService.findReviewers());
        mv.addObject("materials",materialService.findMaterialAll());
        mv.addObject("InCount",depositoryRecordService.CalculateAllCount(1,"已入库"));
        mv.addObject("allInCount",depositoryRecordService.CalculateAllCount(1,""));
        mv.addObject("InPrice",depositoryRecordService.CalculateAllPrice(1,"已入库"));
        mv.addObject("allInPrice",depositoryRecordService.CalculateAllPrice(1,""));
        return mv;
    }

    @GetMapping(value = "/InventoryView")
    public ModelAndView InventoryView(Integer id,HttpServletRequest request){
        // Both a missing id and an id with no inventory raise the same MyException.
        if(id != null){
            ModelAndView mv = new ModelAndView();
            mv.setViewName("pages/depository/Inventory-view");
            Inventory inventoryById = materialService.findInventoryById(id);
            if(inventoryById != null){
                InventoryP inventory = new InventoryP(inventoryById);
                // Place details are looked up by inventory id together with the inventory's own
                // depository, so only places in that depository are listed.
                List<PlaceP> placeByMidAndDid = placeService.findPlaceByMidAndDid(inventoryById.getId(), inventory.getDepositoryId());
                inventory.setPlacePList(placeByMidAndDid);
                List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(inventoryById.getMid());
                inventory.setSplitInfoList(splitInfoByMid);
                mv.addObject("record",inventory);
                String userAgent = request.getHeader("user-agent");
                boolean b = DeviceUtil.checkAgentIsMobile(userAgent);
                if(b){
                    mv.setViewName("pages/depository/Inventory-view_mobile");
                }
                return mv;
            }else {
                throw new MyException("缺少必要参数");
            }
        }else {
            throw new MyException("缺少必要参数");
        }
    }

    /**
     * Without gid the form gets -1 as gid and no group, which the template can use to tell
     * creating from editing.
     */
    @GetMapping(value = "/group_add")
    public ModelAndView group_add(@RequestParam(required = false) Integer gid){
        ModelAndView mv = new ModelAndView();
        if(gid != null){
            mv.addObject("gid",gid);
            Group groupOnlyById = groupService.findGroupOnlyById(gid);
            mv.addObject("group",groupOnlyById);
        }else {
            mv.addObject("gid",-1);
        }

        mv.setViewName("pages/group/group-add_back");
        return mv;
    }

    @GetMapping(value = "/group_out")
    public ModelAndView group_out(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/group/group-out");
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Integer isadmin = userToken.getIsadmin();
        if(isadmin == null)isadmin = 1;
        // Same visibility rule as the dashboard; mobile agents get group-out_mobile.
        if(isadmin == 4 || Integer.compare(userToken.getMaindeparment(),361) == 0){
            mv.addObject("display","inline-block");
        }else {
            mv.addObject("display","none");
        }
        String userAgent = request.getHeader("user-agent");
        boolean b = DeviceUtil.checkAgentIsMobile(userAgent);
        if(b){
            mv.setViewName("pages/group/group-out_mobile");
        }
        return mv;
    }

    @GetMapping(value = "/materialForGroup")
    public ModelAndView materialForGroup(Integer mid,Integer gid){
        ModelAndView mv = new ModelAndView();
        // A missing or unmatched material/group pair raises MyException; split definitions for the
        // material are passed as "splitList" for unit selection.
        GroupInfo groupInfoByMidAndGid = groupService.findGroupInfoByMidAndGid(mid, gid);
        if(groupInfoByMidAndGid != null){
            mv.addObject("record",groupInfoByMidAndGid);
            List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(groupInfoByMidAndGid.getMid());
            mv.addObject("splitList",splitInfoByMid);
            mv.setViewName("pages/group/group_material_edit");
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }

    @GetMapping(value = "/group_edit")
    public ModelAndView groupEdit(Integer id,HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/group/group_edit");
        // The group is loaded before the caller is resolved; id is forwarded as-is to both the
        // service and the model.
        Group group = groupService.findGroupOnlyById(id);
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Integer isadmin = userToken.getIsadmin();
        if(isadmin == null)isadmin = 1;
        if(isadmin == 4 || Integer.compare(userToken.getMaindeparment(),361) == 0){
            mv.addObject("display","inline-block");
        }else {
            mv.addObject("display","none");
        }
        mv.addObject("id",id);
        mv.addObject("record",group);
        String userAgent = request.getHeader("user-agent");
        boolean b = DeviceUtil.checkAgentIsMobile(userAgent);
        if(b){
            mv.setViewName("pages/group/group_edit_mobile");
        }
        return mv;
    }

    @GetMapping(value = "/chart_in_back")
    public ModelAndView chart_in_back(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/chart/chart-in_back");
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // Builds the same owned-plus-granted depository id union as welcome, but here the owned
        // list is fetched first and the role list second.
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userToken.getId());
        List<Integer> depositoryIdList = new ArrayList<>();

        for (Depository depository : depositoryByAdminorg) {
            depositoryIdList.add(depository.getId());
        }
        for (RoleAndDepository rad : depositoryAndRole) {
            if(!depositoryIdList.contains(rad.getDepositoryId())){
                depositoryIdList.add(rad.getDepositoryId());
            }
        }

        // The service keys are renamed for the template: ratioForSum becomes radioForSum and
        // ratioForPrice becomes radioForPrice, while total, count and price keep their meaning.
        Map<String, Object> map = depositoryRecordService.CalculateAllApplicationInCount(depositoryIdList);
        Map<String, Object> map1 = depositoryRecordService.CalculateAllApplicationInAll(depositoryIdList);
        mv.addObject("InCount",map.get("total"));
        mv.addObject("radioForSum",map.get("ratioForSum"));
        mv.addObject("allInCount",map1.get("count"));
        mv.addObject("InPrice",map.get("price"));
        mv.addObject("radioForPrice",map.get("ratioForPrice"));
        mv.addObject("allInPrice",map1.get("price"));
        return mv;
    }

    @GetMapping(value = "/chart_out")
    public String chart_out(){
        return "pages/chart/chart-out";
    }

    @GetMapping(value = "chart_out_back")
    public ModelAndView chart_out_back(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/chart/chart-out_back");
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userToken.getId());
        List<Integer> depositoryIdList = new ArrayList<>();

        for (Depository depository : depositoryByAdminorg) {
            depositoryIdList.add(depository.getId());
        }
        for (RoleAndDepository rad : depositoryAndRole) {
            if(!depositoryIdList.contains(rad.getDepositoryId())){
                depositoryIdList.add(rad.getDepositoryId());
            }
        }
        // The first call uses status 已出库 and fills OutCount, OutPrice and their ratios; the second
        // uses an empty status and fills the allOut fields.
        Map<String, Object> mapForOut = depositoryRecordService.CalculateAllApplicationOutCount("已出库",depositoryIdList);
        mv.addObject("OutCount",mapForOut.get("count"));
        mv.addObject("outCountRadio",mapForOut.get("radioForCount"));
        mv.addObject("OutPrice",mapForOut.get("price"));
        mv.addObject("outPriceRadio",mapForOut.get("radioForPrice"));

        Map<String, Object> mapForTrueOut = depositoryRecordService.CalculateAllApplicationOutCount("",depositoryIdList);
        mv.addObject("allOutCount",mapForTrueOut.get("count"));
        mv.addObject("outAllCountRadio",mapForTrueOut.get("radioForCount"));
        mv.addObject("allOutPrice",mapForTrueOut.get("price"));
        mv.addObject("outAllPriceRadio",mapForTrueOut.get("radioForPrice"));
        return mv;
    }

    @GetMapping(value = "/chart_stock_back")
    public String chart_stock(){
        return "pages/chart/chart-stock_back";
    }

    @GetMapping(value = "/user_password")
    public ModelAndView user_password(HttpServletRequest request) {
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/user/user-password");
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        // The user object comes straight from the token pool; the password form reads it as
        // "user".
        mv.addObject("user", AuthenticationTokenPool.getUserToken(token));
        return mv;
    }
    @GetMapping(value = "/user_add")
    public ModelAndView user_add(Integer userId,Integer classes,HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/user/user-add");
        // The user being edited is fetched remotely with the caller's token and wrapped in
        // UserByPortP; classes is forwarded so the form knows which role category it edits.
        UserByPort userByPort = LinkInterfaceUtil.FindUserById(userId, userToken);
        UserByPortP userByPortP = new UserByPortP(userByPort);
        mv.addObject("userByPort",userByPortP);
        mv.addObject("classes",classes);
        return mv;
    }
    @GetMapping(value = "/user_addForIn")
    public ModelAndView user_addForIn(Integer userId,Integer classes,HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/user/user-addForIn");
        // Same as user_add, but renders the form for incoming-side (material type) roles.
        UserByPort userByPort = LinkInterfaceUtil.FindUserById(userId, userToken);
        UserByPortP userByPortP = new UserByPortP(userByPort);
        mv.addObject("userByPort",userByPortP);
        mv.addObject("classes",classes);
        return mv;
    }
    @GetMapping(value = "/user_role_edit")
    public ModelAndView user_role_edit(Integer id,HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/user/user-role-edit");
        RoleAndDepository roleAndDepositoryById = roleService.findRoleAndDepositoryById(id);
        UserByPortP userByPortP = null;
        // Without a matching depository role, userByPort is null and roleId and depositoryId are
        // not added, so the form renders empty.
        if(roleAndDepositoryById != null){
            UserByPort userByPort = LinkInterfaceUtil.FindUserById(roleAndDepositoryById.getUserId(), userToken);
            userByPortP = new UserByPortP(userByPort);
            userByPortP.setDepositoryName(roleAndDepositoryById.getDepositoryName());
            mv.addObject("roleId",roleAndDepositoryById.getId());
            mv.addObject("depositoryId",roleAndDepositoryById.getDepositoryId());
        }
        mv.addObject("userByPort",userByPortP);
        return mv;
    }
    @GetMapping(value = "/user_role_editForIn")
    public ModelAndView user_role_editForIn(Integer id,HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/user/user-role-editForIn");
        RoleAndMaterialType roleAndMaterialTypeById = roleService.findRoleAndMaterialTypeById(id);
        UserByPortP userByPortP = null;
        // Material-type role variant: copies the type name onto the user and passes roleId and
        // mtid when the record exists.
        if(roleAndMaterialTypeById != null){
            UserByPort userByPort = LinkInterfaceUtil.FindUserById(roleAndMaterialTypeById.getUid(), userToken);
            userByPortP = new UserByPortP(userByPort);
            userByPortP.setMaterialTypeName(roleAndMaterialTypeById.getTname());
            mv.addObject("roleId",roleAndMaterialTypeById.getId());
            mv.addObject("mtid",roleAndMaterialTypeById.getMtid());
        }
        mv.addObject("userByPort",userByPortP);
        return mv;
    }

    @GetMapping(value = "/post_role_edit")
    public ModelAndView post_role_edit(Integer id,Integer depositoryId,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/post/postRole_edit");
        Map<String,Object> userParam = new HashMap<>();
        // The remote user search by "position" returns users holding post id. The first user's id,
        // together with depositoryId, selects the role records, and the first record supplies the
        // depository name and id. Both lists must be non-empty.
        userParam.put("position",id);
        List<UserByPort> userByPortList = LinkInterfaceUtil.FindUserByMap(userParam, userToken);

        Post postById = LinkInterfaceUtil.findPostById(id, userToken);
        PostP pp = new PostP(postById);

        Map<String,Object> param = new HashMap<>();
        param.put("depositoryId",depositoryId);
        param.put("userId", userByPortList.get(0).getId());
        List<RoleAndDepository> roleAndDepositoryByCondition = roleService.findRoleAndDepositoryByCondition(param);
        pp.setDepositoryName(roleAndDepositoryByCondition.get(0).getDepositoryName());
        pp.setDepositoryId(roleAndDepositoryByCondition.get(0).getDepositoryId());
        mv.addObject("post",pp);

        mv.addObject("depositories",depositoryService.findDepositoryAll());
        mv.addObject("record",roleAndDepositoryByCondition);
        return mv;
    }
    /**
     *  用户详情
     * @param id
     * @return
     */
    @GetMapping(value = "/user_detail")
    public ModelAndView user_edit(Integer id,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/user/user-edit");
        mv.addObject("depositories",depositoryService.findDepositoryAll());
        Map<String,Object> map = new HashMap<>();
        // id is used as the user's "number" key in the remote search, not as a user id, and the
        // first match is shown; id is required because toString is called on it.
        map.put("number",id.toString());
        UserByPort userByPort = LinkInterfaceUtil.FindUserByMap(map, userToken).get(0);
        mv.addObject("user",userByPort);
        return mv;
    }

    @GetMapping(value = "/warehouse_view")
    public ModelAndView warehouse_view(Integer id,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/warehouse/warehouse_view");
        if(id != null){
            Depository depositoryRecordById = depositoryService.findDepositoryById(id);
            mv.addObject("record",depositoryRecordById);
            // The depository's company id (cid) selects the sub-organisations offered as postList,
            // while administrationPList is the fixed company list from findAllCompany.
            Integer cid = depositoryRecordById.getCid();
            List<AdministrationP> postList = LinkInterfaceUtil.findCompanyBySuperior(cid.toString(),userToken);
            List<AdministrationP> administrationPList = findAllCompany(userToken);
            mv.addObject("postList",postList);
            mv.addObject("administrationPList",administrationPList);
            mv.addObject("depositories",depositoryService.findDepositoryAll());
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }
    /**
     *  仓库下一级
     * @param parentId
     * @return
     */
    @GetMapping(value = "/warehouseByParentId")
    public ModelAndView warehouseByParentId(Integer parentId,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/warehouse/warehouseByParentId");
        // parentId is required; children are queried with the caller passed to the service.
        if(parentId != null){
            Map<String, Object> param = new HashMap<>();
            param.put("parentId",parentId);
            mv.addObject("parentId",parentId);
            mv.addObject("depositories",depositoryService.findDepositoryByCondition(param, userToken));
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }

    @GetMapping(value = "/placeView")
    public ModelAndView placeView(Integer id){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/place/place_edit");
        if(id != null){
            mv.addObject("id",id);
            Place placeById = placeService.findPlaceById(id);
            mv.addObject("place",placeById);
            // Places whose flagForType equals 2 open the tray edit form instead of the standard
            // place form.
            if(Integer.compare(placeById.getFlagForType(), 2) == 0){
                mv.setViewName("pages/place/place_editForTray");
            }
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }

    }

    @GetMapping(value = "/insertPlace")
    public ModelAndView insertPlace(Integer depositoryId){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/place/place_add");
        // depositoryId is required so the new place is created inside a known depository.
        if(depositoryId != null){

            mv.addObject("depositoryId",depositoryId);
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }
    @GetMapping(value = "/insertListPlace")
    public ModelAndView insertListPlace(Integer depositoryId){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/place/place_list_add");
        // Same rule for the bulk place form: depositoryId must be supplied.
        if(depositoryId != null){
            mv.addObject("depositoryId",depositoryId);
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }

    /**
     * 根据父节点查找仓库，点击仓库的时候，弹出来所在仓库下的库位
     * @param parentId
     * @return
     */
    @GetMapping(value = "/findWareHouseByParentId")
    public ModelAndView findWareHouseByParentId(Integer parentId, HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        if(parentId != null){
            Map<String, Object> param = new HashMap<>();
            param.put("parentId",parentId);
            mv.addObject("parentId",parentId);
            // The first query runs before "state" is added; the second reuses the same map with
            // state 2. The two queries therefore differ only by that filter.
            List<Depository> depositoryRecordPByCondition = depositoryService.findDepositoryByCondition(param, userByPort);
            param.put("state",2);
            List<Depository> depositoryRecordPByConditionForState = depositoryService.findDepositoryByCondition(param, userByPort);
            Integer role = userByPort.getIsadmin();
            if(role == null)role = 1;
            // Only isadmin 4 turns the gated elements on here; department 361 is not considered.
            if(role == 4){
                mv.addObject("display","inline-block");
            }else {
                mv.addObject("display","none");
            }

            // If either query finds child depositories, the unfiltered list is shown in the
            // depository list template. Only a depository with no children of either kind shows
            // its places.
            if(depositoryRecordPByCondition.size() > 0 || depositoryRecordPByConditionForState.size() >0){
                mv.addObject("depositories",depositoryRecordPByCondition);
                mv.setViewName("pages/warehouse/depository-out");
            }else {
                List<Place> placeByDid = placeService.findPlaceByDid(parentId);
                mv.addObject("placeList",placeByDid);
                mv.setViewName("pages/warehouse/warehouseByParentId");
            }
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }

    /**
     * 仓库管理员
     * @param id    仓库id
     * @return
     */
    @GetMapping(value = "/ManagerView")
    public ModelAndView findManagerView(Integer id){
        ModelAndView mv = new ModelAndView();
        mv.addObject("did",id);
        mv.setViewName("pages/warehouse/manager");
        return mv;
    }
    @GetMapping(value = "/userRoleView")
    public ModelAndView finduserRoleView(Integer id){
        ModelAndView mv = new ModelAndView();
        mv.addObject("userId",id);
        mv.setViewName("pages/user/userRole");
        return mv;
    }
    @GetMapping(value = "/userRoleInView")
    public ModelAndView findUserRoleInView(Integer id){
        ModelAndView mv = new ModelAndView();
        mv.addObject("userId",id);
        mv.setViewName("pages/user/userRoleForIn");
        return mv;
    }
    @GetMapping(value = "/postRoleView")
    public ModelAndView findPostRoleView(Integer id,Integer classes){
        ModelAndView mv = new ModelAndView();
        mv.addObject("postId",id);
        mv.addObject("classes",classes);
        mv.setViewName("pages/post/postRole");
        return mv;
    }

    @GetMapping(value = "/ManagerViewByMid")
    public ModelAndView findManagerViewByMid(Integer id){
        ModelAndView mv = new ModelAndView();
        // The manager page is keyed by the material's depository id, so both manager routes share
        // one template.
        Material materialById = materialService.findMaterialById(id);
        mv.addObject("did",materialById.getDepositoryId());
        mv.setViewName("pages/warehouse/manager");
        return mv;
    }

    /**
     * 查询物品类别
     * @param parentId
     * @return
     */
    @GetMapping(value = "/findMaterialTypeByParentId")
    public ModelAndView findMaterialTypeByParentId(Integer parentId, HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        if(parentId != null){
            Map<String, Object> param = new HashMap<>();
            param.put("parentId",parentId);
            mv.addObject("parentId",parentId);
            List<MaterialType> materialTypeByCondition = materialTypeService.findMaterialTypeByCondition(param);
            Integer role = userByPort.getIsadmin();
            if(role == null)role = 1;
            if(role == 4){
                mv.addObject("display","inline-block");
            }else {
                mv.addObject("display","none");
            }
            // Types with children show the list template again one level deeper; a type without
            // children opens the leaf template.
            if(materialTypeByCondition.size() > 0){
                mv.addObject("materialTypes",materialTypeByCondition);
                mv.setViewName("pages/materialtype/materialType_view");
            }else {
                mv.setViewName("pages/materialtype/materialTypeByParentId");
            }

            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }
    @GetMapping(value = "/materialType_detail")
    public ModelAndView materialType_detail(Integer id){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/materialtype/materialType_edit");
        if(id != null){
            MaterialType record = materialTypeService.findMaterialTypeById(id);
            // The parent is resolved by passing parentId to findMaterialTypeByOldId, not
            // findMaterialTypeById, so the parent's old id must match this value.
            MaterialType parentType = materialTypeService.findMaterialTypeByOldId(record.getParentId());
            mv.addObject("record",record);
            mv.addObject("parentType",parentType);
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }

    /**
     * 物品审核界面
     * @param id
     * @return
     */
    @GetMapping(value = "/application_review")
    public ModelAndView application_review(Integer id,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/application/application-review");
        ApplicationOutRecordP recordP = depositoryRecordService.findApplicationOutRecordPById(id);
        List<ApplicationOutRecordMinP> applicationOutRecordMinByParent = depositoryRecordService.findApplicationOutRecordMinByParent(recordP.getId());

        // Builds one summary of an outgoing application from its min records: depository names,
        // place codes and units are comma-terminated lists (e.g. "A,B,"), quantities are summed,
        // and prices are summed per line.
        StringBuilder depositoryName = new StringBuilder();
        StringBuilder placeCode = new StringBuilder();
        Double sumQuantity = 0.;
        double sumPrice = 0.;
        StringBuilder sumUnit = new StringBuilder();
        for (ApplicationOutRecordMinP applicationOutRecordMin : applicationOutRecordMinByParent) {
            Inventory inventoryById = materialService.findInventoryById(applicationOutRecordMin.getMid());
            Depository depository = depositoryService.findDepositoryById(applicationOutRecordMin.getDepositoryId());
            Place placeById = placeService.findPlaceById(applicationOutRecordMin.getPlaceId());
            if(placeById != null){

                // Place code "0000" is shown as 默认库位. Lines without a place add nothing, so the
                // place list can be shorter than the line list.
                if ("0000".equals(placeById.getCode())) {
                    placeCode.append("默认库位").append(",");
                } else {
                    placeCode.append(placeById.getCode()).append(",");
                }
            }

            applicationOutRecordMin.setMname(inventoryById.getMname());
            depositoryName.append(depository.getDname()).append(",");

            // Quantities are summed as stored, with no hundredths scaling, and across units, so
            // lines in different units add into one number.
            sumQuantity += applicationOutRecordMin.getQuantity();
            String unit = applicationOutRecordMin.getUnit();

            // Unit "-1" means the line uses the inventory's own unit: price times quantity, with
            // no rounding, and the inventory unit goes into the unit list.
            if ("-1".equals(unit)) {
                if(inventoryById.getPrice() != null){
                    sumPrice += inventoryById.getPrice() * applicationOutRecordMin.getQuantity();
                }else {
                    sumPrice += 0;
                }
                sumUnit.append(inventoryById.getUnit()).append(",");

            } else {
                Map<String, Object> paramForSplitInfo = new HashMap<>();
                paramForSplitInfo.put("newUnit", unit);
                paramForSplitInfo.put("mid", inventoryById.getMid());
                // For a split unit the price per split unit is price / factor, rounded half-up per
                // line: price 12.0, factor 10, quantity 3 gives 1.2 × 3 = 3.5999999999999996,
                // rounded to 3.6.
                SplitInfo splitInfo = splitUnitService.findSplitInfoByMidAndUnit(paramForSplitInfo);
                int scale = splitUnitService.findSplitInfoScaleQuantity(splitInfo,-1);
                sumUnit.append(unit).append(",");
                if(inventoryById.getPrice() != null){
                    BigDecimal bd = BigDecimal.valueOf((inventoryById.getPrice() / scale) * applicationOutRecordMin.getQuantity());
                    double v = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    sumPrice += v;
                }else {
                    sumPrice += 0;
                }
            }
        }
        UserByPort userByPort = LinkInterfaceUtil.FindUserById(recordP.getApplicantId(), userToken);
        String departmentheads = recordP.getDepartmenthead();
        // departmenthead is a comma list of user ids; empty entries are skipped and each id is
        // trimmed before the remote name lookup. The field must not be null.
        String[] split = departmentheads.split(",");
        StringBuilder departmentHeadName = new StringBuilder();
        for (String value : split) {
            if (!"".equals(value)) {
                UserByPort departmenthead = LinkInterfaceUtil.FindUserById(ObjectFormatUtil.toInteger(value.trim()), userToken);
                departmentHeadName.append(departmenthead.getName()).append(",");
            }
        }
        String manager = recordP.getDepositoryManager();
        String[] depositoryManagerId = new String[0];
        // A null manager field leaves an empty name list instead of failing.
        if(manager != null){
            depositoryManagerId = manager.split(",");
        }
        List<UserByPort> depositoryManager = new ArrayList<>();
        StringBuilder depositoryManagerNames = new StringBuilder();
        for (String s : depositoryManagerId) {
            if (!"".equals(s)) {
                Integer managerid = ObjectFormatUtil.toInteger(s.trim());
                UserByPort user = LinkInterfaceUtil.FindUserById(managerid, userToken);
                depositoryManager.add(user);
                depositoryManagerNames.append(user.getName()).append(",");
            }
        }
        recordP.setPCode(placeCode.toString());
        // Applicant time is stored as a millisecond-style timestamp string and is converted for
        // display; a null department head time is shown as a blank string.
        recordP.setApplicantTime(DateUtil.TimeStampToDateTime(Long.valueOf(recordP.getApplicantTime())));
        recordP.setDepartmentheadTime(recordP.getDepartmentheadTime() == null ? "" : DateUtil.TimeStampToDateTime(Long.valueOf(recordP.getDepartmentheadTime())));

        recordP.setDepositoryManagerName(depositoryManagerNames.toString());
        recordP.setApplicantName(userByPort.getName());
        recordP.setDepartmentheadName(departmentHeadName.toString());
        recordP.setDepositoryName(depositoryName.toString());
        recordP.setQuantity(sumQuantity);
        recordP.setPrice(sumPrice);
        recordP.setUnit(sumUnit.toString());
        mv.addObject("record",recordP);
        mv.addObject("recordMinList",applicationOutRecordMinByParent);
        return mv;
    }

    /**
     * 查看入库单流程图
     * @return
     */
    @GetMapping(value = "/form_step_look")
    public ModelAndView form_step_look(Integer id,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/application/form-step-look");
        if(id != null){
            ApplicationInRecordP applicationInRecordPById = depositoryRecordService.findApplicationInRecordPById(id);

            String airapproverTime = applicationInRecordPById.getAirapproverTime();
            // The approver time is converted only when it is present and non-empty, so untouched
            // records keep the raw value.
            if(airapproverTime != null && !"".equals(airapproverTime)){
                airapproverTime = DateUtil.TimeStampToDateTime(Long.valueOf(airapproverTime));
                applicationInRecordPById.setAirapproverTime(airapproverTime);
            }

            Integer placeId = applicationInRecordPById.getPlaceId();
            String placeCode = "默认库位";
            // Place id 0 keeps the label 默认库位; any other id must resolve to a place, whose code is
            // shown.
            if(Integer.compare(placeId, 0) != 0){
                Place placeById = placeService.findPlaceById(placeId);
                placeCode = placeById.getCode();
            }
            Integer flagForGroup = applicationInRecordPById.getFlagForGroup();

            // Approver names are resolved from the comma list only when airapproverPass is not 4;
            // with pass state 4 no names are looked up.
            if(Integer.compare(applicationInRecordPById.getAirapproverPass(), 4) != 0 ){
                String[] airapproverId = applicationInRecordPById.getAirapproverId().split(",");
                StringBuilder airapproverName = new StringBuilder();
                for (String approverId : airapproverId) {
                    if(!"".equals(approverId)){
                        UserByPort userByPort = LinkInterfaceUtil.FindUserById(ObjectFormatUtil.toInteger(approverId), userToken);
                        airapproverName.append(userByPort.getName()).append(",");
                    }
                }
                applicationInRecordPById.setAirapproverName(airapproverName.toString());
            }
            // The model holds a reference to the record, so the changes below, applicant name,
            // time and price, still reach the template.
            mv.addObject("record",applicationInRecordPById);
            mv.addObject("placeCode",placeCode);
            // 看是不是group入库，如果不是就是普通的入库，多了个flag来分别不同的入库
            if(Integer.compare(flagForGroup, 2) != 0){
                // 普通的入库
                UserByPort userByPort = LinkInterfaceUtil.FindUserById(applicationInRecordPById.getApplicantId(), userToken);
                applicationInRecordPById.setApplicantName(userByPort.getName());
                applicationInRecordPById.setApplicantTime(DateUtil.TimeStampToDateTime(Long.valueOf(applicationInRecordPById.getApplicantTime())));
                // Stored prices are in hundredths: 1999 displays as 19.99, and a null price
                // displays as 0.0.
                if(applicationInRecordPById.getPrice() != null){
                    applicationInRecordPById.setPrice(applicationInRecordPById.getPrice()/100.0);
                }else {
                    applicationInRecordPById.setPrice(0.);
                }
            }else {

                // For group records (flagForGroup 2) the record's mid holds the group id, used to
                // load the group and its items for the group template.
                Group group = groupService.findGroupOnlyById(applicationInRecordPById.getMid());
                List<GroupInfo> groupInfoList = groupService.findGroupInfoByGid(applicationInRecordPById.getMid());
                mv.addObject("group",group);
                mv.addObject("groupInfoList",groupInfoList);
                mv.setViewName("pages/application/form-step-look_group");
            }
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }
    /**
     * 查看入库单审核流程
     * @return
     */
    @GetMapping(value = "/application_in_review")
    public ModelAndView application_in_review(Integer id,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        // Same steps as form_step_look, differing only in the review templates used for plain and
        // group records.
        mv.setViewName("pages/application/form-step-look_in_review");
        if(id != null){
            ApplicationInRecordP applicationInRecordPById = depositoryRecordService.findApplicationInRecordPById(id);

            String airapproverTime = applicationInRecordPById.getAirapproverTime();
            if(airapproverTime != null && !"".equals(airapproverTime)){
                airapproverTime = DateUtil.TimeStampToDateTime(Long.valueOf(airapproverTime));
                applicationInRecordPById.setAirapproverTime(airapproverTime);
            }

            Integer placeId = applicationInRecordPById.getPlaceId();
            String placeCode = "默认库位";
            if(Integer.compare(placeId, 0) != 0){
                Place placeById = placeService.findPlaceById(placeId);
                placeCode = placeById.getCode();
            }
            Integer flagForGroup = applicationInRecordPById.getFlagForGroup();

            if(Integer.compare(applicationInRecordPById.getAirapproverPass(), 4) != 0 ){
                String[] airapproverId = applicationInRecordPById.getAirapproverId().split(",");
                StringBuilder airapproverName = new StringBuilder();
                for (String approverId : airapproverId) {
                    if(!"".equals(approverId)){
                        UserByPort userByPort = LinkInterfaceUtil.FindUserById(ObjectFormatUtil.toInteger(approverId), userToken);
                        airapproverName.append(userByPort.getName()).append(",");
                    }
                }
                applicationInRecordPById.setAirapproverName(airapproverName.toString());
            }
            mv.addObject("record",applicationInRecordPById);
            mv.addObject("placeCode",placeCode);
            // 看是不是group入库，如果不是就是普通的入库，多了个flag来分别不同的入库
            if(Integer.compare(flagForGroup, 2) != 0){
                // 普通的入库
                UserByPort userByPort = LinkInterfaceUtil.FindUserById(applicationInRecordPById.getApplicantId(), userToken);
                applicationInRecordPById.setApplicantName(userByPort.getName());
                applicationInRecordPById.setApplicantTime(DateUtil.TimeStampToDateTime(Long.valueOf(applicationInRecordPById.getApplicantTime())));
                if(applicationInRecordPById.getPrice() != null){
                    applicationInRecordPById.setPrice(applicationInRecordPById.getPrice()/100.0);
                }else {
                    applicationInRecordPById.setPrice(0.);
                }
            }else {

                Group group = groupService.findGroupOnlyById(applicationInRecordPById.getMid());
                List<GroupInfo> groupInfoList = groupService.findGroupInfoByGid(applicationInRecordPById.getMid());
                mv.addObject("group",group);
                mv.addObject("groupInfoList",groupInfoList);
                mv.setViewName("pages/application/form-step-look_group_review");
            }
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }

    /**
     * 出库单详细信息
     * @param id
     * @param request
     * @return
     */
    @GetMapping(value = "/form_step_lookByminRecordOut")
    public ModelAndView form_step_lookByminRecordOut(Integer id,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/application/form-step-look_minRecordOut");
        if(id != null){
            ApplicationOutRecordMinP recordMinP = depositoryRecordService.findApplicationOutMinById(id);
            Inventory inventoryById = materialService.findInventoryById(recordMinP.getMid());
            Depository depository = depositoryService.findDepositoryById(recordMinP.getDepositoryId());
            Integer checkId = recordMinP.getCheckId();
            // The checker name and place code are filled only once a checker is recorded;
            // unchecked lines keep their place code unset.
            if(checkId != null){
                UserByPort userByPort = LinkInterfaceUtil.FindUserById(checkId, userToken);
                recordMinP.setCheckerName(userByPort.getName());
                Place placeById = placeService.findPlaceById(recordMinP.getPlaceId());
                recordMinP.setPlaceCode(placeById.getCode());
            }
            recordMinP.setDepositoryName(depository.getDname());
            recordMinP.setMname(inventoryById.getMname());
            recordMinP.setMcode(inventoryById.getCode());
            recordMinP.setVersion(inventoryById.getVersion() == null ? "" : inventoryById.getVersion());
            recordMinP.setBrand(inventoryById.getBrand() == null ? "" : inventoryById.getBrand());
            String unit = recordMinP.getUnit();
            // Unit "-1" means the inventory's own unit: the displayed unit is replaced and price =
            // price × quantity, rounded half-up to two decimals.
            if ("-1".equals(unit)) {
                recordMinP.setUnit(inventoryById.getUnit());

                double price = 0.;
                if(inventoryById.getPrice() != null){
                    price = inventoryById.getPrice() * recordMinP.getQuantity();
                }
                // new BigDecimal(double) takes the exact binary value before rounding, which can
                // differ from BigDecimal.valueOf in the last digit before HALF_UP applies.
                BigDecimal bg = new BigDecimal(price);
                price = bg.setScale(2, BigDecimal.ROUND_HALF_UP ).doubleValue();
                recordMinP.setPrice(price);
            } else {
                Map<String, Object> paramForSplitInfo = new HashMap<>();
                paramForSplitInfo.put("newUnit", unit);
                paramForSplitInfo.put("mid", inventoryById.getMid());
                SplitInfo splitInfo = splitUnitService.findSplitInfoByMidAndUnit(paramForSplitInfo);
                // Split units divide the inventory price by the factor returned for the split
                // before multiplying by quantity, e.g. 20.0 / 4 × 3 = 15.0.
                int scale = splitUnitService.findSplitInfoScaleQuantity(splitInfo,-1);
                double price = 0.;
                if(inventoryById.getPrice() != null){
                    price = (inventoryById.getPrice() / scale) * recordMinP.getQuantity();
                }
                BigDecimal bg = new BigDecimal(price);
                price = bg.setScale(2, BigDecimal.ROUND_HALF_UP ).doubleValue();
                recordMinP.setPrice(price);
            }
            mv.addObject("display","none");
            // 就是看这个出库记录是不是调拨出库，主要是目的在于展示接受地
            if(recordMinP.getTransferId() != null){
                // A transfer id turns on the destination row, showing "depository name-place code"
                // taken from the transfer record.
                mv.addObject("display","table-row");
                TransferRecord transferRecord = depositoryRecordService.findTransferRecordById(recordMinP.getTransferId());
                Place place = placeService.findPlaceById(transferRecord.getToPlaceId());
                Depository depositoryById = depositoryService.findDepositoryById(transferRecord.getToId());
                mv.addObject("toLocation",depositoryById.getDname() + "-" +place.getCode());

            }
            ApplicationOutRecordP recordP = depositoryRecordService.findApplicationOutRecordPById(recordMinP.getParentId());

            boolean b = DateUtil.IsMonthStartAndEnd(recordP.getApplicantTime());
            Integer role = userToken.getIsadmin();
            if(role == null)role = 1;
            // Editing is offered to department 361 callers, or to isadmin 4 callers when
            // DateUtil.IsMonthStartAndEnd returns true for the parent record's applicant time.
            if(Integer.compare(userToken.getMaindeparment(),361) == 0 || (Integer.compare(role, 4) == 0 && b)){
                mv.addObject("edisplay","inline-block");
            }else {
                mv.addObject("edisplay","none");
            }

            mv.addObject("recordMinP",recordMinP);
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }

    /**
     * 查看出库单
     * @return
     */
    @GetMapping(value = "/ApplicationOutView")
    public ModelAndView ApplicationOutView(Integer id,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/application/form-step-look_back");
        if(id != null){
            ApplicationOutRecordP applicationOutRecordPById = depositoryRecordService.findApplicationOutRecordPById(id);
            List<ApplicationOutRecordMinP> applicationOutRecordMinByParent = depositoryRecordService.findApplicationOutRecordMinByParent(applicationOutRecordPById.getId());
            StringBuilder mname = new StringBuilder();
            StringBuilder mcode = new StringBuilder();
            StringBuilder depositoryName = new StringBuilder();
            StringBuilder placeCode = new StringBuilder();
            StringBuilder outDisposer = new StringBuilder();
            Double sumQuantity = 0.;
            StringBuilder quantityByMaterial = new StringBuilder();
            List<ApplicationOutRecordMinP> recordMinPList = new ArrayList<>();
            double sumPrice = 0.;
            // Each min record gains its material and depository names and adds comma-terminated
            // entries to the summary strings, so the header shows per-line values joined with
            // commas.
            for (ApplicationOutRecordMinP recordMinP : applicationOutRecordMinByParent) {
                Inventory inventoryById = materialService.findInventoryById(recordMinP.getMid());
                Depository depository = depositoryService.findDepositoryById(recordMinP.getDepositoryId());
                recordMinP.setMname(inventoryById.getMname());
                recordMinP.setDepositoryName(depository.getDname());

                Integer checkId = recordMinP.getCheckId();
                // Unchecked lines show 暂未处理 as disposer; place codes are collected only for
                // checked lines whose place exists.
                if(checkId != null){
                    UserByPort disposer = LinkInterfaceUtil.FindUserById(checkId, userToken);
                    outDisposer.append(disposer.getName()).append(",");
                    recordMinP.setCheckerName(disposer.getName());
                    Place placeById = placeService.findPlaceById(recordMinP.getPlaceId());
                    if(placeById != null){
                        placeCode.append(placeById.getCode()).append(",");
                        recordMinP.setPlaceCode(placeById.getCode());
                    }
                }else {
                    outDisposer.append("暂未处理,");
                    recordMinP.setCheckerName("暂未处理");
                }
                mname.append(inventoryById.getMname()).append(",");
                mcode.append(inventoryById.getCode()).append(",");
                depositoryName.append(depository.getDname()).append(",");
                quantityByMaterial.append(recordMinP.getQuantity()).append(",");
                sumQuantity += recordMinP.getQuantity();
                String unit = recordMinP.getUnit();
                // Unlike application_review, both branches here round each line's price half-up to
                // two decimals before summing, so the two pages can show slightly different
                // totals.
                if ("-1".equals(unit)) {
                    if(inventoryById.getPrice() != null){
                        BigDecimal bd = BigDecimal.valueOf(inventoryById.getPrice() * recordMinP.getQuantity());
                        double v = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        sumPrice += v;
                    }else {
                        sumPrice += 0;
                    }
                } else {
                    Map<String, Object> paramForSplitInfo = new HashMap<>();
                    paramForSplitInfo.put("newUnit", unit);
                    paramForSplitInfo.put("mid", inventoryById.getMid());
                    SplitInfo splitInfo = splitUnitService.findSplitInfoByMidAndUnit(paramForSplitInfo);
                    int scale = splitUnitService.findSplitInfoScaleQuantity(splitInfo,-1);
                    if(inventoryById.getPrice() != null){
                        BigDecimal bd = BigDecimal.valueOf((inventoryById.getPrice() / scale) * recordMinP.getQuantity());
                        double v = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        sumPrice += v;
                    }else {
                        sumPrice += 0;
                    }
                }
                recordMinPList.add(recordMinP);
            }
            UserByPort userByPort = LinkInterfaceUtil.FindUserById(applicationOutRecordPById.getApplicantId(), userToken);
            String departmentHead = applicationOutRecordPById.getDepartmenthead();
            String[] split = departmentHead.split(",");
            // An empty department head string yields no lookups.
            if("".equals(departmentHead) || departmentHead.isEmpty()){
                split = new String[]{};
            }
            StringBuilder departmentHeadName = new StringBuilder();
            for (String value : split) {
                if (!"".equals(value)) {
                    UserByPort departmenthead = LinkInterfaceUtil.FindUserById(ObjectFormatUtil.toInteger(value), userToken);
                    departmentHeadName.append(departmenthead.getName()).append(",");
                }
            }
            String manager = applicationOutRecordPById.getDepositoryManager();
            String[] depositoryManagerId = new String[0];
            if(manager != null){
                depositoryManagerId = manager.split(",");
            }
            List<UserByPort> depositoryManager = new ArrayList<>();
            StringBuilder depositoryManagerNames = new StringBuilder();
            for (String s : depositoryManagerId) {
                if (!"".equals(s)) {
                    Integer managerid = ObjectFormatUtil.toInteger(s);
                    UserByPort user = LinkInterfaceUtil.FindUserById(managerid, userToken);
                    depositoryManager.add(user);
                    depositoryManagerNames.append(user.getName()).append(",");
                }
            }
            Integer adminorgId = applicationOutRecordPById.getAdminorgId();
            Integer constructionUnitId = applicationOutRecordPById.getConstructionUnitId();
            // The organisation and construction unit rows are shown ("table-row") only when the
            // record carries their ids; otherwise they are hidden.
            if(adminorgId != null ){
                Administration company = LinkInterfaceUtil.getCompany(adminorgId, userToken);
                applicationOutRecordPById.setAdminorgName(company.getName());
                mv.addObject("adisplay","table-row");
            }else {
                mv.addObject("adisplay","none");
            }
            if(constructionUnitId != null){
                ConstructionUnit constructionUnitById = constructionUnitService.findConstructionUnitById(constructionUnitId);
                applicationOutRecordPById.setConstructionUnitName(constructionUnitById.getName());
                mv.addObject("cdisplay","table-row");
            }else {
                mv.addObject("cdisplay","none");
            }

            Integer role = userToken.getIsadmin();
            if(role == null)role = 1;
            // Same visibility rule as the dashboard: department 361 or isadmin 4.
            if(Integer.compare(userToken.getMaindeparment(),361) == 0 || Integer.compare(role, 4) == 0){
                mv.addObject("display","inline-block");
            }else {
                mv.addObject("display","none");
            }

            applicationOutRecordPById.setApplicantName(userByPort.getName());
            applicationOutRecordPById.setDepartmentheadName(departmentHeadName.toString());
            applicationOutRecordPById.setDepositoryManagerName(depositoryManagerNames.toString());
            // The applicant time must be present because it is always converted; the department
            // head and manager times fall back to blank strings when null.
            applicationOutRecordPById.setApplicantTime(DateUtil.TimeStampToDateTime(Long.valueOf(applicationOutRecordPById.getApplicantTime())));
            applicationOutRecordPById.setDepartmentheadTime(applicationOutRecordPById.getDepartmentheadTime() == null ? "" : DateUtil.TimeStampToDateTime(Long.valueOf(applicationOutRecordPById.getDepartmentheadTime())));
            applicationOutRecordPById.setDepositoryManagerTime(applicationOutRecordPById.getDepositoryManagerTime() == null ? "" : DateUtil.TimeStampToDateTime(Long.valueOf(applicationOutRecordPById.getDepositoryManagerTime())));
            applicationOutRecordPById.setPrice(sumPrice);
            applicationOutRecordPById.setQuantity(sumQuantity);
            applicationOutRecordPById.setMname(mname.toString());
            applicationOutRecordPById.setMcode(mcode.toString());
            applicationOutRecordPById.setDepositoryName(depositoryName.toString());
            applicationOutRecordPById.setPCode(placeCode.toString());
            mv.addObject("record",applicationOutRecordPById);
            mv.addObject("outDisposer",outDisposer.toString());
            mv.addObject("recordMinList",recordMinPList);
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }

    /**
     * 一组物品出库单
     * @param gid
     * @return
     */
    @GetMapping(value = "/applicationOutForGroup")
    public ModelAndView applicationOutForGroup(Integer gid,String type,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        List<Integer> gidList = new ArrayList<>();
        // Only type "one" puts gid into the list; "more" and any other value leave it empty for
        // the page to fill.
        if ("one".equals(type)){
            gidList.add(gid);
        }else if("more".equals(type)){

        }
        Integer role = userToken.getIsadmin();
        if(role == null)role = 1;
        mv.addObject("gidList",gidList);
        mv.setViewName("pages/group/applicationOutForGroup");
        // Department 361 or isadmin 4 callers get the storage-center group form.
        if(Integer.compare(userToken.getMaindeparment(), 361) == 0 || Integer.compare(4, role) == 0){
            mv.setViewName("pages/applicationForStorageCenter/applicationOutForGroup");
        }
        return mv;
    }
    @GetMapping(value = "/applicationInForGroup")
    public ModelAndView applicationInForGroup(Integer gid,String type){
        ModelAndView mv = new ModelAndView();
        List<Integer> gidList = new ArrayList<>();
        // Same gid rule as the outgoing group form; this page has no role-based variant.
        if ("one".equals(type)){
            gidList.add(gid);
        }else if("more".equals(type)){

        }
        mv.addObject("gidList",gidList);
        mv.setViewName("pages/group/applicationInForGroup");
        return mv;
    }


    /**
     *  查看盘点单
     * @param id
     * @param request
     * @return
     */
    @GetMapping(value = "/StockTakingReview")
    public ModelAndView StockTakingReview(Integer id,HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        StockTaking stockTaking = stockTakingService.findStockTakingById(id);
        List<StockTakingChildP> stockTakingChildPByMainId = stockTakingService.findStockTakingChildPByMainId(id);
        StockTakingP stp = new StockTakingP(stockTaking);

        // 存储创建时间，经办人等等
        stp.setCreateTime(DateUtil.TimeStampToDateTime(stockTaking.getCreateTime()));
        UserByPort userByPort = LinkInterfaceUtil.FindUserById(stockTaking.getOriginator(), userToken);
        stp.setOriginatorName(userByPort.getName());
        StringBuilder managerName = new StringBuilder();
        // departmentManager holds user numbers, not ids, which are resolved through
        // PublicConfig.findUserByPortByNumber; names are comma-terminated.
        String[] split = stp.getDepartmentManager().split(",");
        for (String s : split) {
            if (!"".equals(s)) {
                UserByPort manager = PublicConfig.findUserByPortByNumber(s);
                managerName.append(manager.getName()).append(",");
            }
        }
        stp.setDepartmentManagerName(managerName.toString());
        Depository depository = depositoryService.findDepositoryById(stockTaking.getDepositoryId());
        String location = depository.getDname();
        stp.setDepositoryName(location);
        mv.addObject("mainRecord",stp);
        mv.addObject("recordChild",stockTakingChildPByMainId);
        // 审核不通过的时候，为3
        Integer departmentManagerState = stp.getDepartmentManagerState();
        // Any state other than 3 opens the read-only completion template.
        if(Integer.compare(departmentManagerState,3) == 0){
            // 如果审核不通过的话，可以重新申请
            mv.setViewName("pages/stockTaking/stockTakingReview");
        }else {
            mv.setViewName("pages/stockTaking/stockTakingComplete");
        }
        return mv;
    }

    /**
     * 查看盘点单
     * @param id
     * @param request
     * @return
     */
    @GetMapping(value = "/StockTakingView")
    public ModelAndView StockTakingView(Integer id,HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        mv.setViewName("pages/stockTaking/stockTakingView");
        StockTaking stockTaking = stockTakingService.findStockTakingById(id);
        List<StockTakingChildP> stockTakingChildPByMainId = stockTakingService.findStockTakingChildPByMainId(id);
        StockTakingP stp = new StockTakingP(stockTaking);
        // 存储创建时间，经办人等等
        stp.setCreateTime(DateUtil.TimeStampToDateTime(stockTaking.getCreateTime()));
        // Review and completion times default to blank strings and are converted only when the
        // stored timestamps are present.
        stp.setReviewTime("");
        Long reviewTime = stockTaking.getReviewTime();
        if(reviewTime != null){
            stp.setReviewTime(DateUtil.TimeStampToDateTime(reviewTime));
        }

        stp.setCompleteTime("");
        Long completeTime = stockTaking.getCompleteTime();
        if(completeTime != null){
            stp.setCompleteTime(DateUtil.TimeStampToDateTime(completeTime));
        }
        UserByPort userByPort = LinkInterfaceUtil.FindUserById(stockTaking.getOriginator(), userToken);
        stp.setOriginatorName(userByPort.getName());
        StringBuilder managerName = new StringBuilder();
        // Manager numbers are resolved the same way as in StockTakingReview.
        String[] split = stp.getDepartmentManager().split(",");
        for (String s : split) {
            if (!"".equals(s)) {
                UserByPort manager = PublicConfig.findUserByPortByNumber(s);
                managerName.append(manager.getName()).append(",");
            }
        }
        stp.setDepartmentManagerName(managerName.toString());
        Depository depository = depositoryService.findDepositoryById(stockTaking.getDepositoryId());
        String location = depository.getDname();
        stp.setDepositoryName(location.toString());
        mv.addObject("mainRecord",stp);
        mv.addObject("recordChild",stockTakingChildPByMainId);

        return mv;
    }

    /**
     * 账号查询
     * @param id
     * @param request
     * @return
     */
    @GetMapping(value = "/account_look")
    public ModelAndView account_look(Integer id,HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/user/account-look");
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userToken.getId());
        StringBuilder RoleName = new StringBuilder();
        StringBuilder DepositoryName = new StringBuilder();
        // Depository names from the caller's role grants are joined with trailing spaces; a null
        // name adds only a space.
        for (RoleAndDepository roleAndDepository : depositoryAndRole) {
            String depositoryName = roleAndDepository.getDepositoryName();
            if(depositoryName == null){
                depositoryName = "";
            }
            DepositoryName.append(depositoryName).append(" ");
        }
        mv.addObject("roleAndDepository",depositoryAndRole);
        mv.addObject("RoleName",RoleName.toString());
        mv.addObject("DepositoryName",DepositoryName.toString());
        mv.addObject("user",userToken);
        return mv;
    }


    /**
     * 查出所有的公司
     * @param userByPort
     * @return
     */
    public List<AdministrationP> findAllCompany(UserByPort userByPort){
        // Posts superior "313" and level 3 to the organisation list endpoint with the caller's
        // token and maps each entry to AdministrationP. A missing list returns an empty result; an
        // IOException becomes MyException.
        String url = PublicConfig.external_url
                +"/org/govlist";
        Map<String,Object> map = new HashMap<>();
        map.put("superior","313");
        map.put("level",3);
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url,paramObject,"UTF-8", userByPort);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MyException("获取数据失败");
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        JSONArray list = (JSONArray) data.get("list");
        if(list == null){
            list = new JSONArray();
        }
        Integer total = ObjectFormatUtil.toInteger(data.get("total"));
        List<AdministrationP> administrationPList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Administration administration = JSONObject.toJavaObject((JSONObject) list.get(i),Administration.class);
            AdministrationP administrationP = new AdministrationP(administration);
            administrationPList.add(administrationP);
        }
        return administrationPList;
    }

    @GetMapping(value = "/company_out")
    public ModelAndView Company_Out(HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/company/company-out");
        List<AdministrationP> administrationPList = findAllCompany(userToken);
        mv.addObject("administrationPList",administrationPList);
        // level 3 and parentId "313" match the query in findAllCompany, so drilling down from this
        // page starts from the same node.
        mv.addObject("level",3);
        mv.addObject("parentId","313");

        return mv;
    }

    @GetMapping(value = "/company_add")
    public ModelAndView company_add(){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/company/company_add");
        List<Company> companyAll = companyService.findCompanyAll();
        mv.addObject("companies",companyAll);
        return mv;
    }

    @GetMapping(value = "/company_detail")
    public ModelAndView company_detail(Integer id,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        String url = PublicConfig.external_url
                +"/org/getgovcont";
        Map<String,Object> map = new HashMap<>();
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/company/company_edit");
        if(id != null){
            // The id is sent both as a number and, under "idstr", as a string; the response "data"
            // is mapped to Administration.
            map.put("id",id);
            map.put("idstr",id.toString());
            String jsonString = JSONObject.toJSONString(map);
            JSONObject paramObject = JSONObject.parseObject(jsonString);
            String post = null;
            try {
                post = HttpUtils.send(url,paramObject,"UTF-8", userByPort);
            } catch (IOException e) {
                e.printStackTrace();
                throw new MyException("获取数据失败");
            }
            JSONObject jsonObject = JSONObject.parseObject(post);
            JSONObject data = (JSONObject) jsonObject.get("data");

            Administration administration = JSONObject.toJavaObject(data, Administration.class);
            // The superior's name needs a second remote call through LinkInterfaceUtil.getCompany.
            String SuperiorName = LinkInterfaceUtil.getCompany(administration.getSuperior(), userByPort).getName();
            mv.addObject("record",administration);
            mv.addObject("SuperiorName",SuperiorName);
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }

    @GetMapping(value = "/findCompanyByParentId")
    public ModelAndView findCompanyByParentId(Integer parentId, Integer level,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        if(parentId != null){
            mv.addObject("parentId",parentId);
            // level must be supplied since it is unboxed; the page receives the next level, e.g. 3
            // becomes 4.
            mv.addObject("level",level+1);
            List<AdministrationP> administrationPList = LinkInterfaceUtil.findCompanyBySuperior(parentId.toString(), userToken);
            // Organisations with children reuse the company list template; a leaf organisation
            // opens the companyByParentId page.
            if(administrationPList.size() > 0){
                mv.addObject("administrationPList",administrationPList);
                mv.setViewName("pages/company/company-out");
            }else {
                mv.setViewName("pages/company/companyByParentId");
            }
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }

    /**
     * 根据组织id查找岗位
     * @param organization
     * @return
     */
    @GetMapping(value = "/findPostByOrganization")
    public ModelAndView findPostByOrganization(Integer organization,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String url = PublicConfig.external_url
                +"/org/positionlist";
        ModelAndView mv = new ModelAndView();
        // parentId is added before the null check, but a null organization still ends in
        // MyException.
        mv.addObject("parentId",organization);
        if(organization != null){
            Map<String,Object> map = new HashMap<>();
            // The organisation id is sent as a string under "organization"; a missing list yields
            // an empty postList.
            map.put("organization",organization.toString());
            String jsonString = JSONObject.toJSONString(map);
            JSONObject paramObject = JSONObject.parseObject(jsonString);
            String post = null;
            try {
                post = HttpUtils.send(url,paramObject,"UTF-8",userToken);
            } catch (IOException e) {
                e.printStackTrace();
                throw new MyException("获取数据失败");
            }
            JSONObject jsonObject = JSONObject.parseObject(post);
            JSONObject data = (JSONObject) jsonObject.get("data");
            JSONArray list = (JSONArray) data.get("list");
            if(list == null){
                list = new JSONArray();
            }
            List<Post> postList = new ArrayList<>();
            for (Object o : list) {
                Post object = JSONObject.toJavaObject((JSONObject) o, Post.class);
                postList.add(object);
            }
            mv.addObject("postList",postList);
            mv.addObject("organization",organization);
            mv.setViewName("pages/post/post-out");
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }

    /**
     * 岗位详情
     * @param id
     * @return
     */
    @GetMapping(value = "/post_detail")
    public ModelAndView post_detail(Integer id,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/post/post-view");
        if(id != null){
            Post object = LinkInterfaceUtil.findPostById(id,userToken);
            mv.addObject("record",object);
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }

    /**
     * 根据岗位的父id，查找岗位下面是什么岗位
     * @param parentId
     * @param request
     * @return
     */
    @GetMapping(value = "/findPostByParentId")
    public ModelAndView findPostByParentId(Integer parentId,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String url = PublicConfig.external_url
                +"/org/positionlist";
        ModelAndView mv = new ModelAndView();
        if(parentId != null){
            Map<String,Object> map = new HashMap<>();
            // Posts are looked up by "superior"; a post with no sub-posts falls back to the
            // companyByParentId template.
            map.put("superior",parentId.toString());
            mv.addObject("parentId",parentId);
            String jsonString = JSONObject.toJSONString(map);
            JSONObject paramObject = JSONObject.parseObject(jsonString);
            String post = null;
            try {
                post = HttpUtils.send(url,paramObject,"UTF-8",userToken);
            } catch (IOException e) {
                e.printStackTrace();
                throw new MyException("获取数据失败");
            }
            JSONObject jsonObject = JSONObject.parseObject(post);
            JSONObject data = (JSONObject) jsonObject.get("data");
            JSONArray list = (JSONArray) data.get("list");
            if(list == null){
                list = new JSONArray();
            }
            Integer total = ObjectFormatUtil.toInteger(data.get("total"));
            List<Post> postList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Post object = JSONObject.toJavaObject((JSONObject) list.get(i),Post.class);
                postList.add(object);
            }
            if(postList.size() > 0 ){
                mv.addObject("postList",postList);
                mv.setViewName("pages/post/post-out");
            }else {
                mv.setViewName("pages/company/companyByParentId");
            }
            return mv;
        }else {
            throw new MyException("缺少必要参数！");
        }
    }

    @GetMapping(value = "/postRoleAdd")
    public ModelAndView PostRoleAdd(Integer id,Integer classes,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/post/postRole_add");
        // The post is fetched remotely with the caller's token; classes is forwarded to select the
        // role category.
        Post postById = LinkInterfaceUtil.findPostById(id, userToken);
        mv.addObject("post",postById);
        mv.addObject("classes",classes);
        return mv;
    }

    /**
     * 扫码模块：1，出库单的快速申领
     * @return
     */
    @GetMapping(value = "/scanQrCode")
    public String scanQrCode(){
        return "pages/scanQrCode/ScanQrCode";
    }

    /**
     * 扫码的出口：2，扫码获得物品的信息，这一块的作用是入库单的快速申请
     * @return
     */
    @GetMapping(value = "/scanQrCodeIn")
    public String scanQrCodeIn(){
        return "pages/scanQrCode/ScanQrCodeIn";
    }

    /**
     * 3.扫码获得物品的信息，这一块的作用是盘点单中点击码之后，跳转去编辑
     * @param depositoryId
     * @param placeId
     * @return
     */
    @GetMapping(value = "/scanMaterialCodeForTaking")
    public ModelAndView scanMaterialCodeForTaking(Integer depositoryId,Integer placeId){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/scanQrCode/ScanMaterialCodeForTaking");
        mv.addObject("depositoryId",depositoryId);
        mv.addObject("placeId",placeId);
        return mv;
    }

    @GetMapping(value = "/scanBarCodeByNew")
    public String scanBarCodeByNew(){
        return "pages/scanQrCode/ScanBarCodeByNew";
    }

    @GetMapping(value = "/scanBarCodeForTaking")
    public String scanBarCodeForTaking(){
        return "pages/scanQrCode/ScanBarCodeForTaking";
    }

    /**
     *  5，扫码获得物品信息，为了便捷出库而存在
     * @param id
     * @param request
     * @return
     */
    @GetMapping(value = "/scanQrCodeByOut")
    public ModelAndView scanQrCodeByOut(Integer id,HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        ApplicationOutRecordMinP applicationOutMinById = depositoryRecordService.findApplicationOutMinById(id);
        mv.setViewName("pages/scanQrCode/scanQrCodeOut");
        // The min record's mid is an inventory id; the inventory's own mid is then the material id
        // used to load the Material shown on the page.
        Material materialById = materialService.findMaterialById(materialService.findInventoryById(applicationOutMinById.getMid()).getMid());
        mv.addObject("materialById",materialById);
        mv.addObject("record",applicationOutMinById);
        return mv;
    }

    // 6，扫码或者条形码获得物品的信息，加快领取物品的速度
    @GetMapping(value = "/scanBarOrQrCodeOut")
    public ModelAndView scanBarOrQrCodeOut(Integer id,HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        ApplicationOutRecordMinP applicationOutMinById = depositoryRecordService.findApplicationOutMinById(id);
        mv.setViewName("pages/scanQrCode/ScanBarOrQrCodeOut");
        // Unlike scanQrCodeByOut, this passes the Inventory itself as "materialById".
        Inventory materialById = materialService.findInventoryById(applicationOutMinById.getMid());
        mv.addObject("materialById",materialById);
        mv.addObject("record",applicationOutMinById);
        return mv;
    }

    /**
     * 在条形码出库中，点击某个库位之后跳转此处，根据库位展示库位上的物品，以供选择物品
     */
    @GetMapping(value = "/ScanBarOrQrCodeOut_selectMaterial")
    public ModelAndView ScanBarOrQrCodeOut_selectMaterial(Integer pid,String mcode,Integer depositoryId){
        ModelAndView mv = new ModelAndView();
        List<Integer> midList = new ArrayList<>();
        // pid must be supplied since it is unboxed. Place 0 is the depository's default place, so
        // every inventory row in the depository is checked for a link to place 0.
        if (Integer.compare(0, (int) pid) == 0){
            // 说明要从仓库的默认库位取物品
            // 先查仓库中所有的物品信息
            Map<String,Object> map = new HashMap<>();
            map.put("depositoryId",depositoryId);
            List<InventoryP> inventoryByDepository = materialService.findInventoryByDepository(map);
            for (InventoryP inventoryP : inventoryByDepository) {
                // Inventory rows with no default-place link are skipped, so only items actually
                // held there are offered.
                MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(0, inventoryP.getId());
                // 跳过为空的情况
                if(placeAndMaterialByMidAndPid != null){
                    midList.add(placeAndMaterialByMidAndPid.getMid());
                }
            }

        }else {
            List<MaterialAndPlace> placeAndMaterialByPid = placeService.findPlaceAndMaterialByPid(pid);
            for (MaterialAndPlace materialAndPlace : placeAndMaterialByPid) {
                midList.add(materialAndPlace.getMid());
            }
        }
        // When no items are found, "materialList" is not added and the template gets no list.
        if(midList.size() > 0){
            List<Inventory> materialByIds = materialService.findMaterialByIds(midList);
            mv.addObject("materialList",materialByIds);
        }
        mv.addObject("mcode",mcode);
        mv.setViewName("pages/scanQrCode/ScanBarOrQrCodeOut_selectMaterial");
        return mv;
    }


    // 7 ，调拨单扫码
    @GetMapping(value = "/scanQrCodeTransfer")
    public ModelAndView scanQrCodeTransfer(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/scanQrCode/scanQrCodeTransfer");
        return mv;
    }

    /**
     * 这个地方是条形码的循环扫码入库
     * @return
     */
    @GetMapping(value = "/scanBarCodeIn")
    public String scanBarCodeIn(){
        return "pages/QyWxScanCode/QyWxScanBarCodeIn";
    }
    /**
     * 这个地方是条形码的循环扫码入库
     * @return
     */
    @GetMapping(value = "/qywxScanBarCodeIn")
    public ModelAndView qywxScanBarCodeIn(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/QyWxScanCode/QyWxScanBarCodeIn");
        return mv;
    }

    /**
     * 入库单
     * @return
     */
    @GetMapping(value = "/application_In_temporaryValue")
    public ModelAndView applicationInScanQrCode(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        // The whole per-user list (range 0 to -1) is read only to test whether it has entries: any
        // cached scans open the temporary-value form, otherwise the plain incoming form.
        List<String> range = redisTemplateForHash.opsForList().range("WMS_temporaryValue_In" + userByPort.getNumber(),0,-1);
        if(range != null && range.size() > 0){
            mv.setViewName("pages/application/application-in_temporaryValue");
        }else {
            mv.setViewName("pages/application/application-in");
        }
        return mv;
    }

    /**
     * 根据缓存中扫码得到的物品展示入库单
     * @param request
     * @return
     */
    @GetMapping(value = "/applicationInByMaterial")
    public ModelAndView applicationInByMaterial(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        // The per-user key must exist, because toString is called on the value.
        String scanQrCodeValue = redisTemplate.opsForValue().get("temporaryValueForMaterial"+userByPort.getNumber()).toString();
        // The key is deleted before parsing, so the scanned selection can be used once: a reload
        // or a failed parse finds nothing left.
        redisTemplate.delete("temporaryValueForMaterial" + userByPort.getNumber());
        // The cached value is JSON with a "mids" array of material ids; each becomes one JSON
        // string in materialList.
        JSONObject jsonObject = JSONObject.parseObject(scanQrCodeValue);
        JSONArray mids = (JSONArray) jsonObject.get("mids");
        List<Object> materialList = new ArrayList<>();
        for (Object mid : mids) {
            Map<String,Object> param = new HashMap<>();
            Integer o = ObjectFormatUtil.toInteger(mid);
            MaterialP mp = new MaterialP(materialService.findMaterialById(o));
            List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(mp.getId());
            param.put("mid",mp.getId());
            param.put("mname",mp.getMname());
            param.put("code",mp.getCode());
            // A null price becomes 0.0.
            param.put("price",mp.getPrice() != null ? mp.getPrice().doubleValue() : 0.);
            param.put("version",mp.getVersion());
            param.put("codeFlag", 1);
            // The barcode query runs with the map as filled so far, including codeFlag 1. The
            // barcode list, split list and unit are added afterwards, so they are never part of
            // that query.
            List<MaterialAndBarCode> materialByBarCodeByCondition = materialService.findMaterialByBarCodeByCondition(param);
            param.put("materialAndBarCodeList",materialByBarCodeByCondition);
            param.put("splitList",splitInfoByMid);
            param.put("unit",mp.getUnit());
            String context = JSONObject.toJSONString(param);
            materialList.add(context);
        }
        mv.addObject("materialList",materialList);
        mv.setViewName("pages/application/application-in_scanQrCode");
        return mv;
    }

    /**
     * 出库单，有暂存的数据时展示暂存的出库单
     * @return
     */
    @GetMapping(value = "/application_Out_temporaryValue")
    public ModelAndView applicationOutScanQrCode(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // Any cached outgoing scans open the temporary-value form; the storage-center variant
        // applies to isadmin 4 or department 361 callers in both branches.
        List<String> range = redisTemplateForHash.boundListOps("WMS_temporaryValue_Out" + userToken.getNumber()).range(0, -1);
        if (range != null && range.size() > 0) {
            mv.setViewName("pages/application/application-out_temporaryValue");
            Integer role = userToken.getIsadmin();
            if(role == null)role = 1;
            if(role == 4 || Integer.compare(userToken.getMaindeparment(),361) == 0){
                mv.setViewName("pages/applicationForStorageCenter/application-out_temporaryValue");
            }
        }else {
            mv.setViewName("pages/application/application-out");
            Integer role = userToken.getIsadmin();
            if(role == null)role = 1;
            if(role == 4 || Integer.compare(userToken.getMaindeparment(),361) == 0){
                mv.setViewName("pages/applicationForStorageCenter/application-out");
            }
        }

        return mv;
    }

    @GetMapping(value = "/ApplicationOutMinByDid")
    public ModelAndView ApplicationOutMinByDid(Integer depositoryId,Integer state, HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        mv.addObject("depositoryId",depositoryId);
        mv.addObject("state",state);
        mv.setViewName("pages/application/application-out_min");
        return mv;
    }

    @GetMapping(value = "/ApplicationOutMinByDidForMobile")
    public ModelAndView ApplicationOutMinByDidForMobile(Integer depositoryId,Integer state, HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        // The mobile version also loads the depository itself so it can show its details;
        // depositoryId must resolve.
        Depository depository = depositoryService.findDepositoryById(depositoryId);
        mv.addObject("depositoryId",depositoryId);
        mv.addObject("state",state);
        mv.addObject("depository",depository);
        mv.setViewName("pages/application/application-out_min-mobile");
        return mv;
    }

    @GetMapping(value = "/checkBarCode")
    public ModelAndView checkBarCode(Integer mid){

        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/materialBarCode/materialBarCode_out");
        mv.addObject("mid",mid);
        return mv;
    }

    /**
     * 盘点单入口
     * @param request
     * @return
     */
    @GetMapping(value = "/stockTaking")
    public ModelAndView stockTaking(HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        // 这个名字，理论上应该有多个值的
        StringBuilder departmentHeadName = new StringBuilder();
        StringBuilder departmentHeadId = new StringBuilder();

        String header = request.getHeader("user-agent");
        // The user agent is passed through Md5.crypt and then to QyWxConfig together with the
        // "wechatorganizationid" configured for the caller's main department.
        String crypt = Md5.crypt(header);
        JSONObject userPortByQyWx = PublicConfig.getUserPortByQyWx(userToken.getMaindeparment());
        Integer i = userPortByQyWx.getInteger("wechatorganizationid");
        qywxDepartment qyWxDepartment = QyWxConfig.getQyWxDepartment(crypt, i);
        List<String> department_leader = qyWxDepartment.getDepartment_leader();
        // Each department leader's QyWx user id is mapped through
        // PublicConfig.findUserByQyWxUserId to a UserByPort under "user"; names and numbers are
        // collected as parallel comma-terminated lists.
        for (String department : department_leader) {
            Map<String, Object> portInfo = PublicConfig.findUserByQyWxUserId(department);
            UserByPort userByPort = (UserByPort) portInfo.get("user");
            departmentHeadName.append(userByPort.getName()).append(",");
            departmentHeadId.append(userByPort.getNumber()).append(",");
        }
        mv.addObject("departmentHeadName",departmentHeadName.toString());
        mv.addObject("departmentHeadId",departmentHeadId.toString());
        mv.setViewName("pages/stockTaking/stockTaking");
        return mv;
    }
    /**
     * 盘点单下一级
     * @param request
     * @return
     */
    @GetMapping(value = "/stockTakingTransfer")
    public ModelAndView stockTakingTransfer(String minIds,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        ModelAndView mv = new ModelAndView();
        List<StockTakingChildP> takingChildPS = new ArrayList<>();
        StockTaking stockTaking = null;
        // minIds is a comma list of child record ids and must not be null; empty entries are
        // skipped. The main record is taken from the last child processed, and stays null when no
        // ids are given.
        String[] split = minIds.split(",");
        for (int i = 0; i < split.length; i++) {
            String minRecordId = split[i];
            if(!"".equals(minRecordId)){
                StockTakingChildP stcp = stockTakingService.findStockTakingChildPById(ObjectFormatUtil.toInteger(minRecordId));
                stockTaking = stockTakingService.findStockTakingById(stcp.getMainId());
                Integer placeId = stcp.getPid();
                Place placeById = placeService.findPlaceById(placeId);
                MaterialAndPlace placeAndMaterialByMidAndPid = placeService.findPlaceAndMaterialByMidAndPid(placeId, stcp.getMid());
                Integer newInventory = stcp.getInventory();
                // The displayed count is adjusted by the place's surplus over its maximum in whole
                // units, with integer division: inventory 5, quantity 1200, max 1000 gives 5 + 200
                // / 100 = 7, while quantity 950 gives 5 + (-50 / 100) = 5.
                Integer inventory = newInventory + (placeById.getQuantity() - placeById.getMax()) / 100;
                stcp.setInventory(inventory);
                takingChildPS.add(stcp);
            }
        }
        mv.addObject("mainRecord",stockTaking);
        mv.addObject("recordChild",takingChildPS);
        mv.addObject("minIds",minIds);
        mv.setViewName("pages/stockTaking/stockTransfer");
        return mv;
    }

    @GetMapping(value = "/scanCodeByTaking")
    public ModelAndView scanCodeByTaking(){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/scanQrCode/ScanCodeByTaking");
        return mv;
    }

    /**
     * 这里是热敏打印的入口，可以达到打印二维码的目的
     * @param mid
     * @param flag
     * @return
     */
    @GetMapping(value = "/printCode")
    public ModelAndView printCode(int mid,int flag){
        // mid and flag are primitives, so both must be present. mid is the id of whatever flag
        // selects: 1 a material, 2 a depository, 3 a place. Any other flag renders only the
        // "noMaterial" defaults.
        ModelAndView mv = new ModelAndView();
        mv.addObject("mcode","noMaterial");
        mv.addObject("version","noMaterial");
        if(flag == 1){
            Material materialById = materialService.findMaterialById(mid);
            String qrCodeByMcode = materialService.findQrCodeByMcode(materialById.getCode());
            mv.addObject("qrCode",qrCodeByMcode);
            mv.addObject("mcode",materialById.getCode());
            mv.addObject("name",materialById.getMname());
            // version keeps its "noMaterial" default when the material has none.
            if(materialById.getVersion() != null){
                mv.addObject("version",materialById.getVersion());
            }
        }else if(flag == 2){
            Depository depositoryById = depositoryService.findDepositoryById(mid);
            String qrCodeByDepository = depositoryService.findQrCodeByDepository(mid);
            mv.addObject("qrCode",qrCodeByDepository);
            mv.addObject("name",depositoryById.getDname());
        }else if(flag == 3){
           Place placeById = placeService.findPlaceById(mid);
            // A place whose depository id is 0 is labelled 默认库位; otherwise the label is
            // "depository name-place code".
            if(Integer.compare(0,placeById.getDid() ) == 0){
                mv.addObject("name","默认库位");
            }else {
                Depository depositoryById = depositoryService.findDepositoryById(placeById.getDid());
                mv.addObject("name",depositoryById.getDname()+"-"+placeById.getCode());
            }
            String qrCodeByPlace = placeService.findQrCodeByPlace(mid);
            mv.addObject("qrCode",qrCodeByPlace);
        }
        mv.setViewName("pages/JcPrinter/PrinterIndex");
        return mv;
    }

    @GetMapping(value = "/materialForPlace")
    public ModelAndView materialForPlace(Integer id){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/place/materialForPlace");
        // id is a place–material link id. Its mid is an inventory id, and split definitions come
        // from that inventory's material id.
        MaterialAndPlace placeAndMaterial = placeService.findPlaceAndMaterialById(id);
        Inventory inventoryById = materialService.findInventoryById(placeAndMaterial.getMid());
        List<SplitInfo> splitInfoByMid = splitUnitService.findSplitInfoByMid(inventoryById.getMid());
        List<SplitInventory> splitInventoryByIid = new ArrayList<>();
        // Only split definitions that have a stored split inventory for this link are listed, each
        // carrying its definition for display.
        for (SplitInfo splitInfo : splitInfoByMid) {
            SplitInventory splitInventory = splitUnitService.findSplitInventoryByIidAndSid(placeAndMaterial.getId(), splitInfo.getId());
            if(splitInventory != null){
                splitInventory.setSplitInfo(splitInfo);
                splitInventoryByIid.add(splitInventory);
            }
        }
        mv.addObject("record",placeAndMaterial);
        mv.addObject("inventory",inventoryById);
        mv.addObject("splitInventoryList",splitInventoryByIid);
        return mv;
    }

    /**
     * 查看通知
     * @param id
     * @param request
     * @return
     */
    @GetMapping(value = "/noticeView")
    public ModelAndView noticeView(Integer id,HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/notice/notice-view");
        NoticeP noticeById = noticeService.findNoticeById(id);
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // Only the notice's author gets the edit form, with its view range of QyWx department ids
        // resolved to names; everyone else gets the read-only view without names.
        if(Integer.compare(noticeById.getUserId(), userToken.getId() ) == 0){
            String header = request.getHeader("user-agent");
            String crypt = Md5.crypt(header);
            StringBuilder sb = new StringBuilder();
            mv.setViewName("pages/notice/notice-edit");
            String[] split = noticeById.getViewRangeId().split(",");
            for (String s : split) {
                if(!"".equals(s)){

                    qywxDepartment qyWxDepartment = QyWxConfig.getQyWxDepartment(crypt, ObjectFormatUtil.toInteger(s));
                    sb.append(qyWxDepartment.getName()).append(",");
                }
            }
            noticeById.setViewRangeName(sb.toString());
        }
        mv.addObject("record",noticeById);
        return mv;
    }
    @GetMapping(value = "/selectDepartment")
    public String selectDepartment(){
        return "pages/notice/selectDepartment";
    }

    @GetMapping(value = "/noticeAll")
    public ModelAndView noticeAll(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/notice/notice-out_user");
        String token = request.getHeader("user-token");
        if(token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        mv.addObject("userId",userToken.getId());
        Map<String,Object> map = new HashMap<>();
        // Only the hashed user agent is passed, so no paging or date filter is applied, unlike the
        // dashboard's notice query.
        map.put("userAgent", Md5.crypt(request.getHeader("user-agent")));
        mv.addObject("notices",noticeService.findNoticeByCondition(map, userToken));
        Integer role = userToken.getIsadmin();
        if(role == null)role = 1;
        // isadmin 4 callers get the management list; everyone else gets notice-out_user.
        if(role == 4){
            mv.setViewName("pages/notice/notice-out");
        }
        return mv;
    }

    @GetMapping(value = "/constructionUnitAdd")
    public String constructionUnitAdd(){
        return "pages/constructionunit/constructionunit_add";
    }


    @GetMapping(value = "/constructionUnitOut")
    public String constructionUnitOut(){
        return "pages/constructionunit/constructionunit_out";
    }


    @GetMapping(value = "/constructionUnitEdit")
    public ModelAndView constructionUnitEdit(Integer id){
        ModelAndView mv = new ModelAndView();
        mv.setViewName("pages/constructionunit/constructionunit_edit");
        // id is passed to the service unchecked; a missing id is left to the service.
        ConstructionUnit constructionUnitById = constructionUnitService.findConstructionUnitById(id);
        mv.addObject("record",constructionUnitById);
        return mv;
    }

    /**
     * 展示库存的入口
     * @param param
     * @return
     */
    @GetMapping(value = "/toShowInventory")
    public ModelAndView toShowInventory(@RequestParam Map<String, String> param){
        ModelAndView mv = new ModelAndView();
        // id is required. type "m" opens the material view; "d" or "p" opens the location view
        // with the type. Any other type leaves no view name, which hands the choice to Spring's
        // default view-name resolution.
        if(param.containsKey("id")){
            String type = param.get("type");
            mv.addObject("id",param.get("id"));
            if ("m".equals(type)){
                mv.setViewName("pages/showInventory/showInventoryForMaterial");
            }else if("d".equals(type) ||"p".equals(type)){
                mv.addObject("type",type);
                mv.setViewName("pages/showInventory/showInventoryForLocation");
            }
            return mv;
        }else {
            throw new MyException("缺少必要参数");
        }
    }


}
