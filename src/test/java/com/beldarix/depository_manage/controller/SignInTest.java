/*
 * Drives sign-in through MockMvc, plus one real HTTP call to the single sign-on service at
 * QyWxConfig.api_url. page sends every request with a user-agent and a user-token header, and an
 * empty token stands for a caller who has not signed in. menus reads the menu JSON that a token is
 * given. The tests check the login page model, that a portal token opens the frame and a menu that
 * differs by user number, that a rejected identity code returns to login with no session token,
 * and that a QyWx code signs in only once.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.SignIn;
import com.beldarix.depository_manage.config.PublicConfig;
import com.beldarix.depository_manage.config.QyWxConfig;
import com.beldarix.depository_manage.entity.UserByPort;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import static com.beldarix.depository_manage.SignIn.USER_AGENT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class SignInTest {

    @Autowired
    MockMvc mvc;

    MvcResult page(String url, String token, String userAgent) throws Exception {
        return mvc.perform(get(url).header("user-agent", userAgent).header("user-token", token)).andReturn();
    }

    String menus(String token) throws Exception {
        // uid stays 0 for every caller, so the menu differences asserted below come from the token
        // alone.
        return page("/index/menus?uid=0", token, USER_AGENT).getResponse().getContentAsString();
    }

    @Test
    void loginPageShowsThePortalCaptchaAndRegisterOpens() throws Exception {
        MvcResult login = page("/login", "", USER_AGENT);
        assertEquals("pages/user/login", login.getModelAndView().getViewName());
        // The captcha picture is inlined in the model as a data URI rather than served from a
        // separate path.
        assertTrue(((String) login.getModelAndView().getModel().get("picPath")).startsWith("data:image/"));
        assertNotNull(login.getModelAndView().getModel().get("captchaid"));
        // The rendered login page must link to the portal's /sso/login.
        assertTrue(login.getResponse().getContentAsString().contains("/sso/login"));
        assertEquals(200, page("/register", "", USER_AGENT).getResponse().getStatus());
    }

    @Test
    void portalSignInOpensTheFrameWithThatUsersMenu() throws Exception {
        String ordinary = SignIn.token(mvc, "10004");
        MvcResult index = page("/index", ordinary, USER_AGENT);
        assertEquals("index", index.getModelAndView().getViewName());
        assertEquals("10004", ((UserByPort) index.getModelAndView().getModel().get("user")).getNumber());
        // The same signed-in token on "/" with a mobile user agent picks the mobile frame instead
        // of index.
        assertEquals("index_mobile", page("/", ordinary, "Mozilla/5.0 (iPhone) Mobile").getModelAndView().getViewName());

        // 10004 and 10001 are signed in separately so that their menus can be compared: only
        // 10001's menu carries the outbound entries.
        String mine = menus(ordinary), admin = menus(SignIn.token(mvc, "10001"));
        assertTrue(mine.contains("/application_in") && mine.contains("/my_task"));
        assertFalse(mine.contains("/company_out"));
        assertTrue(admin.contains("/company_out") && admin.contains("/depository-out"));
        assertEquals("/welcome", JSONObject.parseObject(admin).getJSONObject("homeInfo").getString("href"));
    }

    @Test
    void aCodeThePortalDoesNotAcceptShowsTheLoginPageAgain() throws Exception {
        // System.nanoTime makes the usertoken new on every run, so the code is checked against a
        // token that has never been seen before.
        MvcResult result = page("/identityVerify?userkey=k&usertoken=t" + System.nanoTime() + "&code=wrong", "", USER_AGENT);
        assertEquals("pages/user/login", result.getModelAndView().getViewName());
        assertNotNull(result.getModelAndView().getModel().get("captchaid"));
        assertNull(result.getRequest().getSession().getAttribute("userToken"));
    }

    @Test
    void qyWxCodeSignsItsUserInOnce() throws Exception {
        // A real HttpClient call: by default it does not follow redirects, so the sign-on answer's
        // location header, which carries the code back to /QyWxLogin, can be read below.
        HttpResponse<String> scan = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
                QyWxConfig.api_url + "/wwlogin/sso/login?number=10003&redirect_uri=http://localhost/QyWxLogin")).build(),
                HttpResponse.BodyHandlers.ofString());
        URI back = URI.create(scan.headers().firstValue("location").orElseThrow());
        // The location URI is replayed through MockMvc, so the application handles the callback as
        // if the browser had followed it.
        MvcResult result = mvc.perform(get(back).header("user-agent", USER_AGENT)).andReturn();
        // The session token set by the callback is the one used for /index and the menu below.
        String token = (String) result.getRequest().getSession().getAttribute("userToken");
        assertEquals(PublicConfig.app_url, result.getResponse().getRedirectedUrl());
        assertEquals("10003", ((UserByPort) page("/index", token, USER_AGENT).getModelAndView().getModel().get("user")).getNumber());
        assertTrue(menus(token).contains("/table_in"));

        // Replaying the very same callback must fail: it falls back to the login view and sets no
        // session token, so a code counts only once.
        MvcResult again = mvc.perform(get(back).header("user-agent", USER_AGENT)).andReturn();
        assertEquals("pages/user/login", again.getModelAndView().getViewName());
        assertNull(again.getRequest().getSession().getAttribute("userToken"));
    }
}
