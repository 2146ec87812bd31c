/*
 * Static helpers that call the external staff and organisation services over HTTP and turn their
 * JSON replies into UserByPort, Post, Administration and AdministrationP objects. The class also
 * holds shared settings: service base addresses, Redis key prefixes and the processor count. Most
 * lookups build a parameter map, serialise it with fastjson, send it through HttpUtils.send with
 * the caller's user key and token, and read the reply's data object, usually its list array. A
 * transport IOException is rethrown as IllegalStateException, and a missing list becomes an empty
 * array, so the loops simply yield nothing. Some methods chain: findUserByAdminorgAndPosition
 * resolves a post and then filters FindUserByAdminorg, and findDepartmentHeadByUser may answer
 * through FindUserById.
 */
package com.beldarix.depository_manage.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.entity.Administration;
import com.beldarix.depository_manage.entity.Post;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.pojo.AdministrationP;
import com.beldarix.depository_manage.utils.HttpUtils;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;
import lombok.Data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

/**
 * The class is used only through its static members and keeps no instance state.
 */
@Data
public class PublicConfig {

    /**
     * Base address for the /staff and /org endpoints that most lookups below call.
     */
    public static String external_url = "http://203.0.113.87:39168";

    /**
     * Base address for the captcha, login and authorization endpoints used by Captcha, baseLogin
     * and getUserAccessToAddresses.
     */
    public static String external_url_6666 = "http://portal.corp.example/kpiapi";

    public static String external_url_extranet = "http://203.0.113.87:7777";

    /**
     * 本系统的访问地址（登录后跳转、消息与卡片中的链接），启动时读取设置 app.url
     */
    public static String app_url = "http://localhost:11111";

    /**
     * 具有审批角色的部门
     */

    public static List<Long> roleAdminorgList = Arrays.asList(361L, 102L,268L);


    /**
     * Prefix for Redis keys that hold login authentication data.
     */
    public static String LoginRedisPrefix = "HXGK_GO_ZhixingCollege:ScanCode:Authentication:LoginApi_dev_";
    /**
     * Prefix for Redis keys that hold cached user details.
     */
    public static String userInfoRedisPrefix = "HXGK_GO_ZhixingCollege:ScanCode:Authentication:UserCont_dev_";

    public static String redis_Lock_name = "Wms_redis_lock";


    /**
     * Number of processors visible to the JVM, read once when the class loads; later changes are
     * not picked up.
     */
    public static int availableVirtualMachine = Runtime.getRuntime().availableProcessors();

    /**
     * 获取当前用户的所在部门负责人
     */
    public static List<UserByPort> findDepartmentHeadByUser(Long maindeparment, String userKey, String userToken) {
        // Department 361 is a special case that makes no list query. The head is taken to be the
        // user with id 119, fetched by FindUserById, so the result has exactly one element.
        List<UserByPort> userByPortList = new ArrayList<>();
        if (Long.compare(maindeparment, 361L) == 0) {
            UserByPort userByPort = FindUserById(119L, userKey, userToken);
            userByPortList.add(userByPort);
            return userByPortList;
        }
        // For any other department, the department's archive list is requested with an empty role
        // filter and then scanned for heads.
        String url = PublicConfig.external_url + "/staff/archiveslist";
        Map<String, Object> map = new HashMap<>();
        map.put("adminorg", maindeparment);
        map.put("role", "");
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userKey, userToken);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("查询部门负责人失败", e);
        }
        // The reply must carry a data object; if it lacks one, data is null and the following get
        // throws NullPointerException.
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        JSONArray list = (JSONArray) data.get("list");
        if (list == null) {
            list = new JSONArray();
        }
        for (Object obj : list) {
            JSONObject jsonObject1 = (JSONObject) obj;
            // personincharge is unboxed into an int, so an entry without the field throws. The
            // value 1 marks a head: entries with values 1, 0, 1 give two heads.
            int personincharge = jsonObject1.getInteger("personincharge");
            if (1 == personincharge) {
                userByPortList.add(JSONObject.toJavaObject(jsonObject1, UserByPort.class));
            }
        }
        return userByPortList;

    }


    /**
     * 获取当前用户的所在部门具体岗位的人
     */
    public static List<UserByPort> findUserByAdminorgAndPosition(Long maindepartment, String positionName, String userKey, String userToken) {
        List<UserByPort> userByPortList = new ArrayList<>();
        // The first request looks up the post record with this name inside the department.
        String url = PublicConfig.external_url + "/org/positionlist";
        Map<String, Object> map = new HashMap<>();
        // The department id goes out as a string here, unlike the numeric adminorg used by the
        // archive-list queries.
        map.put("organization", maindepartment.toString());
        map.put("name", positionName);
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userKey, userToken);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("查询岗位人员失败", e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        JSONArray list = (JSONArray) data.get("list");
        if (list == null) {
            list = new JSONArray();
        }
        // Only the last entry of the post list is kept. If the reply lists two posts, the second
        // one decides which users match.
        Post position = null;
        for (Object o : list) {
            JSONObject jsonObject1 = (JSONObject) o;
            position = JSONObject.toJavaObject(jsonObject1, Post.class);
        }
        // When no post matches, the result stays empty and no second request is made.
        if (position != null) {
            // The second request loads everyone in the department; only those holding the found
            // post are kept.
            List<UserByPort> allUserByMainDepartment = FindUserByAdminorg(maindepartment, userKey, userToken);
            for (UserByPort userByPort : allUserByMainDepartment) {
                // getEmptype is unboxed to an int. Users with an employment type above 10 are
                // dropped: type 10 passes and 11 is skipped.
                int emptype = userByPort.getEmptype();
                if (emptype > 10) {
                    continue;
                }
                // Users whose position id differs from the post's id are skipped.
                if (Long.compare(userByPort.getPosition(), position.getId()) != 0) {
                    continue;
                }
                userByPortList.add(userByPort);
            }


        }
        return userByPortList;
    }


    /**
     * //通过企业微信的id  查询用户信息和key  token
     *
     * @param userId
     * @return
     */
    public static Map<String, Object> findUserByQyWxUserId(String userId) {
        // The request carries a null key and token. The reply supplies a key and token of its own,
        // and these are returned together with the user.
        String url = PublicConfig.external_url + "/staff/wechat_give_uscont";
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        map.put("openid", userId);
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", null, null);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("查询企业微信用户信息失败", e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        // The user is read from data.userinfo, while key and token sit directly under data.
        UserByPort userByPort = JSONObject.toJavaObject((JSONObject) data.get("userinfo"), UserByPort.class);
        // 返回
        String userKey = data.getString("key");
        String userToken = data.getString("token");
        // The result map uses the keys key, token and user, and callers read it by these names.
        result.put("key", userKey);
        result.put("token", userToken);
        result.put("user", userByPort);
        return result;
    }

    /**
     * 修改用户的openid
     *
     * @param map
     */
    public static void editUserWechatOpenid(Map<String, String> map, String userKey, String userToken) {
        // The caller's map is sent unchanged, so its keys must match the fields the endpoint
        // expects.
        String url = PublicConfig.external_url + "/staff/edit_us_wechat_openid";
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            // The reply body is never inspected; only a transport IOException signals failure.
            post = HttpUtils.send(url, paramObject, "UTF-8", userKey, userToken);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("修改用户openid失败", e);
        }

    }

    /**
     * //根据用户的主部门门id，获取用户的部门信息
     *
     * @param mainPortId
     * @return
     */
    public static JSONObject getUserPortByQyWx(Integer mainPortId) {
        // Uses HttpUtils.doPost with a raw JSON string and no key or token, while getCompany
        // queries the same endpoint with credentials.
        String url = PublicConfig.external_url + "/org/getgovcont";
        Map<String, Object> map = new HashMap<>();
        // The same id is sent twice, as a number under id and as text under idstr.
        map.put("id", mainPortId);
        map.put("idstr", String.valueOf(mainPortId));
        String jsonString = JSONObject.toJSONString(map);
        String s = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSONObject.parseObject(s);
        // The data object is returned as is, and it is null if the reply has none.
        JSONObject data = jsonObject.getJSONObject("data");
        return data;
    }

    /**
     * 根据用户编号查询用户的信息
     *
     * @param number
     * @return
     */
    public static UserByPort findUserByPortByNumber(String number) {
        // Filters the archive list by staff number through HttpUtils.doPost, which carries no key
        // or token.
        String url = PublicConfig.external_url + "/staff/archiveslist";
        Map<String, Object> map = new HashMap<>();
        map.put("number", number);
        String jsonString = JSONObject.toJSONString(map);
        String s = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSONObject.parseObject(s);
        JSONObject data = jsonObject.getJSONObject("data");
        JSONArray list = data.getJSONArray("list");
        if (list == null) {
            list = new JSONArray();
        }
        // The result is the first entry that converts to a non-null user, or null when the list is
        // empty.
        UserByPort userByPort = null;
        for (Object o : list) {
            userByPort = JSONObject.toJavaObject((JSON) o, UserByPort.class);
            if (userByPort != null) {
                break;
            }
        }
        return userByPort;

    }

    /**
     * 关闭线程池
     *
     * @param exs 线程池Exutor接口对象
     */
    public static void closeThreadPool(ExecutorService exs) {
        //关闭线程池的方式有两种 shutdown 和 shutdownNow
        exs.shutdown();
        //调用shutdown方法后并不会立刻关闭线程池，它要去执行完已经提交的任务后才会去关闭线程池
        try {
            //指定时间内没有关闭的话，使用shutdownNow关闭线程池，不管是否执行完任务
            if (!exs.awaitTermination(60, TimeUnit.SECONDS)) {
                //使用shutdownNow会中断正在执行的任务，并且立即关闭线程池
                exs.shutdownNow();
                // Wait a while for tasks to respond to being cancelled
                if (!exs.awaitTermination(60, TimeUnit.SECONDS))
                    System.err.println("线程池任务未正常执行结束");
            }
        } catch (InterruptedException ie) {
            // If the waiting thread is interrupted, running tasks are stopped at once instead of
            // waiting further. Without interruption the close can take up to 120 seconds: 60 for a
            // graceful finish and 60 more after shutdownNow.
            exs.shutdownNow();
        }
    }


    /**
     * 将泛型换为map
     *
     * @param jsonObject
     * @return
     */
    public static Map<String, String> returnMapString(JSONObject jsonObject) {
        // Every value is turned into text with String.valueOf, so null becomes the string null and
        // nested objects become their JSON text. For example, {a:1,b:null} gives a="1" and
        // b="null".
        Map<String, String> stringObjectMap = new HashMap<>();
        Set<String> keySet = jsonObject.keySet();
        for (String next : keySet) {
            String value = String.valueOf(jsonObject.get(next));
            stringObjectMap.put(next, value);
        }
        return stringObjectMap;

    }


    /**
     * 通过接口获取用户的信息
     *
     * @param map
     * @return
     */
    public static List<UserByPort> FindUserByMap(Map<String, Object> map, String userKey, String userToken) {
        // The caller's map is the whole query, so any archive-list filter can be passed, such as
        // the adminorg or number used elsewhere in this class.
        String url = PublicConfig.external_url + "/staff/archiveslist";
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userKey, userToken);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("查询人员失败", e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        JSONArray list = (JSONArray) data.get("list");
        List<UserByPort> result = new ArrayList<>();
        if (list == null) {
            list = new JSONArray();
        }
        // Every entry is converted with no filtering, and a missing list gives an empty result.
        for (Object o : list) {
            JSONObject jsonObject2 = (JSONObject) o;
            UserByPort userByPort = JSONObject.toJavaObject(jsonObject2, UserByPort.class);
            result.add(userByPort);
        }
        return result;
    }


    /**
     * 根据id查询人员信息
     *
     * @param id
     * @return 根据id查询人员信息
     */
    public static UserByPort FindUserById(Long id, String userKey, String userToken) {
        // The archivescont endpoint returns a single user object as data, not a list.
        String url = PublicConfig.external_url + "/staff/archivescont";
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userKey, userToken);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("查询人员信息失败", e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        UserByPort userByPort = JSONObject.toJavaObject(data, UserByPort.class);
        // The user with staff number 300732 gets main department 361 and its fixed name, whatever
        // the service reports. Department-based logic, such as findDepartmentHeadByUser, then
        // treats that user as belonging there. The null check keeps an empty data from failing
        // here.
        if (userByPort != null && "300732".equals(userByPort.getNumber())) {
            userByPort.setMaindeparment(361);
            userByPort.setMaindeparmentname("仓储中心");
        }
        return userByPort;
    }

    /**
     * @param id
     * @description 通过部门查询这个部门的所有人员
     * @return
     */

    public static List<UserByPort> FindUserByAdminorg(Long id, String userKey, String userToken) {
        // This is the same archive-list query as findDepartmentHeadByUser, but without a role
        // field and without the head filter, so every listed member is returned.
        String url = PublicConfig.external_url + "/staff/archiveslist";
        Map<String, Object> map = new HashMap<>();
        map.put("adminorg", id);
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userKey, userToken);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("查询部门人员失败", e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = jsonObject.getJSONObject("data");
        JSONArray jsonArray = data.getJSONArray("list");
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        List<UserByPort> list = new ArrayList<>();
        for (Object o : jsonArray) {
            JSONObject object = (JSONObject) o;
            UserByPort userByPort = JSONObject.toJavaObject(object, UserByPort.class);
            list.add(userByPort);
        }
        return list;
    }


    /**
     * 获取当前用户所在的部门
     *
     * @return
     */
    public static Administration getCompany(Long id, String userKey, String userToken) {
        // Queries the same endpoint as getUserPortByQyWx, but with the caller's credentials, and
        // maps data to an Administration.
        String url = PublicConfig.external_url + "/org/getgovcont";
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        // id.toString() needs a non-null id; a null id throws NullPointerException before any
        // request is sent.
        map.put("idstr", id.toString());
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userKey, userToken);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("查询组织失败", e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        Administration administration = JSONObject.toJavaObject(data, Administration.class);
        return administration;
    }

    /**
     * @param superior
     * @description 获取上级下的组织树
     */

    public static List<AdministrationP> findCompanyBySuperior(String superior, String userKey, String userToken) {
        // The superior's id goes in idstr, with level 0 and all 1. In this reply, data is itself
        // the array rather than an object that wraps a list.
        String url = PublicConfig.external_url + "/org/govthree";
        Map<String, Object> map = new HashMap<>();
        map.put("idstr", superior);
        map.put("level", 0);
        map.put("all", 1);
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userKey, userToken);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("查询下级组织失败", e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONArray list = (JSONArray) jsonObject.get("data");
        if (list == null) {
            list = new JSONArray();
        }
        List<AdministrationP> administrationPList = new ArrayList<>();
        for (Object o : list) {
            JSONObject object = (JSONObject) o;
            Administration administration = JSONObject.toJavaObject(object, Administration.class);
            // Each Administration is wrapped in an AdministrationP through its constructor before
            // being collected.
            AdministrationP administrationP = new AdministrationP(administration);
            administrationPList.add(administrationP);
        }
        return administrationPList;
    }


    /**
     * 获取验证码
     *
     * @param request
     * @return
     */

    public static JSONObject Captcha(HttpServletRequest request) {
        // Credentials come from the request headers first. Only when the user-token header is
        // absent are both token and key read from the session. A request with a token header but
        // no key header therefore sends a null key.
        String token = request.getHeader("user-token");
        String userKey = request.getHeader("user-key");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
            userKey = (String) request.getSession().getAttribute("userKey");
        }
        String url = PublicConfig.external_url_6666 + "/base/captcha";
        // An empty JSON object is posted as the body.
        JSONObject param = new JSONObject();
        String post = null;
        try {
            post = HttpUtils.send(url, param, "UTF-8", userKey, token);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("获取验证码失败", e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        return data;
    }


    /**
     * 查询所有的三级审批部门
     */
    public static Map<String, Object> findAdministration(String userKey, String userToken) {
        Map<String, Object> map = new HashMap<>();
        String url = PublicConfig.external_url + "/org/govlist";
        // The filter is fixed to superior 313, state 1 and level 3, and these constants decide
        // which departments come back.
        String superior = "313";
        map.put("superior", superior);
        map.put("state", 1);
        map.put("level", 3);
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userKey, userToken);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("查询组织结构失败", e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        JSONArray list = (JSONArray) data.get("list");
        if (list == null) {
            list = new JSONArray();
        }
        // ObjectFormatUtil.toInteger converts the total reported by the service, which is not the
        // length of the list. The total is returned beside the list under the keys
        // administrationPList and total.
        Integer total = ObjectFormatUtil.toInteger(data.get("total"));
        Map<String, Object> result = new HashMap<>();
        List<AdministrationP> administrationPList = new ArrayList<>();
        for (Object o : list) {
            JSONObject object = (JSONObject) o;
            Administration administration = JSONObject.toJavaObject(object, Administration.class);
            AdministrationP administrationP = new AdministrationP(administration);
            administrationPList.add(administrationP);
        }
        result.put("administrationPList", administrationPList);
        result.put("total", total);
        return result;
    }

    /**
     * 获取用户所在公司，部门，岗位的树
     *
     * @param userByPort
     * @return
     */
    public static JSONArray getPostTree(UserByPort userByPort, String userKey, String userToken) {
        // The tree starts from the user's company id with an empty idstr, using the same level 0
        // and all 1 as findCompanyBySuperior.
        String url = PublicConfig.external_url + "/org/govthreeing";
        Map<String, Object> param = new HashMap<>();
        param.put("id", userByPort.getCompany());
        param.put("idstr", "");
        param.put("level", 0);
        param.put("all", 1);
        String jsonString = JSONObject.toJSONString(param);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userKey, userToken);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("查询岗位树失败", e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        // The data array is returned raw, and it is null if the reply has none.
        return (JSONArray) jsonObject.get("data");

    }

    /**
     * 用户的地点权限
     *
     * @param userToken
     * @param userKey
     * @return
     */
    public static List<String> getUserAccessToAddresses(String userKey, String userToken) {
        // Asks the authorization endpoint for this user's grants in the system named cangchu.
        String url = PublicConfig.external_url_6666 + "/system_authorizing/obtain_authorization";
        System.out.println(url);
        Map<String, Object> param = new HashMap<>();
        param.put("system", "cangchu");
        String jsonString = JSONObject.toJSONString(param);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userKey, userToken);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("查询用户权限失败", e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        JSONArray powerid = (JSONArray) data.get("powerid");
        if (powerid == null) {
            powerid = new JSONArray();
        }
        // powerid is converted through JSON text into plain strings, so numeric entries come back
        // as strings; a missing array gives an empty list.
        List<String> stringList = JSONObject.parseArray(powerid.toJSONString(), String.class);
        return stringList;
    }

    /**
     * 获取组织与岗位的树
     */
    public static JSONArray getOrgAndPostThree(String userKey, String userToken) {
        // Builds the organisation and post tree from the fixed root id 309, with level 0 and all
        // 0, and returns data.list.
        String url = external_url + "/org/get_organdpost_three";
        Map<String, Object> param = new HashMap<>();
        param.put("id", "309");
        param.put("level", 0);
        param.put("all", 0);
        String jsonString = JSONObject.toJSONString(param);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userKey, userToken);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("查询组织岗位树失败", e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        return data.getJSONArray("list");
    }


    /**
     * 登录
     */
    public static JSONObject baseLogin(Map<String, String> map) {
        // The caller's map is the login form, and no key or token is sent with it.
        String url = external_url_6666 + "/base/login";
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", null, null);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("登录服务请求失败", e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        // The data object is returned directly, and it is null when the reply has none, so callers
        // must check it before use.
        JSONObject data = (JSONObject) jsonObject.get("data");
        return data;
    }
}
