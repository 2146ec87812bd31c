/*
 * Verifies a login handoff: the "code" query parameter is transformed by EncryptionAlgorithmUtil
 * and posted, with the caller's userkey and usertoken, to the external signcode service. On a
 * reply code of 0, it looks for a user number in Redis database 5 under the login prefix plus
 * userkey. If the number is found, it loads the user, registers the token in
 * AuthenticationTokenPool and UserKeyAndTokenPool, stores the key and token in the session, and
 * redirects to the app. Every other outcome, including an IOException, returns the login page with
 * a fresh captcha for account and password login.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.config.PublicConfig;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.security.pool.AuthenticationTokenPool;
import com.beldarix.depository_manage.security.pool.RedisPool;
import com.beldarix.depository_manage.security.pool.UserKeyAndTokenPool;
import com.beldarix.depository_manage.service.UserService;
import com.beldarix.depository_manage.utils.EncryptionAlgorithmUtil;
import com.beldarix.depository_manage.utils.HttpUtils;

import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
public class IdentityVerifyController {

    private static final Logger log = LoggerFactory.getLogger(IdentityVerifyController.class);

    @Autowired
    private RedisPool redisPool;

    @Autowired
    private UserService userService;

    @GetMapping("/identityVerify")
    public ModelAndView identityVerify(@RequestParam Map<String,String> map,
                                 HttpServletRequest request, HttpServletResponse response){

        // The model starts as the login page with an empty userWxId, so any path that does not
        // redirect falls back to this view.
        ModelAndView mv = new ModelAndView();
        mv.addObject("userWxId","");
        mv.setViewName("pages/user/login");

        String url = PublicConfig.external_url_extranet+"/signcode/signcode";
        String userkey = map.get("userkey");
        String usertoken = map.get("usertoken");
        String code = map.get("code");
        EncryptionAlgorithmUtil encryptionAlgorithmUtil = new EncryptionAlgorithmUtil(code);
        // The raw code is never sent; only the output of Algorithm() reaches the remote check.
        String algorithm = encryptionAlgorithmUtil.Algorithm();
        Map<String,String> paramForPost1 = new HashMap<>();
        paramForPost1.put("code",algorithm);
        // Serialising and re-parsing turns the HashMap into the JSONObject that HttpUtils.send
        // takes.
        String jsonString = JSONObject.toJSONString(paramForPost1);
        JSONObject paramObject = JSONObject.parseObject(jsonString);

        try {
            String send = HttpUtils.send(url, paramObject, "UTF-8",userkey,usertoken);
            JSONObject resultObj = JSONObject.parseObject(send);
            // Only a reply code of 0 counts as verified; any other value sends the user to captcha
            // login.
            int resultCode = resultObj.getInteger("code");
            if(resultCode==0){
                String redisKey = PublicConfig.LoginRedisPrefix+userkey;
                // The hash field "usernumber" under LoginRedisPrefix plus userkey links the remote
                // login to a local user number.
                Object usernumber = redisPool.getRedisTemplateByDb(5).opsForHash().get(redisKey, "usernumber");
                if(usernumber!=null){
                    //工号登录
                    UserByPort userByNumber = userService.findUserByNumber(String.valueOf(usernumber));
                    // The instant is set before the user enters the token pool, so the pooled
                    // entry carries the login time.
                    userByNumber.setInstant(Instant.now());
                    AuthenticationTokenPool.addUserToken(usertoken,userByNumber);
                    // The user number maps to key and token joined by "&", for example "k1&t1".
                    UserKeyAndTokenPool.addKeyAndToken(userByNumber.getNumber(),userkey+"&"+usertoken);
                    request.getSession().setAttribute("userKey",userkey);
                    request.getSession().setAttribute("userToken",usertoken);

                    // 60*60*3 is 10800 seconds, a three-hour idle limit for the session holding
                    // the key and token.
                    request.getSession().setMaxInactiveInterval(60*60*3); //3小时过期

                    try {
                        // The redirect is written straight to the response, and the method still
                        // returns mv afterward.
                        response.sendRedirect(PublicConfig.app_url);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    //账号密码登录
                    JSONObject captcha = PublicConfig.Captcha(request);
                    // The captcha's picture path and id go into the model so the login page can
                    // show a captcha for account and password login.
                    String picPath = (String) captcha.get("picPath");
                    String captchaid = (String) captcha.get("captchaid");
                    mv.addObject("picPath",picPath);
                    mv.addObject("captchaid",captchaid);
                }
            }else{
                //账号密码登录
                JSONObject captcha = PublicConfig.Captcha(request);
                String picPath = (String) captcha.get("picPath");
                String captchaid = (String) captcha.get("captchaid");
                mv.addObject("picPath",picPath);
                mv.addObject("captchaid",captchaid);
            }
        } catch (IOException e) {
            // A failed call to the remote service gives the same captcha login page as a rejected
            // code.
            e.printStackTrace();
            //账号密码登录
            JSONObject captcha = PublicConfig.Captcha(request);
            mv.addObject("picPath",captcha.get("picPath"));
            mv.addObject("captchaid",captcha.get("captchaid"));
        }
        return mv;
    }
}
