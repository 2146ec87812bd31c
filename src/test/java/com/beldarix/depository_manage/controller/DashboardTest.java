/*
 * Drives the dashboard and chart screens through MockMvc in a full Spring Boot context and checks
 * that their counts, task lists and series move by exactly what each test adds. Each test first
 * takes a snapshot of the figures. It then builds its own depository, material type and material
 * with setUp, records stock through in and out, and compares the figures with the snapshot. The
 * helpers share the token cache of the instance, so each user number signs in once per test. name
 * makes every created row unique, and did and iid carry the created depository and its inventory
 * row between helpers, so setUp must run before in, and in before out.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.SignIn;
import com.beldarix.depository_manage.pojo.SimpleTaskP;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * The dashboard (/welcome: counts, notices, my tasks) and the charts, on records made through the routes
 * (10001 admin, 10002 storage centre holding post 503, 10003 head of 10004, 10004 ordinary).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class DashboardTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * Sign-in tokens keyed by user number, filled on first use by call.
     */
    final Map<String, String> tokens = new HashMap<>();
    /**
     * The nanoTime suffix keeps the depository, type, material and remarks apart from rows of
     * other tests and runs, so lookups by name find only this test's rows.
     */
    final String name = "看板" + System.nanoTime();
    /**
     * Set by setUp and in; out reads iid, so in must have run before it.
     */
    int did, iid;
    /**
     * Kept for the role row inserted by SQL, whose mtid takes the type's oldId rather than its id.
     */
    long typeOldId;

    /**
     * Signs in the first time a number is used, then sends that token and the shared SignIn user
     * agent on every request; the raw MvcResult is returned so callers can read either the body or
     * the model.
     */
    MvcResult call(String number, MockHttpServletRequestBuilder request) throws Exception {
        if (!tokens.containsKey(number)) tokens.put(number, SignIn.token(mvc, number));
        return mvc.perform(request.header("user-token", tokens.get(number)).header("user-agent", SignIn.USER_AGENT)).andReturn();
    }

    JSONObject json(String number, MockHttpServletRequestBuilder request, Object body) throws Exception {
        // A null body sends neither content type nor content, which suits GET routes; any other
        // body is serialised to JSON.
        if (body != null) request.contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body));
        // Decoded as UTF-8 explicitly, so Chinese text in responses compares correctly.
        return JSON.parseObject(call(number, request).getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    Map<String, Object> model(String number, String screen) throws Exception {
        return call(number, get(screen)).getModelAndView().getModel();
    }

    Map<String, Object> welcome(String number) throws Exception {
        return model(number, "/welcome");
    }

    /**
     * Looks for a task on the user's welcome screen by type and record id; the tests use type 1
     * for an outbound order under review, 2 for an inbound record awaiting approval, 3 for a stock
     * taking and 4 for an outbound line to hand out.
     */
    boolean hasTask(String number, int type, int id) throws Exception {
        return ((List<SimpleTaskP>) welcome(number).get("myTaskList")).stream().anyMatch(t -> t.getType() == type && t.getId() == id);
    }

    /**
     * queryForObject throws unless exactly one row comes back, so every lookup here relies on a
     * unique name or remark.
     */
    int id(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    /** A depository of 10001's department managed by post 503 (10002), a type and a material at 12.5 yuan. */
    void setUp() throws Exception {
        // An empty depositoryId makes a top-level depository; dname is the key that finds its id
        // just below.
        json("10001", post("/repository/depository"), Map.of("dname", name, "depositoryId", "", "cid", "320", "adminorg", "363", "maxNumber", "100"));
        did = id("select id from depository where dname = ?", name);
        // Gives post 503, held by 10002, the new depository, which is why 10002 later receives the
        // manager's tasks.
        json("10001", post("/company/post_role"), Map.of("userid", "503", "classes", "1", "depositoryId", String.valueOf(did)));
        json("10001", post("/materialType/materialType_add"), Map.of("tname", name, "introduce", "", "materialTypeId", ""));
        typeOldId = id("select oldId from materialtype where tname = ?", name);
        // The price of 12.5 is what makes ten units add 125 to allPrice.
        json("10001", post("/material/material_add"), Map.of("mname", name, "typeId", String.valueOf(id("select id from materialtype where tname = ?", name)), "unit", "个", "price", "12.5"));
    }

    /** Inbound through the route; returns the record id. */
    int in(String quantity, String remark) throws Exception {
        json("10001", post("/depositoryRecord/applicationIn"), Map.of("params", List.of(), "mid", String.valueOf(id("select id from material where mname = ?", name)),
                "quantity", quantity, "price", "12.5", "depositoryId", String.valueOf(did), "placeId", "0", "unit", "-1", "applyRemark", remark));
        // Only one material is stored in this depository, so its single inventory row is found; a
        // second material here would make this query fail.
        iid = id("select id from inventory where depositoryId = ?", did);
        // The record is found by its remark, so each call needs a distinct one.
        return id("select id from application_in_record where applyRemark = ?", remark);
    }

    /** 10004 applies for an outbound order; returns its id. */
    int out(String quantity) throws Exception {
        // nanoTime keeps the remark unique even for several outbound orders in one test.
        String remark = name + "出" + System.nanoTime();
        // mid carries the inventory row id, not the material id.
        json("10004", post("/depositoryRecord/applicationOut"), Map.of("params", List.of(), "mid", String.valueOf(iid), "quantity", quantity, "unit", "-1", "placeId", "0", "applyRemark", remark));
        return id("select id from application_out_record where applyRemark = ?", remark);
    }

    @Test
    void welcomeCountsAndTasksWithTheirLinks() throws Exception {
        // The figures are read before setUp because other tests and earlier runs share the
        // database; only the differences are asserted.
        Map<String, Object> before = welcome("10001");
        JSONObject countBefore = json("10001", get("/repository/findDepositoryCountInfo"), null).getJSONObject("data");
        setUp();
        in("10", name + "入");
        Map<String, Object> after = welcome("10001");
        assertEquals((int) before.get("depositoryCount") + 1, after.get("depositoryCount"));
        // 10 units at 12.5 yuan add 125.
        assertEquals((int) before.get("allPrice") + 125, after.get("allPrice"));
        assertEquals((int) before.get("allMaterial") + 1, after.get("allMaterial"));
        assertEquals((int) before.get("warehouseRecord") + 1, after.get("warehouseRecord"));
        JSONObject count = json("10001", get("/repository/findDepositoryCountInfo"), null).getJSONObject("data");
        assertEquals(countBefore.getIntValue("wareHouseCount") + 1, count.getIntValue("wareHouseCount"));
        // The same stock counts as 12500 here, 100 times what it added to allPrice.
        assertEquals(countBefore.getIntValue("inventoryCount") + 12500, count.getIntValue("inventoryCount"));
        assertEquals("inline-block", after.get("display"));
        assertEquals("none", welcome("10004").get("display"));
        assertEquals("仓储专员", json("10001", get("/material/findInventory").param("depositoryId", String.valueOf(did)), null).getJSONArray("data").getJSONObject(0).getString("warehouseManager"));

        // outbound: the head, then the depository's manager reviews, then the line waits to be handed out
        int outId = out("2");
        assertTrue(hasTask("10003", 1, outId));
        // The rendered page must also link the task to its review screen.
        assertTrue(call("10003", get("/welcome")).getResponse().getContentAsString().contains("/application_review?id=" + outId));
        json("10003", put("/depositoryRecord/review"), Map.of("id", outId, "departmentheadPass", 1));
        assertTrue(hasTask("10002", 1, outId));
        json("10002", put("/depositoryRecord/review"), Map.of("id", outId, "depositoryManagerPass", 1));
        // After the manager passes, the order gets a line in application_out_record_min; that
        // line, not the order, becomes the type 4 task.
        int minId = id("select id from application_out_record_min where parentId = ?", outId);
        assertTrue(hasTask("10002", 4, minId));
        assertTrue(call("10002", get("/welcome")).getResponse().getContentAsString().contains("/form_step_lookByminRecordOut?id=" + minId));

        // inbound waiting for the type's manager (no route grants material-type roles)
        jdbc.update("insert into roleandmaterialtype (uid, mtid, classes) values (2, ?, 1)", typeOldId);
        // The role row for uid 2 makes the next inbound wait for approval instead of going
        // straight to stock, so it appears as a type 2 task.
        assertTrue(hasTask("10002", 2, in("1", name + "待审")));

        // stock taking for the head 10003
        Map<String, Object> taking = new HashMap<>(Map.of("params", List.of(), "depositoryId", String.valueOf(did), "placeId", "0",
                "departmentManagerId", "10003,", "mid", String.valueOf(iid), "oldInventory", "10", "newInventory", "10", "takingResult", "Inventory_normal", "unit", "-1"));
        taking.put("inventory", "0");
        json("10001", post("/stockTaking/addStockTakingRecord"), taking);
        // The newest stock taking of this depository is the one just posted.
        assertTrue(hasTask("10003", 3, id("select max(id) from stocktaking where depositoryId = ?", did)));
    }

    @Test
    void chartSeriesMatchRecordsOfTwoDaysAndStock() throws Exception {
        // Snapshots taken before anything is added, for the count differences at the end.
        Map<String, Object> inBack = model("10002", "/chart_in_back"), outBack = model("10002", "/chart_out_back"), inAll = model("10001", "/chart_in");
        setUp();
        in("10", name + "今");
        int yesterday = in("4", name + "昨");
        LocalDate today = LocalDate.now();
        // Moves the second inbound to 10:00 yesterday in the JVM's zone, as epoch milliseconds, so
        // the daily series split into 10 today and 4 yesterday.
        jdbc.update("update application_in_record set applicantTime = ? where id = ?",
                today.minusDays(1).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), yesterday);
        int outId = out("3");
        json("10003", put("/depositoryRecord/review"), Map.of("id", outId, "departmentheadPass", 1));
        json("10002", put("/depositoryRecord/review"), Map.of("id", outId, "depositoryManagerPass", 1));
        // Handing out all 3 records the outbound that the type=2 chart counts.
        json("10002", post("/depositoryRecord/isCheckOut"), Map.of("id", id("select id from application_out_record_min where parentId = ?", outId), "placeId", 0, "quantity", "3"));
        // The series are keyed by the depository name and code, joined by a comma.
        String key = name + "," + jdbc.queryForObject("select code from depository where id = ?", String.class, did);
        // Monthly totals include yesterday's 4 only when yesterday falls in this month: 10 + 4 =
        // 14, or just 10 on the first day of a month.
        double month = today.minusDays(1).getMonth() == today.getMonth() ? 14.0 : 10.0;

        // Counts the threads before the chart calls, so that the threads those calls start can be
        // seen to end.
        int threads = Thread.activeCount();
        JSONObject in = json("10002", get("/repository/layui/echart_back?type=1"), null).getJSONObject("data").getJSONObject("depository_data");
        // The last point of a daily series is today.
        assertEquals(10.0, last(in.getJSONObject("data").getJSONArray(key)));
        assertEquals(4.0, in.getJSONObject("yesterdayData").getDoubleValue(key));
        assertEquals(month, in.getJSONArray("sourceList").getJSONObject(0).getDoubleValue(name));
        // The map sums the last value of every row named after this material, and that sum must
        // equal the monthly total.
        assertEquals(month, in.getJSONObject("mapData").getJSONArray("mapDataList").stream().map(r -> (JSONArray) r)
                .filter(r -> name.equals(r.get(0))).mapToDouble(this::last).sum());
        JSONObject outData = json("10002", get("/repository/layui/echart_back?type=2"), null).getJSONObject("data").getJSONObject("depository_data");
        assertEquals(3.0, last(outData.getJSONObject("data").getJSONArray(key)));
        JSONObject stock = json("10002", get("/repository/layui/echart_back?type=0"), null).getJSONObject("data").getJSONObject("depository_data");
        assertEquals(13.0, last(stock.getJSONObject("data").getJSONArray(key)));
        assertEquals(month + 3, stock.getJSONArray("sourceList").getJSONObject(0).getDoubleValue(name));
        // 10 + 4 in minus 3 out leaves 11.
        assertEquals(11.0, stock.getJSONObject("todayInventory").getDoubleValue(name));
        assertEquals(11.0, last(stock.getJSONObject("ThisWeekInventory").getJSONArray(key)));
        // per material type and month, and the days of this week
        assertEquals(month, json("10002", get("/repository/layui/echart_back_invetory?type=1"), null).getJSONArray("sourceList").getJSONObject(0).getDoubleValue(name));
        assertEquals(10.0, last(json("10002", get("/repository/layui/echart_back_thisWeek?type=1"), null).getJSONObject("data").getJSONArray(key)));
        // Waits up to 50 × 100 ms for the thread count to fall back before asserting.
        for (int i = 0; i < 50 && Thread.activeCount() > threads; i++) Thread.sleep(100);
        assertTrue(Thread.activeCount() <= threads, "the charts' thread pools are shut down");

        // the screens' counts: two inbound records of 14 at 12.5 yuan, one outbound line this month
        assertEquals((int) inBack.get("allInCount") + 2, model("10002", "/chart_in_back").get("allInCount"));
        // 14 units at 12.5 yuan add 175, compared within 1e-6 because the figure is a double.
        assertEquals(((Number) inBack.get("allInPrice")).doubleValue() + 175, (double) model("10002", "/chart_in_back").get("allInPrice"), 1e-6);
        assertEquals((int) outBack.get("allOutCount") + 1, model("10002", "/chart_out_back").get("allOutCount"));
        assertEquals((int) inAll.get("allInCount") + 2, model("10001", "/chart_in").get("allInCount"));
        assertEquals("pages/chart/chart-out", call("10002", get("/chart_out")).getModelAndView().getViewName());
        assertEquals("pages/chart/chart-stock_back", call("10002", get("/chart_stock_back")).getModelAndView().getViewName());
    }

    /**
     * Reads the final element; an empty series would throw.
     */
    double last(JSONArray series) {
        return series.getDoubleValue(series.size() - 1);
    }
}
