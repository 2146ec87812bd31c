/*
 * Test base that sends JSON requests to the app's routes through MockMvc as one of the seed users,
 * then reads database rows back through JdbcTemplate. call signs a user in the first time that
 * user is used. materialType and material build fixtures through the same routes as user 10001. id
 * and map keep the SQL lookups and request bodies short.
 */
package com.beldarix.depository_manage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The setup the record and group tests share: seed users call the program's routes (signed in once), and the tests
 * read back what the routes wrote.
 */
public abstract class RouteCalls {

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * Static, so tokens survive across test instances in one JVM and each user signs in at most
     * once.
     */
    protected static final Map<String, String> tokens = new HashMap<>();

    protected JSONObject call(String user, String method, String path, Object body) throws Exception {
        if (!tokens.containsKey(user)) tokens.put(user, SignIn.token(mvc, user));
        var request = MockMvcRequestBuilders.request(method, URI.create(path)).header("user-token", tokens.get(user))
                .header("user-agent", SignIn.USER_AGENT).contentType(MediaType.APPLICATION_JSON);
        if (body != null) request.content(JSON.toJSONString(body));
        // The response body is read as UTF-8 and parsed as a JSON object, so a response that is
        // not JSON throws.
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    protected static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Reads the arguments as key, value pairs: map("a", 1, "b", 2) gives {a=1, b=2}. An odd
        // count throws ArrayIndexOutOfBoundsException, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    protected int id(String sql, Object... args) {
        // queryForObject throws unless the query yields exactly one row.
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    /** A top-level material type; returns its oldId. */
    protected long materialType(String tname) throws Exception {
        call("10001", "POST", "/materialType/materialType_add", map("tname", tname, "materialTypeId", "", "introduce", ""));
        // The type name must be unique, or this lookup finds several rows and throws.
        return jdbc.queryForObject("select oldId from materialtype where tname = ?", Long.class, tname);
    }

    /** A material of the type at 2.5 yuan; returns its id. */
    protected int material(String mname, long oldId, String unit) throws Exception {
        // The type is found by the oldId that materialType returned, and the material name must be
        // unique for the lookup that follows.
        call("10001", "POST", "/material/material_add", map("mname", mname, "typeId", id("select id from materialtype where oldId = ?", oldId), "unit", unit, "price", "2.5"));
        return id("select id from material where mname = ?", mname);
    }
}
