/*
 * Drives the material, type, split-unit, code and screen endpoints through MockMvc as user 10001,
 * and checks the JSON replies, rendered models and database rows. The helpers chain together. type
 * and material create rows through the API and read them back from list routes. stock makes a
 * depository through the API, then inserts the place, inventory and place-link rows straight
 * through JdbcTemplate. Every name starts with the per-instance nanoTime value in name, so list
 * filters pick up only this test's rows. Cascades such as disable, enable and hard delete are
 * checked by polling up to 50 times at 100 ms.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.SignIn;
import com.beldarix.depository_manage.config.JM_3DES;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialType;
import com.beldarix.depository_manage.pojo.InventoryP;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Material types, materials, codes, inventory and split units. Stock rows are inserted directly (the inbound job puts them in).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class MaterialTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * Set afresh before each test by signIn; every helper request sends it as user-token.
     */
    String token;
    /**
     * JUnit creates a new instance for each test method, so each test gets its own prefix for
     * types, materials, depositories and place codes.
     */
    String name = "m" + System.nanoTime();

    @BeforeEach
    void signIn() throws Exception {
        token = SignIn.token(mvc, "10001");
    }

    /**
     * Sends body as fastjson JSON with the token and SignIn.USER_AGENT, then parses the UTF-8
     * reply. The status is not checked here, so callers assert on it only where it matters.
     */
    JSONObject post(String path, Object body) throws Exception {
        return JSON.parseObject(mvc.perform(MockMvcRequestBuilders.post(path)
                .header("user-token", token).header("user-agent", SignIn.USER_AGENT).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * Same request as page, with the body parsed as JSON.
     */
    JSONObject get(String path, String... params) throws Exception {
        return JSON.parseObject(page(path, params).getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * params are name, value pairs (params[0] is the name, params[1] its value). Returning the raw
     * MvcResult lets screen tests read the ModelAndView.
     */
    MvcResult page(String path, String... params) throws Exception {
        var request = MockMvcRequestBuilders.get(path)
                .header("user-token", token).header("user-agent", SignIn.USER_AGENT);
        for (int i = 0; i < params.length; i += 2) request.param(params[i], params[i + 1]);
        return mvc.perform(request).andReturn();
    }

    /** Adds a type under the parent's oldId ("" = top level) and returns its row. */
    JSONObject type(String tname, Object parentOldId) throws Exception {
        // The add reply is ignored. The row is read back by its name and the first entry is taken,
        // so a failed add surfaces as an index error on the next line.
        post("/materialType/materialType_add", Map.of("tname", tname, "introduce", "", "materialTypeId", String.valueOf(parentOldId)));
        return get("/materialType/materialTypeRecord", "tname", tname, "state", "").getJSONArray("data").getJSONObject(0);
    }

    /** Adds a material (unit 箱, price 12.5) of the type and returns it from the catalogue list. */
    JSONObject material(String mname, JSONObject type) throws Exception {
        // Status 200 is asserted before the read-back, so a rejected add fails here rather than as
        // an empty list.
        assertEquals(200, post("/material/material_add", Map.of("mname", mname, "typeId", type.getString("id"), "unit", "箱", "price", "12.5")).getIntValue("status"));
        return get("/material/material", "mname", mname, "state", "").getJSONArray("data").getJSONObject(0);
    }

    int insert(String table, Map<String, Object> row) {
        // Inserts only the map's keys as columns and returns the generated id. Map.of has no fixed
        // order, but columns and values are matched by name, so order does not matter.
        return new SimpleJdbcInsert(jdbc).withTableName(table).usingColumns(row.keySet().toArray(new String[0]))
                .usingGeneratedKeyColumns("id").executeAndReturnKey(row).intValue();
    }

    /** A depository of 10001's department whose place (max 10) holds quantity (hundredths) of the material: {did, pid, iid}. */
    int[] stock(int materialId, int quantity) throws Exception {
        // maxNumber is sent as "9"; the reply is not read.
        post("/repository/depository", Map.of("dname", name, "depositoryId", "", "cid", "320", "adminorg", "363", "maxNumber", "9"));
        // scannedQrCode calls stock twice with the same name, so the highest id picks the
        // depository just made.
        int did = jdbc.queryForObject("select max(id) from depository where dname = ?", Integer.class, name);
        // Place capacity 1000 is 10 in hundredths; quantity is also in hundredths, e.g. 600 is 6
        // units.
        int pid = insert("place", Map.of("code", name, "kingdeecode", name, "did", did, "max", 1000, "quantity", quantity, "state", 1));
        // Price 1250 is the material's 12.5 in hundredths.
        int iid = insert("inventory", Map.of("mid", materialId, "depositoryId", did, "quantity", quantity, "price", 1250, "state", 1));
        // The mid column here holds the inventory id, not the material id; later joins rely on
        // that (mp.mid = i.id).
        insert("materialandplace", Map.of("pid", pid, "mid", iid, "quantity", quantity));
        return new int[]{did, pid, iid};
    }

    /**
     * Sends the type's id, not its oldId, and reads the boolean data field.
     */
    boolean holds(JSONObject type) throws Exception {
        return post("/materialType/findMaterialByMaterialTypeId", Map.of("id", type.getIntValue("id"))).getBooleanValue("data");
    }

    @Test
    void typeTreeMaterialsWithGeneratedCodes() throws Exception {
        // Children are added under the parent's oldId. empty is a sibling of child, used to see
        // the holds flag drop.
        JSONObject top = type(name + "t", ""), child = type(name + "c", top.getLong("oldId")), leaf = type(name + "l", child.getLong("oldId"));
        JSONObject empty = type(name + "e", top.getLong("oldId"));
        // A first child's oldId is the parent's times 100 plus 1, e.g. parent 12 gives child 1201.
        assertEquals(top.getLong("oldId") * 100 + 1, child.getLongValue("oldId"));
        assertEquals(child.getLong("oldId"), leaf.getLong("parentId"));

        JSONObject a = material(name + "a", leaf), b = material(name + "b", empty);
        // Generated codes are all digits, at least four.
        assertTrue(a.getString("code").matches("\\d{4,}"));
        // Codes run on by one with zero padding, e.g. a at 0041 gives b 0042.
        assertEquals(String.format("%04d", a.getIntValue("code") + 1), b.getString("code"));
        assertEquals(200, post("/material/material_edit", Map.of("id", a.getString("id"), "mname", name + "a2", "price", "3.5", "state", "1")).getIntValue("status"));
        // The edited price is read back from the single-material route to show the edit was
        // stored.
        assertEquals(3.5, post("/material/findOnlyMaterialById", Map.of("id", a.getString("id"))).getJSONObject("data").getDoubleValue("price"));

        // a sits two levels below top, so holds reports materials anywhere in the subtree.
        assertTrue(holds(top));
        post("/material/material_del", Map.of("id", b.getIntValue("id")));
        // Deleting b, the only material of empty, turns holds off for that type.
        assertEquals(false, holds(empty));
        assertTrue(get("/materialType/treeMenus").getJSONArray("data").toString().contains(name + "l"));
    }

    @Test
    void disablingThenEnablingASubtreeReachesItsMaterials() throws Exception {
        JSONObject top = type(name + "t", ""), leaf = type(name + "l", top.getLong("oldId"));
        material(name + "a", leaf);
        // With no state parameter, this call disables top.
        post("/materialType/EditMaterialTypeState", Map.of("id", top.getString("id")));
        // Polls for up to about 5 seconds until the material leaves the default list, which is how
        // the disable reaches materials under descendant types.
        for (int i = 0; i < 50 && get("/material/material", "mname", name + "a").getIntValue("count") > 0; i++) Thread.sleep(100);
        assertEquals(0, get("/material/material", "mname", name + "a").getIntValue("count"));
        // The detail screen model shows the disabled type with state 2.
        assertEquals(2, ((MaterialType) page("/materialType_detail", "id", top.getString("id")).getModelAndView().getModel().get("record")).getState());
        // state "on" re-enables the subtree; the loop waits for the leaf type to reappear, then
        // the material must be back too.
        post("/materialType/EditMaterialTypeState", Map.of("id", top.getString("id"), "state", "on"));
        for (int i = 0; i < 50 && get("/materialType/materialTypeRecord", "tname", name + "l").getIntValue("count") == 0; i++) Thread.sleep(100);
        assertEquals(1, get("/materialType/materialTypeRecord", "tname", name + "l").getIntValue("count"));
        assertEquals(1, get("/material/material", "mname", name + "a").getIntValue("count"));
    }

    @Test
    void hardDeleteRemovesTheWholeSubtree() throws Exception {
        JSONObject top = type(name + "t", "");
        type(name + "l", type(name + "c", top.getLong("oldId")).getLong("oldId"));
        // Hard delete takes the top type's id; the child and leaf are made under it by oldId.
        post("/materialType/realDeleteMaterialType", Map.of("id", top.getIntValue("id")));
        // All three type names start with name; the loop waits until the name filter returns no
        // rows.
        for (int i = 0; i < 50 && get("/materialType/materialTypeRecord", "tname", name, "state", "").getIntValue("count") > 0; i++) Thread.sleep(100);
        assertEquals(0, get("/materialType/materialTypeRecord", "tname", name, "state", "").getIntValue("count"));
    }

    @Test
    void stockListsAvailabilityConversionAndMoves() throws Exception {
        JSONObject a = material(name, type(name, ""));
        // 1 箱 = 12 个.
        post("/split/splitAdd", Map.of("mid", a.getString("id"), "oldUnit", "箱", "newUnit", "个", "quantity", "12"));
        // 600 hundredths is 6 箱 at one place.
        int[] s = stock(a.getIntValue("id"), 600);
        // A second, empty place in the same depository is the target of the moves below.
        int to = insert("place", Map.of("code", name + "b", "did", s[0], "max", 700, "quantity", 0, "state", 1));
        String code = a.getString("code");

        JSONObject row = get("/material/findInventory", "mcode", code).getJSONArray("data").getJSONObject(0);
        // The total is reported in the smallest unit, 6 × 12 = 72 个, while showQuantity keeps 6 in
        // 箱.
        assertEquals(72.0, row.getDoubleValue("quantity"));
        assertEquals(6.0, row.getJSONObject("showQuantity").getDoubleValue("箱"));
        assertEquals(72.0, post("/material/findSplitInventoryByUnit", Map.of("id", s[2], "unit", "个")).getDoubleValue("data"));
        // Unit "-1" gives the quantity in the material's own unit, 6 箱, at that place.
        assertEquals(6.0, post("/material/findQuantityByUnit", Map.of("mid", s[2], "placeId", s[1], "unit", "-1")).getDoubleValue("data"));
        assertEquals(s[0], get("/repository/find_depository", "mid", a.getString("id")).getJSONObject("data").getIntValue("id"));
        // Price per 个 is 12.5 / 12 ≈ 1.0417, compared within 1e-9.
        assertEquals(12.5 / 12, post("/split/calcPriceForSplit", Map.of("mid", a.getString("id"), "newUnit", "个")).getDoubleValue("data"), 1e-9);

        // at the place in units (held there: 6 箱 = 72 个), and anywhere
        for (Object[] ask : new Object[][]{{"6", "-1", s[1], true}, {"7", "-1", s[1], false}, {"72", "个", s[1], true}, {"73", "个", s[1], false}, {"7", "-1", -1, false}}) {
            assertEquals(ask[3], post("/material/MaterialQuantityIsTrue", Map.of("mcode", code, "quantity", ask[0], "unit", ask[1], "placeId", ask[2])).getBooleanValue("data"));
        }

        // Moves 2.5 箱 of the 6 from the first place to the second.
        Map<String, Object> move = Map.of("mid", s[2], "fromPlaceId", s[1], "toPlaceId", to, "quantity", "2.5", "unit", "箱", "depositoryId", s[0]);
        assertEquals(200, post("/material/editPlaceMaterial", move).getIntValue("status"));
        // The destination link row holds 2.5 in hundredths.
        assertEquals(250, jdbc.queryForObject("select quantity from materialandplace where pid = ?", Integer.class, to));
        // Only 3.5 箱 remain at the source, so 5 箱 is refused with status -1.
        assertEquals(-1, post("/material/editPlaceMaterial", Map.of("mid", s[2], "fromPlaceId", s[1], "toPlaceId", to, "quantity", "5", "unit", "箱", "depositoryId", s[0])).getIntValue("status"));
        // The inventory row is set straight to 250, and findSplitInventoryByUnit with "-1" then
        // reports 2.5, the value of that row.
        jdbc.update("update inventory set quantity = 250 where id = ?", s[2]);
        assertEquals(2.5, post("/material/findSplitInventoryByUnit", Map.of("id", s[2], "unit", "-1")).getDoubleValue("data"));

        // 个 beyond the source's split stock break one more 箱 there: 12 - 5 = 7 left, then 7 + 12 - 10 = 9
        for (String moved : new String[]{"5", "10"}) {
            post("/material/editPlaceMaterial", Map.of("mid", s[2], "fromPlaceId", s[1], "toPlaceId", to, "quantity", moved, "unit", "个", "depositoryId", s[0]));
        }
        // 9 个 are left saved at the source place, 900 in hundredths; splitinventory.iid joins to
        // the place link id.
        assertEquals(900, jdbc.queryForObject("select v.saveQuantity from splitinventory v join materialandplace mp on mp.id = v.iid where mp.pid = ?", Integer.class, s[1]));
    }

    /** Inbound of quantity in unit to the place; returns "inventory share[ unit in/save]..." (hundredths). */
    String in(int mid, String quantity, String unit, int did, int pid) throws Exception {
        // Inbound with an empty params list; the reply is not read.
        post("/depositoryRecord/applicationIn", Map.of("params", List.of(), "mid", mid, "quantity", quantity, "unit", unit, "depositoryId", did, "placeId", pid));
        // Builds "inventory place" followed by " unit in/save" for each split unit in splitinfo id
        // order, e.g. "300 300 段2500/500". The inner joins need split rows at that place,
        // otherwise queryForObject finds nothing and throws.
        return jdbc.queryForObject("select concat(i.quantity, ' ', mp.quantity, group_concat(concat(' ', si.newUnit, v.inQuantity, '/', v.saveQuantity) order by si.id separator ''))"
                + " from inventory i join materialandplace mp on mp.mid = i.id and mp.pid = ? join splitinventory v on v.iid = mp.id join splitinfo si on si.id = v.sid"
                + " where i.mid = ? and i.depositoryId = ? group by i.id, mp.id", String.class, pid, mid, did);
    }

    @Test
    void splitInboundKeepsTheWholeUnitsAndTheRemainder() throws Exception {
        JSONObject type = type(name, ""), a = material(name, type), b = material(name + "b", type);
        // 1 箱 = 10 段, with 1 箱 (100 hundredths) already in stock.
        post("/split/splitAdd", Map.of("mid", a.getString("id"), "oldUnit", "箱", "newUnit", "段", "quantity", "10"));
        int[] s = stock(a.getIntValue("id"), 100);
        // 25 段 = 2 箱 + 5 段, so stock goes 100 + 200 = 300, 段 in 2500, saved 500.
        assertEquals("300 300 段2500/500", in(a.getIntValue("id"), "25", "段", s[0], s[1]));
        // Saved 5 + 25.5 = 30.5 段 = 3 箱 + 0.5 段, so stock 600, 段 in 2500 + 2550 = 5050, saved 50.
        assertEquals("600 600 段5050/50", in(a.getIntValue("id"), "25.5", "段", s[0], s[1]));

        // 1 箱 = 12 个, 1 个 = 10 片, 1 片 = 5 丝: whole units climb the chain, with and without a carry
        for (String[] unit : new String[][]{{"箱", "个", "12"}, {"个", "片", "10"}, {"片", "丝", "5"}}) {
            post("/split/splitAdd", Map.of("mid", b.getString("id"), "oldUnit", unit[0], "newUnit", unit[1], "quantity", unit[2]));
        }
        // b has no stock yet; inbound to this empty place creates it.
        int to = insert("place", Map.of("code", name + "b", "did", s[0], "max", 1000, "quantity", 0, "state", 1));
        in(b.getIntValue("id"), "1", "个", s[0], to);
        in(b.getIntValue("id"), "1", "片", s[0], to);
        // 1250.5 丝 keeps 0.5 丝 and carries 250 片; 250 + 1 saved = 251 片 keeps 1 and carries 25 个;
        // 25 + 1 = 26 个 keeps 2 and carries 2 箱, so stock is 200.
        assertEquals("200 200 个2600/200 片25100/100 丝125050/50", in(b.getIntValue("id"), "1250.5", "丝", s[0], to));
        // The inbound record keeps the quantity as entered, in 丝.
        assertEquals(125050, jdbc.queryForObject("select quantity from application_in_record where mid = ? and unit = '丝'", Integer.class, b.getIntValue("id")));
        // 100 + 1 saved = 101 片 keeps 1 and carries 10 个; 2 + 10 = 12 个 carries 1 箱 with none
        // kept, so stock is 300.
        assertEquals("300 300 个3600/0 片35100/100 丝125050/50", in(b.getIntValue("id"), "100", "片", s[0], to));
    }

    @Test
    void splitUnitEditDisableCheckAndDelete() throws Exception {
        JSONObject a = material(name, type(name, ""));
        post("/split/splitAdd", Map.of("mid", a.getString("id"), "oldUnit", "箱", "newUnit", "个", "quantity", "12"));
        JSONObject split = get("/split/split_out", "mname", name).getJSONArray("data").getJSONObject(0);
        assertEquals(12, split.getIntValue("quantity"));
        // A freshly added split reports true here.
        assertTrue(post("/split/findAllSplitInfoForbidden", Map.of("id", split.getIntValue("id"))).getBooleanValue("data"));
        assertEquals(200, post("/split/split_edit", Map.of("id", split.getIntValue("id"), "quantity", 10)).getIntValue("status"));
        // After the edit the split is listed under sstate 2.
        assertEquals(1, get("/split/split_out", "mname", name, "sstate", "2").getIntValue("count"));
        assertEquals(200, post("/split/split_del", Map.of("id", split.getIntValue("id"))).getIntValue("status"));
        // After delete it is still listed, under sstate 3.
        assertEquals(1, get("/split/split_out", "mname", name, "sstate", "3").getIntValue("count"));
    }

    @Test
    void qrImageBarCodesAndDecode() throws Exception {
        JSONObject a = material(name, type(name, ""));
        // The reply is a PNG data URL.
        String image = post("/material/createQrCode", Map.of("mid", a.getIntValue("id"))).getString("data");
        assertTrue(image.startsWith("data:image/png;base64,"));
        // A second call returns the same image, so a material keeps one QR code.
        assertEquals(image, post("/material/createQrCode", Map.of("mid", a.getIntValue("id"))).getString("data"));

        // The bar code is the test's own name, so the lookup below can only match this material.
        post("/material/addBarCodeByMaterial", Map.of("mid", a.getIntValue("id"), "barCodeList", new String[]{name}));
        assertEquals(a.getIntValue("id"), get("/material/findMaterialByBarCode", "barCode", name).getJSONObject("data").getIntValue("id"));
        // bTq turns the bar code into the QR code, leaving no bar codes; qTb turns it back.
        post("/material/updateQrCodeType", Map.of("type", "bTq", "mcode", a.getString("code"), "qrCode", name));
        JSONArray barCodes = get("/material/findMaterialBarCode", "mid", a.getString("id")).getJSONArray("data");
        assertEquals(0, barCodes.size());
        post("/material/updateQrCodeType", Map.of("type", "qTb", "mcode", a.getString("code"), "qrCode", name));
        int id = get("/material/findMaterialBarCode", "mid", a.getString("id")).getJSONArray("data").getJSONObject(0).getIntValue("id");
        assertEquals(200, post("/material/delBarCodeByMaterial", Map.of("id", id)).getIntValue("status"));

        // Encrypts name as a scanner would, with DESede/ECB/PKCS5Padding under JM_3DES.JM_Key and
        // then Base64; decode3Des must return the plain text.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(JM_3DES.JM_Key.getBytes(StandardCharsets.UTF_8))));
        String scanned = Base64.getEncoder().encodeToString(cipher.doFinal(name.getBytes(StandardCharsets.UTF_8)));
        assertEquals(name, post("/material/decode3Des", Map.of("result", scanned)).getString("data"));
    }

    @Test
    void scannedQrCodeListsThePlacesOfEachDepositorysStock() throws Exception {
        JSONObject a = material(name, type(name, ""));
        // Two depositories each hold the material, 1 and 2 units.
        int[] one = stock(a.getIntValue("id"), 100), two = stock(a.getIntValue("id"), 200);
        post("/material/createQrCode", Map.of("mid", a.getIntValue("id")));
        // The QR text is read from the table the createQrCode call fills.
        String qrCode = jdbc.queryForObject("select qrCode from qrcodeandmaterial where mcode = ?", String.class, a.getString("code"));
        // placePList comes back as a JSON string; it must list the places of both stocks.
        String places = post("/material/qywxApplicationInScanQrCode", Map.of("qrCode", qrCode, "codeFlag", 2)).getJSONObject("data").getString("placePList");
        assertTrue(places.contains("\"id\":" + one[1]) && places.contains("\"id\":" + two[1]), places);
    }

    @Test
    void scratchListAndScreens() throws Exception {
        JSONObject a = material(name, type(name, ""));
        int[] s = stock(a.getIntValue("id"), 100);
        // The scratch list is keyed by type, so using name keeps it apart from other tests.
        post("/material/temporaryValue", Map.of("id", s[2], "type", name));
        assertEquals(s[2], post("/material/getTemporaryValue", Map.of("type", name)).getJSONArray("data").getJSONObject(0).getIntValue("id"));
        post("/material/delTemporaryValue", Map.of("id", s[2], "type", name));
        assertEquals(0, post("/material/getTemporaryValue", Map.of("type", name)).getJSONArray("data").size());
        // the inbound scratch list opens its own form
        post("/material/temporaryValue", Map.of("id", s[2], "type", "In"));
        assertEquals("pages/application/application-in_temporaryValue", page("/application_In_temporaryValue").getModelAndView().getViewName());
        post("/material/delTemporaryValue", Map.of("id", s[2], "type", "In"));

        assertEquals(a.getString("code"), ((Material) page("/material_view", "id", a.getString("id")).getModelAndView().getModel().get("record")).getCode());
        assertEquals(s[2], ((InventoryP) page("/InventoryView", "id", String.valueOf(s[2])).getModelAndView().getModel().get("record")).getId());
        assertEquals("10001", page("/table_stock").getModelAndView().getModel().get("number"));
        assertTrue(((List<MaterialType>) page("/materialType_view").getModelAndView().getModel().get("materialTypes")).stream().anyMatch(t -> name.equals(t.getTname())));
    }
}
