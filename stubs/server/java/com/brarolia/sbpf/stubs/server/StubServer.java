package com.brarolia.sbpf.stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.function.Function;

/**
 * Stand-in for the app's backend (the API behind ApiService), which cannot be had: one small HTTP server on this
 * machine's loopback (JDK's com.sun.net.httpserver). It answers each endpoint that ApiService names in the envelope
 * that HttpResponse reads ({"code": "0" or an error code, "message", "data"}) and keeps what the app sends in memory
 * (accounts, shop settings, posts with their images and categories, links, moves, authentication, user data, codes),
 * so that a later call returns what an earlier one stored. The signed-in user is the "http-user-id" header that
 * HttpClient adds; without one, calls that need a user answer "-2". Uploaded images are kept and served at files/.
 *
 * Billing is a plain stand-in: the user is not VIP and the guarantee is unpaid unless a test's own call (setVip,
 * setPaid) says so. The version-update answer is what setLatestVersion gave. Data the app only reads (markets,
 * after-sale services, guarantee services and rights, system config) starts empty and is given with add/setConfig.
 * An SMS code "sent" by getCode is read with code(phone).
 *
 * Runs: StubServer.shared() starts it once on a free port and points the app at it (system property
 * sbpf.api.baseUrl, read by RetrofitManager).
 */
public class StubServer {

    public static final String BASE_URL_PROPERTY = "sbpf.api.baseUrl";

    private static StubServer shared;

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Req {
        final String uid;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(String uid) {
            this.uid = uid;
        }
    }

    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;
    private String base;

    // the store
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> trends = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> labels = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> links = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> auths = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> lists = new HashMap<>();
    private final List<Map<String, Object>> events = new ArrayList<>();
    private final Map<String, Object> config = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private long seq;
    private boolean vip, paid;
    private Integer monthlyReleaseLimit;
    private Map<String, Object> latestVersion;
    private Map<String, String> lastHeaders = Collections.emptyMap();

    public StubServer() {
        routes.put("addLoginAccount", this::bindAccount);
        routes.put("addMerchantLoginAccount", this::bindAccount);
        routes.put("delMerchantLoginAccount", this::unbindAccount);
        routes.put("getMerchantLoginAccountList", this::accountList);
        routes.put("getCode", this::sendCode);
        routes.put("bindPhone", this::bindPhone);
        routes.put("replacePhone", this::bindPhone);
        routes.put("changePassword", this::changePassword);
        routes.put("userDetails", this::userDetails);
        routes.put("editMerchantData", r -> editUser(r, "merchant_"));
        routes.put("editUserData", r -> editUser(r, ""));
        routes.put("uploadHeadImg", r -> head(r, "head_img"));
        routes.put("uploadMerchantHeadImg", r -> head(r, "merchant_head_img"));
        routes.put("uploadCoverHeadImg", r -> head(r, "cover_head_img"));
        routes.put("sendSubjectAuthBody", this::submitAuth);
        routes.put("showSubjectAuthDetails", r -> found(auths.get(me(r).get("id")), "认证资料"));
        routes.put("getMessageList", this::messages);
        routes.put("shopSeting", this::shopSetting);
        routes.put("shopSetingShow", this::shopSettingShow);
        routes.put("shopManagementShow", this::shopManagement);
        routes.put("getMerchantReleaseOrRefreshNumber", this::numbers);
        routes.put("copyContact", r -> event(me(r), "copy", r.params));
        routes.put("releaseDynamic", r -> release(r, false));
        routes.put("dynamicForward", r -> release(r, true));
        routes.put("dynamicMove", this::move);
        routes.put("deleteDynamic", r -> eachTrend(r, "dynamic_id", t -> trends.remove(t.get("id"))));
        routes.put("dynamicBatchDel", r -> eachTrend(r, "dynamic_id_str", t -> trends.remove(t.get("id"))));
        routes.put("dynamicDown", r -> eachTrend(r, "dynamic_id", t -> t.put("status", 2)));
        routes.put("dynamicBatchUpperDown", r -> eachTrend(r, "dynamic_id_str",
                t -> t.put("status", Objects.equals(t.get("status"), 1) ? 2 : 1)));
        routes.put("dynamicRefresh", r -> eachTrend(r, "dynamic_id", t -> refresh(t, true)));
        routes.put("dynamicTop", r -> eachTrend(r, "dynamic_id",
                t -> t.put("sort", Objects.equals(t.get("sort"), 0) ? (int) ++seq : 0)));
        routes.put("dynamicDetails", r -> found(trends.get(param(r, "dynamic_id")), "动态"));
        routes.put("getUserDynamicList", r -> page(r, trendsOf(param(r, "user_id"), 1, opt(r, "content"))));
        routes.put("getDynamicUpperDownList", r -> page(r, trendsOf((String) me(r).get("id"),
                Integer.parseInt(param(r, "status")), opt(r, "content"))));
        routes.put("getMydynamicList", this::myTrends);
        routes.put("getDynamicClassList", this::labelTrends);
        routes.put("setingDynamicClassLabel", this::editLabel);
        routes.put("editDynamicClassLabel", this::editLabel);
        routes.put("delDynamicClassLabel", r -> labels.remove(label(r).get("id")));
        routes.put("getDynamicClassLabelList", this::labelList);
        routes.put("dynamicClassLabelSort", this::sortLabels);
        routes.put("addDynamicClass", r -> labelTrendIds(r, true));
        routes.put("delDynamicClass", r -> labelTrendIds(r, false));
        routes.put("operateMoveLink", this::saveLink);
        routes.put("delMoveLink", r -> links.remove(link(r).get("id")));
        routes.put("getMoveLinkRecord", this::linkList);
        routes.put("sendCollectionUrl", r -> event(me(r), "collect", Collections.singletonMap("url", param(r, "url"))));
        routes.put("getMarketList", r -> page(r, list("getMarketList")));
        routes.put("getSellServiceList", r -> page(r, list("getSellServiceList")));
        routes.put("getServiceList", r -> list("getServiceList"));
        routes.put("getGuaranteeAuthorityList", r -> list("getGuaranteeAuthorityList"));
        routes.put("getSystemConfig", r -> {
            Map<String, Object> c = new LinkedHashMap<>(config);
            c.put("is_vip", vip ? 1 : 0);
            c.put("dk_is_vip", vip ? 1 : 0);
            return c;
        });
        routes.put("versionUpdate", r -> {
            if (latestVersion == null || Objects.equals(latestVersion.get("new_version"), r.params.get("cur_version"))) {
                throw new Fail("1", "已经是最新版本");
            }
            return latestVersion;
        });
        routes.put("payGuaranteeOrder", r -> {
            Map<String, Object> order = event(me(r), "order", Collections.singletonMap("pay_type", param(r, "pay_type")));
            order.put("order_id", String.valueOf(++seq));
            order.put("pay_status", paid ? 1 : 0);
            // what the app hands to WeChat (JSON of the pay request) or to Alipay (the order string)
            Map<String, Object> wx = new LinkedHashMap<>();
            wx.put("appid", "wxstub");
            wx.put("partnerid", "stub");
            wx.put("prepayid", order.get("order_id"));
            wx.put("package", "Sign=WXPay");
            wx.put("noncestr", order.get("order_id"));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("sign", "stub");
            order.put("pay_info", "1".equals(r.params.get("pay_type")) ? json.writeValueAsString(wx)
                    : "app_id=stub&out_trade_no=" + order.get("order_id") + "&sign=stub");
            return order;
        });
    }

    // ---- running it

    /** The one server of this class loader: started on a free port, with the app's base URL set to it. */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = new StubServer().start(0);
            System.setProperty(BASE_URL_PROPERTY, shared.baseUrl());
        }
        return shared;
    }

    public StubServer start(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://" + loopback.getHostAddress() + ":" + http.getAddress().getPort() + "/";
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return base;
    }

    // ---- a test's own calls

    public synchronized void reset() {
        for (Map<?, ?> m : Arrays.asList(users, trends, labels, links, auths, lists, config, codes, uploads)) {
            m.clear();
        }
        events.clear();
        vip = paid = false;
        monthlyReleaseLimit = null;
        latestVersion = null;
        lastHeaders = Collections.emptyMap();
    }

    public synchronized void setVip(boolean vip) {
        this.vip = vip;
    }

    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** How many posts a merchant may release (or move in) a month; past it the server answers "10008". */
    public synchronized void setMonthlyReleaseLimit(Integer limit) {
        monthlyReleaseLimit = limit;
    }

    public synchronized void setLatestVersion(String version, String url, String type, String info) {
        latestVersion = new LinkedHashMap<>();
        latestVersion.put("new_version", version);
        latestVersion.put("url", url);
        latestVersion.put("type", type);
        latestVersion.put("info", info);
    }

    /** A row of data the app only reads, listed by the endpoint that answers it (e.g. "getMarketList"). */
    public synchronized Map<String, Object> add(String endpoint, Map<String, Object> row) {
        Map<String, Object> copy = new LinkedHashMap<>(row);
        copy.putIfAbsent("id", String.valueOf(++seq));
        list(endpoint).add(copy);
        return copy;
    }

    public synchronized void setConfig(String key, Object value) {
        config.put(key, value);
    }

    /** A user the backend knows already, with the phone and password (as the app sends it) to sign in with. */
    public synchronized void addUser(String id, String phone, String password) {
        Map<String, Object> u = user(id);
        u.put("phone", phone);
        u.put("_password", password);
    }

    /** A user made by a WeChat sign-in: the unionid it came with, and no phone yet. */
    public synchronized void addWeChatUser(String id, String unionid) {
        user(id).put("unionid", unionid);
    }

    /** Serves these bytes at files/ under this name (e.g. an update's APK) and gives their URL. */
    public synchronized String serveFile(String name, byte[] bytes) {
        uploads.put("files/" + name, bytes);
        return base + "files/" + name;
    }

    /** The authentication this user sent last, as kept (a test may set its review's pass_status). */
    public synchronized Map<String, Object> auth(String userId) {
        return auths.get(userId);
    }

    /** The last SMS code sent to this phone. */
    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    /** The headers of the last API call (names in lower case). */
    public synchronized Map<String, String> lastHeaders() {
        return lastHeaders;
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = parse(ex);
            synchronized (this) {
                if (path.startsWith("files/")) {
                    out = uploads.get(path);
                    type = "image/png";
                } else {
                    Handler h = routes.get(path);
                    out = h == null ? null : answer(ex, h, r);
                }
            }
            if (out == null) {
                status = 404;
                out = new byte[0];
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private byte[] answer(HttpExchange ex, Handler h, Req r) throws Exception {
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
        }
        lastHeaders = headers;
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            Object data = h.handle(r);
            envelope.put("code", "0");
            envelope.put("message", "成功");
            envelope.put("data", clean(data == null ? new LinkedHashMap<>() : data));
        } catch (Fail f) {
            envelope.put("code", f.code);
            envelope.put("message", f.getMessage());
            envelope.put("data", new LinkedHashMap<>());
        }
        return json.writeValueAsBytes(envelope);
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestHeaders().getFirst("http-user-id"));
        form(ex.getRequestURI().getRawQuery(), r.params);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(buf.toByteArray(), type.substring(type.indexOf("boundary=") + 9), r);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(buf.toByteArray(), StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Parts of a multipart/form-data body: text fields into r.params, files (parts with a filename) into r.files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        // ISO-8859-1 keeps one char per byte, so part bodies are cut out of the bytes unchanged
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (int start = all.indexOf(delimiter); start >= 0; ) {
            int headStart = start + delimiter.length() + 2;
            int next = all.indexOf("\r\n" + delimiter, headStart);
            if (next < 0) {
                break;
            }
            int headEnd = all.indexOf("\r\n\r\n", headStart);
            String head = all.substring(headStart, headEnd);
            String name = attribute(head, "name");
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            if (attribute(head, "filename") != null) {
                r.files.put(name, content);
            } else {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        return i < 0 ? null : head.substring(i + name.length() + 3, head.indexOf('"', i + name.length() + 3));
    }

    /** A copy of the answer without the store's own keys (those starting with "_"). */
    private static Object clean(Object o) {
        if (o instanceof Map) {
            Map<Object, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!String.valueOf(e.getKey()).startsWith("_")) {
                    m.put(e.getKey(), clean(e.getValue()));
                }
            }
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object e : (List<?>) o) {
                l.add(clean(e));
            }
            return l;
        }
        return o;
    }

    // ---- helpers

    private static String param(Req r, String name) {
        String v = r.params.get(name);
        if (v == null || v.isEmpty()) {
            throw new Fail("1", "缺少参数" + name);
        }
        return v;
    }

    private static String opt(Req r, String name) {
        String v = r.params.get(name);
        return v == null ? "" : v;
    }

    private static <T> T found(T item, String what) {
        if (item == null) {
            throw new Fail("1", what + "不存在");
        }
        return item;
    }

    private Map<String, Object> user(String id) {
        return users.computeIfAbsent(id, k -> new LinkedHashMap<>(Collections.singletonMap("id", k)));
    }

    private Map<String, Object> me(Req r) {
        if (r.uid == null || r.uid.isEmpty() || "0".equals(r.uid)) {
            throw new Fail("-2", "请先登录");
        }
        return user(r.uid);
    }

    private Map<String, Object> userView(Map<String, Object> u) {
        Map<String, Object> v = new LinkedHashMap<>(u);
        v.put("is_vip", vip ? 1 : 0);
        v.put("dk_is_vip", vip ? 1 : 0);
        v.put("guarantee_status", paid ? "1" : "0");
        return v;
    }

    private Map<String, Object> byPhone(String phone) {
        for (Map<String, Object> u : users.values()) {
            if (phone.equals(u.get("phone"))) {
                return u;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> ids(Map<String, Object> m, String key) {
        return (List<String>) m.computeIfAbsent(key, k -> new ArrayList<String>());
    }

    private List<Map<String, Object>> list(String endpoint) {
        return lists.computeIfAbsent(endpoint, k -> new ArrayList<>());
    }

    private static <T> List<T> page(Req r, List<T> all) {
        int page = Integer.parseInt(r.params.getOrDefault("page", "1"));
        int limit = Integer.parseInt(r.params.getOrDefault("limit", String.valueOf(Integer.MAX_VALUE)));
        long from = (long) (page - 1) * limit;
        return from >= all.size() ? new ArrayList<>() : all.subList((int) from, (int) Math.min(all.size(), from + limit));
    }

    private String upload(byte[] bytes) {
        String name = "files/" + (++seq) + ".png";
        uploads.put(name, bytes);
        return base + name;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    private Map<String, Object> event(Map<String, Object> user, String type, Map<String, ?> data) {
        Map<String, Object> e = new LinkedHashMap<>(data);
        e.put("_user", user.get("id"));
        e.put("_type", type);
        e.put("_time", System.currentTimeMillis());
        events.add(e);
        return e;
    }

    private int count(Object userId, String type, long since) {
        int n = 0;
        for (Map<String, Object> e : events) {
            n += e.get("_user").equals(userId) && e.get("_type").equals(type) && (long) e.get("_time") >= since ? 1 : 0;
        }
        return n;
    }

    // ---- accounts, codes, user data

    /** The main account that this one is bound under, or this one if it is bound under none. */
    private Map<String, Object> mainOf(Map<String, Object> account) {
        for (Map<String, Object> u : users.values()) {
            if (ids(u, "_accounts").contains(account.get("id"))) {
                return u;
            }
        }
        return account;
    }

    private Object bindAccount(Req r) {
        Map<String, Object> main = mainOf(opt(r, "main_user_id").isEmpty() ? me(r) : user(r.params.get("main_user_id")));
        Map<String, Object> account = byPhone(param(r, "phone"));
        if (account == null || !Objects.equals(account.get("_password"), r.params.get("password"))) {
            throw new Fail("1", "账号或密码错误");
        }
        List<String> bound = ids(main, "_accounts");
        if (account == main || bound.contains(account.get("id"))) {
            throw new Fail("1", "该账号已绑定");
        }
        bound.add((String) account.get("id"));
        return userView(account);
    }

    private Object unbindAccount(Req r) {
        if (!ids(mainOf(user(param(r, "main_user_id"))), "_accounts").remove(param(r, "user_id"))) {
            throw new Fail("1", "该账号未绑定");
        }
        return null;
    }

    private Object accountList(Req r) {
        Map<String, Object> main = mainOf(opt(r, "main_user_id").isEmpty() ? me(r) : user(r.params.get("main_user_id")));
        List<Map<String, Object>> all = new ArrayList<>();
        all.add(userView(main));
        for (String id : ids(main, "_accounts")) {
            all.add(userView(user(id)));
        }
        return page(r, all);
    }

    private Object sendCode(Req r) {
        String phone = param(r, "phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("1", "手机号格式不正确");
        }
        codes.put(phone, String.format(Locale.ROOT, "%06d", new Random().nextInt(1000000)));
        return null;
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            throw new Fail("1", "验证码错误");
        }
    }

    private Object bindPhone(Req r) {
        Map<String, Object> me = me(r);
        String phone = param(r, "phone");
        checkCode(phone, r.params.get("code"));
        if (r.params.containsKey("new_phone")) {
            checkCode(param(r, "new_phone"), r.params.get("new_code"));
            codes.remove(phone);
            phone = r.params.get("new_phone");
        }
        codes.remove(phone);
        me.put("phone", phone);
        if (r.params.containsKey("unionid")) {
            me.put("unionid", r.params.get("unionid"));
        }
        return userView(me);
    }

    private Object changePassword(Req r) {
        String phone = param(r, "phone");
        Map<String, Object> account = found(byPhone(phone), "账号");
        checkCode(phone, r.params.get("code"));
        codes.remove(phone);
        if (!param(r, "password").equals(r.params.get("repeat_password"))) {
            throw new Fail("1", "两次输入的密码不一致");
        }
        account.put("_password", r.params.get("password"));
        return null;
    }

    private Object userDetails(Req r) {
        String id = opt(r, "user_id").isEmpty() ? (String) me(r).get("id") : r.params.get("user_id");
        Map<String, Object> v = userView(found(users.get(id), "用户"));
        Map<String, Object> service = row("getSellServiceList", v.get("_sell_service_id"));
        v.put("content", service == null ? "" : service.get("content"));
        return v;
    }

    private Object editUser(Req r, String prefix) {
        Map<String, Object> me = me(r);
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().equals("id")) {
                me.put(prefix + e.getKey(), e.getValue());
            }
        }
        return userView(me);
    }

    private Object head(Req r, String field) {
        Map<String, Object> me = me(r);
        if (r.files.isEmpty()) {
            throw new Fail("1", "请选择图片");
        }
        me.put(field, upload(r.files.values().iterator().next()));
        return Collections.singletonMap("head", me.get(field));
    }

    private Object submitAuth(Req r) {
        Map<String, Object> me = me(r);
        param(r, "real_name");
        param(r, "identity_id");
        Map<String, Object> auth = new LinkedHashMap<>(r.params);
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            auth.put(f.getKey(), upload(f.getValue()));
        }
        auth.put("pass_status", 0);
        auths.put((String) me.get("id"), auth);
        return null;
    }

    // ---- shop

    private Object messages(Req r) {
        Map<String, Object> me = me(r);
        Map<String, Object> auth = auths.get(me.get("id"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("subject_auth", auth == null ? -1 : auth.get("pass_status"));
        m.put("type", auth == null ? 0 : auth.get("type"));
        m.put("remind_data_edit", me.get("merchant_nickname") == null ? 1 : 0);
        m.put("remind_guarantee", paid ? 0 : 1);
        m.put("remind_service", me.get("_sell_service_id") == null ? 1 : 0);
        m.put("remind_subject_auth", auth == null ? 1 : 0);
        return m;
    }

    private Map<String, Object> row(String endpoint, Object id) {
        for (Map<String, Object> row : list(endpoint)) {
            if (row.get("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    private Object shopSetting(Req r) {
        Map<String, Object> me = me(r);
        if (!opt(r, "market_id").isEmpty()) {
            me.put("_market_id", found(row("getMarketList", r.params.get("market_id")), "市场").get("id"));
        }
        if (!opt(r, "sell_service_id").isEmpty()) {
            me.put("_sell_service_id", found(row("getSellServiceList", r.params.get("sell_service_id")), "售后服务").get("id"));
        }
        return null;
    }

    private Object shopSettingShow(Req r) {
        Map<String, Object> me = me(r);
        Map<String, Object> market = row("getMarketList", me.get("_market_id"));
        Map<String, Object> service = row("getSellServiceList", me.get("_sell_service_id"));
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("market_name", market == null ? "" : market.get("name"));
        s.put("content", service == null ? "" : service.get("content"));
        s.put("guarantee_status", paid ? "1" : "0");
        return s;
    }

    private Object shopManagement(Req r) {
        Object me = me(r).get("id");
        String today = now("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
        int t = 0, y = 0, total = 0;
        for (Map<String, Object> trend : trends.values()) {
            if (trend.get("user_id").equals(me)) {
                String day = ((String) trend.get("create_time")).substring(0, 10);
                t += day.equals(today) ? 1 : 0;
                y += day.equals(yesterday) ? 1 : 0;
                total++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("today_count", t);
        m.put("yesterday_count", y);
        m.put("total_count", total);
        return m;
    }

    private Object numbers(Req r) {
        Object me = me(r).get("id");
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        long month = c.getTimeInMillis();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("release_number", count(me, "release", 0));
        m.put("refresh_number", count(me, "refresh", 0));
        m.put("draw_number", count(me, "draw", 0));
        m.put("month_release_number", count(me, "release", month));
        m.put("month_refresh_number", count(me, "refresh", month));
        m.put("month_draw_number", count(me, "draw", month));
        return m;
    }

    // ---- posts (trends)

    private Map<String, Object> newTrend(Map<String, Object> owner) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", String.valueOf(++seq));
        t.put("user_id", owner.get("id"));
        t.put("nickname", owner.get("merchant_nickname"));
        t.put("head_img", owner.get("merchant_head_img"));
        t.put("status", 1);
        t.put("sort", 0);
        t.put("create_time", now("yyyy-MM-dd HH:mm:ss"));
        trends.put((String) t.get("id"), t);
        return t;
    }

    private void images(Map<String, Object> t, List<String> urls) {
        t.put("dynamic_img", String.join("|", urls));
        t.put("cover_img", urls.isEmpty() ? "" : urls.get(0));
    }

    private Object refresh(Map<String, Object> t, boolean counted) {
        t.put("refresh_time", now("yyyy-MM-dd HH:mm:ss"));
        t.put("date", now("MM-dd"));
        t.put("_seq", ++seq);
        if (counted) {
            event(user((String) t.get("user_id")), "refresh", Collections.<String, Object>emptyMap());
        }
        return t;
    }

    private Object release(Req r, boolean forward) {
        Map<String, Object> me = me(r);
        Map<String, Object> t;
        if (forward) {
            Map<String, Object> source = found(trends.get(param(r, "dynamic_id")), "动态");
            t = newTrend(me);
            t.put("source_dynamic_id", source.get("id"));
            event(user((String) source.get("user_id")), "draw", Collections.<String, Object>emptyMap());
        } else if (!opt(r, "dynamic_id").isEmpty()) {
            t = found(trends.get(r.params.get("dynamic_id")), "动态");
            if (!t.get("user_id").equals(me.get("id"))) {
                throw new Fail("1", "不能修改他人的动态");
            }
        } else {
            checkReleaseLimit(me, 1);
            t = newTrend(me);
            event(me, "release", Collections.<String, Object>emptyMap());
        }
        t.put("dynamic_title", opt(r, "dynamic_title"));
        List<String> urls = new ArrayList<>();
        // in the order of the number in the part names (image1 … image9), not that of their arrival
        List<String> parts = new ArrayList<>(r.files.keySet());
        parts.sort(Comparator.comparingInt(part -> Integer.parseInt("0" + part.replaceAll("\\D", ""))));
        for (String part : parts) {
            urls.add(upload(r.files.get(part)));
        }
        if (!urls.isEmpty() || !t.containsKey("dynamic_img")) {
            images(t, urls);
        }
        return refresh(t, false);
    }

    private void checkReleaseLimit(Map<String, Object> me, int adding) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        if (monthlyReleaseLimit != null && count(me.get("id"), "release", c.getTimeInMillis()) + adding > monthlyReleaseLimit) {
            throw new Fail("10008", "每月发布数量已达上限");
        }
    }

    private Object move(Req r) throws IOException {
        Map<String, Object> me = me(r);
        int n = 0;
        Map<?, ?>[] moved = json.readValue(param(r, "data"), Map[].class);
        checkReleaseLimit(me, moved.length);
        for (Map<?, ?> goods : moved) {
            Map<String, Object> t = newTrend(me);
            t.put("dynamic_title", goods.get("title"));
            t.put("server_goods_number", goods.get("goods_number"));
            List<String> urls = new ArrayList<>();
            if (goods.get("imgs") != null) {
                for (Object url : (List<?>) goods.get("imgs")) {
                    urls.add(String.valueOf(url));
                }
            }
            images(t, urls);
            refresh(t, false);
            event(me, "release", Collections.<String, Object>emptyMap());
            n++;
        }
        return Collections.singletonMap("success_count", n);
    }

    /** The action on each of the user's own posts named by the "|"-separated ids of the parameter. */
    private Object eachTrend(Req r, String name, Function<Map<String, Object>, Object> action) {
        Object me = me(r).get("id");
        List<Map<String, Object>> own = new ArrayList<>();
        for (String id : param(r, name).split("\\|")) {
            Map<String, Object> t = found(trends.get(id), "动态");
            if (!t.get("user_id").equals(me)) {
                throw new Fail("1", "不能操作他人的动态");
            }
            own.add(t);
        }
        for (Map<String, Object> t : own) {
            action.apply(t);
        }
        return own;
    }

    /** A user's posts of one status, topped first, then newest refreshed first, whose title holds the text. */
    private List<Map<String, Object>> trendsOf(String userId, int status, String text) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> t : trends.values()) {
            if (t.get("user_id").equals(userId) && t.get("status").equals(status)
                    && String.valueOf(t.get("dynamic_title")).contains(text)) {
                l.add(t);
            }
        }
        l.sort((a, b) -> !a.get("sort").equals(b.get("sort"))
                ? Integer.compare((Integer) b.get("sort"), (Integer) a.get("sort"))
                : Long.compare((Long) b.get("_seq"), (Long) a.get("_seq")));
        return l;
    }

    private Object myTrends(Req r) {
        List<String> added = opt(r, "dynamic_class_label_id").isEmpty() ? new ArrayList<>() : ids(label(r), "_dynamic_ids");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> t : page(r, trendsOf((String) me(r).get("id"), 1, opt(r, "content")))) {
            Map<String, Object> v = new LinkedHashMap<>(t);
            v.put("is_add", added.contains(t.get("id")) ? 1 : 0);
            l.add(v);
        }
        return l;
    }

    // ---- categories (labels)

    private Map<String, Object> label(Req r) {
        Map<String, Object> l = found(labels.get(param(r, "dynamic_class_label_id")), "分类");
        if (!l.get("_user").equals(me(r).get("id"))) {
            throw new Fail("1", "不能操作他人的分类");
        }
        return l;
    }

    private Map<String, Object> labelView(Map<String, Object> l) {
        Map<String, Object> v = new LinkedHashMap<>(l);
        int n = 0;
        for (String id : ids(l, "_dynamic_ids")) {
            n += trends.containsKey(id) ? 1 : 0;
        }
        v.put("dynamic_count", n);
        return v;
    }

    private Object editLabel(Req r) {
        Map<String, Object> l;
        if (r.params.containsKey("dynamic_class_label_id")) {
            l = label(r);
        } else {
            l = new LinkedHashMap<>();
            l.put("id", String.valueOf(++seq));
            l.put("_user", me(r).get("id"));
            l.put("_sort", seq);
        }
        l.put("class_name", param(r, "class_name"));
        if (!r.files.isEmpty()) {
            l.put("cover_img", upload(r.files.values().iterator().next()));
        }
        labels.put((String) l.get("id"), l);
        return labelView(l);
    }

    private Object labelList(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> label : labels.values()) {
            if (label.get("_user").equals(param(r, "user_id"))) {
                l.add(labelView(label));
            }
        }
        l.sort((a, b) -> Long.compare((Long) a.get("_sort"), (Long) b.get("_sort")));
        return l;
    }

    private Object sortLabels(Req r) throws IOException {
        long i = 0;
        for (Map<?, ?> item : json.readValue(param(r, "dynamic_class_label_id_json"), Map[].class)) {
            r.params.put("dynamic_class_label_id", String.valueOf(item.get("id")));
            label(r).put("_sort", i++);
        }
        return null;
    }

    private Object labelTrendIds(Req r, boolean add) {
        List<String> in = ids(label(r), "_dynamic_ids");
        for (String id : param(r, "dynamic_id_str").split("\\|")) {
            found(trends.get(id), "动态");
            in.remove(id);
            if (add) {
                in.add(id);
            }
        }
        return null;
    }

    private Object labelTrends(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String id : ids(label(r), "_dynamic_ids")) {
            if (trends.containsKey(id)) {
                l.add(trends.get(id));
            }
        }
        return page(r, l);
    }

    // ---- links for moving

    private Map<String, Object> link(Req r) {
        Map<String, Object> l = found(links.get(param(r, "id")), "链接");
        if (!l.get("_user").equals(me(r).get("id"))) {
            throw new Fail("1", "不能操作他人的链接");
        }
        return l;
    }

    private Object saveLink(Req r) {
        Map<String, Object> l;
        if (r.params.containsKey("id")) {
            l = link(r);
        } else {
            l = new LinkedHashMap<>();
            l.put("id", String.valueOf(++seq));
            l.put("_user", me(r).get("id"));
        }
        l.put("link_name", param(r, "link_name"));
        l.put("url", param(r, "url"));
        links.put((String) l.get("id"), l);
        return l;
    }

    private Object linkList(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> link : links.values()) {
            if (link.get("_user").equals(me(r).get("id"))) {
                l.add(0, link);
            }
        }
        return page(r, l);
    }
}
