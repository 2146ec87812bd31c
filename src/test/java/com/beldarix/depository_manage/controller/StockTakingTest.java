/*
 * Runs stock taking from start to end against the real database and Redis, through HTTP calls made
 * with MockMvc. depository creates a depository and its places as 10001, stockIn writes a fresh
 * material by JDBC and books it inbound as 10002, count submits a record as 10004, review answers
 * it as 10003, and complete closes it as 10004. Tests call them in that order, then check
 * quantities with stock, which reads them in hundredths. Each test builds its own depository, so
 * max(id) lookups per depository never see another test's records. call caches one token per user
 * number in tokens.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.SignIn;
import com.beldarix.depository_manage.pojo.StockTakingChildP;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Stock taking: 10004 counts a place (stock put in by the inbound job), 10003 reviews, 10004 completes;
 * rejection, overflow moved to another place, the day's drafts.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class StockTakingTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * Used only to wait for the completion card key that review leaves under the originator.
     */
    @Autowired
    StringRedisTemplate redis;

    /**
     * JUnit makes a new instance for each test method by default, so every test signs its users in
     * again, once per user number.
     */
    final Map<String, String> tokens = new HashMap<>();

    MvcResult call(String number, MockHttpServletRequestBuilder request) throws Exception {
        if (!tokens.containsKey(number)) {
            tokens.put(number, SignIn.token(mvc, number));
        }
        return mvc.perform(request.header("user-token", tokens.get(number)).header("user-agent", SignIn.USER_AGENT)).andReturn();
    }

    JSONObject postJson(String number, String path, Object body) throws Exception {
        return JSON.parseObject(call(number, post(path).contentType(MediaType.APPLICATION_JSON)
                .content(JSON.toJSONString(body))).getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    List<Integer> listed(String number, String path) throws Exception {
        // isDone=0 asks for the open records; the ids are read from the data array of the answer.
        String body = call(number, get(path).param("isDone", "0")).getResponse().getContentAsString(StandardCharsets.UTF_8);
        List<Integer> ids = new ArrayList<>();
        JSON.parseObject(body).getJSONArray("data").forEach(o -> ids.add(((JSONObject) o).getInteger("id")));
        return ids;
    }

    int one(String sql, Object... args) {
        // queryForObject fails unless exactly one row comes back, so each lookup also asserts that
        // its row is unique.
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    /** A depository of department 361 (id first) with places of the given max, in whole units, through their routes. */
    int[] depository(int... max) throws Exception {
        // The nanoTime suffix makes the name unique, so the id can be looked up by name right
        // after creation.
        String name = "盘点仓" + System.nanoTime();
        postJson("10001", "/repository/depository", Map.of("dname", name, "depositoryId", "", "cid", "320", "adminorg", "361", "maxNumber", "9"));
        // ids holds the depository and then one place id per max value, with room for two places.
        int[] ids = {one("select id from depository where dname = ?", name), 0, 0};
        for (int i = 0; i < max.length; i++) {
            // Place i is created at x 1, z i + 1, and that z is how its id is found again.
            postJson("10001", "/place/addPlace", Map.of("type", "one", "place_x", "1", "place_z", "" + (i + 1), "min", "", "max", "" + max[i], "depositoryId", "" + ids[0]));
            ids[i + 1] = one("select id from place where did = ? and z = ?", ids[0], i + 1);
        }
        return ids;
    }

    /** A new material put into the place by the inbound job, of a produced date if one is given; returns the inventory id. */
    int stockIn(int[] d, int quantity, String... producedDate) throws Exception {
        // One nanoTime value serves as the type's oldId, the material type id and the code suffix,
        // so every call makes a material of its own.
        long type = System.nanoTime();
        jdbc.update("insert into materialtype (oldId, tname) values (?, ?)", type, "类" + type);
        jdbc.update("insert into material (mname, code, unit, price, materialTypeId) values (?, ?, '个', 100, ?)", "料" + type, "M" + type, type);
        int mid = one("select id from material where code = ?", "M" + type);
        Map<String, Object> in = new HashMap<>(Map.of("params", List.of(), "mid", mid, "quantity", "" + quantity, "price", "1",
                "depositoryId", "" + d[0], "placeId", "" + d[1], "unit", "-1", "code", "M" + type));
        if (producedDate.length > 0) {
            in.put("producedDate", producedDate[0]);
        }
        assertEquals(200, postJson("10002", "/depositoryRecord/applicationIn", in).getIntValue("status"));
        // With a new material, the inbound booking leaves exactly one inventory row for it in this
        // depository.
        return one("select id from inventory where mid = ? and depositoryId = ?", mid, d[0]);
    }

    /** 10004 counts the first place: rows {inventory id, stock, counted}; returns the new record id. */
    int count(int[] d, int[]... rows) throws Exception {
        return count(d, "", rows);
    }

    int count(int[] d, String producedDate, int[]... rows) throws Exception {
        Map<String, Object> body = new HashMap<>(Map.of("departmentManagerId", "10003,", "depositoryId", "" + d[0], "placeId", "" + d[1]));
        List<Integer> params = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            // The first row's keys have no suffix and later rows use "1", "2", …; params lists
            // only those suffixes. For two rows the keys are mid and mid1, and params is [1].
            String k = i == 0 ? "" : "" + i;
            if (i > 0) {
                params.add(i);
            }
            // The sign of the difference picks the result, and inventory carries its size: {a, 10,
            // 12} gives Inventory_up with 2, and {b, 5, 4} gives Inventory_down with 1.
            int diff = rows[i][2] - rows[i][1];
            body.putAll(Map.of("mid" + k, rows[i][0], "oldInventory" + k, rows[i][1], "newInventory" + k, rows[i][2],
                    "takingResult" + k, diff > 0 ? "Inventory_up" : diff < 0 ? "Inventory_down" : "Inventory_normal",
                    "inventory" + k, Math.abs(diff), "unit" + k, "-1", "producedDate" + k, producedDate));
        }
        body.put("params", params);
        assertEquals(200, postJson("10004", "/stockTaking/addStockTakingRecord", body).getIntValue("status"));
        // The newest record of this test's depository is the one just submitted.
        return one("select max(id) from stocktaking where depositoryId = ?", d[0]);
    }

    JSONObject review(int main, int state) throws Exception {
        return postJson("10003", "/stockTaking/review", Map.of("mainId", main, "departmentManagerState", state));
    }

    JSONObject complete(int main) throws Exception {
        return postJson("10004", "/stockTaking/complete", Map.of("mainId", main, "state", 1));
    }

    /** inventory total, share on the place, place quantity (hundredths) */
    List<Integer> stock(int inventoryId, int placeId) {
        // materialandplace.mid is matched against the inventory id here, not the material id.
        return List.of(one("select quantity from inventory where id = ?", inventoryId),
                one("select quantity from materialandplace where mid = ? and pid = ?", inventoryId, placeId),
                one("select quantity from place where id = ?", placeId));
    }

    @Test
    void countReviewComplete() throws Exception {
        int[] d = depository(20);
        int a = stockIn(d, 10), b = stockIn(d, 5);
        int main = count(d, new int[]{a, 10, 12}, new int[]{b, 5, 4});
        // Before review, the record is an open task for the reviewer 10003.
        assertTrue(listed("10003", "/stockTaking/myTask").contains(main));
        // my submissions are the originator's, not the reviewer's tasks
        assertTrue(listed("10004", "/stockTaking/myApply").contains(main));
        assertFalse(listed("10003", "/stockTaking/myApply").contains(main));
        // The same /StockTakingReview address gives 10003 the review view before review, and gives
        // 10004 the completion view after it.
        assertEquals("pages/stockTaking/stockTakingReview", call("10003", get("/StockTakingReview").param("id", "" + main)).getModelAndView().getViewName());

        assertEquals(200, review(main, 1).getIntValue("status"));
        // the completion card is kept under the originator, who completes (and so disables it)
        for (int i = 0; i < 50 && !redis.hasKey("user:10004:QyWxStockTakingCompleteId:" + main); i++) {
            Thread.sleep(100);
        }
        assertTrue(redis.hasKey("user:10004:QyWxStockTakingCompleteId:" + main));
        assertEquals("pages/stockTaking/stockTakingComplete", call("10004", get("/StockTakingReview").param("id", "" + main)).getModelAndView().getViewName());
        assertEquals(200, complete(main).getIntValue("status"));
        // a goes from 10 to 12 and b from 5 to 4, so the place holds 12 + 4 = 16, which is 1600 in
        // hundredths.
        assertEquals(List.of(1200, 1200, 1600), stock(a, d[1]));
        assertEquals(List.of(400, 400, 1600), stock(b, d[1]));
    }

    @Test
    void countOfAProducedDateMovesTheTotalByTheDifference() throws Exception {
        int[] d = depository(20);
        int a = stockIn(d, 10, "2026-01-05");
        // The produced date is sent with every row, so the count lands on that dated batch.
        int main = count(d, "2026-01-05", new int[]{a, 10, 12});
        review(main, 1);
        complete(main);
        assertEquals(List.of(1200, 1200, 1200), stock(a, d[1]));
        // The dated batch is moved by the same difference: 10 + 2 = 12, or 1200.
        assertEquals(1200, one("select inventory from materialandproduceddate where mid = ?", a));
    }

    @Test
    void splitUnitGainsKeepTheWholeUnitsBooked() throws Exception {
        int[] d = depository(20);
        int a = stockIn(d, 1);
        // Splits one 个 into 10 段, so the count below can be made in 段.
        postJson("10002", "/split/splitAdd", Map.of("mid", "" + one("select mid from inventory where id = ?", a), "oldUnit", "个", "newUnit", "段", "quantity", "10"));
        // Built by hand because count always sends unit -1, while this row is counted in 段.
        Map<String, Object> body = new HashMap<>(Map.of("departmentManagerId", "10003,", "depositoryId", "" + d[0], "placeId", "" + d[1], "params", List.of()));
        body.putAll(Map.of("mid", a, "oldInventory", 10, "newInventory", 35, "takingResult", "Inventory_up", "inventory", 25, "unit", "段", "producedDate", ""));
        // Each list holds the expected total, place share, place quantity and split saveQuantity,
        // in hundredths. The same body, with oldInventory 10, is submitted twice.
        for (List<Integer> booked : List.of(List.of(300, 300, 300, 500), List.of(600, 600, 600, 0))) {
            postJson("10004", "/stockTaking/addStockTakingRecord", body);
            int main = one("select max(id) from stocktaking where depositoryId = ?", d[0]);
            review(main, 1);
            complete(main);
            // 25 段 = 2 个 + 5 段 with no split stock yet (the count's older copies once overwrote the 2 个 that the
            // split inbound booked); then 5 + 25 段 = 3 个, each whole unit booked once, on the total too
            assertEquals(booked.subList(0, 3), stock(a, d[1]));
            // saveQuantity holds the 段 left below a whole unit: 500 is 5 段 after the first pass
            // and 0 after the second.
            assertEquals(booked.get(3), one("select v.saveQuantity from splitinventory v join materialandplace mp on mp.id = v.iid where mp.mid = ?", a));
        }
    }

    @Test
    void rejectedCountChangesNothing() throws Exception {
        int[] d = depository(20);
        int a = stockIn(d, 10);
        int main = count(d, new int[]{a, 10, 7});
        // State 2 rejects the record: it is stored with state 2, and the 10 booked stay at 1000
        // everywhere.
        assertEquals(200, review(main, 2).getIntValue("status"));
        assertEquals(2, one("select state from stocktaking where id = ?", main));
        assertEquals(List.of(1000, 1000, 1000), stock(a, d[1]));
    }

    @Test
    void overflowIsReportedAndMovedToAnotherPlace() throws Exception {
        // Two places, of max 20 and 100: the count is made on the first and the overflow goes to
        // the second.
        int[] d = depository(20, 100);
        int a = stockIn(d, 15);
        // 5 more of it at the other place, which the count and the move must leave in the total
        postJson("10002", "/depositoryRecord/applicationIn", Map.of("params", List.of(), "mid", one("select mid from inventory where id = ?", a),
                "quantity", "5", "price", "1", "depositoryId", "" + d[0], "placeId", "" + d[2], "unit", "-1"));
        // 15 counted as 22 is a gain of 7, and 15 + 7 = 22 would go over the place's 20.
        int main = count(d, new int[]{a, 15, 22});
        int child = one("select id from stocktakingchild where mainId = ?", main);
        // Review already answers 666 for this record, the same status that completion returns
        // below with the overflowing child id.
        assertEquals(666, review(main, 1).getIntValue("status"));
        // completion reports the overflowing row even when it is the last one
        JSONObject completed = complete(main);
        assertEquals(666, completed.getIntValue("status"));
        assertEquals(List.of(child), completed.getJSONObject("data").getJSONObject("errMsg").getJSONArray("errIds").toJavaList(Integer.class));
        // Nothing is booked at completion: the total stays 15 + 5 = 20, and the place still holds
        // 15.
        assertEquals(List.of(2000, 1500, 1500), stock(a, d[1]));

        // the transfer screen offers what does not fit: 15 + 7 - 20
        List<StockTakingChildP> rows = (List<StockTakingChildP>) call("10004", get("/stockTakingTransfer").param("minIds", "" + child))
                .getModelAndView().getModel().get("recordChild");
        assertEquals(2, rows.get(0).getInventory());
        // Moves 2.5 of the gain to the second place; the amount is sent under the key "invnetory"
        // followed by the child id.
        Map<String, Object> move = Map.of("minIds", "" + child, "depositoryId", "" + d[0], "placeId", "" + d[2], "invnetory" + child, "2.5");
        assertEquals(200, postJson("10004", "/stockTaking/stockTransfer", move).getIntValue("status"));
        // Of the gain of 7, 2.5 goes to the second place (5 → 7.5) and 4.5 stays on the first (15
        // → 19.5); the total is 20 + 7 = 27.
        assertEquals(List.of(2700, 1950, 1950), stock(a, d[1]));
        assertEquals(List.of(2700, 750, 750), stock(a, d[2]));
        // After the transfer the record has state 1.
        assertEquals(1, one("select state from stocktaking where id = ?", main));
    }

    @Test
    void draftsOfTheDayBecomeOneRecord() throws Exception {
        int[] d = depository(20);
        // two batches of one day: each submit answers for the drafts it submits
        for (int quantity : new int[]{10, 8}) {
            // Each batch uses a new material, so its draft and its child row are found by that
            // material's rows alone.
            int a = stockIn(d, quantity);
            int mp = one("select id from materialandplace where mid = ?", a);
            postJson("10002", "/stockTaking/temporaryStorageForTakingResult",
                    Map.of("id", "" + mp, "unit", "个", "takingResult", "Inventory_down", "number", "3", "oldInventory", "" + quantity));
            // Submitting turns the drafts of the day for this depository into a stocktaking record
            // for reviewer 10003.
            assertEquals(200, postJson("10002", "/stockTaking/submitStockTaking", Map.of("departmentManager", "10003,", "depositoryId", "" + d[0])).getIntValue("status"));
            // queryForMap demands exactly one child row per material: 10 − 3 gives 7, then 8 − 3
            // gives 5, each on the depository's only place.
            assertEquals(Map.of("newInventory", quantity - 3, "takingResult", "Inventory_down", "pid", d[1]),
                    jdbc.queryForMap("select newInventory, takingResult, pid from stocktakingchild where mid = ?", a));
        }
    }
}
