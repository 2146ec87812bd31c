/*
 * Serves the organisation, post and construction-unit endpoints under /company. Most handlers
 * first resolve the caller from the "user-token" header, falling back to the "userToken" session
 * attribute, and pass that user to the remote organisation calls and to some service calls. The
 * listing handlers turn the request parameters into a JSON body, post it to
 * PublicConfig.external_url, and unwrap data.list and data.total into a RestResponse. Post roles
 * are stored against each user who holds the post, so the add, edit and delete handlers first
 * fetch the post's users, then query or change their rows through RoleService. Construction units
 * are plain service CRUD, and their deletes only set the state.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.config.PublicConfig;
import com.beldarix.depository_manage.entity.Administration;
import com.beldarix.depository_manage.entity.ConstructionUnit;
import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.Post;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.pojo.AdministrationP;
import com.beldarix.depository_manage.pojo.PostP;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.security.pool.AuthenticationTokenPool;
import com.beldarix.depository_manage.service.CompanyService;
import com.beldarix.depository_manage.service.ConstructionUnitService;
import com.beldarix.depository_manage.service.DepositoryService;
import com.beldarix.depository_manage.service.RoleService;
import com.beldarix.depository_manage.utils.CrudUtil;
import com.beldarix.depository_manage.utils.HttpUtils;
import com.beldarix.depository_manage.utils.LinkInterfaceUtil;
import com.beldarix.depository_manage.utils.Md5;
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
@RequestMapping("/company")
public class CompanyController {

    @Autowired
    CompanyService companyService;

    @Autowired
    RoleService roleService;

    @Autowired
    DepositoryService depositoryService;

    /**
     * Used only by the construction-unit endpoints near the end of this class.
     */
    @Autowired
    ConstructionUnitService constructionUnitService;

    /**
     * 查询下级组织（分页）
     */
    @PostMapping("/allCompanyByParent")
    public RestResponse findCompanyByNoParent(@RequestParam Map<String, Object> map, HttpServletRequest request) {
        // A header token wins over the session value, so the session is only read when the header
        // is absent.
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        // The resolved user goes with every remote call that follows, through HttpUtils.send or
        // LinkInterfaceUtil.
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String url = PublicConfig.external_url + "/org/govlist";
        Object page = map.get("page");
        // The client sends "size", but the remote list call is given "pagesize", which is written
        // back into the same map below.
        Object pagesize = map.get("size");
        String superior = (String) map.get("superior");
        Integer level = ObjectFormatUtil.toInteger(map.get("level"));
        // An empty superior is replaced by a fixed default id. A missing superior stays null,
        // because only the empty string matches here.
        if ("".equals(superior)) {
            superior = "313";
        }
        // The incoming parameter map is changed in place and then serialized, so any other client
        // parameters are forwarded too.
        map.put("page", ObjectFormatUtil.toInteger(page));
        map.put("pagesize", ObjectFormatUtil.toInteger(pagesize));
        map.put("superior", superior);
        map.put("level", level);
        // The state filter is always forced to 1 here, whatever the client sent.
        map.put("state", 1);
        String jsonString = JSONObject.toJSONString(map);
        // Serializing and re-parsing the map gives a JSONObject for HttpUtils.send and converts
        // the values that were set above into JSON types.
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userToken);
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is printed and turned into MyException, so the caller gets an error
            // response instead of an empty page.
            throw new MyException("远程组织服务请求失败！");
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        // The reply must have a "data" object; only a missing "list" inside it is tolerated.
        JSONObject data = (JSONObject)jsonObject.get("data");
        JSONArray list = (JSONArray) data.get("list");
        // A missing list becomes empty, so the response is still built with whatever total the
        // server reported.
        if (list == null) {
            list = new JSONArray();
        }
        Integer total = ObjectFormatUtil.toInteger(data.get("total"));
        List<AdministrationP> administrationPList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Each raw entry is bound to Administration and wrapped in AdministrationP for the
            // response.
            Administration administration = JSONObject.toJavaObject((JSONObject)list.get(i), Administration.class);
            AdministrationP administrationP = new AdministrationP(administration);
            administrationPList.add(administrationP);
        }
        return new RestResponse(administrationPList, total, 200);
    }

    /**
     * 查询企业
     */
    @PostMapping("/companyByCondition")
    public RestResponse findcompanyByCondition(@RequestParam Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        String url = PublicConfig.external_url + "/org/govlist";
        // State is converted only when the client supplied it, so without it the remote call gets
        // no state filter.
        if (map.containsKey("state")) {
            Object state = map.get("state");
            map.put("state", ObjectFormatUtil.toInteger(state));
        }
        Object page = map.get("page");
        Object pagesize = map.get("size");
        map.put("page", ObjectFormatUtil.toInteger(page));
        map.put("pagesize", ObjectFormatUtil.toInteger(pagesize));
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userByPort);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MyException("远程组织服务请求失败！");
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject)jsonObject.get("data");
        JSONArray list = (JSONArray) data.get("list");
        if (list == null) {
            list = new JSONArray();
        }
        Integer total = ObjectFormatUtil.toInteger(data.get("total"));
        List<AdministrationP> administrationPList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Administration administration = JSONObject.toJavaObject((JSONObject)list.get(i), Administration.class);
            AdministrationP administrationP = new AdministrationP(administration);
            administrationPList.add(administrationP);
        }
        return new RestResponse(list, total, 200);
    }

    /**
     * 根据组织查询所有岗位角色
     */
    @PostMapping("/allPostByOrganization")
    public RestResponse allPostByParent(@RequestParam Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        // Same request and reply shape as the organisation list, but aimed at the remote position
        // list.
        String url = PublicConfig.external_url + "/org/positionlist";
        Object page = map.get("page");
        Object pagesize = map.get("size");
        map.put("page", ObjectFormatUtil.toInteger(page));
        map.put("pagesize", ObjectFormatUtil.toInteger(pagesize));
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userByPort);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MyException("远程岗位服务请求失败！");
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject)jsonObject.get("data");
        JSONArray list = (JSONArray) data.get("list");
        if (list == null) {
            list = new JSONArray();
        }
        Integer total = ObjectFormatUtil.toInteger(data.get("total"));
        List<PostP> postList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Post object = (Post) JSONObject.toJavaObject((JSONObject)list.get(i), Post.class);
            // Each post is enriched with the names of the depositories its role covers, which
            // takes one remote user lookup and one role query per post on the page.
            PostP postP = new PostP(object);
            // 岗位的角色存在该岗位用户的名下，同 findPostRole 取第一个用户的
            Map<String, Object> userParam = new HashMap<>();
            userParam.put("position", postP.getId());
            // Roles for a post are read from the first user who holds it. A post with no users
            // gets an empty depository name.
            List<UserByPort> userByPortList = LinkInterfaceUtil.FindUserByMap(userParam, userByPort);
            List<RoleAndDepository> depositoryAndRole = userByPortList.isEmpty() ? null : roleService.findDepositoryAndRole(userByPortList.get(0).getId());
            if (depositoryAndRole != null) {
                // Names are joined with a trailing space, and a null name counts as empty. For
                // example, "A" and null give "A" followed by two spaces.
                StringBuilder Depository = new StringBuilder();
                for (int j = 0; j < depositoryAndRole.size(); j++) {
                    String depositoryName = depositoryAndRole.get(j).getDepositoryName();
                    if (depositoryName == null) {
                        depositoryName = "";
                    }
                    Depository.append(depositoryName + " ");
                }
                postP.setDepositoryName(Depository.toString());
            } else {
                postP.setDepositoryName("");
            }
            postList.add(postP);
        }
        return new RestResponse(postList, total, 200);
    }

    /**
     * 添加岗位角色
     */
    @PostMapping("/post_role")
    public RestResponse addUser(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Map<String, Object> userParam = new HashMap<>();
        // The "userid" field carries the post id, and it is used as the position filter for the
        // user lookup.
        userParam.put("position", ObjectFormatUtil.toInteger(map.get("userid")));
        // 从第三方接口数据库查到符合条件的用户
        List<UserByPort> userByPortList = LinkInterfaceUtil.FindUserByMap(userParam, userToken);
        // Counts the role rows actually inserted. Rows skipped for conflicts add nothing.
        Integer success = 0;

        // With a depositoryId the role is granted in that one depository. Without one it is
        // granted in every depository.
        if (map.containsKey("depositoryId")) {
            for (UserByPort userByPort : userByPortList) {
                // 在我们数据库role表查询用户有无冲突
                Map<String, Object> param = new HashMap<>();
                param.put("userId", userByPort.getId());
                param.put("depositoryId",map.get("depositoryId"));
                param.put("classes", map.get("classes"));
                List<RoleAndDepository> roleAndDepositoryByCondition = roleService.findRoleAndDepositoryByCondition(param);
                // A user who already has a role of these classes in this depository is skipped, so
                // repeating the request inserts no duplicates.
                if (roleAndDepositoryByCondition.size() > 0) {

                } else {
                    Map<String, Object> insert = new HashMap<>();
                    insert.put("classes", map.get("classes"));
                    // New rows always start with authority 0.
                    insert.put("authority", 0);
                    insert.put("depositoryId", map.get("depositoryId"));
                    insert.put("userid", userByPort.getId());
                    success += roleService.addUserOrPostRoleAndDepository(insert);
                }
            }

        } else {
            // 未指定仓库时，为该岗位的用户在所有仓库添加角色
            List<Depository> depositoryAll = depositoryService.findDepositoryAll();
            // One check and at most one insert per depository and user pair. For example, 3
            // depositories and 2 users with one existing row give at most 5 inserts.
            for (Depository depository : depositoryAll) {
                for (UserByPort userByPort : userByPortList) {
                    // 在我们数据库role表查询用户有无冲突
                    Map<String, Object> param = new HashMap<>();
                    param.put("userId", userByPort.getId());
                    param.put("depositoryId",depository.getId());
                    param.put("classes", map.get("classes"));
                    List<RoleAndDepository> roleAndDepositoryByCondition = roleService.findRoleAndDepositoryByCondition(param);
                    if (roleAndDepositoryByCondition.size() > 0) {

                    } else {
                        Map<String, Object> insert = new HashMap<>();
                        insert.put("classes", map.get("classes"));
                        insert.put("authority", 0);
                        insert.put("depositoryId", depository.getId());
                        insert.put("userid", userByPort.getId());
                        success += roleService.addUserOrPostRoleAndDepository(insert);
                    }
                }
            }
        }


        // The inserted count is passed as both the result and the expected count.
        return CrudUtil.insertHandle(success, success);
    }

    /**
     * 修改岗位角色
     */
    @PostMapping("/postRole_edit")
    public RestResponse editPostRole(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Map<String, Object> userParam = new HashMap<>();
        // Rows are found by their current depository, oldDepository, and moved to depositoryId.
        Integer oldDepository = ObjectFormatUtil.toInteger(map.get("oldDepository"));
        Integer depositoryId = ObjectFormatUtil.toInteger(map.get("depositoryId"));
        userParam.put("position", ObjectFormatUtil.toInteger(map.get("userid")));
        Map<String, Object> param = new HashMap<>();
        param.put("depositoryId", oldDepository);
        // This edit only looks up and rewrites rows of classes 2.
        param.put("classes", 2);
        List<RoleAndDepository> roleAndDepositoryByCondition = findRoleOfPostUsers(userParam, param, userToken);
        Integer success = 0;
        for (int i = 0; i < roleAndDepositoryByCondition.size(); i++) {
            RoleAndDepository roleAndDepository = roleAndDepositoryByCondition.get(i);
            Map<String, Object> update = new HashMap<>();
            update.put("roleId", roleAndDepository.getId());
            update.put("depositoryId", depositoryId);
            update.put("classes", 2);
            // Each role row belonging to any user of the post is updated by its own id, one call
            // per row.
            success += roleService.UpdateRoleAndDepositoryById(update);
        }

        // Success is judged against the number of rows found. Zero rows found gives
        // insertHandle(0, 0).
        return CrudUtil.insertHandle(success, roleAndDepositoryByCondition.size());
    }

    /**
     * 删除岗位角色
     */
    @PostMapping("/postRole_del")
    public RestResponse deleteRoleAndDepository(@RequestBody Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Map<String, Object> userParam = new HashMap<>();
        userParam.put("position", ObjectFormatUtil.toInteger(map.get("userid")));
        // A single depositoryId takes precedence over the depositoryIds list when both are sent.
        if (map.containsKey("depositoryId")) {
            Integer depositoryId = ObjectFormatUtil.toInteger(map.get("depositoryId"));
            Map<String, Object> param = new HashMap<>();
            param.put("depositoryId", depositoryId);
            param.put("classes", map.get("classes"));
            List<RoleAndDepository> roleAndDepositoryByCondition = findRoleOfPostUsers(userParam, param, userToken);
            Integer success = 0;
            for (RoleAndDepository roleAndDepository:roleAndDepositoryByCondition){
                success += roleService.deleteRoleAndDepositoryById(roleAndDepository.getId());
            }
            return CrudUtil.insertHandle(success, roleAndDepositoryByCondition.size());
        } else if (map.containsKey("depositoryIds")) {
            Integer depositoryId = 0;
            // The list comes straight from the JSON body and is cast without checking its element
            // types.
            List<Integer> depositoryIds = (List<Integer>) map.get("depositoryIds");
            Integer success = 0;
            Integer total = 0;
            for (Integer id : depositoryIds) {
                Map<String, Object> param = new HashMap<>();
                param.put("depositoryId", id);
                param.put("classes", map.get("classes"));
                List<RoleAndDepository> roleAndDepositoryByCondition = findRoleOfPostUsers(userParam, param, userToken);
                // Total adds up the rows found for every listed depository, so the result compares
                // the rows deleted with all the rows matched.
                total += roleAndDepositoryByCondition.size();
                for (RoleAndDepository roleAndDepository:roleAndDepositoryByCondition){
                    success += roleService.deleteRoleAndDepositoryById(roleAndDepository.getId());
                }
            }
            return CrudUtil.insertHandle(success, total);
        }
        // Reached only when the body has neither depositoryId nor depositoryIds.
        throw new MyException("所需请求参数缺失！");
    }

    /**
     * 岗位(userParam 的 position)各用户名下符合 param 的仓库角色：岗位角色授予时存在该岗位的用户名下
     */
    private List<RoleAndDepository> findRoleOfPostUsers(Map<String, Object> userParam, Map<String, Object> param, UserByPort userToken) {
        // Gathers role rows across all users of the post. If the post has no users, the list is
        // empty.
        List<RoleAndDepository> result = new ArrayList<>();
        for (UserByPort userByPort : LinkInterfaceUtil.FindUserByMap(userParam, userToken)) {
            // The caller's param map is reused and its userId is overwritten on each pass, so
            // after the call it holds the last user's id.
            param.put("userId", userByPort.getId());
            result.addAll(roleService.findRoleAndDepositoryByCondition(param));
        }
        return result;
    }

    @GetMapping("/findPostRole")
    public RestResponse findPostRole(@RequestParam Map<String, Object> map, HttpServletRequest request) {
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Map<String, Object> userParam = new HashMap<>();
        // The post id is used both as the position filter for users and to load the post itself.
        Integer postId = ObjectFormatUtil.toInteger(map.get("postId"));
        userParam.put("position", postId);
        List<UserByPort> userByPortList = LinkInterfaceUtil.FindUserByMap(userParam, userToken);
        Post postById = LinkInterfaceUtil.findPostById(postId, userToken);
        List<RoleAndDepository> roleAndDepositoryByCondition = new ArrayList<>();
        // Only the first user's roles are read, filtered by the requested classes. A post with no
        // users yields an empty list.
        if (userByPortList.size() != 0) {
            Map<String, Object> param = new HashMap<>();
            param.put("classes", map.get("classes"));
            param.put("userId", userByPortList.get(0).getId());
            roleAndDepositoryByCondition = roleService.findRoleAndDepositoryByCondition(param);
        }
        List<PostP> postPS = new ArrayList<>();
        // Produces one PostP per role row, each a copy of the same post with that row's depository
        // name and id set.
        for (RoleAndDepository roleAndDepository : roleAndDepositoryByCondition) {
            PostP pp = new PostP(postById);
            pp.setDepositoryName(roleAndDepository.getDepositoryName());
            pp.setDepositoryId(roleAndDepository.getDepositoryId());
            postPS.add(pp);
        }
        return new RestResponse(postPS, postPS.size(), 200);
    }
    /**
     * 生成仓库管理员的树形菜单
     *      当登入后生成菜单树
     */
    @GetMapping("/managerTreeMenus")
    public RestResponse InitTreeMenus(HttpServletRequest request) {
        List<Object> list = new ArrayList<>();
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // The menu tree is built by CompanyService for the resolved user.
        list = companyService.InitTreeMenusForHearder(userToken);
        return new RestResponse(list);
    }

    /**
     * 生成岗位左方的树
     */
    @GetMapping("/postTreeMenus")
    public RestResponse postTreeMenus(HttpServletRequest request) {
        List<Object> list = new ArrayList<>();
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        list = companyService.buildPostTree(userToken);
        return new RestResponse(list);
    }

    /**
     * 生成施工单位的树
     */
    @GetMapping("/constructionUnitTree")
    public RestResponse constructionUnitTree(HttpServletRequest request) {
        List<Object> list = new ArrayList<>();
        // Unlike the other tree endpoints, this one does not resolve the caller; the tree comes
        // from the service alone.
        list = companyService.buildConstructionUnitTree();
        return new RestResponse(list);
    }

    /**
     * 生成部门的树
     */
    @GetMapping("/departmentTreeMenus")
    public RestResponse departmentTreeMenus(HttpServletRequest request) {
        List<Object> list = new ArrayList<>();
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        String header = request.getHeader("user-agent");
        // An MD5 hash of the User-Agent header is passed to the department tree builder together
        // with the user.
        String crypt = Md5.crypt(header);

        list = companyService.BuildQyWxAdministrationTreeMenus(userToken,crypt);
        return new RestResponse(list);
    }


    @PostMapping("/constructionUnitAdd")
    public RestResponse constructionUnitAdd(@RequestBody Map<String, Object> map) {
        // The service result is checked against an expected count of 1.
        return CrudUtil.insertHandle(constructionUnitService.addConstructionUnit(map), 1);
    }

    @GetMapping("/allConstructionUnit")
    public RestResponse allConstructionUnit(@RequestParam Map<String, Object> map) {
        List<ConstructionUnit> constructionUnitByCondition = constructionUnitService.findConstructionUnitByCondition(map);
        // Rows and total come from two separate queries that use the same parameter map.
        return new RestResponse(constructionUnitByCondition, constructionUnitService.findConstructionUnitCountByCondition(map), 200);
    }

    @PostMapping("/ConstructionUnitEdit")
    public RestResponse ConstructionUnitEdit(@RequestBody Map<String, Object> map) {
        return CrudUtil.updateHandle(constructionUnitService.updateConstructionUnit(map), 1);
    }

    @PostMapping("/ConstructionUnitStateEdit")
    public RestResponse ConstructionUnitStateEdit(@RequestBody Map<String, Object> map) {
        // A state change without an explicit state sets state 2.
        if (!map.containsKey("state")) {
            map.put("state", 2);
        }
        return CrudUtil.updateHandle(constructionUnitService.updateConstructionUnitState(map), 1);
    }

    @PostMapping("/ConstructionUnitDel")
    public RestResponse ConstructionUnitDel(@RequestBody Map<String, Object> map){
        Integer result = 0;
        int count = 1;
        // Deletion is a state update to 3, not a row removal.
        map.put("state", 3);
        if (map.containsKey("id")) {
            result += constructionUnitService.updateConstructionUnitState(map);
        } else if (map.containsKey("ids")) {
            // For a batch, the expected count is the number of ids. The "ids" key is removed, and
            // each update then runs with one "id" at a time.
            List<Object> ids = (List<Object>) map.get("ids");
            count = ids.size();
            map.remove("ids");
            for (Object id : ids) {
                map.put("id", id);
                result += constructionUnitService.updateConstructionUnitState(map);
            }
        }
        // With neither id nor ids, nothing is updated, and 0 is checked against the default count
        // of 1.
        return CrudUtil.deleteHandle(result, count);
    }
}
