/*
 * Exercises the app's WeChat Work approval callbacks, card clicks and JS-SDK signature end to end.
 * Records are made through MockMvc as various user numbers. A separate HTTP service at
 * QyWxConfig.api_url is told this app's port and either reports what it received or calls the app
 * back. Before each test, that service's message and approval counts are noted so sent looks only
 * at newer entries. A fresh type, material, depository and place holding 10 units are also set up,
 * with user 2 granted the depository. Asynchronous results are awaited by polling for about 5
 * seconds.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.SignIn;
import com.beldarix.depository_manage.config.QyWxConfig;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * WeChat Work callbacks, sent by the WeChat Work stand-in (POST /stub/callback/...) to this app, on records made
 * through the app's routes. Stock rows are inserted directly (the inbound job puts them in).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class QyWxCallbackTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * The real server port; stand passes it as "app" so the callbacks reach this app.
     */
    @LocalServerPort
    int port;

    /**
     * The "%" in the name is checked as kept intact in the head's message.
     */
    String name = "95%酒精" + System.nanoTime();
    /**
     * Set by stock before each test and used by all the tests.
     */
    int iid, did, pid;
    /** How many messages and approvals the stand-in held before the test: older ones are not the test's. */
    Map<String, Integer> seen = new HashMap<>();

    /** A material of a new type in a depository (storage centre user 2 manages it) with 10 units at one place. */
    @BeforeEach
    void stock() throws Exception {
        for (String what : new String[]{"messages", "approvals"}) seen.put(what, stand("/stub/" + what).getJSONArray(what).size());
        // nanoTime serves as the new type's oldId, so runs do not collide.
        long type = System.nanoTime();
        insert("materialtype", Map.of("oldId", type, "tname", name, "parentId", 0, "state", 1));
        int mid = insert("material", Map.of("mname", name, "code", name, "unit", "个", "price", 1250, "materialTypeId", type, "state", 1));
        // The depository is made through the API as 10001 and then found by its unique name.
        call(post("/repository/depository"), "10001", Map.of("dname", "仓库" + name, "depositoryId", "", "cid", "320", "adminorg", "361", "maxNumber", "9"));
        did = jdbc.queryForObject("select id from depository where dname = ?", Integer.class, "仓库" + name);
        // 1000 hundredths is 10 units, matching the inventory and link rows below.
        pid = insert("place", Map.of("code", name, "kingdeecode", name, "did", did, "max", 100000, "quantity", 1000, "state", 1));
        iid = insert("inventory", Map.of("mid", mid, "depositoryId", did, "quantity", 1000, "price", 1250, "state", 1));
        insert("materialandplace", Map.of("pid", pid, "mid", iid, "quantity", 1000));
        // Grants user 2 on the depository; the outbound record later stores "2," as
        // depositoryManager.
        insert("roleanddepository", Map.of("userid", 2, "depositoryId", did, "classes", 1, "authority", 1));
    }

    int insert(String table, Map<String, Object> row) {
        return new SimpleJdbcInsert(jdbc).withTableName(table).usingColumns(row.keySet().toArray(new String[0]))
                .usingGeneratedKeyColumns("id").executeAndReturnKey(row).intValue();
    }

    /**
     * Signs in afresh as number on every call, so each request acts as that user.
     */
    String call(MockHttpServletRequestBuilder request, String number, Object body) throws Exception {
        return mvc.perform(request.header("user-token", SignIn.token(mvc, number)).header("user-agent", SignIn.USER_AGENT)
                .contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /** Asks the WeChat Work stand-in: what it received (GET /stub/messages, /stub/approvals), or to call this app back. */
    JSONObject stand(String path, Object... params) throws Exception {
        // "app" is always sent; params are extra name, value pairs.
        Map<String, Object> body = new HashMap<>(Map.of("app", "http://localhost:" + port));
        for (int i = 0; i < params.length; i += 2) body.put((String) params[i], params[i + 1]);
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(QyWxConfig.api_url + path));
        // Only callback requests are POSTs carrying the body; the others are plain GETs.
        HttpRequest request = path.startsWith("/stub/callback/")
                ? builder.POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body))).build() : builder.build();
        return JSON.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    /**
     * Evaluates value up to 51 times, 100 ms apart, and returns the last value even when done
     * never held, so the caller's assertion shows what was seen.
     */
    static <T> T await(Callable<T> value, Predicate<T> done) throws Exception {
        T v = value.call();
        for (int i = 0; i < 50 && !done.test(v); i++) {
            Thread.sleep(100);
            v = value.call();
        }
        return v;
    }

    /** Outbound application of 10004 (head 10003); returns its id and the sp_no of its approval request. */
    Object[] outbound(String remark) throws Exception {
        // Quantity 2 out of the 10 in stock; the remark is unique and finds the record.
        call(post("/depositoryRecord/applicationOut"), "10004", Map.of("mid", iid, "quantity", "2", "params", new Object[0],
                "applyRemark", remark, "placeId", pid));
        int id = jdbc.queryForObject("select id from application_out_record where applyRemark = ?", Integer.class, remark);
        return new Object[]{id, sent("approvals", remark).getString("sp_no")};
    }

    /** The latest of what the stand-in received (messages or approvals) in this test holding the text, once it arrived. */
    JSONObject sent(String what, String text) throws Exception {
        // Skips what the service held before the test and keeps the last match. null means not yet
        // arrived, so polling goes on, and after the timeout null is returned.
        return await(() -> stand("/stub/" + what).getJSONArray(what).stream().skip(seen.get(what)).map(a -> (JSONObject) a)
                .filter(a -> a.toString().contains(text)).reduce((a, b) -> b).orElse(null), a -> a != null);
    }

    String state(Object id, String expected) throws Exception {
        // Returns the final state so assertEquals can report it.
        return await(() -> jdbc.queryForObject("select state from application_out_record where id = ?", String.class, id), expected::equals);
    }

    @Test
    void urlChecksOfBothCallbacksAnswerTheBareEchoOnlyWhenSigned() throws Exception {
        assertTrue(stand("/stub/callback/verify").getBooleanValue("verified"));
        // With wrong_signature, both callback URLs are checked, and each answers an empty echo.
        JSONObject forged = stand("/stub/callback/verify", "wrong_signature", 1);
        assertEquals(2, forged.getJSONArray("results").size());
        forged.getJSONArray("results").forEach(r -> assertEquals("", ((JSONObject) r).getString("answer")));
    }

    @Test
    void approvalCallbacksReviewOutboundAsTheWebReviewDoes() throws Exception {
        Object[] a = outbound("a" + name), b = outbound("b" + name);
        // This callback carries a wrong signature; the sleep gives it time, and the state must not
        // move.
        stand("/stub/callback/approval", "sp_no", a[1], "number", "10003", "status", "approved", "wrong_signature", 1);
        Thread.sleep(500);
        assertEquals("待部门负责人审核", state(a[0], "待部门负责人审核"));
        // The speech text is stored as the head's message.
        stand("/stub/callback/approval", "sp_no", a[1], "number", "10003", "status", "approved", "speech", "同意");
        assertEquals("待仓储负责人审核", state(a[0], "待仓储负责人审核"));
        stand("/stub/callback/approval", "sp_no", a[1], "number", "10002", "status", "approved");
        // The same approval arrives twice; the state still ends at 待出库 with pass 1.
        stand("/stub/callback/approval", "sp_no", a[1], "number", "10002", "status", "approved");
        assertEquals("待出库", state(a[0], "待出库"));
        assertEquals(Map.of("departmentheadMessage", "同意", "depositoryManager", "2,", "pass", 1), jdbc.queryForMap(
                "select departmentheadMessage, depositoryManager, pass from application_out_record where id = ?", a[0]));

        // A rejection by the head sends b straight to 驳回.
        stand("/stub/callback/approval", "sp_no", b[1], "number", "10003", "status", "rejected");
        assertEquals("驳回", state(b[0], "驳回"));
    }

    @Test
    void outboundCardClickReviewsGreysTheCardAndMenuPicksDoNothing() throws Exception {
        Object id = outbound("c" + name)[0];
        // The head approves on the web, which sends the storage manager a card whose key names the
        // record.
        call(put("/depositoryRecord/review"), "10003", Map.of("id", id, "departmentheadPass", "1"));
        String msgid = sent("messages", "\"wms_pass_outId" + id + "\"").getString("msgid");
        // A menu key such as NoPush answers 200 but leaves the state alone.
        assertEquals(200, stand("/stub/callback/click", "number", "10002", "msgid", msgid, "key", "NoPush").getIntValue("app_status"));
        assertEquals("待仓储负责人审核", state(id, "待仓储负责人审核"));

        JSONObject click = stand("/stub/callback/click", "number", "10002", "msgid", msgid, "key", "wms_pass_outId" + id);
        assertEquals("已通过", click.getString("replace_name"));
        assertEquals("待出库", state(id, "待出库"));
        // the card is greyed out with the clicking user's name
        String updates = await(() -> sent("messages", "\"" + msgid + "\"").getString("updates"), u -> u.contains("已通过"));
        assertTrue(updates.contains("仓储专员已通过"));
    }

    @Test
    void stockTakingApprovalThenCardClickCompletesIt() throws Exception {
        // Stock taking by 10002 finds 9 where 10 were, in the material's own unit.
        call(post("/stockTaking/addStockTakingRecord"), "10002", Map.of("depositoryId", did, "placeId", String.valueOf(pid),
                "departmentManagerId", "10003,", "params", new Object[0], "mid", iid, "oldInventory", "10",
                "newInventory", "9", "takingResult", "Inventory_down", "inventory", "1", "unit", "-1"));
        // The child row's mainId is the stock-taking record id.
        int id = jdbc.queryForObject("select mainId from stocktakingchild where mid = ?", Integer.class, iid);
        stand("/stub/callback/approval", "sp_no", sent("approvals", name).getString("sp_no"), "number", "10003", "status", "approved");
        String msgid = sent("messages", "\"wms_completepass_StockTakingId" + id + "\"").getString("msgid");
        assertEquals("已通过", stand("/stub/callback/click", "number", "10002", "msgid", msgid).getString("replace_name"));
        // After the click, the inventory becomes 9 units, 900 in hundredths.
        assertEquals(900, await(() -> jdbc.queryForObject("select quantity from inventory where id = ?", Integer.class, iid), v -> v == 900));
        assertEquals(1, jdbc.queryForObject("select state from stocktaking where id = ?", Integer.class, id));
        // the copy to the head names the material, "%" and all
        assertEquals("wx10003", sent("messages", "物料名称：" + name).getJSONObject("body").getString("touser"));
    }

    @Test
    void jsSdkSignatureChecksUnderTheScheme() throws Exception {
        JSONObject data = JSON.parseObject(mvc.perform(get("/QyWxSignature").header("user-token", SignIn.token(mvc, "10004"))
                .header("user-agent", SignIn.USER_AGENT)).andReturn().getResponse().getContentAsString()).getJSONObject("data");
        // The expected signature is SHA-1 over jsapi_ticket, noncestr, timestamp and url, joined
        // in that order with &.
        String ticket = QyWxConfig.getQyWxJsApiTicketForEnterprise(null).getString("ticket");
        assertEquals(DigestUtils.sha1Hex("jsapi_ticket=" + ticket + "&noncestr=" + data.getString("noncestr") + "&timestamp="
                + data.getString("timestamp") + "&url=" + data.getString("url")), data.getString("jsapi_ticket_enterprises"));
        assertEquals(QyWxConfig.corpid, data.getString("corpid"));
    }
}
