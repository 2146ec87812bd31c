/*
 * Integration tests of material groups through their routes, with rows read back by SQL through
 * the jdbc inherited from RouteCalls. Before each test, a depository, a type and two materials, a
 * and c, are made with names carrying the nanoTime n. group posts a group in the add page's
 * numbered-field form, inByGroup stocks the depository by group, and outByGroup and enough apply
 * for and check group outbound. Outbound needs stock, so tests run inbound first. approvals polls
 * an outside HTTP service until the expected approval messages arrive. Quantities and prices read
 * by SQL are in hundredths, so 20 pieces read as 2000.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.RouteCalls;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Material groups: making and editing them, looking them up, and applying for outbound and inbound by group, as the
 * seed users reach them (10004 applies; its department 362 holds the test depository; 10003 heads that department;
 * 10002 is the storage centre). Material-type roles have no route, so their rows are inserted directly.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class GroupTest extends RouteCalls {

    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own n.
     */
    String n = String.valueOf(System.nanoTime());
    /**
     * Set by depositoryAndMaterials before each test; a and c hold the ids returned by material.
     */
    int did, a, c;
    long type;

    @BeforeEach
    void depositoryAndMaterials() throws Exception {
        call("10001", "POST", "/repository/depository", map("dname", "组" + n, "depositoryId", "", "cid", "320", "adminorg", "362", "maxNumber", "9"));
        // The add route's reply is not used, so the depository id is found by its unique name.
        did = id("select id from depository where dname = ?", "组" + n);
        type = materialType("组类" + n);
        a = material("螺丝" + n, type, "个");
        c = material("垫片" + n, type, "个");
    }

    /** A group as the add page sends it: members as mid, per-set quantity, unit; returns its id. */
    int group(String gname, Object... members) throws Exception {
        // Members come in triples of mid, quantity and unit. The first triple's fields have no
        // suffix, and later ones end in their index, which params lists. For three members the
        // body holds mid, mid1 and mid2, with params [1, 2] and len 3.
        Map<String, Object> body = map("gname", gname, "applyRemark", "", "len", members.length / 3, "params", new ArrayList<>());
        for (int i = 0; i < members.length; i += 3) {
            String suffix = i == 0 ? "" : String.valueOf(i / 3);
            // params is the ArrayList put in just above, so the unchecked cast holds.
            if (i > 0) ((List<Object>) body.get("params")).add(i / 3);
            body.putAll(map("mid" + suffix, members[i], "quantity" + suffix, members[i + 1], "unit" + suffix, members[i + 2]));
        }
        assertEquals(200, call("10001", "POST", "/group/addGroup", body).getIntValue("status"));
        // Group names carry n, so the lookup finds only this group.
        return id("select id from materialgroup where gname = ?", gname);
    }

    JSONObject inByGroup(int gid, int sets) throws Exception {
        // quantity is a count of sets, and the stock goes to this test's depository.
        return call("10004", "POST", "/group/applicationInForGroup", map("gid", gid, "quantity", sets, "depositoryId", did, "placeId", 0, "applyRemark", "", "params", List.of()));
    }

    JSONObject outByGroup(int gid, int sets) throws Exception {
        // The remark n lets tests find the resulting record by SQL.
        return call("10004", "POST", "/group/applicationOutForGroup", map("gid", gid, "quantity", sets, "params", List.of(), "applyRemark", n));
    }

    JSONObject enough(int gid, int sets) throws Exception {
        return call("10004", "POST", "/group/groupQuantityIsTrue", map("gid", gid, "quantity", sets));
    }

    int stock(int mid) {
        // Sums every inventory row of the material in this depository, giving 0 when there is
        // none.
        return id("select ifnull(sum(quantity), 0) from inventory where mid = ? and depositoryId = ?", mid, did);
    }

    int member(int gid, int mid) {
        return id("select id from groupandmaterial where gid = ? and mid = ?", gid, mid);
    }

    /** What the WeChat Work stand-in received, waiting up to 10 s until it holds count approvals naming the text. */
    List<String> approvals(String text, int count) throws Exception {
        List<String> found = new ArrayList<>();
        // At most 50 rounds 200 ms apart, about 10 s in all, and it stops once count matches are
        // seen.
        for (int i = 0; i < 50 && found.size() < count; i++) {
            Thread.sleep(200);
            String all = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:39169/stub/approvals")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            // Each round fetches the full list again and recounts, so matches from earlier rounds
            // are not counted twice. If time runs out, fewer than count entries come back, and a
            // caller's get(0) fails on an empty list.
            found.clear();
            JSON.parseObject(all).getJSONArray("approvals").forEach(x -> { if (x.toString().contains(text)) found.add(x.toString()); });
        }
        return found;
    }

    @Test
    void makeEditLookUpDisableAndDeleteAGroup() throws Exception {
        int e = material("垫圈" + n, type, "个");
        // Three members: a ×4, c ×2 and e ×5, all in unit "-1".
        int gid = group("套" + n, a, 4, "-1", c, 2, "-1", e, 5, "-1");
        // Member rows are addressed by their own id, found from the group and material ids.
        call("10001", "POST", "/group/materialForGroupEdit", map("id", member(gid, c), "quantity", "3", "unit", "-1"));
        call("10001", "POST", "/group/delMaterialForGroup", map("id", member(gid, e)));
        JSONArray members = call("10001", "GET", "/group/findGroupInfo?gid=" + gid + "&page=1&size=10", null).getJSONArray("data");
        Map<String, Object> quantities = new HashMap<>();
        members.forEach(m -> quantities.put(((JSONObject) m).getString("mname"), ((JSONObject) m).get("quantity")));
        // The edit of c to 3 shows, and e, which was deleted, is absent.
        assertEquals(map("螺丝" + n, 4, "垫片" + n, 3), quantities);

        String code = jdbc.queryForObject("select code from materialgroup where id = ?", String.class, gid);
        // The group's own code finds both remaining members.
        assertEquals(2, call("10004", "POST", "/group/findGroupByCodeForIn", map("code", code)).getJSONArray("data").size());
        call("10001", "POST", "/group/createQrCode", map("gid", gid));
        String qrCode = jdbc.queryForObject("select code from qrcodeandgroup where gid = ?", String.class, gid);
        // The QR code made for the group resolves through the same route.
        assertEquals(200, call("10004", "POST", "/group/findGroupByCodeForIn", map("code", qrCode)).getIntValue("status"));

        assertTrue(call("10004", "POST", "/group/treeMenus", map("gname", "套" + n)).getString("data").contains("垫片" + n));
        // After state 2, the group drops out of the tree and its code lookup returns status 666.
        call("10001", "POST", "/group/changeGroupState", map("id", gid, "state", 2));
        assertEquals("[]", call("10004", "POST", "/group/treeMenus", map("gname", "套" + n)).getString("data"));
        assertEquals(666, call("10004", "POST", "/group/findGroupByCodeForIn", map("code", code)).getIntValue("status"));

        call("10001", "POST", "/group/realDelGroup", map("id", gid));
        // Deleting the group also removes its membership rows.
        assertEquals(0, id("select count(*) from groupandmaterial where gid = ?", gid));
    }

    @Test
    void twoSetsGoOutThroughBothApprovalsAndTheStockFalls() throws Exception {
        int gid = group("套" + n, a, 4, "-1", c, 3, "-1");
        assertEquals(200, inByGroup(gid, 5).getIntValue("status"));
        // Five sets bring 4×5 = 20 of a and 3×5 = 15 of c, stored as 2000 and 1500.
        assertEquals(List.of(2000, 1500), List.of(stock(a), stock(c)));
        assertTrue(enough(gid, 2).getBooleanValue("data"));
        // 50 sets would need 200 of a, against the 20 held.
        assertFalse(enough(gid, 50).getBooleanValue("data"));

        assertEquals(200, outByGroup(gid, 2).getIntValue("status"));
        int parent = id("select id from application_out_record where applyRemark = ?", n);
        // Two sets give 8 of a and 6 of c, one line each under the parent record.
        assertEquals(List.of(800, 600), jdbc.queryForList("select quantity from application_out_record_min where parentId = ? order by quantity desc", Integer.class, parent));
        // totals of every member: 14 pieces, at 2.50 each (hundredths)
        assertEquals(Map.of("quantity", 1400, "price", 3500), Map.of("quantity", id("select quantity from application_out_record where id = ?", parent),
                "price", id("select price from application_out_record where id = ?", parent)));
        // The approval request for the material names 10003, the department head.
        assertTrue(approvals("螺丝" + n, 1).get(0).contains("wx10003"));

        // The department head reviews before the storage centre, and then each line is checked out
        // separately.
        call("10003", "PUT", "/depositoryRecord/review", map("id", parent, "departmentheadPass", 1));
        call("10002", "PUT", "/depositoryRecord/review", map("id", parent, "depositoryManagerPass", 1));
        for (Integer line : jdbc.queryForList("select id from application_out_record_min where parentId = ?", Integer.class, parent)) {
            call("10002", "POST", "/depositoryRecord/isCheckOut", map("id", line, "placeId", 0));
        }
        // 2000 − 800 and 1500 − 600.
        assertEquals(List.of(1200, 900), List.of(stock(a), stock(c)));
        assertEquals("已出库", jdbc.queryForObject("select state from application_out_record where id = ?", String.class, parent));
    }

    @Test
    void moreSetsThanStockAreRefusedNamingTheShortMaterial() throws Exception {
        int gid = group("套" + n, a, 4, "-1", c, 3, "-1");
        inByGroup(gid, 2);
        // A second group of ten c adds to c's stock, so c holds 16 and only a falls short.
        inByGroup(group("片" + n, c, 10, "-1"), 1);
        // 3 sets need 12 of a (8 held) and 9 of c (16 held)
        assertEquals("螺丝" + n, enough(gid, 3).getJSONObject("statusInfo").getString("message"));
        assertEquals(666, outByGroup(gid, 3).getIntValue("status"));
        // The refusal stores no record.
        assertEquals(0, id("select count(*) from application_out_record where applyRemark = ?", n));
    }

    @Test
    void aMultiGroupApplicationTotalsEveryGroup() throws Exception {
        int g1 = group("套" + n, a, 4, "-1", c, 3, "-1"), g2 = group("片" + n, c, 2, "-1");
        inByGroup(g1, 5);
        // Both groups go into the user's cart, which the create page then reads back.
        call("10004", "POST", "/group/addApplicationToRedis", map("gids", List.of(g1, g2)));
        String cart = call("10004", "GET", "/group/applicant_multi_create?page=1&size=100", null).getString("data");
        assertTrue(cart.contains("套" + n) && cart.contains("片" + n));
        // One set of the first group and two of the second, matched to gids by position.
        call("10004", "POST", "/group/createMultiApplication", map("gids", List.of(g1, g2), "quantitys", List.of(1, 2), "applyRemark", n));
        call("10004", "POST", "/group/deleteApplicationToRedis", map("gids", List.of(g1, g2)));
        // After deletion, the cart no longer lists the first group.
        assertFalse(call("10004", "GET", "/group/applicant_multi_create?page=1&size=100", null).getString("data").contains("套" + n));
        // 4 + 3 pieces for one set of the first group, 2 x 2 for the second
        assertEquals(1100, id("select quantity from application_out_record where applyRemark = ?", n));
        // 11 pieces at 2.50 each make 2750 hundredths.
        assertEquals(2750, id("select price from application_out_record where applyRemark = ?", n));
    }

    @Test
    void anInboundNeedingApprovalAsksEveryMaterialTypeAndStocksOnReview() throws Exception {
        long type2 = materialType("电类" + n);
        int wire = material("电线" + n, type2, "米");
        // uid 2 is given the first type and uid 119 the second, both with classes 1.
        jdbc.update("insert into roleandmaterialtype (uid, mtid, classes) values (2, ?, 1), (119, ?, 1)", type, type2);
        int gid = group("套" + n, a, 2, "-1", wire, 3, "-1");
        inByGroup(gid, 2);
        // The inbound waits for approval, so nothing is stocked yet.
        assertEquals(0, stock(a) + stock(wire));
        // One request per material type: the one for a names 10002, and the one for the wire names
        // 10003.
        assertTrue(approvals("螺丝" + n, 1).get(0).contains("wx10002"));
        assertTrue(approvals("电线" + n, 1).get(0).contains("wx10003"));

        int parent = id("select id from application_in_record where flagForGroup = 2 and mid = ?", gid);
        // both material types' managers find the group in their to-do list
        assertEquals(Set.of("2", "119"), Set.of(jdbc.queryForObject("select approverId from application_in_record where id = ?", String.class, parent).split(",")));
        call("10002", "PUT", "/group/reviewIn", map("id", parent, "approverPass", 1));
        // A single approval stocks both: 2×2 = 4 of a and 3×2 = 6 of wire.
        assertEquals(List.of(400, 600), List.of(stock(a), stock(wire)));
        assertEquals("已入库", jdbc.queryForObject("select state from application_in_record where id = ?", String.class, parent));
    }

    @Test
    void splitUnitMembersAreCheckedAndTakenInTheirUnit() throws Exception {
        int tie = material("扎带" + n, type, "包");
        // One pack splits into 100 of the smaller unit.
        call("10001", "POST", "/split/splitAdd", map("mid", tie, "oldUnit", "包", "newUnit", "根", "quantity", "100"));
        // One set of a five-pack group gives 5 packs, which is 500 split units.
        inByGroup(group("包" + n, tie, 5, "-1"), 1);
        int gid = group("根" + n, tie, 30, "根");
        // 2 sets need 60 split units and fit within 500; 20 sets need 600 and do not.
        assertTrue(enough(gid, 2).getBooleanValue("data"));
        assertFalse(enough(gid, 20).getBooleanValue("data"));
        assertEquals(200, outByGroup(gid, 2).getIntValue("status"));
        // The line holds 60 split units, stored as 6000 hundredths, counted in the split unit
        // rather than in packs.
        assertEquals(6000, id("select m.quantity from application_out_record_min m join application_out_record o on o.id = m.parentId where o.applyRemark = ?", n));
    }
}
