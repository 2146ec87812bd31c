/*
 * Keeps WeCom connection settings in static fields and wraps its HTTP API in static methods that
 * GET JSON. Each API call first gets an access token from GetQYWXToken, which caches it in static
 * state until shortly before expiry and is synchronized, so concurrent callers share one refresh.
 * The Spring setter for the base URL rewrites both api_url and the derived send-message URL, so
 * until this component is created both hold their defaults. GetQYWXUserId reads the static code
 * field, which must be set before the call.
 */
package com.beldarix.depository_manage.config;

import cn.hutool.http.HttpUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.entity.qywxDepartment;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业微信配置与接口
 */
@Component
public class QyWxConfig {

    /**
     * 企业微信接口地址，启动时读取设置 qywx.api-url
     */
    public static String api_url = "https://qyapi.weixin.qq.com";

    /**
     * 企业ID
     */
    public static String corpid = "YOUR_CORP_ID";

    /**
     * 应用的Secret
     */
    public static String corpsecret = "YOUR_CORP_SECRET";

    /**
     * 应用的AgentId
     */
    public static int AgentId = 1000002;

    /**
     * 应用回调的Token与EncodingAESKey
     */
    public static String sToken = "YOUR_CALLBACK_TOKEN";
    /**
     * This is 43 characters long, the only length the WXBizMsgCrypt constructor accepts.
     */
    public static String sEncodingAESKey = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG";

    /**
     * 审批回调的Token与EncodingAESKey
     */
    public static String approvalToken = "YOUR_APPROVAL_TOKEN";
    public static String approvalEncodingAESKey = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefg";

    /**
     * 审批模板id：出库、入库、盘点
     */
    public static String out_approval_template_id = "YOUR_OUT_APPROVAL_TEMPLATE_ID";
    public static String in_approval_template_id = "YOUR_IN_APPROVAL_TEMPLATE_ID";
    public static String stockTaking_approval_template_id = "YOUR_STOCKTAKING_APPROVAL_TEMPLATE_ID";

    /**
     * 仓储中心标签id
     */
    public static int tagid = 1;

    /**
     * 发送应用消息
     */
    public static String sendMessage_url = api_url + "/cgi-bin/message/send?access_token=ACCESS_TOKEN";

    /**
     * jsapi签名所用的页面地址（本系统地址，启动时读取设置 app.url）
     */
    public static String jsApiUrl = "http://localhost:11111/";

    /**
     * 扫码登录得到的code
     */
    public static String code;

    /**
     * Cached token and its expiry in epoch milliseconds; the shown code reads and writes them only
     * inside the synchronized GetQYWXToken.
     */
    private static String access_token;

    private static long access_token_expire;

    /**
     * The static initializer built sendMessage_url from the default api_url, so it is rebuilt here
     * to follow the configured base URL.
     */
    @Value("${qywx.api-url:https://qyapi.weixin.qq.com}")
    public void setApi_url(String url) {
        api_url = url;
        sendMessage_url = url + "/cgi-bin/message/send?access_token=ACCESS_TOKEN";
    }

    /**
     * 获取access_token（缓存到过期前）
     */
    public static synchronized String GetQYWXToken(String userAgent) {
        // This is a cache hit only while now is before the expiry; a null token always forces a
        // new request.
        if (access_token != null && System.currentTimeMillis() < access_token_expire) {
            return access_token;
        }
        String s = HttpUtil.get(api_url + "/cgi-bin/gettoken?corpid=" + corpid + "&corpsecret=" + corpsecret);
        JSONObject jsonObject = JSONObject.parseObject(s);
        // If the response is an error, access_token becomes null and expires_in reads as 0, so the
        // expiry falls 300 s in the past and the next call retries. With expires_in 7200 the token
        // is reused for 6900 s.
        access_token = jsonObject.getString("access_token");
        // 提前5分钟过期
        access_token_expire = System.currentTimeMillis() + (jsonObject.getIntValue("expires_in") - 300) * 1000L;
        return access_token;
    }

    /**
     * 根据扫码登录的code获取用户id
     */
    public static JSONObject GetQYWXUserId(String userAgent) {
        // code is the static field, not a parameter, so it must be assigned before this call and
        // is shared by every caller.
        String s = HttpUtil.get(api_url + "/cgi-bin/auth/getuserinfo?access_token=" + GetQYWXToken(userAgent) + "&code=" + code);
        return JSONObject.parseObject(s);
    }

    /**
     * 获取应用的jsapi_ticket
     */
    public static JSONObject getQyWxJsApiTicketForApp(String userAgent) {
        // type=agent_config requests the application-level ticket; the enterprise ticket comes
        // from the separate get_jsapi_ticket endpoint below.
        String s = HttpUtil.get(api_url + "/cgi-bin/ticket/get?access_token=" + GetQYWXToken(userAgent) + "&type=agent_config");
        return JSONObject.parseObject(s);
    }

    /**
     * 获取企业的jsapi_ticket
     */
    public static JSONObject getQyWxJsApiTicketForEnterprise(String userAgent) {
        String s = HttpUtil.get(api_url + "/cgi-bin/get_jsapi_ticket?access_token=" + GetQYWXToken(userAgent));
        return JSONObject.parseObject(s);
    }

    /**
     * 获取仓储中心标签下的成员userid
     */
    public static List<String> getQyWxLabelUserList(String userAgent) {
        String s = HttpUtil.get(api_url + "/cgi-bin/tag/get?access_token=" + GetQYWXToken(userAgent) + "&tagid=" + tagid);
        JSONArray userlist = JSONObject.parseObject(s).getJSONArray("userlist");
        List<String> result = new ArrayList<>();
        // A response without userlist, such as an error reply, yields an empty list rather than
        // null.
        if (userlist != null) {
            for (int i = 0; i < userlist.size(); i++) {
                result.add(userlist.getJSONObject(i).getString("userid"));
            }
        }
        return result;
    }

    /**
     * 获取企业微信部门（名称、负责人）
     */
    public static qywxDepartment getQyWxDepartment(String userAgent, Integer departmentId) {
        String s = HttpUtil.get(api_url + "/cgi-bin/department/get?access_token=" + GetQYWXToken(userAgent) + "&id=" + departmentId);
        // Maps the department object onto qywxDepartment and keeps only its declared fields; a
        // reply without department gives null.
        return JSONObject.parseObject(s).getObject("department", qywxDepartment.class);
    }

    /**
     * 获取企业微信全部部门（id、parentid、name）
     */
    public static JSONArray getQyWxDepartmentList(String userAgent) {
        String s = HttpUtil.get(api_url + "/cgi-bin/department/list?access_token=" + GetQYWXToken(userAgent));
        // Returns null when the reply has no department array.
        return JSONObject.parseObject(s).getJSONArray("department");
    }
}
