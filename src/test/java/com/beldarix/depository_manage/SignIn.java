package com.beldarix.depository_manage;

import com.beldarix.depository_manage.config.PublicConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * Signs a seed user in as a browser does: the app's login page (captcha), the portal stand-in's single sign-on,
 * then the app's /identityVerify. Seed users: 10001 admin, 10002 storage centre, 10003 department head, 10004 ordinary.
 */
public class SignIn {

    public static final String USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64)";

    /** Signs in and returns the token (send it as header user-token). */
    public static String token(MockMvc mvc, String number) throws Exception {
        URI verify = portalSignIn(mvc, number, "123456").headers().firstValue("location")
                .map(URI::create).orElseThrow(() -> new IllegalStateException("the portal refused " + number));
        MvcResult result = mvc.perform(get(verify).header("user-agent", USER_AGENT)).andReturn();
        String token = (String) result.getRequest().getSession().getAttribute("userToken");
        if (token == null) {
            throw new IllegalStateException("/identityVerify did not sign " + number + " in");
        }
        return token;
    }

    /** Posts the login form to the portal stand-in with the captcha of the app's /login page. */
    private static HttpResponse<String> portalSignIn(MockMvc mvc, String number, String password) throws Exception {
        Map<String, Object> login = mvc.perform(get("/login").header("user-agent", USER_AGENT)).andReturn()
                .getModelAndView().getModel();
        String form = "username=" + number + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8)
                + "&captcha=" + captcha((String) login.get("picPath")) + "&captchaid=" + login.get("captchaid")
                + "&redirect=http://localhost";
        HttpRequest request = HttpRequest.newBuilder(URI.create(PublicConfig.external_url_extranet + "/sso/login"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** Reads the captcha image (an SVG data URL) as a user does. */
    static String captcha(String picPath) {
        String svg = new String(Base64.getDecoder().decode(picPath.substring(picPath.indexOf(',') + 1)), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile(">(\\w+)</text>").matcher(svg);
        return m.find() ? m.group(1) : "";
    }
}
