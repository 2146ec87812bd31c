/*
 * Wraps calls to an external HTTP service. Each method puts its arguments into a map and converts
 * it to a JSONObject, then sends it with HttpUtils.send together with the caller's UserByPort. It
 * then turns the data member of the reply into entity objects, lists or raw JSON. Most addresses
 * are built on PublicConfig.external_url; the captcha address uses PublicConfig.external_url_6666.
 * A failed send is printed and rethrown as UncheckedIOException, so callers handle no checked
 * exceptions. findDepartmentHeadByUser reuses FindUserById and otherwise finds leaders through
 * PublicConfig and QyWxConfig lookups.
 */
package com.beldarix.depository_manage.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.config.PublicConfig;
import com.beldarix.depository_manage.config.QyWxConfig;
import com.beldarix.depository_manage.entity.Administration;
import com.beldarix.depository_manage.entity.Post;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.entity.qywxDepartment;
import com.beldarix.depository_manage.pojo.AdministrationP;
import com.beldarix.depository_manage.security.pool.AuthenticationTokenPool;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 外部接口调用工具类
 */
public class LinkInterfaceUtil {

    /**
     * 根据人员信息获取人员列表
     * 
     * @param map
     * @param userByPort
     * @return
     */
    public static List<UserByPort> FindUserByMap(Map<String, Object> map, UserByPort userByPort) {
        String url = PublicConfig.external_url + "/staff/archiveslist";
        // map转换成json
        String jsonString = JSONObject.toJSONString(map);
        // The round trip through a JSON string turns the plain map into the JSONObject that
        // HttpUtils.send takes; for example {id=5} becomes the object {"id":5}.
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            // If sending fails, the exception is printed and rethrown unchecked. The parsing
            // below expects a body that holds a data object.
            post = HttpUtils.send(url, paramObject, "UTF-8", userByPort);
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
        // 结果转换为json
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        // A missing list member is replaced with an empty array below, so a reply that has data
        // but no list gives an empty result rather than an error.
        JSONArray list = (JSONArray) data.get("list");
        List<UserByPort> result = new ArrayList<>();
        if (list == null) {
            list = new JSONArray();
        }
        for (Object o : list) {
            // Each list element must be a JSON object; its members are mapped onto UserByPort
            // field by field.
            UserByPort userByPort1 = (UserByPort) JSONObject.toJavaObject((JSONObject) o, UserByPort.class);
            result.add(userByPort1);
        }
        return result;
    }

    /**
     * 通过id获取对应的人员信息
     * 
     * @param id
     * @param userByPort
     * @return
     */
    public static UserByPort FindUserById(Integer id, UserByPort userByPort) {
        String url = PublicConfig.external_url + "/staff/archivescont";
        Map<String, Object> map = new HashMap<>();
        // The request carries only the id, and the whole data object of the reply becomes the
        // returned UserByPort.
        map.put("id", id);
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userByPort);
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        return (UserByPort) JSONObject.toJavaObject(data, UserByPort.class);
    }

    /**
     * 通过company.id获取administration信息
     * 
     * @param id
     * @return
     */
    public static Administration getCompany(Integer id, UserByPort userByPort) {
        String url = PublicConfig.external_url + "/org/getgovcont";
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        // idstr is built with id.toString(), so id must not be null; id 5 sends
        // {"id":5,"idstr":"5"}.
        map.put("idstr", id.toString());
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userByPort);
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        return (Administration) JSONObject.toJavaObject(data, Administration.class);
    }

    /**
     * 根据superior寻找company
     * 
     * @param superior
     * @param userByPort
     * @return
     */
    public static List<AdministrationP> findCompanyBySuperior(String superior, UserByPort userByPort) {
        String url = PublicConfig.external_url + "/org/govlist";
        Map<String, Object> map = new HashMap<>();
        // The superior value is always sent with the fixed values level 4 and state 1; callers
        // cannot change these two.
        map.put("superior", superior);
        map.put("level", 4);
        map.put("state", 1);
        // map转换成json
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userByPort);
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        JSONArray list = (JSONArray) data.get("list");
        if (list == null) {
            list = new JSONArray();
        }
        ObjectFormatUtil.toInteger(data.get("total"));
        List<AdministrationP> administrationPList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Each list entry is mapped to Administration and wrapped in an AdministrationP, in
            // the order of the reply.
            Administration administration = (Administration) JSONObject.toJavaObject((JSONObject) list.get(i),
                    Administration.class);
            AdministrationP administrationP = new AdministrationP(administration);
            administrationPList.add(administrationP);
        }
        return administrationPList;
    }

    /**
     * 根据岗位id找到岗位
     * 
     * @param id
     * @return
     */
    public static Post findPostById(Integer id, UserByPort userByPort) {
        String url = PublicConfig.external_url + "/org/getpositioncont";
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        // As in getCompany, id is sent both as a number and as its string form, so a null id fails
        // with a NullPointerException before any request is made.
        map.put("idstr", id.toString());
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userByPort);
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        Post object = (Post) JSONObject.toJavaObject(data, Post.class);
        return object;
    }

    /**
     * 验证码
     *
     * @return
     */
    public static JSONObject Captcha(HttpServletRequest request) {
        // The token comes from the user-token header first, and from the session attribute
        // userToken only when that header is absent; the UserByPort found for it is then passed to
        // the send.
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        // Unlike the other methods, this one uses external_url_6666 and sends an empty JSON object
        // as its body.
        String url = PublicConfig.external_url_6666 + "/base/captcha";
        JSONObject param = new JSONObject();
        String post = null;
        try {
            post = HttpUtils.send(url, param, "UTF-8", userByPort);
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        // The data object is returned as raw JSON without conversion to an entity.
        return data;
    }

    /**
     * 找到最高的层次
     * 
     * @param userByPort
     * @return
     */
    public static Map<String, Object> findAdministration(UserByPort userByPort) {
        // 初始化参数
        Map<String, Object> map = new HashMap<>();
        String url = PublicConfig.external_url + "/org/govlist";
        // The search is fixed to superior 313, state 1 and level 3, so userByPort is used only for
        // the send itself.
        String superior = "313";
        map.put("superior", superior);
        map.put("state", 1);
        map.put("level", 3);
        String jsonString = JSONObject.toJSONString(map);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userByPort);
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        JSONObject data = (JSONObject) jsonObject.get("data");
        JSONArray list = (JSONArray) data.get("list");
        if (list == null) {
            list = new JSONArray();
        }
        // total is read from the reply apart from the list, so it is whatever the service reports
        // and need not equal the size of administrationPList.
        Integer total = ObjectFormatUtil.toInteger(data.get("total"));
        Map<String, Object> result = new HashMap<>();
        List<AdministrationP> administrationPList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Administration administration = (Administration) JSONObject.toJavaObject((JSONObject) list.get(i),
                    Administration.class);
            AdministrationP administrationP = new AdministrationP(administration);
            administrationPList.add(administrationP);
        }
        // Callers read the two results under the keys administrationPList and total.
        result.put("administrationPList", administrationPList);
        result.put("total", total);
        return result;
    }

    /**
     * 查找部门领导
     *
     * @param user
     * @param userAgent
     * @return
     */
    public static List<UserByPort> findDepartmentHeadByUser(UserByPort user, String userAgent) {
        // The checks run in a fixed order. User 119 gets a list holding only itself. A user whose
        // main department is 361 gets a list holding only user 119, fetched by FindUserById. Only
        // other users reach the department lookup.
        List<UserByPort> DepartmentHeads = new ArrayList<>();
        // 领导自己
        if (Integer.compare(user.getId(), 119) == 0) {
            DepartmentHeads.add(user);
            return DepartmentHeads;
        }
        // 该部门的领导固定为id为119的人员
        if (Integer.compare(user.getMaindeparment(), 361) == 0) {
            UserByPort userByPort = FindUserById(119, user);
            DepartmentHeads.add(userByPort);
            return DepartmentHeads;
        }
        // The main department id is mapped through PublicConfig to a record whose
        // wechatorganizationid is the department id that QyWxConfig.getQyWxDepartment expects,
        // together with the userAgent.
        JSONObject userPortByQyWx = PublicConfig.getUserPortByQyWx(user.getMaindeparment());

        userPortByQyWx.getString("name");
        Integer portByQyWxInteger = userPortByQyWx.getInteger("wechatorganizationid");
        qywxDepartment qyWxDepartment = QyWxConfig.getQyWxDepartment(userAgent, portByQyWxInteger);
        // The leader ids are copied into a new list before the loop. Each id is resolved through
        // PublicConfig.findUserByQyWxUserId, and a missing user entry is skipped, so the result
        // can be shorter than the leader list or empty.
        List<String> userIdList = new ArrayList<>(qyWxDepartment.getDepartment_leader());
        for (String userId : userIdList) {
            Map<String, Object> portInfo = PublicConfig.findUserByQyWxUserId(userId);
            UserByPort userByPort = (UserByPort) portInfo.get("user");
            if (userByPort != null) {
                DepartmentHeads.add(userByPort);
            }

        }
        return DepartmentHeads;
    }

    /**
     * 获取用户所在公司的组织树
     *
     * @param userByPort
     * @return
     */
    public static JSONArray getPostTree(UserByPort userByPort) {
        String url = PublicConfig.external_url + "/org/govthreeing";
        Map<String, Object> param = new HashMap<>();
        // The tree is requested for the user's company with level 0, all 1 and an empty idstr.
        param.put("id", userByPort.getCompany());
        param.put("idstr", "");
        param.put("level", 0);
        param.put("all", 1);
        String jsonString = JSONObject.toJSONString(param);
        JSONObject paramObject = JSONObject.parseObject(jsonString);
        String post = null;
        try {
            post = HttpUtils.send(url, paramObject, "UTF-8", userByPort);
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
        JSONObject jsonObject = JSONObject.parseObject(post);
        // Here data is cast to a JSONArray, not a JSONObject, so the reply must carry an array
        // under data.
        return (JSONArray) jsonObject.get("data");
    }

}
