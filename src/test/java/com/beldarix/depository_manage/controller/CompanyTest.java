/*
 * Calls the organisation, post-role, tree, user, construction-unit and notice routes through
 * MockMvc as seed users. It checks the answers against the seeded organisation and against rows
 * read or written with JdbcTemplate. call signs each user in once, adds the token and the browser
 * user-agent, and returns the MvcResult. json parses the body, postJson posts as admin 10001, and
 * model reads the view model. Names built from nanoTime keep each run's rows apart, and depository
 * inserts depositories straight into the table so post roles have targets.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.SignIn;
import com.beldarix.depository_manage.entity.ConstructionUnit;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.pojo.AdministrationP;
import com.beldarix.depository_manage.pojo.NoticeP;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Organisation and posts, post roles on depositories, the pickers' trees, user screens, construction units, notices.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class CompanyTest {

    /**
     * Static, so each seed user signs in once per JVM and every test of this class shares the
     * token.
     */
    static final Map<String, String> TOKENS = new HashMap<>();

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    MvcResult call(String number, MockHttpServletRequestBuilder request) throws Exception {
        if (!TOKENS.containsKey(number)) {
            TOKENS.put(number, SignIn.token(mvc, number));
        }
        // The user-agent header goes with every request and matches the agent used at sign-in.
        return mvc.perform(request.header("user-token", TOKENS.get(number)).header("user-agent", SignIn.USER_AGENT)).andReturn();
    }

    JSONObject json(String number, MockHttpServletRequestBuilder request) throws Exception {
        return JSON.parseObject(call(number, request).getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    JSONObject postJson(String path, String body) throws Exception {
        return json("10001", post(path).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    Map<String, Object> model(String number, String path) throws Exception {
        return call(number, get(path)).getModelAndView().getModel();
    }

    /**
     * Returns the managers list as raw JSON text, so tests check user numbers with contains and an
     * empty list as "[]".
     */
    String managers(int did) throws Exception {
        return json("10001", get("/repository/findManagerByDid").param("did", String.valueOf(did))).getString("data");
    }

    int depository(String dname, int parentId) {
        // code repeats the name, and cid 320 and adminorg '363' are fixed seed ids. Callers pass 0
        // as parentId for depositories without a parent.
        jdbc.update("insert into depository (dname, code, parentId, cid, adminorg) values (?, ?, ?, 320, '363')", dname, dname, parentId);
        // The name must be unique for this lookup, which the nanoTime prefix in callers ensures.
        return jdbc.queryForObject("select id from depository where dname = ?", Integer.class, dname);
    }

    @Test
    void organisationDownToPosts() throws Exception {
        // With an empty superior at level 3, the first page is expected to include the seeded
        // company.
        JSONObject top = json("10001", post("/company/allCompanyByParent").param("superior", "").param("level", "3")
                .param("page", "1").param("size", "10"));
        assertTrue(top.getString("data").contains("贝达瑞克科技有限公司"));
        // Company 320's level-3 children include 仓储中心, whose id 361 is used below for the level-4
        // view and for its posts.
        List<AdministrationP> units = (List<AdministrationP>) model("10001", "/findCompanyByParentId?parentId=320&level=3").get("administrationPList");
        assertTrue(units.stream().anyMatch(u -> u.getName().equals("仓储中心")));
        assertEquals("pages/company/companyByParentId", call("10001", get("/findCompanyByParentId?parentId=361&level=4")).getModelAndView().getViewName());
        assertTrue(model("10001", "/findPostByOrganization?organization=361").get("postList").toString().contains("仓管员"));
        JSONObject found = json("10001", post("/company/companyByCondition").param("name", "仓储").param("page", "1").param("size", "10"));
        // Exactly one organisation name in the seed contains 仓储.
        assertEquals(1, found.getIntValue("count"));
    }

    @Test
    void postRoleGrantMoveListRemove() throws Exception {
        String name = "pr" + System.nanoTime();
        // child hangs under parent, and other is a separate root that serves as the target of the
        // move below.
        int parent = depository(name, 0), child = depository(name + "c", parent), other = depository(name + "o", 0);
        // post 503 (仓管员) holds user 2 (10002), post 504 (工程部经理) user 119 (10003); both on one depository
        for (int postId : new int[]{503, 504}) {
            // The post id travels in the userid field, and classes 2 is the post-role kind used
            // throughout this test.
            assertEquals(200, postJson("/company/post_role", "{\"userid\":" + postId + ",\"depositoryId\":" + parent + ",\"classes\":2}").getIntValue("status"));
        }
        // A role granted on parent also shows on child, so a grant reaches the depository's
        // descendants.
        assertTrue(managers(parent).contains("10002") && managers(child).contains("10002"));
        String listed = json("10001", get("/company/findPostRole").param("postId", "503").param("classes", "2")).getString("data");
        // The closing quote pins whole names: the name followed by a quote cannot be the start of
        // the child's name.
        assertTrue(listed.contains(name + "\"") && listed.contains(name + "c\""));
        List<JSONObject> posts = json("10001", post("/company/allPostByOrganization").param("organization", "361").param("page", "1").param("size", "10"))
                .getJSONArray("data").toJavaList(JSONObject.class);
        // The space after the child's name keeps it from matching a longer name inside
        // depositoryName.
        assertTrue(posts.stream().anyMatch(p -> p.getIntValue("id") == 503 && p.getString("depositoryName").contains(name + "c ")));

        // moving and removing 503's role leaves 504's
        postJson("/company/postRole_edit", "{\"userid\":503,\"oldDepository\":" + parent + ",\"depositoryId\":" + other + "}");
        // Moving 503 from parent to other takes 10002 off parent, while 504's 10003 stays.
        assertTrue(!managers(parent).contains("10002") && managers(parent).contains("10003"));
        assertTrue(managers(other).contains("10002"));

        // depositoryIds removes the role from several depositories in one call.
        postJson("/company/postRole_del", "{\"userid\":503,\"depositoryIds\":[" + other + "," + child + "],\"classes\":2}");
        assertEquals("[]", managers(other));
        assertTrue(!managers(child).contains("10002") && managers(child).contains("10003"));
        postJson("/company/postRole_del", "{\"userid\":504,\"depositoryId\":" + child + ",\"classes\":2}");
        // child ends with no managers even though 504's grant on parent was never removed.
        assertEquals("[]", managers(child));
        Exception refused = assertThrows(Exception.class, () -> postJson("/company/postRole_del", "{\"classes\":2}"));
        // With neither userid nor depository ids, MockMvc rethrows the handler's exception wrapped
        // in another, so the message is on its cause.
        assertEquals("所需请求参数缺失！", refused.getCause().getMessage());
    }

    @Test
    void treesFromSeed() throws Exception {
        // departments with their people (by number, as the stock-taking reviewer field takes them); the company with its departments and their posts; WeChat Work's departments
        JSONObject store = json("10001", get("/company/managerTreeMenus")).getJSONArray("data").getJSONObject(0);
        // The first department is 361, and its first child is the person numbered 10002, not a
        // user id.
        assertEquals(List.of(361, 10002), List.of(store.getIntValue("id"), store.getJSONArray("children").getJSONObject(0).getIntValue("id")));
        JSONObject company = json("10001", get("/company/postTreeMenus")).getJSONArray("data").getJSONObject(0);
        assertEquals(List.of(361, 362, 363), ids(company.getJSONArray("children")));
        // Posts 502 and 503 hang under the company's first department, 361.
        assertEquals(List.of(502, 503), ids(company.getJSONArray("children").getJSONObject(0).getJSONArray("children")));
        JSONObject group = json("10001", get("/company/departmentTreeMenus")).getJSONArray("data").getJSONObject(0);
        // The WeChat Work departments 5, 6 and 7 sit three child levels below the first node.
        assertEquals(List.of(5, 6, 7), ids(group.getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(0).getJSONArray("children")));
    }

    List<Integer> ids(JSONArray nodes) {
        // Collects node ids in list order, so the asserts also pin the order in which the routes
        // return them.
        return nodes.stream().map(n -> ((JSONObject) n).getIntValue("id")).collect(Collectors.toList());
    }

    @Test
    void userPasswordAndAccountShowTheSignedInUser() throws Exception {
        // Both pages put the signed-in user, here ordinary user 10004, in the model.
        assertEquals("10004", ((UserByPort) model("10004", "/user_password").get("user")).getNumber());
        assertEquals("10004", ((UserByPort) model("10004", "/account_look").get("user")).getNumber());
    }

    @Test
    void constructionUnitAddEditDisableDelete() throws Exception {
        // The name is unique per run, so the search below matches only this unit.
        String name = "cu" + System.nanoTime();
        postJson("/company/constructionUnitAdd", "{\"name\":\"" + name + "\"}");
        JSONObject found = json("10001", get("/company/allConstructionUnit").param("name", name));
        assertEquals(1, found.getIntValue("count"));
        int id = found.getJSONArray("data").getJSONObject(0).getIntValue("id");

        postJson("/company/ConstructionUnitEdit", "{\"id\":" + id + ",\"name\":\"" + name + "x\"}");
        // The edit view's record shows that the rename was stored.
        assertEquals(name + "x", ((ConstructionUnit) model("10001", "/constructionUnitEdit?id=" + id).get("record")).getName());
        assertTrue(json("10001", get("/company/constructionUnitTree")).getString("data").contains(name + "x"));

        // a disabled unit leaves the picker
        postJson("/company/ConstructionUnitStateEdit", "{\"id\":" + id + "}");
        // contains(name) would also match the renamed name plus x, so its absence shows the unit
        // is gone from the tree.
        assertFalse(json("10001", get("/company/constructionUnitTree")).getString("data").contains(name));
        // Disabled units are still found under state 2.
        assertEquals(1, json("10001", get("/company/allConstructionUnit").param("name", name).param("state", "2")).getIntValue("count"));

        postJson("/company/ConstructionUnitDel", "{\"ids\":[" + id + "]}");
        assertEquals(0, json("10001", get("/company/allConstructionUnit").param("name", name)).getIntValue("count"));
        // Delete is soft: the unit leaves the default search but is found under state 3.
        assertEquals(1, json("10001", get("/company/allConstructionUnit").param("name", name).param("state", "3")).getIntValue("count"));
    }

    @Test
    void noticesShowToTheirDepartments() throws Exception {
        // All three notice titles share this prefix, so other notices can be filtered out.
        String title = "n" + System.nanoTime();
        // Stored as the current epoch milliseconds, so the dashboard, which shows today's notices,
        // includes them.
        long now = System.currentTimeMillis();
        // WeChat Work departments: 5 仓储中心 (user 2, 10002), 6 工程部
        jdbc.update("insert into notice (title, content, time, userId, viewRangeId) values (?, 'c', ?, 1, ''), (?, 'c', ?, 2, '5,'), (?, 'c', ?, 1, '6')",
                title + "all", now, title + "store", now, title + "eng", now);
        // Filtered to this run's titles and sorted, so that neither the route's order nor other
        // notices affect the check.
        List<String> seen = ((List<NoticeP>) model("10002", "/noticeAll").get("notices")).stream()
                .map(NoticeP::getTitle).filter(t -> t.startsWith(title)).sorted().collect(Collectors.toList());
        // User 10002 sees the notice with an empty range and the one ranged to department 5, but
        // not the one ranged to 6.
        assertEquals(List.of(title + "all", title + "store"), seen);
        // the dashboard shows the same range, of today
        assertEquals(seen, ((List<NoticeP>) model("10002", "/welcome").get("notices")).stream()
                .map(NoticeP::getTitle).filter(t -> t.startsWith(title)).sorted().collect(Collectors.toList()));
        // The page that notice_out renders for 10001 includes the unranged notice.
        assertTrue(call("10001", get("/notice_out")).getResponse().getContentAsString(StandardCharsets.UTF_8).contains(title + "all"));

        int id = jdbc.queryForObject("select id from notice where title = ?", Integer.class, title + "store");
        // The notice's author is user 2 (10002), so 10001 reads it as another user and gets the
        // notice-view page with the title rendered.
        MvcResult reader = call("10001", get("/noticeView?id=" + id));
        assertEquals("pages/notice/notice-view", reader.getModelAndView().getViewName());
        assertTrue(reader.getResponse().getContentAsString(StandardCharsets.UTF_8).contains(title + "store"));
        // the author sees the edit view with the range's names
        assertEquals("仓储中心,", ((NoticeP) model("10002", "/noticeView?id=" + id).get("record")).getViewRangeName());
    }
}
