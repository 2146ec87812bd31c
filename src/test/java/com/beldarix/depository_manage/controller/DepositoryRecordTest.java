/*
 * Walks inbound, outbound and transfer records through the routes as the seed users, with the
 * request helpers, token cache, JDBC lookups and material builders inherited from RouteCalls.
 * Before each test, fresh depositories d1 and d2 are made under the suffix n. So are places p1 and
 * p2 in d1 and p3 in d2, and two materials m1 and m2, each of its own type t1 or t2. Tests choose
 * the approvers by inserting roleandmaterialtype rows, apply as 10004, review as 10003 and then
 * 10002, hand lines out, and read stock straight from the tables. Stock is stored at 100 times the
 * quantity sent, so 10 in becomes 1000.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.RouteCalls;
import com.beldarix.depository_manage.SignIn;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Inbound, outbound and transfer records, as the seed users reach them (10002 manages the test depositories,
 * 10003 heads the department of 10004). Depositories, places and materials come from their own routes; roles have
 * no route for material types, so role rows are inserted directly.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class DepositoryRecordTest extends RouteCalls {

    /**
     * The nanoTime suffix for this instance's names and remarks.
     */
    String n = String.valueOf(System.nanoTime());
    int d1, d2, p1, p2, p3, m1, m2;
    long t1, t2;

    int depository(String dname) throws Exception {
        // Top-level, under org 361, with a maxNumber of 9.
        call("10001", "POST", "/repository/depository", map("dname", dname, "depositoryId", "", "cid", "320", "adminorg", "361", "maxNumber", "9"));
        int did = id("select id from depository where dname = ?", dname);
        // Inserts the manager row for userid 2 directly, so 10002 reviews and hands out in each
        // test depository.
        jdbc.update("insert into roleanddepository (userid, depositoryId, classes, authority) values (2, ?, 1, 0)", did);
        return did;
    }

    int place(int did, int z) throws Exception {
        // One place at x 1; with z 1 and 2 in d1, the codes are 0101 and 0102, which the cart
        // tests send as placeCode.
        call("10001", "POST", "/place/addPlace", map("type", "one", "place_x", "1", "place_z", "" + z, "min", "", "max", "1000", "depositoryId", "" + did));
        // z is the lookup key, so each depository here gets at most one place per z.
        return id("select id from place where did = ? and z = ?", did, z);
    }

    @BeforeEach
    void depositoriesAndMaterials() throws Exception {
        d1 = depository("一号" + n);
        d2 = depository("二号" + n);
        p1 = place(d1, 1);
        p2 = place(d1, 2);
        p3 = place(d2, 1);
        t1 = materialType("甲" + n);
        t2 = materialType("乙" + n);
        m1 = material("螺栓" + n, t1, "个");
        m2 = material("电线" + n, t2, "个");
    }

    /** Inbound of m1 (with a produced date) into p1 and m2 into p2 as 10004 (one request, two lines). */
    JSONObject inbound(int q1, int q2) throws Exception {
        // params [1] marks a second line whose fields carry the suffix 1, while single-line calls
        // send an empty list; only m1 gets a produced date, which the outbound edit later checks
        // through its batches.
        return call("10004", "POST", "/depositoryRecord/applicationIn", map("params", List.of(1),
                "mid", m1, "quantity", "" + q1, "unit", "-1", "depositoryId", d1, "placeId", p1, "producedDate", "2026-01-05",
                "mid1", m2, "quantity1", "" + q2, "unit1", "-1", "depositoryId1", d1, "placeId1", p2));
    }

    /**
     * Matches rows of a listing by their id.
     */
    static boolean has(JSONArray rows, int id) {
        return rows.stream().anyMatch(o -> ((JSONObject) o).getIntValue("id") == id);
    }

    /**
     * ifnull turns no row into 0, so stock before approval reads 0 instead of failing.
     */
    int stock(int mid, int did) {
        return id("select ifnull(sum(quantity), 0) from inventory where mid = ? and depositoryId = ?", mid, did);
    }

    int inventory(int mid, int did) {
        // The inventory row id is what the outbound routes take as mid.
        return id("select id from inventory where mid = ? and depositoryId = ?", mid, did);
    }

    /** Outbound of one line, passed by the department head and the depository manager; returns the order id. */
    int approvedOut(Object iid, String quantity) throws Exception {
        call("10004", "POST", "/depositoryRecord/applicationOut", map("params", List.of(), "mid", iid, "quantity", quantity, "unit", "-1", "placeId", "0"));
        // The newest order of applicant 4 for this inventory row is the one just made.
        int out = id("select max(id) from application_out_record where applicantId = 4 and mid = ?", iid);
        call("10003", "PUT", "/depositoryRecord/review", map("id", out, "departmentheadPass", 1));
        call("10002", "PUT", "/depositoryRecord/review", map("id", out, "depositoryManagerPass", 1));
        return out;
    }

    @Test
    void inboundApprovedThenOutboundHandedOutPerDepository() throws Exception {
        // uid 2 approves t1 and uid 119 approves t2, so the two lines of one inbound go to
        // different approvers.
        jdbc.update("insert into roleandmaterialtype (uid, mtid, classes) values (2, ?, 1), (119, ?, 1)", t1, t2);
        assertEquals(200, inbound(10, 20).getIntValue("status"));
        int r1 = id("select id from application_in_record where mid = ? and state = '待审核'", m1);
        int r2 = id("select id from application_in_record where mid = ? and state = '待审核'", m2);
        // Nothing is stocked while the lines await review.
        assertEquals(0, stock(m1, d1));
        var tasks = call("10002", "GET", "/depositoryRecord/myTaskIn?isDone=0&page=1&size=1000", null).getJSONArray("data");
        // 10002 sees only the t1 line it approves.
        assertTrue(has(tasks, r1) && !has(tasks, r2));
        assertEquals(200, call("10002", "PUT", "/depositoryRecord/reviewIn", map("id", r1, "approverPass", 1)).getIntValue("status"));
        assertEquals(200, call("10003", "PUT", "/depositoryRecord/reviewIn", map("id", r2, "approverPass", 1)).getIntValue("status"));
        // The 10 of m1 becomes 1000, and the 20 of m2 lands as 2000 on p2.
        assertEquals(1000, stock(m1, d1));
        assertEquals(2000, id("select quantity from materialandplace where pid = ?", p2));

        // 出库两行，各在自己的库位出库
        int i1 = inventory(m1, d1), i2 = inventory(m2, d1);
        // One order with two lines, of 4 and 5.
        call("10004", "POST", "/depositoryRecord/applicationOut", map("params", List.of(1), "mid", i1, "quantity", "4", "unit", "-1",
                "placeId", "0", "mid1", i2, "quantity1", "5", "unit1", "-1"));
        int out = id("select max(id) from application_out_record where applicantId = 4 and mid = ?", i1);
        assertTrue(has(call("10003", "GET", "/depositoryRecord/myTaskOut?isDone=0&page=1&size=1000", null).getJSONArray("data"), out));
        call("10003", "PUT", "/depositoryRecord/review", map("id", out, "departmentheadPass", 1));
        assertEquals(200, call("10002", "PUT", "/depositoryRecord/review", map("id", out, "depositoryManagerPass", 1)).getIntValue("status"));
        // The depository's list of lines waiting to be handed out holds at least this order's two.
        assertTrue(call("10002", "GET", "/depositoryRecord/ApplicationOutMinByDid?depositoryId=" + d1 + "&state=0", null).getIntValue("count") >= 2);
        for (Map<String, Object> line : jdbc.queryForList("select id, mid from application_out_record_min where parentId = ?", out)) {
            // Each line's mid holds an inventory id, which picks the place where that material was
            // stored.
            int pid = line.get("mid").equals(i1) ? p1 : p2;
            assertEquals(200, call("10002", "POST", "/depositoryRecord/isCheckOut", map("id", line.get("id"), "placeId", pid)).getIntValue("status"));
        }
        // 1000 − 400 = 600 and 2000 − 500 = 1500.
        assertEquals(600, stock(m1, d1));
        assertEquals(1500, stock(m2, d1));
        // a handed-out line edited 4 -> 3 gives 1 back to the stock and to its produced-date batches
        int line = id("select id from application_out_record_min where parentId = ? and mid = ?", out, i1);
        assertEquals(200, call("10002", "POST", "/depositoryRecord/editOutMinRecordInfo", map("id", line, "quantity", "3")).getIntValue("status"));
        assertEquals(700, stock(m1, d1));
        // m1's produced-date batches sum to the same 700.
        assertEquals(700, id("select sum(inventory) from materialandproduceddate where mid = ?", i1));
        assertEquals("已出库", jdbc.queryForObject("select state from application_out_record where id = ?", String.class, out));
        // The order also appears in 10004's own applications.
        assertTrue(has(call("10004", "GET", "/depositoryRecord/myApply?page=1&size=1000", null).getJSONObject("data").getJSONArray("applicationOut"), out));
    }

    @Test
    void eachMaterialTypeGetsItsOwnApprovalRequest() throws Exception {
        jdbc.update("insert into roleandmaterialtype (uid, mtid, classes) values (2, ?, 1), (119, ?, 1)", t1, t2);
        inbound(1, 1);
        String approvals = "";
        // Polls the stub's approvals up to 50 times at 200 ms, about 10 s, until both material
        // names appear.
        for (int i = 0; i < 50 && !(approvals.contains("电线" + n) && approvals.contains("螺栓" + n)); i++) {
            Thread.sleep(200);
            approvals = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:39169/stub/approvals")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
        }
        // 每个物料类型各发一个审批，审批人为该类型的负责人：电线(乙类)给 wx10003，螺栓(甲类)给 wx10002
        assertTrue(approvals.substring(approvals.lastIndexOf("\"电线" + n + "\"")).split("sp_no")[0].contains("\"wx10003\""));
        // For each name, the text from its last mention up to the next sp_no is taken as that
        // request, and the approver's id is looked for there.
        assertTrue(approvals.substring(approvals.lastIndexOf("\"螺栓" + n + "\"")).split("sp_no")[0].contains("\"wx10002\""));
    }

    @Test
    void rejectionsAndShortStockMoveNothing() throws Exception {
        // Only t1 has an approver, so m2 needs none.
        jdbc.update("insert into roleandmaterialtype (uid, mtid, classes) values (2, ?, 1)", t1);
        inbound(10, 5);
        int r1 = id("select id from application_in_record where mid = ?", m1);
        // An approverPass of 2 rejects the line, leaving m1 out of stock.
        call("10002", "PUT", "/depositoryRecord/reviewIn", map("id", r1, "approverPass", 2));
        assertEquals(0, stock(m1, d1));
        assertEquals(500, stock(m2, d1)); // 无审批人的物料直接入库

        int i2 = inventory(m2, d1);
        // 6 are asked for against 5 in stock.
        call("10004", "POST", "/depositoryRecord/applicationOut", map("params", List.of(), "mid", i2, "quantity", "6", "unit", "-1", "placeId", "0"));
        int out = id("select max(id) from application_out_record where mid = ?", i2);
        call("10003", "PUT", "/depositoryRecord/review", map("id", out, "departmentheadPass", 1));
        // The manager's pass answers 666 because only 5 are there; the rejection that follows ends
        // the order as 驳回.
        assertEquals(666, call("10002", "PUT", "/depositoryRecord/review", map("id", out, "depositoryManagerPass", 1)).getIntValue("status"));
        call("10002", "PUT", "/depositoryRecord/review", map("id", out, "depositoryManagerPass", 2));
        assertEquals("驳回", jdbc.queryForObject("select state from application_out_record where id = ?", String.class, out));
        // A single cart application for 6 is refused with 666 too, and the stock stays at 500.
        assertEquals(666, call("10004", "POST", "/depositoryRecord/createMultiApplication", map("type", "out", "quantity", "6",
                "placeCode", "0102", "depositoryId", "" + d1, "unit", "-1", "iid", "" + i2)).getIntValue("status"));
        assertEquals(500, stock(m2, d1));
    }

    @Test
    void theCartAppliesForAllThatAPlaceHolds() throws Exception {
        inbound(1, 5);
        int i2 = inventory(m2, d1);
        // Applying for the whole 5 of place 0102 records a line of 500.
        assertEquals(200, call("10004", "POST", "/depositoryRecord/createMultiApplications", map("type", "out", "mids", List.of(m2),
                "iids", List.of(i2), "depositoryIds", List.of(d1), "quantitys", List.of("5"), "placeCodes", List.of("0102"),
                "applyRemarks", List.of(""), "units", List.of("-1"))).getIntValue("status"));
        assertEquals(500, id("select quantity from application_out_record_min where mid = ?", i2));
    }

    @Test
    void splitUnitLineGoesToTheDefaultPlace() throws Exception {
        // One 个 splits into 10 段.
        call("10001", "POST", "/split/splitAdd", map("mid", "" + m2, "oldUnit", "个", "newUnit", "段", "quantity", "10"));
        // placeId1 = -1 (默认库位) 曾在分单位入库时抛 NullPointerException
        assertEquals(200, call("10004", "POST", "/depositoryRecord/applicationIn", map("params", List.of(1),
                "mid", m1, "quantity", "1", "unit", "-1", "depositoryId", d1, "placeId", p1,
                "mid1", m2, "quantity1", "25", "unit1", "段", "depositoryId1", d1, "placeId1", -1)).getIntValue("status"));
        // 25 段 at 10 per 个 make 2 whole units, stored as 200; the 5 段 left over are held as 500 in
        // splitinventory on the default place, pid 0.
        assertEquals(200, stock(m2, d1));
        assertEquals(500, id("select v.saveQuantity from splitinventory v join materialandplace mp on mp.id = v.iid where mp.mid = ? and mp.pid = 0", inventory(m2, d1)));
    }

    @Test
    void transferArrivesWhenHandedOut() throws Exception {
        inbound(10, 1);
        int i1 = inventory(m1, d1);
        // A transfer of 3 from p1 to p3 in d2 becomes an outbound order flagged istransfer.
        call("10004", "PUT", "/depositoryRecord/transfer", map("params", List.of(), "mid", "" + i1, "quantity", "3", "unit", "-1",
                "fromPlaceId", "" + p1, "depositoryId", "" + d2, "placeId", "" + p3));
        int out = id("select max(id) from application_out_record where mid = ? and istransfer = 1", i1);
        call("10003", "PUT", "/depositoryRecord/review", map("id", out, "departmentheadPass", 1));
        call("10002", "PUT", "/depositoryRecord/review", map("id", out, "depositoryManagerPass", 1));
        int line = id("select id from application_out_record_min where parentId = ?", out);
        // Handing the line out moves 300 from d1, which keeps 1000 − 300 = 700, into d2 and p3.
        assertEquals(200, call("10002", "POST", "/depositoryRecord/isCheckOut", map("id", line, "placeId", p1)).getIntValue("status"));
        assertEquals(700, stock(m1, d1));
        assertEquals(300, stock(m1, d2));
        assertEquals(300, id("select quantity from materialandplace where pid = ?", p3));
    }

    @Test
    void printedOrderIsAZipOfItsLinesAndHandedOutOrdersStay() throws Exception {
        inbound(10, 10);
        int out = approvedOut(inventory(m2, d1), "2");
        // Uses the token cached for 10002, which approvedOut's review call provides, so
        // approvedOut must run first.
        var response = mvc.perform(MockMvcRequestBuilders.get("/depositoryRecord/downloadOutRecord").param("id", "" + out)
                .header("user-token", tokens.get("10002")).header("user-agent", SignIn.USER_AGENT)).andReturn().getResponse();
        assertEquals(200, response.getStatus());
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            assertTrue(zip.getNextEntry().getName().endsWith(".xlsx"));
            var sheet = new org.apache.poi.xssf.usermodel.XSSFWorkbook(zip).getSheetAt(0);
            // On the first sheet, row index 6 holds the material name in its second cell.
            assertEquals("电线" + n, sheet.getRow(6).getCell(1).getStringCellValue());
        }
        int line = id("select id from application_out_record_min where parentId = ?", out);
        // Handing out 1 of the 2 starts the order.
        call("10002", "POST", "/depositoryRecord/isCheckOut", map("id", line, "placeId", p2, "quantity", "1"));
        // An order with a handed-out line answers false; the untouched order answers true and can
        // be deleted together with its lines.
        assertEquals(false, call("10004", "POST", "/depositoryRecord/judgeApplicationOutRecordStatus", map("id", out)).getBoolean("data"));
        int other = approvedOut(inventory(m1, d1), "1");
        assertEquals(true, call("10004", "POST", "/depositoryRecord/judgeApplicationOutRecordStatus", map("id", other)).getBoolean("data"));
        assertEquals(200, call("10004", "POST", "/depositoryRecord/deleteApplicationOutRecord", map("id", other)).getIntValue("status"));
        assertEquals(0, id("select count(*) from application_out_record_min where parentId = ?", other));
    }

    @Test
    void cartKeepsMaterialsWithTheirDepositoriesWhenOneIsRemoved() throws Exception {
        inbound(5, 5);
        int i1 = inventory(m1, d1), i2 = inventory(m2, d1);
        // Two cart entries of 10004 with their own place codes; removing i1 must leave i2 with its
        // depository and 0102.
        call("10004", "POST", "/depositoryRecord/addApplicationToRedis", map("mids", List.of(i1), "depositoryIds", List.of(d1), "placeCodes", List.of("0101")));
        call("10004", "POST", "/depositoryRecord/addApplicationToRedis", map("mids", List.of(i2), "depositoryIds", List.of(d1), "placeCodes", List.of("0102")));
        call("10004", "POST", "/depositoryRecord/deleteApplicationToRedis", map("iids", List.of(i1), "depositoryIds", List.of(d1), "placeCodes", List.of("0101")));
        var cart = call("10004", "GET", "/depositoryRecord/applicant_multi_create?page=1&size=1000", null).getJSONArray("data");
        assertTrue(cart.stream().noneMatch(o -> ((JSONObject) o).getIntValue("iid") == i1));
        JSONObject item = cart.stream().map(o -> (JSONObject) o).filter(o -> o.getIntValue("iid") == i2).findFirst().get();
        assertEquals("0102", item.getString("placeCode"));
    }

    @Test
    void legacyApplyAndDelete() throws Exception {
        call("10001", "POST", "/depositoryRecord/depositoryRecord", map("depositoryId", d1, "mid", m1, "quantity", "2", "type", "1", "applyRemark", n));
        int r = id("select id from depository_record where applyRemark = ?", n);
        // A quantity of 2 is stored as 200, under applicantId 1 for the caller 10001.
        assertEquals(Map.of("depositoryId", d1, "mid", m1, "quantity", 200, "applicantId", 1, "state", "待审核"),
                jdbc.queryForMap("select depositoryId, mid, quantity, applicantId, state from depository_record where id = ?", r));
        // DELETE takes the id in the body and removes the row.
        call("10001", "DELETE", "/depositoryRecord/depositoryRecord", map("id", r));
        assertEquals(0, id("select count(*) from depository_record where id = ?", r));
    }
}
