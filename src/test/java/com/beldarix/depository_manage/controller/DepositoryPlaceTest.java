/*
 * Exercises the depository and place routes as the admin 10001: codes, listing, editing, state
 * changes that spread to children, soft and hard deletes, place grids and trays, the place tree,
 * QR and bar code images, scanning, and managers. Requests go through MockMvc with a token signed
 * in before each test. The exception is the refusal test, which posts over real HTTP with
 * TestRestTemplate and reads the status and body there. create posts a depository and reads it
 * back from the listing, and byId and stateAfterCascade read a single depository again, polling
 * where a child's change may land later. Names carry nanoTime so each test finds only its own
 * rows.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.SignIn;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Depositories (codes, list, edit, disable cascade, deletes, tree, managers, QR and bar codes) and places/trays.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class DepositoryPlaceTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    TestRestTemplate http;

    /**
     * Replaced before each test by a fresh sign-in.
     */
    String token;

    @BeforeEach
    void signIn() throws Exception {
        token = SignIn.token(mvc, "10001");
    }

    /**
     * Every MockMvc request carries the token and the shared user agent.
     */
    MockHttpServletResponse call(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request.header("user-token", token).header("user-agent", SignIn.USER_AGENT)).andReturn().getResponse();
    }

    JSONObject postJson(String path, String body) throws Exception {
        return JSON.parseObject(call(post(path).contentType(MediaType.APPLICATION_JSON).content(body))
                .getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * params are name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
     */
    JSONObject getJson(String path, String... params) throws Exception {
        MockHttpServletRequestBuilder request = get(path);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return JSON.parseObject(call(request).getContentAsString(StandardCharsets.UTF_8));
    }

    /** Creates a depository and returns it as listed by name under its parent. */
    JSONObject create(String dname, Object parentId, String adminorg) throws Exception {
        // An empty depositoryId makes a top-level depository, which the listing finds under
        // parentId 0.
        String parent = parentId == null ? "" : parentId.toString();
        assertEquals(200, postJson("/repository/depository", "{\"dname\":\"" + dname + "\",\"depositoryId\":\"" + parent
                + "\",\"cid\":\"320\",\"adminorg\":\"" + adminorg + "\",\"maxNumber\":\"100\"}").getIntValue("status"));
        JSONArray found = getJson("/repository/warehouseRecord", "dname", dname, "parentId", parentId == null ? "0" : parent).getJSONArray("data");
        // With same-name depositories, the last row listed is taken, which the first test relies
        // on to get the second one.
        return found.getJSONObject(found.size() - 1);
    }

    /**
     * Returns null once the depository is gone, as the hard-delete test asserts.
     */
    JSONObject byId(int id) throws Exception {
        return getJson("/repository/findDepositoryByDid", "depositoryId", String.valueOf(id)).getJSONObject("data");
    }

    /**
     * A child's state may change only after the parent's response, so this polls up to 50 times at
     * 100 ms and returns the last state read, letting a failed assertion show the actual value.
     */
    int stateAfterCascade(int id, int expected) throws Exception {
        for (int i = 0; i < 50 && byId(id).getIntValue("state") != expected; i++) {
            Thread.sleep(100);
        }
        return byId(id).getIntValue("state");
    }

    @Test
    void sameNameTopLevelDepositoriesAndAChildGetTheirCodes() throws Exception {
        String dname = "测试仓" + System.nanoTime();
        JSONObject first = create(dname, null, "");
        JSONObject second = create(dname, null, "361");
        // substring(3) keeps the nanoTime digits after the three-character prefix; same-name
        // top-level depositories are numbered -01 and -02 in creation order.
        assertEquals("GKCSC" + dname.substring(3) + "-01", first.getString("code"));
        assertEquals("GKCSC" + dname.substring(3) + "-02", second.getString("code"));
        // 工程部 (362) adds its initials after GK
        JSONObject child = create("子" + dname, first.getInteger("id"), "362");
        // The child's suffix appends its own 01 to the parent's 01.
        assertEquals("GKGCCSC" + dname.substring(3) + "-0101", child.getString("code"));
        assertEquals("仓储中心", second.getString("adminorgName"));
        assertEquals(2, getJson("/repository/warehouseRecord", "dname", dname, "page", "1", "size", "10").getIntValue("count"));
    }

    @Test
    void editDisableWithChildrenSoftAndHardDelete() throws Exception {
        String dname = "编辑仓" + System.nanoTime();
        int parent = create(dname, null, "").getIntValue("id");
        int child = create("子" + dname, parent, "").getIntValue("id");

        // A state of "on" keeps the depository enabled while its name and maxNumber change.
        assertEquals(200, postJson("/repository/depository_edit", "{\"id\":" + parent + ",\"dname\":\"" + dname + "x\",\"maxNumber\":\"7\",\"state\":\"on\"}").getIntValue("status"));
        assertEquals(dname + "x", byId(parent).getString("dname"));
        assertEquals(7, byId(parent).getIntValue("maxNumber"));

        // the state form sends no maxNumber
        assertEquals(200, postJson("/repository/EditDepositoryState", "{\"id\":\"" + parent + "\"}").getIntValue("status"));
        // A form without state sets 2, and the child follows.
        assertEquals(2, byId(parent).getIntValue("state"));
        assertEquals(2, stateAfterCascade(child, 2));

        // Ticking state on re-enables the child before the parent is deleted.
        assertEquals(200, postJson("/repository/EditDepositoryState", "{\"id\":\"" + child + "\",\"state\":\"on\"}").getIntValue("status"));
        // The soft delete sets 3 on the parent and, possibly later, on its child.
        assertEquals(200, postJson("/repository/depository_del", "{\"id\":" + parent + "}").getIntValue("status"));
        assertEquals(3, byId(parent).getIntValue("state"));
        assertEquals(3, stateAfterCascade(child, 3));

        // Checked false before the hard delete, which removes the row so that byId returns null.
        assertEquals(false, postJson("/repository/findRelevancyByDepository", "{\"id\":" + parent + "}").getBoolean("data"));
        assertEquals(200, postJson("/repository/realDeleteDepository", "{\"id\":" + parent + "}").getIntValue("status"));
        assertNull(byId(parent));
    }

    @Test
    void deleteWithNeitherIdNorIdsIsRefused() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("user-token", token);
        // Each of the three delete routes answers 500 with the missing-parameter message when the
        // body has neither id nor ids.
        for (String path : new String[]{"/repository/depository_del", "/repository/realDeleteDepository", "/place/deletePlace"}) {
            ResponseEntity<JSONObject> answer = http.postForEntity(path, new HttpEntity<>("{}", headers), JSONObject.class);
            assertEquals(500, answer.getStatusCodeValue());
            assertEquals("所需请求参数缺失！", answer.getBody().getString("message"));
        }
    }

    @Test
    void placesGridTrayEditDisableDeleteAndTree() throws Exception {
        int did = create("库位仓" + System.nanoTime(), null, "").getIntValue("id");
        // A list from x 1 to 2 and z 1 to 2 makes 2 × 2 = 4 places; with one tray, the depository
        // holds 5.
        assertEquals(200, postJson("/place/addPlace", "{\"type\":\"list\",\"depositoryId\":" + did + ",\"place_start_x\":\"1\",\"place_end_x\":\"2\","
                + "\"place_start_z\":\"1\",\"place_end_z\":\"2\",\"min\":\"0\",\"max\":\"500\"}").getIntValue("status"));
        assertEquals(200, postJson("/place/addTray", "{\"type\":\"one\",\"depositoryId\":" + did + ",\"min\":\"0\",\"max\":\"100\"}").getIntValue("status"));
        JSONObject list = getJson("/place/findPlace", "depositoryId", String.valueOf(did), "page", "1", "size", "10");
        assertEquals(5, list.getIntValue("count"));
        JSONObject place = list.getJSONArray("data").getJSONObject(0);
        JSONObject tray = list.getJSONArray("data").getJSONObject(4);
        // Place codes are a two-digit x then a two-digit z; the first tray gets F01.
        assertEquals("0101", place.getString("code"));
        assertEquals("F01", tray.getString("code"));

        // moving a place renumbers it; an unticked state disables it
        assertEquals(200, postJson("/place/place_edit", "{\"id\":\"" + place.get("id") + "\",\"did\":\"" + did + "\",\"place_x\":\"3\",\"place_z\":\"1\","
                + "\"code\":\"0101\",\"min\":\"0\",\"max\":\"300\"}").getIntValue("status"));
        JSONObject moved = postJson("/place/findLocationById", "{\"type\":\"p\",\"id\":\"" + place.get("id") + "\"}").getJSONObject("data");
        assertEquals("0301", moved.getString("code"));
        // A max of 300 comes back as 30000, 100 times the value sent; with no state field, the
        // place turns to 2.
        assertEquals(30000, moved.getIntValue("max"));
        assertEquals(2, moved.getIntValue("state"));
        // a tray keeps its own code
        assertEquals(200, postJson("/place/tray_edit", "{\"id\":\"" + tray.get("id") + "\",\"did\":\"" + did + "\",\"code\":\"F01\",\"min\":\"0\",\"max\":\"200\",\"state\":\"on\"}").getIntValue("status"));
        // Re-enables the place that the edit disabled.
        assertEquals(200, postJson("/place/editPlaceState", "{\"id\":" + place.get("id") + ",\"state\":\"on\"}").getIntValue("status"));

        String tree = getJson("/repository/treeMenus_Place", "depositoryId", String.valueOf(did)).toJSONString();
        // The message argument prints the whole tree when a part is missing.
        assertTrue(tree.contains("第3排货架") && tree.contains("0301") && tree.contains("托盘") && tree.contains("F01"), tree);

        // Deleting one place and the tray by ids leaves 3 of the 5.
        assertEquals(200, postJson("/place/deletePlace", "{\"ids\":[" + place.get("id") + "," + tray.get("id") + "]}").getIntValue("status"));
        assertEquals(3, getJson("/place/findPlace", "depositoryId", String.valueOf(did)).getIntValue("count"));
    }

    @Test
    void codesImagesZipAndScannedLocation() throws Exception {
        String dname = "条码仓" + System.nanoTime();
        int did = create(dname, null, "").getIntValue("id");
        // One place at 0101, then two trays.
        postJson("/place/addPlace", "{\"type\":\"one\",\"depositoryId\":" + did + ",\"place_x\":\"1\",\"place_z\":\"1\",\"min\":\"0\",\"max\":\"10\"}");
        // trays have no kingdee code, so their labels share one name
        for (int i = 0; i < 2; i++) postJson("/place/addTray", "{\"type\":\"one\",\"depositoryId\":" + did + ",\"min\":\"0\",\"max\":\"100\"}");
        // The place is the first row listed.
        int pid = getJson("/place/findPlace", "depositoryId", String.valueOf(did)).getJSONArray("data").getJSONObject(0).getIntValue("id");

        // Both QR routes answer with a PNG data URI.
        assertTrue(postJson("/repository/createQrCode", "{\"depositoryId\":" + did + "}").getString("data").startsWith("data:image/png;base64,"));
        assertTrue(postJson("/place/createQrCode", "{\"pid\":" + pid + "}").getString("data").startsWith("data:image/png;base64,"));
        MockHttpServletResponse zip = call(get("/repository/allBarCodeImgForDepository").param("id", String.valueOf(did)));
        assertEquals("application/zip", zip.getContentType());
        int entries = 0;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getContentAsByteArray()))) {
            // Each entry must hold bytes; 4 entries are expected even though the two trays' labels
            // share one name.
            for (; in.getNextEntry() != null; entries++) {
                assertTrue(in.readAllBytes().length > 0);
            }
        }
        assertEquals(4, entries);
        // No PNG named after the depository may remain in the temp directory once the zip is
        // built.
        assertTrue(!new File(System.getProperty("java.io.tmpdir"), dname + ".png").exists());

        // the label page carries the code a scanner reads back
        String code = (String) mvc.perform(get("/printCode")
                .param("mid", String.valueOf(pid)).param("flag", "3")).andReturn().getModelAndView().getModel().get("qrCode");
        // The qrCode from the label page's model is scanned back and gives flag 1 and the place;
        // the same code with a leading x gives flag 0.
        JSONObject scanned = postJson("/place/qywxApplicationInScanQrCode", "{\"qrCode\":\"" + code + "\"}").getJSONObject("data");
        assertEquals(1, scanned.getIntValue("flag"));
        assertEquals(pid, scanned.getJSONObject("place").getIntValue("id"));
        assertEquals(0, postJson("/place/qywxApplicationInScanQrCode", "{\"qrCode\":\"x" + code + "\"}").getJSONObject("data").getIntValue("flag"));
    }

    @Test
    void managersOfADepositoryAndDepartmentsOfACompany() throws Exception {
        int did = create("管理仓" + System.nanoTime(), null, "").getIntValue("id");
        // post 503 (仓管员) holds user 10002
        assertEquals(200, postJson("/company/post_role", "{\"userid\":\"503\",\"classes\":\"1\",\"depositoryId\":\"" + did + "\"}").getIntValue("status"));
        // The holder of post 503 is returned as the depository's first manager.
        JSONArray managers = getJson("/repository/findManagerByDid", "did", String.valueOf(did)).getJSONArray("data");
        assertEquals("10002", managers.getJSONObject(0).getString("number"));
        // The posts of company 320 include 仓储中心.
        assertTrue(getJson("/repository/findPostByCompany", "company", "320").toJSONString().contains("仓储中心"));
    }
}
