/*
 * Runs the business-type routes end to end as admin 10001: it adds, finds, renames, disables,
 * re-enables and deletes one uniquely named type. It then checks that a delete without an id is
 * refused. Each test signs in again before it runs. call posts JSON with the token, while find
 * queries by name and state without one. The second test goes through TestRestTemplate on the
 * random port, so the error reaches it as a real HTTP response.
 */
package com.beldarix.depository_manage.controller;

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
import org.springframework.test.web.servlet.MockMvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * RANDOM_PORT starts a real server, which TestRestTemplate needs; MockMvc runs alongside it
 * without using the network.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class BusinessTypeControllerTest {

    String token;

    @Autowired
    MockMvc mvc;

    @Autowired
    TestRestTemplate http;

    @BeforeEach
    void signIn() throws Exception {
        token = SignIn.token(mvc, "10001");
    }

    JSONObject call(String path, String body) throws Exception {
        return JSONObject.parseObject(mvc.perform(post("/businessType/" + path).header("user-token", token)
                .contentType(MediaType.APPLICATION_JSON).content(body)).andReturn().getResponse().getContentAsString());
    }

    JSONObject find(String name, int state) throws Exception {
        return JSONObject.parseObject(mvc.perform(get("/businessType/findBusinessType").param("name", name)
                .param("state", String.valueOf(state))).andReturn().getResponse().getContentAsString());
    }

    @Test
    void addListEditDisableDelete() throws Exception {
        // nanoTime makes the name unique per run, so rows left by earlier runs never match the
        // counts below.
        String name = "bt" + System.nanoTime();
        assertEquals(200, call("addBusinessType", "{\"name\":\"" + name + "\"}").getIntValue("status"));
        JSONObject found = find(name, 1);
        assertEquals(1, found.getIntValue("count"));
        // The new row's id is taken from the first and only match.
        long id = found.getJSONArray("data").getJSONObject(0).getLongValue("id");

        assertEquals(200, call("updateBusinessType", "{\"id\":" + id + ",\"name\":\"" + name + "x\"}").getIntValue("status"));
        assertEquals(1, find(name + "x", 1).getIntValue("count"));

        // As the asserts treat them, state 1 lists enabled types, 2 disabled ones and 3 deleted
        // ones. The single-id form disables a type, and the ids, count and state form sets state 1
        // again.
        assertEquals(200, call("forbiddenBusinessType", "{\"id\":" + id + "}").getIntValue("status"));
        assertEquals(1, find(name + "x", 2).getIntValue("count"));
        assertEquals(200, call("forbiddenBusinessType", "{\"ids\":[" + id + "],\"count\":1,\"state\":1}").getIntValue("status"));
        assertEquals(1, find(name + "x", 1).getIntValue("count"));

        assertEquals(200, call("deleteBusinessType", "{\"id\":" + id + "}").getIntValue("status"));
        // Delete is soft: the type leaves state 1 but is still found under state 3.
        assertEquals(0, find(name + "x", 1).getIntValue("count"));
        assertEquals(1, find(name + "x", 3).getIntValue("count"));
    }

    @Test
    void deleteWithoutIdOrIdsIsRefused() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("user-token", token);
        ResponseEntity<JSONObject> answer = http.postForEntity("/businessType/deleteBusinessType",
                new HttpEntity<>("{}", headers), JSONObject.class);
        // Over real HTTP the refusal arrives as a status code and a JSON body, whereas MockMvc, as
        // CompanyTest shows, surfaces it as an exception.
        assertEquals(500, answer.getStatusCodeValue());
        assertEquals("所需请求参数缺失！", answer.getBody().getString("message"));
    }
}
