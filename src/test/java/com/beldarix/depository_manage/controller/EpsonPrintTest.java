/*
 * Integration tests of the printer routes and the label print page, run against the application
 * started on a random port. Most calls go in-process through MockMvc via call, which posts a JSON
 * body with the user-token and user-agent headers supplied by SignIn and parses the reply with
 * fastjson. The one call that must see a raw HTTP status uses TestRestTemplate instead. The
 * settings test loads printer 0 before reading the settings page. The label test creates a type,
 * then a material under that type's code, then looks up the material's id, because each step needs
 * the value made by the step before.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.SignIn;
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
import org.springframework.test.web.servlet.MvcResult;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The Epson printer jobs against the printer stand-ins (stubs/epson), and the label page.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class EpsonPrintTest {

    @Autowired
    MockMvc mvc;

    /**
     * Sends real HTTP to the random port, so the status code set by error handling is seen exactly
     * as a client would get it.
     */
    @Autowired
    TestRestTemplate http;

    /**
     * An empty body string is sent to routes that take no parameters.
     */
    JSONObject call(String token, String path, String body) throws Exception {
        return JSONObject.parseObject(mvc.perform(post(path).header("user-token", token).header("user-agent", SignIn.USER_AGENT)
                .contentType(MediaType.APPLICATION_JSON).content(body)).andReturn().getResponse().getContentAsString());
    }

    @Test
    void listChooseAndLoadPrintSettings() throws Exception {
        String token = SignIn.token(mvc, "10004");
        assertEquals(Arrays.asList("EPSON TM-C3500"), call(token, "/Epson/GetPrinterInfoList", "").getJSONArray("data"));
        // Index 0 picks the single printer listed above, and the settings page read next depends
        // on this load.
        assertEquals(200, call(token, "/Epson/PrintSettingLoad", "{\"index\":0}").getIntValue("status"));

        JSONObject settings = call(token, "/Epson/updatePrintSettingPage", "").getJSONObject("data");
        // JSONArray is a List, so these comparisons check both the entries and their order.
        assertEquals(Arrays.asList("Continuous Paper 112mm", "Die-cut Label 102 x 76mm", "Die-cut Label 102 x 51mm",
                "Black Mark Label 102 x 152mm", "Continuous Label 76mm"), settings.getJSONArray("StrMediaLayoutList"));
        assertEquals(Arrays.asList("Plain Paper", "Matte Paper", "Synthetic", "Glossy Paper", "Texture Paper"),
                settings.getJSONArray("StrMediaTypeList"));
        // the qualities of the current media type (Matte Paper)
        assertEquals(Arrays.asList("360x180dpi", "360x360dpi", "720x360dpi"), settings.getJSONArray("StrPrintQualityList"));
    }

    @Test
    void choosingWithoutIndexIsRefused() {
        // Only content type and user agent are set, so no user-token is sent, and the body "{}"
        // carries no index.
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("user-agent", SignIn.USER_AGENT);
        ResponseEntity<String> answer = http.postForEntity("/Epson/PrintSettingLoad", new HttpEntity<>("{}", headers), String.class);
        assertEquals(500, answer.getStatusCodeValue());
        assertEquals("缺少必要参数", JSONObject.parseObject(answer.getBody()).getString("message"));
    }

    @Test
    void labelPageOfAMaterial() throws Exception {
        String token = SignIn.token(mvc, "10001");
        long n = System.nanoTime();
        // The nanoTime remainder keeps the code at nine digits from 900000000 up. For example, n =
        // 1234567890123 gives 900000000 + 67890123 = 967890123, which still fits in an int.
        long typeCode = 900000000L + n % 100000000L;
        call(token, "/materialType/materialType_add", "{\"tname\":\"t" + n + "\",\"materialTypeId\":\"\",\"oldId\":" + typeCode + "}");
        call(token, "/material/material_add", "{\"mname\":\"m" + n + "\",\"code\":\"c" + n + "\",\"version\":\"v" + n
                + "\",\"unit\":\"个\",\"typeId\":" + typeCode + "}");
        // The material name is unique to this run, so the first match is the material just added.
        int mid = call(token, "/material/findMaterialByCondition", "{\"mname\":\"m" + n + "\"}")
                .getJSONArray("data").getJSONObject(0).getIntValue("id");

        MvcResult page = mvc.perform(get("/printCode").param("mid", String.valueOf(mid)).param("flag", "1")
                .header("user-token", token).header("user-agent", SignIn.USER_AGENT)).andReturn();
        assertEquals("pages/JcPrinter/PrinterIndex", page.getModelAndView().getViewName());
        String html = page.getResponse().getContentAsString();
        // The page body is the assertion message, so a failure shows what was rendered.
        assertTrue(html.contains("m" + n) && html.contains("c" + n) && html.contains("v" + n), html);
    }
}
