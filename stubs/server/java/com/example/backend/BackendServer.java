// Stands in for the app's own server (/app), the OCR cloud (/api/predict/ocr_general, read by Debian's tesseract)
// and the upload store (/oss): one in-process HTTP server on 127.0.0.1, state in memory seeded from /backend-seed.json.
package com.example.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BackendServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String NO_SEA_RIGHT = "管理员暂未开启此权限!";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject state;

    private BackendServer(HttpServer server, JsonObject state) {
        this.server = server;
        this.state = state;
    }

    public static BackendServer start() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            BackendServer backend = new BackendServer(http, seed);
            http.createContext("/app/", backend.guarded(backend::app));
            http.createContext("/api/predict/ocr_general", backend.guarded(backend::ocr));
            http.createContext("/oss/", backend.guarded(backend::oss));
            http.setExecutor(backend.executor);
            http.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String appUrl() {
        return base() + "/app";
    }

    public String ocrUrl() {
        return base() + "/api/predict/ocr_general";
    }

    public String ossUrl() {
        return base() + "/oss";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public JsonObject state() {
        return state;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---------------------------------------------------------------- app server (/app)

    private void app(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String route = ex.getRequestURI().getPath().substring("/app".length());
        JsonObject answer;
        synchronized (state) {
            answer = route(route, ex.getRequestHeaders().getFirst("token"), p);
        }
        send(ex, 200, answer);
    }

    private JsonObject route(String route, String token, Map<String, String> p) {
        if (route.equals("/login/login")) {
            return login(p);
        }
        JsonObject user = userByToken(token);
        if (user == null) {
            return answer(501, "登录已过期，请重新登录", null);
        }
        switch (route) {
            case "/login/updateUserInfo":
                return answer(0, "获取成功", userData(user));
            case "/login/updateUserConfig":
                return updateUserConfig(user, p);
            case "/login/joinCompany":
                return joinCompany(user, p);
            case "/task/seaList":
                return seaList(user);
            case "/task/seaImport":
                return seaImport(user, p);
            case "/task/getCalledNum":
                return getCalledNum(p);
            case "/task/blackCheck":
                return answer(0, "检测成功", blacklisted(p.getOrDefault("mobile", "")));
            case "/task/numberOptimize":
                return answer(0, "优化成功", blacklisted(p.getOrDefault("phone", "")));
            case "/task/addBlack":
                return addBlack(p);
            case "/task/sensitiveBlackCheckFree":
                return isBlack(p.getOrDefault("mobile", ""))
                        ? answer(1, "该号码为敏感号码，已为您跳过", null) : answer(0, "检测通过", null);
            case "/task/uploadCallLog":
                return uploadCallLog(user, p);
            case "/task/bindCallBack":
                return bindCallBack(user, p);
            case "/task/queryCallBackStatus":
                return queryCallBackStatus(user, p);
            case "/task/uploadCallBackLog":
                return uploadCallBackLog(user, p);
            case "/task/OCRAccount":
                return ocrAccount(user);
            case "/task/importAdd":
                return importAdd(p);
            case "/task/smsModelList":
                return answer(0, "获取成功", state.getAsJsonArray("smsModels").deepCopy());
            case "/task/collect":
                return collect(user, p);
            case "/task/customDataList":
                return customDataList();
            case "/task/customDataImport":
                return customDataImport(p);
            default:
                return answer(404, "接口不存在：" + route, null);
        }
    }

    private JsonObject login(Map<String, String> p) {
        for (JsonElement e : state.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (str(user, "phone").equals(p.get("phone")) && str(user, "password").equals(p.get("password"))) {
                user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                return answer(0, "登录成功", userData(user));
            }
        }
        return answer(1, "账号或密码错误", null);
    }

    private JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (JsonElement e : state.getAsJsonArray("users")) {
            if (token.equals(str(e.getAsJsonObject(), "token"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The login data: token and the user's current info, rights and configs. */
    private JsonObject userData(JsonObject user) {
        ocrToday(user);
        JsonObject data = new JsonObject();
        data.addProperty("token", str(user, "token"));
        for (String key : new String[]{"userInfo", "permission", "userConfig", "sysConfig", "ipCallConfig"}) {
            data.add(key, user.get(key).deepCopy());
        }
        return data;
    }

    /** ocrNum counts the day's OCR uses: a new day (ocrDay set and past) starts again from 0. */
    private void ocrToday(JsonObject user) {
        String today = LocalDate.now().toString();
        if (user.has("ocrDay") && !str(user, "ocrDay").equals(today)) {
            user.getAsJsonObject("userInfo").addProperty("ocrNum", 0);
        }
        user.addProperty("ocrDay", today);
    }

    private JsonObject updateUserConfig(JsonObject user, Map<String, String> p) {
        JsonObject config = user.getAsJsonObject("userConfig");
        for (String key : config.keySet().toArray(new String[0])) {
            if (!p.containsKey(key)) {
                continue;
            }
            if (config.get(key).getAsJsonPrimitive().isNumber()) {
                config.addProperty(key, Integer.parseInt(p.get(key)));
            } else {
                config.addProperty(key, p.get(key));
            }
        }
        return answer(0, "修改成功", userData(user));
    }

    private JsonObject joinCompany(JsonObject user, Map<String, String> p) {
        JsonObject qr = JsonParser.parseString(p.getOrDefault("qrCodeStr", "{}")).getAsJsonObject();
        String companyId = qr.has("companyId") ? qr.get("companyId").getAsString() : "";
        for (JsonElement e : state.getAsJsonArray("companies")) {
            JsonObject company = e.getAsJsonObject();
            if (!str(company, "companyId").equals(companyId)) {
                continue;
            }
            if (!str(company, "verifyCode").equals(p.get("verifyCode"))) {
                break;
            }
            JsonObject info = user.getAsJsonObject("userInfo");
            info.addProperty("type", "企业");
            info.addProperty("companyId", company.get("companyId").getAsInt());
            info.addProperty("teamId", qr.has("teamId") ? qr.get("teamId").getAsInt() : company.get("teamId").getAsInt());
            info.addProperty("companyName", str(company, "name"));
            return answer(0, "加入成功", null);
        }
        return answer(1, "校验码错误", null);
    }

    private JsonObject seaList(JsonObject user) {
        if (!str(user.getAsJsonObject("permission"), "seaImport").equals("1")) {
            return answer(1, NO_SEA_RIGHT, null);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("seas")) {
            JsonObject sea = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("id", sea.get("id"));
            row.add("name", sea.get("name"));
            row.addProperty("sumNum", sea.getAsJsonArray("numbers").size());
            row.add("quota", sea.get("quota"));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("seaList", list);
        return answer(0, "获取成功", data);
    }

    private JsonObject seaImport(JsonObject user, Map<String, String> p) {
        if (!str(user.getAsJsonObject("permission"), "seaImport").equals("1")) {
            return answer(1, NO_SEA_RIGHT, null);
        }
        JsonObject sea = byId(state.getAsJsonArray("seas"), p.get("seaId"));
        if (sea == null) {
            return answer(1, "公海不存在", null);
        }
        int num = Math.min(Integer.parseInt(p.getOrDefault("num", "0")), sea.get("quota").getAsInt());
        JsonArray taken = take(sea.getAsJsonArray("numbers"), num);
        return answer(0, taken.size() == 0 ? "公海暂无号码" : "导入成功", taken);
    }

    private JsonObject getCalledNum(Map<String, String> p) {
        JsonArray data = new JsonArray();
        for (String phone : p.getOrDefault("phone", "").split(",")) {
            if (phone.trim().isEmpty()) {
                continue;
            }
            int n = 0;
            for (JsonElement e : state.getAsJsonArray("callLog")) {
                if (str(e.getAsJsonObject(), "phone").equals(phone.trim())) {
                    n++;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty(phone.trim(), n);
            data.add(row);
        }
        return answer(0, "获取成功", data);
    }

    private boolean isBlack(String phone) {
        for (JsonElement e : state.getAsJsonArray("blacklist")) {
            if (e.getAsString().equals(phone.trim())) {
                return true;
            }
        }
        return false;
    }

    /** The numbers of a comma list that are on the blacklist, in the order asked. */
    private JsonArray blacklisted(String phones) {
        JsonArray data = new JsonArray();
        for (String phone : phones.split(",")) {
            if (!phone.trim().isEmpty() && isBlack(phone)) {
                data.add(phone.trim());
            }
        }
        return data;
    }

    private JsonObject addBlack(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "").trim();
        if (mobile.isEmpty()) {
            return answer(1, "号码不能为空", null);
        }
        if (!isBlack(mobile)) {
            state.getAsJsonArray("blacklist").add(mobile);
        }
        return answer(0, "拉黑成功", null);
    }

    private JsonObject uploadCallLog(JsonObject user, Map<String, String> p) {
        JsonObject call = new JsonObject();
        p.forEach(call::addProperty);
        call.addProperty("userId", user.getAsJsonObject("userInfo").get("id").getAsInt());
        call.addProperty("callWay", "手机");
        call.addProperty("uploadTime", LocalDateTime.now().format(TIME));
        state.getAsJsonArray("callLog").add(call);
        return answer(0, "上传成功", p.get("id"));
    }

    private JsonObject bindCallBack(JsonObject user, Map<String, String> p) {
        String b = p.getOrDefault("B", "").trim();
        if (isBlack(b)) {
            return answer(1, "呼叫失败，该号码已被列入黑名单", null);
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        session.addProperty("B", b);
        session.addProperty("name", p.getOrDefault("name", ""));
        session.addProperty("userId", user.getAsJsonObject("userInfo").get("id").getAsInt());
        session.addProperty("bindMillis", System.currentTimeMillis());
        session.addProperty("bindTime", LocalDateTime.now().format(TIME));
        state.getAsJsonObject("sessions").add(sessionId, session);
        JsonObject data = new JsonObject();
        data.addProperty("sessionId", sessionId);
        return answer(0, "请求已发送", data);
    }

    private JsonObject session(JsonObject user, Map<String, String> p) {
        JsonObject sessions = state.getAsJsonObject("sessions");
        String sessionId = p.getOrDefault("sessionId", "");
        if (!sessions.has(sessionId)) {
            return null;
        }
        JsonObject session = sessions.getAsJsonObject(sessionId);
        return session.get("userId").getAsInt() == user.getAsJsonObject("userInfo").get("id").getAsInt() ? session : null;
    }

    private JsonObject queryCallBackStatus(JsonObject user, Map<String, String> p) {
        JsonObject session = session(user, p);
        if (session == null) {
            return answer(1, "通话记录不存在", null);
        }
        if (!session.has("queryMillis")) {
            session.addProperty("queryMillis", System.currentTimeMillis());
        }
        JsonObject data = new JsonObject();
        data.addProperty("sessionId", p.get("sessionId"));
        return answer(0, "查询成功", data);
    }

    private JsonObject uploadCallBackLog(JsonObject user, Map<String, String> p) {
        JsonObject session = session(user, p);
        if (session == null) {
            return answer(1, "通话记录不存在", null);
        }
        long callLong = session.has("queryMillis")
                ? (session.get("queryMillis").getAsLong() - session.get("bindMillis").getAsLong()) / 1000 : 0;
        if (!session.has("logged")) {
            JsonObject call = new JsonObject();
            call.addProperty("name", str(session, "name"));
            call.addProperty("phone", str(session, "B"));
            call.addProperty("calledLong", callLong + "");
            call.addProperty("isConnect", callLong > 0 ? "是" : "否");
            for (String key : new String[]{"isCollect", "isMsg", "isWechat"}) {
                call.addProperty(key, p.getOrDefault(key, "否"));
            }
            call.addProperty("callDateTime", str(session, "bindTime"));
            call.addProperty("sessionId", p.get("sessionId"));
            call.addProperty("userId", session.get("userId").getAsInt());
            call.addProperty("callWay", "线路");
            call.addProperty("uploadTime", LocalDateTime.now().format(TIME));
            state.getAsJsonArray("callLog").add(call);
            session.addProperty("logged", true);
        }
        JsonObject data = new JsonObject();
        data.addProperty("callLong", callLong);
        data.addProperty("time", str(session, "bindTime"));
        return answer(0, "上传成功", data);
    }

    private JsonObject ocrAccount(JsonObject user) {
        ocrToday(user);
        JsonObject info = user.getAsJsonObject("userInfo");
        info.addProperty("ocrNum", info.get("ocrNum").getAsInt() + 1);
        JsonObject data = new JsonObject();
        data.add("appCode", state.get("appCode"));
        return answer(0, "获取成功", data);
    }

    /** The next batch of numbers of a company task; handed-out numbers leave the task. */
    private JsonObject importAdd(Map<String, String> p) {
        for (JsonElement e : state.getAsJsonArray("companies")) {
            JsonObject task = byId(e.getAsJsonObject().getAsJsonArray("tasks"), p.get("taskId"));
            if (task != null) {
                JsonArray taken = take(task.getAsJsonArray("numbers"), task.get("batch").getAsInt());
                return answer(0, taken.size() == 0 ? "任务暂无可添加号码" : "获取成功", taken);
            }
        }
        return answer(1, "任务不存在", null);
    }

    private JsonObject collect(JsonObject user, Map<String, String> p) {
        JsonObject row = new JsonObject();
        row.addProperty("phone", p.getOrDefault("phone", ""));
        row.addProperty("name", p.getOrDefault("name", ""));
        row.addProperty("remark", p.getOrDefault("remark", ""));
        row.addProperty("userId", user.getAsJsonObject("userInfo").get("id").getAsInt());
        row.addProperty("time", LocalDateTime.now().format(TIME));
        state.getAsJsonArray("collected").add(row);
        return answer(0, "收藏成功", null);
    }

    private JsonObject customDataList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("customData")) {
            JsonObject row = new JsonObject();
            row.add("id", e.getAsJsonObject().get("id"));
            row.add("name", e.getAsJsonObject().get("name"));
            row.addProperty("sumNum", e.getAsJsonObject().getAsJsonArray("numbers").size());
            list.add(row);
        }
        return answer(0, "获取成功", list);
    }

    private JsonObject customDataImport(Map<String, String> p) {
        JsonObject list = byId(state.getAsJsonArray("customData"), p.get("id"));
        if (list == null) {
            return answer(1, "数据不存在", null);
        }
        JsonArray numbers = list.getAsJsonArray("numbers").deepCopy();
        return answer(0, numbers.size() == 0 ? "自定义数据暂无号码" : "获取成功", numbers);
    }

    // ---------------------------------------------------------------- OCR cloud (/api/predict/ocr_general)

    private void ocr(HttpExchange ex) throws IOException {
        String appCode;
        synchronized (state) {
            appCode = str(state, "appCode");
        }
        if (!("APPCODE " + appCode).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            JsonObject refused = new JsonObject();
            refused.addProperty("success", false);
            refused.addProperty("error_msg", "Invalid AppCode");
            send(ex, 401, refused);
            return;
        }
        JsonObject body = JsonParser.parseString(readBody(ex)).getAsJsonObject();
        byte[] image = Base64.getMimeDecoder().decode(body.get("image").getAsString());
        Path file = Files.createTempFile("ocr", ".img");
        String text;
        try {
            Files.write(file, image);
            Process process = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "eng", "--psm", "6")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(file);
        }
        JsonArray ret = new JsonArray();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                JsonObject word = new JsonObject();
                // Each entry holds only the recognised line of text as word, with no position box
                // (rect), which the OCR cloud's entries also carry.
                word.addProperty("word", line.trim());
                ret.add(word);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("ret", ret);
        send(ex, 200, answer);
    }

    // ---------------------------------------------------------------- upload store (/oss)

    /** PUT /oss/{name} keeps the bytes, base64, under state "uploads". */
    private void oss(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("PUT")) {
            ex.sendResponseHeaders(405, -1);
            ex.close();
            return;
        }
        String name = ex.getRequestURI().getPath().substring("/oss/".length());
        byte[] bytes = ex.getRequestBody().readAllBytes();
        synchronized (state) {
            state.getAsJsonObject("uploads").addProperty(name, Base64.getEncoder().encodeToString(bytes));
        }
        // Any PUT is stored whatever its query or headers, and no signature or authorization is
        // checked. The empty answer also carries no ETag header, which an object store returns for
        // an upload.
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    // ---------------------------------------------------------------- helpers

    private interface Route {
        void handle(HttpExchange ex) throws IOException;
    }

    /** A failing handler answers 500 with the error instead of dropping the connection. */
    private HttpHandler guarded(Route route) {
        return ex -> {
            try {
                route.handle(ex);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(ex, 500, answer(500, String.valueOf(e), null));
            }
        };
    }

    /** Query params, then a JSON body or a form body, into one map (JSON values as text). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        putForm(p, ex.getRequestURI().getRawQuery());
        String body = readBody(ex).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            putForm(p, body);
        }
        return p;
    }

    private static void putForm(Map<String, String> p, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject answer(int code, String msg, Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (data instanceof JsonElement) {
            answer.add("data", (JsonElement) data);
        } else if (data != null) {
            answer.addProperty("data", data.toString());
        }
        return answer;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject byId(JsonArray array, String id) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Removes up to n entries from the front of the array and returns them. */
    private static JsonArray take(JsonArray numbers, int n) {
        JsonArray taken = new JsonArray();
        while (taken.size() < n && numbers.size() > 0) {
            taken.add(numbers.remove(0));
        }
        return taken;
    }
}
