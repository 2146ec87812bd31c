/*
 * Integration tests of spreadsheet import, which runs in two phases. An upload stages the rows
 * read from an xlsx that sheet builds in memory and answers with dataList, the accepted rows, and
 * errMsg, the refused ones. A later post with result "yes" commits what is staged; any other
 * answer commits nothing. Commit progress is pushed as text over a WebSocket, which listen must
 * open before the commit so that no message is missed. send adds the sign-in headers and reads the
 * reply as UTF-8, and upload, post and rows build on it. depository makes a depository with one
 * place through the routes, so stock rows have somewhere to go. Names and codes carry a nanoTime
 * suffix so that repeated runs do not collide.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.excel.EasyExcel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.SignIn;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class ExcelImportTest {

    /**
     * Each string is one header row whose cells sheet splits on '|'. The row strings in the tests
     * follow the same column order.
     */
    static final String MT = "分类名称|编码|上级编码|介绍", MAT = "物料名称|物料编码|规格型号|单位|类型编码|物料类型",
            INV = "物料名称|规格型号|物料编码|仓库编码|库位编码|数量";

    @Autowired
    MockMvc mvc;

    /**
     * MockMvc has no socket, so the WebSocket needs the real server port.
     */
    @LocalServerPort
    int port;

    /** An xlsx sheet as a user fills it: one header row, cells split on '|', empty cells left blank. */
    static byte[] sheet(String head, String... rows) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // EasyExcel takes each column's head as a list, and one-element lists give a single header
        // row.
        List<List<String>> heads = Arrays.stream(head.split("\\|")).map(List::of).collect(Collectors.toList());
        List<List<String>> data = new ArrayList<>();
        for (String row : rows) {
            // The -1 limit keeps trailing empty cells, so "a||" gives three cells rather than one.
            // Empty cells become null so they are written blank.
            data.add(Arrays.stream(row.split("\\|", -1)).map(c -> c.isEmpty() ? null : c).collect(Collectors.toList()));
        }
        EasyExcel.write(out).head(heads).sheet("s").doWrite(data);
        return out.toByteArray();
    }

    String send(String token, MockHttpServletRequestBuilder request) throws Exception {
        // The body is decoded as UTF-8 whatever charset the response declares, because the
        // messages compared are Chinese text.
        return mvc.perform(request.header("user-token", token).header("user-agent", SignIn.USER_AGENT))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    JSONObject upload(String token, String url, byte[] xlsx) throws Exception {
        // The part is named "file" and gets a distinct nanoTime file name. Only the reply's data
        // object is returned.
        return JSON.parseObject(send(token, multipart(url).file(new MockMultipartFile("file", System.nanoTime() + ".xlsx", null, xlsx))))
                .getJSONObject("data");
    }

    String post(String token, String url, Map<String, Object> body) throws Exception {
        // This class's own method named post shadows any static import of that name, so the
        // builder is written as MockMvcRequestBuilders.post in full.
        return send(token, org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }

    JSONArray rows(String token, String url, String... params) throws Exception {
        MockHttpServletRequestBuilder get = get(url);
        // params are read as name/value pairs, so ("mname", n) adds ?mname=n. An odd count runs
        // past the end of the array.
        for (int i = 0; i < params.length; i += 2) {
            get.param(params[i], params[i + 1]);
        }
        return JSON.parseObject(send(token, get)).getJSONArray("data");
    }

    /** Progress messages pushed to /webSocket/{number}. */
    BlockingQueue<String> listen(String number) {
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://localhost:" + port + "/webSocket/" + number),
                new WebSocket.Listener() {
                    // Each text frame is appended and one more frame is requested; without
                    // request(1) no frame arrives after the first. Returning null lets the frame
                    // be released at once.
                    public CompletionStage<?> onText(WebSocket ws, CharSequence text, boolean last) {
                        messages.add(text.toString());
                        ws.request(1);
                        return null;
                    }
                }).join();
        return messages;
    }

    /** A depository with one place (max 10) made through the routes; returns {id, code}. */
    String[] depository(String token, String name) throws Exception {
        post(token, "/repository/depository", Map.of("dname", name, "depositoryId", "", "cid", "320", "adminorg", "361",
                "maxNumber", "1000", "address", "", "introduce", ""));
        JSONObject d = rows(token, "/repository/warehouseRecord", "dname", name).getJSONObject(0);
        // One place at x 1, z 1, with room for 0 to 10.
        post(token, "/place/addPlace", Map.of("type", "one", "place_x", "1", "place_z", "1", "min", "0", "max", "10",
                "depositoryId", d.getString("id")));
        return new String[]{d.getString("id"), d.getString("code")};
    }

    @Test
    void typesMaterialsAndStockAreStagedThenImportedWithProgress() throws Exception {
        String t = SignIn.token(mvc, "10002"), n = "x" + System.nanoTime();
        // b falls in 100000..199989. For example, nanoTime/1000 = 250000 gives 250000 % 99990 =
        // 50020 and b = 150020. b+2 stays below the 200000 base used by the next test.
        long b = 100000 + System.nanoTime() / 1000 % 99990;
        // Opened before any import so that the progress of each commit is caught.
        BlockingQueue<String> progress = listen("10002");

        // three types, the first code already taken
        post(t, "/materialType/materialType_add", Map.of("tname", "甲" + n, "introduce", "", "materialTypeId", "", "oldId", b));
        // Three rows. The first reuses code b, which 甲 already holds, and is refused. The other
        // two are new types, and the last names the second as its parent, so the parent comes from
        // the same sheet.
        JSONObject staged = upload(t, "/excel/importExcelByMT", sheet(MT, "乙" + n + "|" + b + "||", "丙" + n + "|" + (b + 1) + "||",
                "丁" + n + "|" + (b + 2) + "|" + (b + 1) + "|"));
        assertEquals(2, staged.getJSONArray("dataList").size());
        assertEquals("[\"第2行出现异常，编码为" + b + "已存在对应类型\"]", staged.getString("errMsg"));
        post(t, "/excel/realImportMaterialType", Map.of("result", "yes"));
        // poll returns null after 10 s without a message, which fails the test; the message must
        // name the last type.
        assertTrue(progress.poll(10, TimeUnit.SECONDS).contains("丁" + n));
        // The type added directly plus the two imported ones.
        assertEquals(3, rows(t, "/materialType/materialTypeRecord", "tname", n).size());

        // three materials under them, the first code already taken; the second gets a new code
        post(t, "/material/material_add", Map.of("mname", "A" + n, "code", "C" + n, "version", "V", "unit", "个", "typeId", b, "price", "1"));
        // Three rows. A2 reuses code C+n and is refused. B has no code and type code b+1, and
        // should be given a generated code. D names its type by type name rather than by code.
        staged = upload(t, "/excel/importExcelByMaterial", sheet(MAT, "A2" + n + "|C" + n + "|V|个||丙" + n,
                "B" + n + "||V|个|" + (b + 1) + "|", "D" + n + "|D" + n + "|V|箱||丁" + n));
        assertEquals(2, staged.getJSONArray("dataList").size());
        assertTrue(staged.getString("errMsg").contains("编码为：C" + n + "的物料已存在"));
        post(t, "/excel/realImportMaterial", Map.of("result", "yes"));
        assertTrue(progress.poll(10, TimeUnit.SECONDS).contains("D" + n));
        JSONArray materials = rows(t, "/material/material", "mname", n);
        assertEquals(3, materials.size());
        // This also proves that the blank code was filled in and that type code b+1 was kept as
        // materialTypeId.
        assertTrue(materials.stream().map(m -> (JSONObject) m).anyMatch(m -> m.getString("mname").equals("B" + n)
                && m.getString("code") != null && m.getLong("materialTypeId") == b + 1));

        // stock into the depository's place and its default place; an unknown place is reported
        String[] d = depository(t, "导入仓" + n);
        // The place code joins the depository code's last two characters with "0101", so a code
        // ending "07" gives "070101".
        String place = d[1].substring(d[1].length() - 2) + "0101";
        // Three rows: B by name and place with 5, D with no place with 2, and D on place 999999,
        // which is refused as unknown.
        staged = upload(t, "/excel/importInventory", sheet(INV, "B" + n + "|V||" + d[1] + "|" + place + "|5",
                "D" + n + "|V|D" + n + "|" + d[1] + "||2", "D" + n + "|V|D" + n + "|" + d[1] + "|999999|1"));
        assertEquals(2, staged.getJSONArray("dataList").size());
        assertTrue(staged.getString("errMsg").contains("该仓库没有该库位"));
        post(t, "/excel/realImportInventory", Map.of("result", "yes"));
        assertTrue(progress.poll(10, TimeUnit.SECONDS).contains("D" + n));
        JSONArray stock = rows(t, "/material/findInventory", "mname", n);
        // Sorted so the test does not rely on the row order returned by findInventory.
        assertEquals(List.of(2.0, 5.0), stock.stream().map(s -> ((JSONObject) s).getDouble("quantity")).sorted().collect(Collectors.toList()));
    }

    @Test
    void anythingButYesImportsNothingAndAFailedSheetShowsNoEarlierRows() throws Exception {
        String t = SignIn.token(mvc, "10004"), n = "y" + System.nanoTime();
        // Base 200000 keeps these codes apart from the other tests' ranges.
        long b = 200000 + System.nanoTime() / 1000 % 99990;
        byte[] good = sheet(MT, "甲" + n + "|" + b + "||", "乙" + n + "|" + (b + 1) + "||");
        assertEquals(2, upload(t, "/excel/importExcelByMT", good).getJSONArray("dataList").size());
        // no readable row: the unconfirmed rows above are neither shown nor kept
        JSONObject failed = upload(t, "/excel/importExcelByMT", sheet(MT, "丙" + n + "|abc||", "丁" + n + "|def||"));
        assertEquals(0, failed.getJSONArray("dataList").size());
        assertEquals(2, failed.getJSONArray("errMsg").size());

        // Stages the good rows again and then answers "no", so the name search must find no types.
        upload(t, "/excel/importExcelByMT", good);
        post(t, "/excel/realImportMaterialType", Map.of("result", "no"));
        assertEquals(0, rows(t, "/materialType/materialTypeRecord", "tname", n).size());
    }

    @Test
    void stockSheetReportsBadRowsAndKeepsTheFractionInSplitStock() throws Exception {
        String t = SignIn.token(mvc, "10004"), n = "z" + System.nanoTime();
        long b = 300000 + System.nanoTime() / 1000 % 99990;
        post(t, "/materialType/materialType_add", Map.of("tname", "类" + n, "introduce", "", "materialTypeId", "", "oldId", b));
        post(t, "/material/material_add", Map.of("mname", "M" + n, "code", "M" + n, "version", "V", "unit", "箱", "typeId", b, "price", "1"));
        String mid = rows(t, "/material/material", "mname", n).getJSONObject(0).getString("id");
        // One box splits into 12 pieces, which gives the 30 below: 2.5 × 12.
        post(t, "/split/splitAdd", Map.of("mid", mid, "oldUnit", "箱", "newUnit", "个", "quantity", "12"));
        String[] d = depository(t, "拆分仓" + n);
        // row ends with the quantity column empty, so row + "2.5" fills it and row on its own has
        // a blank quantity.
        String place = d[1].substring(d[1].length() - 2) + "0101", row = "M" + n + "|V|M" + n + "|" + d[1] + "|" + place + "|";

        // Four rows: 2.5 of M, an unknown material N, a blank quantity, and 8 more of M on the
        // same place. Only the first is staged, and three different errors are expected.
        JSONObject staged = upload(t, "/excel/importInventory", sheet(INV, row + "2.5", "N" + n + "|V|N" + n + "|" + d[1] + "|" + place + "|1",
                row, row + "8"));
        assertEquals(1, staged.getJSONArray("dataList").size());
        String errors = staged.getString("errMsg");
        assertTrue(errors.contains("没有该物料") && errors.contains("必填字段为空") && errors.contains("该库位无法存放当前数目的物料"), errors);

        post(t, "/excel/realImportInventory", Map.of("result", "yes"));
        // 2 boxes in stock and on the place, the half box as 6 loose pieces: 30 pieces in all
        JSONObject stock = rows(t, "/material/findInventory", "depositoryId", d[0]).getJSONObject(0);
        assertEquals(2.0, stock.getDouble("baseUnitQuantity"));
        assertEquals(30.0, stock.getDouble("quantity"));
    }

    @Test
    void aOneRowStockSheetKeepsItsHundredths() throws Exception {
        String t = SignIn.token(mvc, "10004"), n = "w" + System.nanoTime();
        long b = 400000 + System.nanoTime() / 1000 % 99990;
        post(t, "/materialType/materialType_add", Map.of("tname", "类" + n, "introduce", "", "materialTypeId", "", "oldId", b));
        post(t, "/material/material_add", Map.of("mname", "M" + n, "code", "M" + n, "version", "V", "unit", "个", "typeId", b, "price", "1"));
        String[] d = depository(t, "一行仓" + n);
        String place = d[1].substring(d[1].length() - 2) + "0101";
        // A single data row with a two-decimal quantity.
        JSONObject staged = upload(t, "/excel/importInventory", sheet(INV, "M" + n + "|V|M" + n + "|" + d[1] + "|" + place + "|0.29"));
        assertEquals(1, staged.getJSONArray("dataList").size());
        post(t, "/excel/realImportInventory", Map.of("result", "yes"));
        JSONObject stock = rows(t, "/material/findInventory", "depositoryId", d[0]).getJSONObject(0);
        // An exact double comparison, so the stored value must come back as 0.29 and not as a
        // rounded neighbour.
        assertEquals(0.29, stock.getDouble("quantity"));
        // the place holds the same hundredths
        assertEquals(29, rows(t, "/place/findPlace", "did", d[0]).getJSONObject(0).getIntValue("quantity"));
    }
}
