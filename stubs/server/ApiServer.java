// Stand-in for the app's server (api-host.example): a small HTTP server speaking the client's protocol (service/NetUtil).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务端替身: 状态在内存中(启动时从 data.json 复制), 所有应答都由状态和请求算出.
 */
public class ApiServer {
    private static final String TIP_LOGIN = "登录已超时,请重新登录";

    private final HttpServer mServer;
    private final ExecutorService mPool;
    private final File mFilesDir;
    // 以下状态都由 this 加锁
    private final JsonObject mState;
    private final Map<String, String[]> mTokens = new HashMap<>(); // token -> {phone, brandId}
    private final Map<String, String> mCodes = new HashMap<>(); // phone#type -> 短信验证码
    private final Map<String, String> mDeviceTokens = new HashMap<>(); // token 或 imei -> devicetoken#tokentype
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextFeedbackId = 1;

    private ApiServer(HttpServer server, File dataFile) throws IOException {
        mServer = server;
        mFilesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            mState = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : mState.getAsJsonArray("feedback")) {
            mNextFeedbackId = Math.max(mNextFeedbackId, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        mPool = Executors.newFixedThreadPool(4);
        mServer.setExecutor(mPool);
        mServer.createContext("/", this::handle);
    }

    /** port 0 = 任意空闲端口; 只绑定 127.0.0.1 */
    public static ApiServer start(int port, File dataFile) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ApiServer api = new ApiServer(server, dataFile);
            server.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
        mPool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(args[0]);
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        ApiServer server = start(port, data);
        System.out.println("ApiServer " + server.url());
        System.out.flush();
    }

    // ---------------- HTTP ----------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/web/")) {
                servePage(ex, path);
            } else {
                TreeMap<String, String> params = "POST".equals(ex.getRequestMethod())
                        ? parseForm(readAll(ex.getRequestBody()))
                        : parseRawQuery(ex.getRequestURI().getRawQuery());
                JsonObject answer;
                synchronized (this) {
                    answer = api(path.substring(1), params);
                }
                if (answer == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(mFilesDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String type = "application/octet-stream";
        if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        }
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private void servePage(HttpExchange ex, String path) throws IOException {
        String p = html(path);
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p + "</title></head>"
                + "<body><h1>" + p + "</h1><p>页面 " + p + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** GET 的参数不解码: 客户端签名的就是这些原文 */
    private static TreeMap<String, String> parseRawQuery(String query) {
        TreeMap<String, String> map = new TreeMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i >= 0) {
                    map.put(pair.substring(0, i), pair.substring(i + 1));
                } else if (!pair.isEmpty()) {
                    map.put(pair, "");
                }
            }
        }
        return map;
    }

    private static TreeMap<String, String> parseForm(String body) throws IOException {
        TreeMap<String, String> map = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i >= 0 ? pair.substring(0, i) : pair;
            String v = i >= 0 ? pair.substring(i + 1) : "";
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------- 接口 ----------------

    /** 返回 null = 没有这个接口(404) */
    private JsonObject api(String name, TreeMap<String, String> p) {
        switch (name) {
            case "init": case "getToken": case "updateDaily": case "goodsList": case "SetDeviceToken":
            case "CheckUpdate": case "login": case "SendSMS": case "register": case "ForgetPassword":
            case "ModifyPassword/post": case "FeedBack/post": case "FeedBackList/post": case "GetNotifications":
                break;
            default:
                return null;
        }
        if (!signOk(p)) {
            JsonObject r = new JsonObject();
            r.addProperty("resultCode", 0);
            r.addProperty("description", "签名错误");
            r.addProperty("versionClaim", 0);
            return r;
        }
        JsonObject settings = mState.getAsJsonObject("settings");
        if (compareVersion(p.get("version"), str(settings, "minVersion")) < 0) {
            JsonObject r = fail("当前版本过低,请更新到最新版本" + str(settings.getAsJsonObject("latest"), "version"));
            r.addProperty("versionClaim", 1);
            return r;
        }
        try {
            switch (name) {
                case "init": return init(p);
                case "getToken": return getToken(p);
                case "updateDaily": return updateDaily(p);
                case "goodsList": return goodsList(p);
                case "SetDeviceToken": return setDeviceToken(p);
                case "CheckUpdate": return checkUpdate(p);
                case "login": return login(p);
                case "SendSMS": return sendSms(p);
                case "register": return register(p);
                case "ForgetPassword": return forgetPassword(p);
                case "ModifyPassword/post": return modifyPassword(p);
                case "FeedBack/post": return feedback(p);
                case "FeedBackList/post": return feedbackList(p);
                default: return getNotifications(p);
            }
        } catch (NumberFormatException e) {
            return fail("参数错误");
        }
    }

    private JsonObject init(Map<String, String> p) {
        JsonObject data = new JsonObject();
        JsonObject user = user(p);
        if (user != null) {
            data.add("objectUser", userJson(p.get("token"), user));
        } else {
            JsonObject u = new JsonObject();
            u.addProperty("token", "");
            u.addProperty("phone", "");
            u.add("brandList", new JsonArray());
            data.add("objectUser", u);
        }
        data.add("objectUpdate", updateJson(p));
        JsonArray channels = new JsonArray();
        for (JsonElement e : mState.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("name", str(c, "name"));
            o.addProperty("url", url() + str(c, "url"));
            o.addProperty("weburl", url() + "web/" + str(c, "weburl"));
            channels.add(o);
        }
        data.add("channelList", channels);
        data.add("webView", mState.getAsJsonObject("settings").getAsJsonObject("webPages").deepCopy());
        return ok(data);
    }

    private JsonObject getToken(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) {
            return fail(TIP_LOGIN);
        }
        JsonObject brand = brand(p.get("sId"));
        if (brand == null || !str(brand, "storeId").equals(p.get("storeId")) || !hasBrand(user, str(brand, "id"))) {
            return fail("品牌无效");
        }
        JsonObject data = new JsonObject();
        data.addProperty("NewToken", newToken(str(user, "phone"), str(brand, "id")));
        return ok(data);
    }

    private JsonObject updateDaily(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) {
            return fail(TIP_LOGIN);
        }
        String brandId = p.get("sId");
        if (!hasBrand(user, brandId)) {
            return fail("品牌无效");
        }
        JsonObject daily = mState.getAsJsonObject("daily").getAsJsonObject(brandId);
        JsonObject data = new JsonObject();
        for (String k : new String[]{"orders", "customers", "scores"}) {
            data.addProperty(k, daily == null || !daily.has(k) ? "0" : daily.get(k).getAsString());
        }
        return ok(data);
    }

    private JsonObject goodsList(Map<String, String> p) {
        if (user(p) == null) {
            return fail(TIP_LOGIN);
        }
        String column = p.get("column");
        String pageTag = p.get("pageTag");
        int after = Integer.parseInt(pageTag);
        int size = Integer.parseInt(p.get("pageSize"));
        JsonArray list = new JsonArray();
        JsonArray goods = mState.getAsJsonArray("goods");
        for (int i = 0; i < goods.size() && list.size() < size; i++) {
            JsonObject g = goods.get(i).getAsJsonObject();
            if (i + 1 <= after || !("0".equals(column) || str(g, "column").equals(column))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", str(g, "id"));
            o.addProperty("name", str(g, "name"));
            o.addProperty("imgUrl", abs(str(g, "imgUrl")));
            o.addProperty("price", str(g, "price"));
            o.addProperty("sprice", str(g, "sprice"));
            o.addProperty("ShareUrl", abs(str(g, "ShareUrl")));
            o.addProperty("pageTag", String.valueOf(i + 1));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("goodsList", list);
        if ("0".equals(column) && "0".equals(pageTag)) {
            JsonArray columns = new JsonArray();
            for (JsonElement e : mState.getAsJsonArray("columns")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("name", str(c, "name"));
                o.addProperty("type", str(c, "type"));
                columns.add(o);
            }
            data.add("columnList", columns);
        }
        return ok(data);
    }

    private JsonObject setDeviceToken(Map<String, String> p) {
        String key = user(p) != null ? p.get("token") : p.get("imei");
        mDeviceTokens.put(key, p.get("devicetoken") + "#" + p.get("tokentype"));
        return ok(new JsonObject());
    }

    private JsonObject checkUpdate(Map<String, String> p) {
        JsonObject data = new JsonObject();
        data.add("objectUpdate", updateJson(p));
        return ok(data);
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject user = userByPhone(p.get("phone"));
        if (user == null || !str(user, "pwd").equals(p.get("pwd"))) {
            return fail("用户名或密码错误");
        }
        return userAnswer(user, p.get("sId"));
    }

    private JsonObject sendSms(Map<String, String> p) {
        String phone = p.get("phone");
        String type = p.get("type");
        JsonObject user = userByPhone(phone);
        if ("1".equals(type) && user != null) {
            return fail("该手机号已注册");
        }
        if ("2".equals(type) && user == null) {
            return fail("该手机号未注册");
        }
        if (!"1".equals(type) && !"2".equals(type)) {
            return fail("类型无效");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(phone + "#" + type, code);
        System.out.println("SMS " + phone + " " + code);
        System.out.flush();
        JsonArray data = new JsonArray();
        if ("2".equals(type)) {
            for (JsonElement id : user.getAsJsonArray("brands")) {
                data.add(brandJson(brand(id.getAsString())));
            }
        }
        return ok(data);
    }

    private JsonObject register(Map<String, String> p) {
        String phone = p.get("phone");
        if (userByPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        String key = phone + "#1";
        String code = mCodes.get(key);
        if (code == null || !code.equals(p.get("authCode"))) {
            return fail("验证码错误");
        }
        JsonObject brand = null;
        for (JsonElement e : mState.getAsJsonArray("brands")) {
            if (str(e.getAsJsonObject(), "inviCode").equals(p.get("inviCode"))) {
                brand = e.getAsJsonObject();
            }
        }
        if (brand == null) {
            return fail("邀请码无效");
        }
        mCodes.remove(key);
        JsonObject user = new JsonObject();
        user.addProperty("phone", phone);
        user.addProperty("pwd", p.get("pwd"));
        JsonArray brands = new JsonArray();
        brands.add(str(brand, "id"));
        user.add("brands", brands);
        mState.getAsJsonArray("users").add(user);
        return userAnswer(user, str(brand, "id"));
    }

    private JsonObject forgetPassword(Map<String, String> p) {
        String key = p.get("phone") + "#2";
        String code = mCodes.get(key);
        if (code == null || !code.equals(p.get("authCode"))) {
            return fail("验证码错误");
        }
        JsonObject user = userByPhone(p.get("phone"));
        if (user == null) {
            return fail("该手机号未注册");
        }
        mCodes.remove(key);
        user.addProperty("pwd", p.get("newpwd"));
        return ok(new JsonObject());
    }

    private JsonObject modifyPassword(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) {
            return fail(TIP_LOGIN);
        }
        if (!str(user, "pwd").equals(p.get("oldpwd"))) {
            return fail("原密码错误");
        }
        user.addProperty("pwd", p.get("newpwd"));
        return userAnswer(user, mTokens.get(p.get("token"))[1]);
    }

    private JsonObject feedback(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) {
            return fail(TIP_LOGIN);
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", mNextFeedbackId++);
        f.addProperty("user", str(user, "phone"));
        f.addProperty("name", p.get("name"));
        f.addProperty("phone", p.get("phone"));
        f.addProperty("commitContent", p.get("content"));
        f.addProperty("commitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        f.addProperty("status", 0);
        f.addProperty("backContent", "");
        f.addProperty("backTime", "");
        mState.getAsJsonArray("feedback").add(f);
        return ok(new JsonObject());
    }

    private JsonObject feedbackList(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) {
            return fail(TIP_LOGIN);
        }
        String pageIndex = p.get("pageIndex");
        int below = "0".equals(pageIndex) ? Integer.MAX_VALUE : Integer.parseInt(pageIndex);
        int size = Integer.parseInt(p.get("pageSize"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : mState.getAsJsonArray("feedback")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "user").equals(str(user, "phone")) && f.get("id").getAsInt() < below) {
                mine.add(f);
            }
        }
        // 新的在前
        Collections.sort(mine, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt());
            }
        });
        JsonArray list = new JsonArray();
        for (int i = 0; i < mine.size() && i < size; i++) {
            JsonObject f = mine.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", f.get("id").getAsInt());
            o.addProperty("status", f.get("status").getAsInt());
            o.addProperty("commitContent", str(f, "commitContent"));
            o.addProperty("commitTime", str(f, "commitTime"));
            o.addProperty("backContent", str(f, "backContent"));
            o.addProperty("backTime", str(f, "backTime"));
            o.addProperty("pageTag", String.valueOf(f.get("id").getAsInt()));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("feedbackData", list);
        return ok(data);
    }

    private JsonObject getNotifications(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) {
            return fail(TIP_LOGIN);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : mState.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (hasBrand(user, str(n, "mid"))) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"messageid", "mid", "title", "des", "time"}) {
                    o.addProperty(k, str(n, k));
                }
                o.addProperty("type", n.get("type").getAsInt());
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("notifications", list);
        return ok(data);
    }

    // ---------------- 辅助 ----------------

    private boolean signOk(TreeMap<String, String> p) {
        String sign = p.get("sign");
        if (sign == null) {
            return false;
        }
        TreeMap<String, String> m = new TreeMap<>(p);
        m.remove("sign");
        m.put("appSecret", str(mState.getAsJsonObject("settings"), "appSecret"));
        StringBuilder sb = new StringBuilder();
        for (String v : m.values()) {
            sb.append(v);
        }
        return md5(sb.toString()).equals(sign);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 按点分数字比较版本号 */
    private static int compareVersion(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject updateJson(Map<String, String> p) {
        JsonObject latest = mState.getAsJsonObject("settings").getAsJsonObject("latest");
        boolean current = compareVersion(p.get("version"), str(latest, "version")) >= 0;
        JsonObject o = new JsonObject();
        o.addProperty("updateStatus", current ? 0 : latest.get("status").getAsInt());
        o.addProperty("version", str(latest, "version"));
        o.addProperty("tips", str(latest, "tips"));
        o.addProperty("updateUrl", current ? "" : abs(str(latest, "updateUrl")));
        return o;
    }

    private JsonObject userAnswer(JsonObject user, String brandId) {
        String token = newToken(str(user, "phone"), brandId);
        JsonObject data = new JsonObject();
        data.add("objectUser", userJson(token, user));
        return ok(data);
    }

    private JsonObject userJson(String token, JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("phone", str(user, "phone"));
        JsonArray brands = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("brands")) {
            brands.add(brandJson(brand(id.getAsString())));
        }
        o.add("brandList", brands);
        return o;
    }

    private JsonObject brandJson(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(b, "id"));
        o.addProperty("storeId", str(b, "storeId"));
        o.addProperty("brandName", str(b, "brandName"));
        o.addProperty("logoUrl", abs(str(b, "logoUrl")));
        o.addProperty("qrCode", abs(str(b, "qrCode")));
        o.addProperty("shareDes", str(b, "shareDes"));
        o.addProperty("shareUrl", abs(str(b, "shareUrl")));
        return o;
    }

    private String newToken(String phone, String brandId) {
        byte[] b = new byte[16];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        String token = sb.toString();
        mTokens.put(token, new String[]{phone, brandId});
        return token;
    }

    /** 请求的 token 所属用户, 无效时为 null */
    private JsonObject user(Map<String, String> p) {
        String[] s = mTokens.get(p.get("token"));
        return s == null ? null : userByPhone(s[0]);
    }

    private JsonObject userByPhone(String phone) {
        for (JsonElement e : mState.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "phone").equals(phone)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject brand(String id) {
        for (JsonElement e : mState.getAsJsonArray("brands")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean hasBrand(JsonObject user, String brandId) {
        for (JsonElement id : user.getAsJsonArray("brands")) {
            if (id.getAsString().equals(brandId)) {
                return true;
            }
        }
        return false;
    }

    private String abs(String path) {
        if (path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return url() + path;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("resultCode", 1);
        r.addProperty("status", 1);
        r.addProperty("versionClaim", 0);
        r.add("resultData", data);
        return r;
    }

    private static JsonObject fail(String tip) {
        JsonObject r = new JsonObject();
        r.addProperty("resultCode", 1);
        r.addProperty("status", 0);
        r.addProperty("tip", tip);
        r.addProperty("versionClaim", 0);
        return r;
    }
}
