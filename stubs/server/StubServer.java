/*
 * Stand-in for the app's server (the backend behind MyContants.BASEURL / IMGURL): answers every
 * path the app calls with real per-user data kept in memory (Store). Sign-in is by WeChat union id
 * (or mobile + password once set); SMS codes are printed to System.out instead of being sent;
 * payment always stays unpaid (only test code can mark a user paid, see Store.User).
 * Binds 127.0.0.1 only. Run: java -cp ... server.StubServer [port]  (or StubServer.start(0) in a test).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Answers every app request from one in-process handler that parses the query and any url-encoded
 * form body, then runs the route while holding the lock on the in-memory store, so requests are
 * handled one at a time. All data is lost when the process stops.
 */
public class StubServer {
    static final int VERSION = 841;
    static final int TTL_MINUTES = 7 * 24 * 60;
    static final int PAGE_SIZE = 10;
    static final String[][] VIP_CARDS = {{"1", "1个月", "¥18"}, {"2", "3个月", "¥48"}, {"3", "12个月", "¥168"}};

    /** All server data; tests may read it and mark a user paid (inside synchronized (store)). */
    public final Store store = new Store();

    private final HttpServer http;
    private final ExecutorService pool;

    private StubServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer s = new StubServer(http, pool);
            http.createContext("/", s::handle);
            http.setExecutor(pool);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        String p = args.length > 0 ? args[0] : System.getenv("SERVER_PORT");
        StubServer s = start(p == null || p.isEmpty() ? 8765 : Integer.parseInt(p));
        System.out.println("listening on http://127.0.0.1:" + s.port());
    }

    // ------------------------------------------------------------------ plumbing

    static final class Req {
        String method;
        String path;
        String host;
        String auth;
        final Map<String, String> params = new HashMap<>();
        /** Query values without '+' -> ' ' decoding (Base64 values). */
        final Map<String, String> raw = new HashMap<>();

        String get(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }
    }

    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp r;
        String line = ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath();
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod();
            q.path = ex.getRequestURI().getRawPath().replaceAll("^/+", "");
            q.host = ex.getRequestHeaders().getFirst("Host");
            q.auth = ex.getRequestHeaders().getFirst("Authorization");
            parse(ex.getRequestURI().getRawQuery(), q);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (ct != null && ct.contains("x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), q);
            }
            synchronized (store) {
                r = route(q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = json(500, msg("500", "服务器错误"));
        }
        System.out.println(line + " -> " + r.status);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body);
        }
    }

    private static void parse(String s, Req q) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.params.put(k, URLDecoder.decode(v, "UTF-8"));
            q.raw.put(k, URLDecoder.decode(v.replace("+", "%2B"), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject msg(String code, String message) {
        return obj("code", code, "message", message);
    }

    static JSONObject ok(Object data) {
        return obj("code", "200", "message", "success", "data", data);
    }

    static Resp json(int status, Object o) {
        return new Resp(status, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    static Resp json(Object o) {
        return json(200, o);
    }

    static Resp html(int status, String s) {
        return new Resp(status, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Resp unauthorized() {
        return json(401, msg("401", "登录已失效，请重新登录"));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String base(Req q) {
        return "http://" + (q.host != null ? q.host : "127.0.0.1:" + port());
    }

    /** Bearer header, then token param. */
    private Store.User user(Req q) {
        Store.User u = null;
        if (q.auth != null && q.auth.startsWith("Bearer ")) u = store.userByToken(q.auth.substring(7).trim());
        return u != null ? u : store.userByToken(q.get("token"));
    }

    // ------------------------------------------------------------------ routing

    private Resp route(Req q) throws Exception {
        String p = q.path;
        if (p.startsWith("verifycodes/")) return sendSms(q);
        if (p.startsWith("pay/qr/")) return payQr(p.substring(7));
        switch (p) {
            // sign-in, version, static texts
            case "tokens": return signIn(q);
            case "tokens-refresh": return refresh(q);
            case "get-version": return version();
            case "user/user-apply-version": return json(msg("200", "success"));
            case "rule": return json(ok("<p>会员可不限次数使用全部功能。</p><p>本服务为测试环境，订单不会被实际支付。</p>"));
            // adverts and share campaign
            case "new-adver": return json(ok(obj("state", 1, "id", 1, "url", base(q) + "/intro.html",
                    "web_title", "软件介绍", "image", "/ad.png")));
            case "ad": return json(ok(obj("id", 1, "interval", 3, "image", "/ad.png",
                    "url", base(q) + "/intro.html", "title", "软件介绍")));
            case "click-adver": {
                int id = toInt(q.get("id"));
                store.advertClicks.merge(id, 1, Integer::sum);
                return json(msg("200", "success"));
            }
            case "user/share-info": return shareInfo(q);
            case "user/share-record": return shareRecord(q);
            // payment (never completes)
            case "is-pay": return json(ok(obj("apply", 1)));
            case "vip-cards": return vipCards();
            case "place_order": return placeOrder(q);
            case "user/get-use-vip-time": {
                Store.User u = user(q);
                if (u == null) return unauthorized();
                return json(ok(u.is_vip == 1 && u.vip_time != null ? u.vip_time : ""));
            }
            case "user/user-free-num": return user(q) == null ? unauthorized() : json(ok("0"));
            // mobile / password
            case "is-bind-mobile": {
                Store.User u = store.userByUnionid(q.get("wx_unionid"));
                return json(obj("code", "200", "message", u != null && !u.user_mobile.isEmpty() ? 1 : 0));
            }
            case "is_available_mobile": {
                if (!isMobile(q.get("mobile"))) return json(msg("400", "手机号格式不正确"));
                return store.userByMobile(q.get("mobile")) != null
                        ? json(msg("400", "该手机号已被绑定")) : json(msg("200", "可以使用"));
            }
            case "user/relieve-mobile": return relieveMobile(q);
            case "bind-mobile": return bindMobile(q);
            case "user/alter-password": return alterPassword(q);
            case "user/clear-user": {
                Store.User u = user(q);
                if (u == null) return unauthorized();
                store.removeUser(u);
                return json(msg("200", "注销成功"));
            }
            // tasks
            case "user/new-task-add": return addTask(q);
            case "user/task-list": return taskList(q);
            case "share-detail": {
                Store.Task t = store.tasks.get(toInt(q.get("id")));
                return t == null ? json(404, msg("404", "任务不存在")) : json(ok(detail(t)));
            }
            case "user/task-detail-simple": {
                Store.User u = user(q);
                if (u == null) return unauthorized();
                Store.Task t = owned(u, q.get("id"));
                return t == null ? json(404, msg("404", "任务不存在")) : json(ok(detail(t)));
            }
            case "user/task-edit-all": return editTask(q);
            case "user/edit-weight-memo": return editWeights(q);
            case "user/task-delete": return moveTasks(q, 1, "已移入回收站");
            case "user/task-restore": return moveTasks(q, 0, "已还原");
            case "user/task-destroy": return moveTasks(q, -1, "已彻底删除");
            case "merge-bill": return json(ok(merge(q.get("string"))));
            // backups
            case "user/bak-mail": return bakMail(q);
            case "user/bak-mail-list": return bakList(q);
            case "user/bak-mail-notice": {
                Store.User u = user(q);
                if (u == null) return unauthorized();
                boolean has = store.backups.stream().anyMatch(b -> b.userId == u.id);
                return json(ok(has ? obj("show", 0, "msg", "")
                        : obj("show", 1, "msg", "您还没有备份过数据，建议定期把任务备份到邮箱，以免数据丢失。")));
            }
            // pages and files
            case "codeList.html": return codeList(q);
            case "newMergeTask.html": return mergePage(q);
            case "privacyAgreement.html": return page("隐私政策", "<p>本应用只保存您录入的任务数据，用于在不同设备间同步，不会提供给第三方。</p>");
            case "userAgreement.html": return page("用户协议", "<p>使用本应用即表示您同意按约定使用抄码、合并单据和备份等服务。</p>");
            case "PrintHelp.html": return page("打印帮助", "<p>1. 打开手机蓝牙并开启打印机。</p><p>2. 在码单页点击打印，选择打印机后即可打印。</p>");
            case "intro.html": return page("软件介绍", "<p>扫码或手动录入货物重量，自动统计件数与总重量，可合并单据、分享和打印。</p>");
            // The download body is a few bytes of text, not an Android package, so an update flow
            // that downloads and installs it cannot complete against this server.
            case "apk/app.apk": return new Resp(200, "application/vnd.android.package-archive",
                    "stand-in apk".getBytes(StandardCharsets.UTF_8));
            case "ad.png": return adImage();
            default: return json(404, msg("404", "not found: " + p));
        }
    }

    // ------------------------------------------------------------------ users

    private Resp signIn(Req q) {
        Store.User u;
        String unionid = q.get("wx_unionid");
        if (!unionid.isEmpty()) {
            u = store.userByUnionid(unionid);
            if (u == null) u = store.addUser(unionid);
            u.wx_openid = q.get("wx_openid");
            u.wx_name = q.get("wx_name");
        } else {
            u = store.userByMobile(q.get("mobile"));
            if (u == null || u.password == null || !u.password.equals(q.get("password"))) {
                return json(msg("401", "手机号或密码错误"));
            }
        }
        JSONObject user = obj("id", u.id, "user_name", u.wx_name, "user_mobile", u.user_mobile, "user_level", u.user_level);
        return json(obj("code", "200", "message", "登录成功", "data", obj("token", store.newToken(u), "ttl", TTL_MINUTES,
                "is_vip", u.is_vip, "vip_time", u.vip_time == null ? "" : u.vip_time, "user", user)));
    }

    private Resp refresh(Req q) {
        Store.User u = user(q);
        if (u == null) return unauthorized();
        return json(obj("code", "200", "message", "success", "token", store.newToken(u), "ttl", TTL_MINUTES));
    }

    private Resp version() {
        // The reported version is fixed at VERSION unless the saoma.server.version system property
        // raises it. Math.max ignores lower values, so a property of 842 gives name "V8.4.2" with
        // an update note, while 800 still reports 841.
        int v = Math.max(VERSION, Integer.getInteger("saoma.server.version", VERSION));
        String name = "V" + String.join(".", String.valueOf(v).split(""));
        return json(obj("code", 200, "message", "success", "data", obj("version", v, "name", name,
                "url", "/apk/app.apk", "content", v > VERSION ? "修复已知问题，提升稳定性。" : "当前已是最新版本。")));
    }

    private Resp shareInfo(Req q) {
        Store.User u = user(q);
        if (u == null) return unauthorized();
        return json(ok(obj("share_status", "1", "share_url", base(q) + "/intro.html", "share_title", "推荐给好友",
                "share_id", "1", "share_updated", "2024-01-01 00:00:00", "user_id", String.valueOf(u.id))));
    }

    private Resp shareRecord(Req q) {
        Store.User u = user(q);
        if (u == null) return unauthorized();
        store.shareRecords.add(new String[]{String.valueOf(u.id), q.get("share_id"), q.get("share_updated")});
        return json(msg("200", "success"));
    }

    static boolean isMobile(String m) {
        return m.matches("1\\d{10}");
    }

    private Resp sendSms(Req q) {
        String mobile = q.get("mobile");
        if (!isMobile(mobile)) return json(msg("400", "手机号格式不正确"));
        String code = store.newSmsCode(mobile);
        System.out.println("[sms] " + q.path + " code for " + mobile + ": " + code);
        return json(msg("200", "验证码已发送"));
    }

    private boolean codeOk(String mobile, String code) {
        String c = store.smsCodes.get(mobile);
        return c != null && !code.isEmpty() && c.equals(code);
    }

    private Resp relieveMobile(Req q) {
        String mobile = q.get("mobile");
        String oldMobile = q.get("oldMobile");
        Store.User u = store.userByMobile(oldMobile);
        if (u == null) return json(msg("400", "原手机号不正确"));
        if (!codeOk(oldMobile, q.get("oldCode"))) return json(msg("400", "原手机号验证码错误"));
        if (!isMobile(mobile)) return json(msg("400", "手机号格式不正确"));
        if (!codeOk(mobile, q.get("code"))) return json(msg("400", "新手机号验证码错误"));
        Store.User other = store.userByMobile(mobile);
        if (other != null && other != u) return json(msg("400", "该手机号已被绑定"));
        store.smsCodes.remove(oldMobile);
        store.smsCodes.remove(mobile);
        u.user_mobile = mobile;
        return json(msg("200", "修改成功"));
    }

    private Resp bindMobile(Req q) {
        String unionid = q.get("wx_unionid");
        Store.User u = unionid.isEmpty() ? user(q) : store.userByUnionid(unionid);
        if (u == null) return json(msg("404", "用户不存在，请先登录"));
        String mobile = q.get("mobile");
        if (!isMobile(mobile)) return json(msg("400", "手机号格式不正确"));
        if (!codeOk(mobile, q.get("code"))) return json(msg("400", "验证码错误"));
        Store.User other = store.userByMobile(mobile);
        if (other != null && other != u) return json(msg("400", "该手机号已被绑定"));
        store.smsCodes.remove(mobile);
        u.user_mobile = mobile;
        JSONObject user = obj("id", String.valueOf(u.id), "user_mobile", u.user_mobile, "user_name", u.wx_name,
                "user_avatar", "", "user_sex", "", "user_age", "", "vip_time", u.vip_time == null ? "" : u.vip_time,
                "is_lock", "0", "user_level", "0", "wx_name", u.wx_name, "wx_unionid", u.wx_unionid);
        return json(obj("code", "200", "bind_id", u.id, "message", "绑定成功", "token", store.newToken(u),
                "ttl", String.valueOf(TTL_MINUTES), "refresh_ttl", String.valueOf(2 * TTL_MINUTES), "user", user));
    }

    private Resp alterPassword(Req q) {
        String mobile = q.get("mobile");
        Store.User u = store.userByMobile(mobile);
        if (u == null) return json(msg("400", "该手机号未绑定账号"));
        if (!codeOk(mobile, q.get("code"))) return json(msg("400", "验证码错误"));
        String password = q.get("password");
        if (password.length() < 6) return json(msg("400", "密码至少6位"));
        store.smsCodes.remove(mobile);
        u.password = password;
        return json(msg("200", "密码修改成功"));
    }

    // ------------------------------------------------------------------ payment

    private Resp vipCards() {
        JSONArray a = new JSONArray();
        for (String[] c : VIP_CARDS) a.add(obj("id", c[0], "name", c[1], "money", c[2]));
        return json(ok(a));
    }

    private Resp placeOrder(Req q) {
        if (user(q) == null) return unauthorized();
        String vip = q.get("vip_id");
        boolean known = false;
        for (String[] c : VIP_CARDS) known |= c[0].equals(vip);
        if (!known) return json(msg("400", "请选择会员套餐"));
        String type = q.get("pay_type");
        String mode = q.get("pay_mode");
        if (!type.matches("[12]") || !mode.matches("[12]")) return json(msg("400", "支付方式错误"));
        Store.Order o = new Store.Order();
        o.vip_id = vip;
        o.pay_type = type;
        o.pay_mode = mode;
        o.created_at = now();
        store.addOrder(o);
        String message;
        if ("1".equals(mode)) {
            message = "http://127.0.0.1:" + port() + "/pay/qr/" + o.id;
        } else if ("1".equals(type)) {
            message = JSON.toJSONString(obj("appid", "wx_placeholder_appid", "mch_id", "0000000000",
                    "partnerid", "0000000000", "prepay_id", "standin_prepay_" + o.id, "nonce_str", store.hex(16),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "STAND-IN"));
        } else {
            message = "app_id=placeholder&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + "{\"out_trade_no\":\"" + o.id + "\",\"subject\":\"会员\"}&sign=STAND-IN";
        }
        return json(obj("code", "200", "message", message));
    }

    private Resp payQr(String id) {
        for (Store.Order o : store.orders) {
            if (String.valueOf(o.id).equals(id)) {
                return page("待支付订单", "<p>订单号 " + o.id + "，套餐 " + o.vip_id + "。</p><p>测试服务器不会完成支付。</p>");
            }
        }
        return html(404, "<h3>订单不存在</h3>");
    }

    // ------------------------------------------------------------------ tasks

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /** Client text, with the "null" that `x + ""` produces treated as empty. */
    static String text(Req q, String k) {
        String v = q.get(k);
        return "null".equals(v) ? "" : v;
    }

    static String price(String s) {
        return dec(s).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** "1.2,3.4" or ["1.2","3.4"] -> [1.2, 3.4]. */
    static List<String> weights(String s) {
        List<String> list = new ArrayList<>();
        for (String w : s.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!w.isEmpty()) list.add(w);
        }
        return list;
    }

    /** Derives total / total_weight from the type and content or piece weight. */
    static void compute(Store.Task t) {
        if (t.specification_type == 1) {
            BigDecimal sum = BigDecimal.ZERO;
            for (String w : t.content) sum = sum.add(dec(w));
            t.total = String.valueOf(t.content.size());
            t.total_weight = sum.setScale(3, RoundingMode.HALF_UP).toPlainString();
        } else {
            t.total = String.valueOf(toInt(t.total));
            t.total_weight = dec(t.singleton_weight).multiply(BigDecimal.valueOf(toInt(t.total)))
                    .setScale(3, RoundingMode.HALF_UP).toPlainString();
        }
    }

    static BigDecimal totalPrice(Store.Task t) {
        return dec(t.total_weight).multiply(dec(t.price)).setScale(2, RoundingMode.HALF_UP);
    }

    private Store.Task owned(Store.User u, String id) {
        Store.Task t = store.tasks.get(toInt(id));
        return t != null && t.userId == u.id ? t : null;
    }

    private Resp addTask(Req q) {
        Store.User u = user(q);
        if (u == null) return unauthorized();
        Store.Task t = new Store.Task();
        t.userId = u.id;
        t.shop_name = text(q, "shop_name");
        t.unit = text(q, "unit");
        t.company = text(q, "company");
        t.number = text(q, "number");
        t.customer = text(q, "customer");
        t.price = price(text(q, "price"));
        t.remark = text(q, "remark");
        t.address = text(q, "address");
        t.specification_type = "2".equals(q.get("specification_type")) ? 2 : 1;
        t.content = weights(q.get("content"));
        if (t.specification_type == 2) {
            t.singleton_weight = text(q, "singleton_weight");
            t.total = q.get("total");
        }
        compute(t);
        String created = q.get("created_at");
        t.created_at = created.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? created : now();
        t.add_time = t.created_at;
        store.addTask(t);
        return json(obj("code", "200", "message", "添加成功", "data", String.valueOf(t.id)));
    }

    static JSONObject row(Store.Task t) {
        return obj("id", t.id, "customer", t.customer, "shop_name", t.shop_name, "number", t.number,
                "company", t.company, "unit", t.unit, "price", t.price, "remark", t.remark, "total", t.total,
                "total_weight", t.total_weight, "specification_type", t.specification_type,
                "state", String.valueOf(t.state), "add_time", t.add_time, "created_at", t.created_at,
                "singleton_weight", t.singleton_weight);
    }

    /** The share-detail / task-detail-simple data (specification_type as a string). */
    static JSONObject detail(Store.Task t) {
        return obj("id", t.id, "user_id", String.valueOf(t.userId), "shop_name", t.shop_name, "unit", t.unit,
                "company", t.company, "remark", t.remark, "price", t.price,
                "specification_type", String.valueOf(t.specification_type), "number", t.number,
                "customer", t.customer, "add_time", t.add_time, "created_at", t.created_at, "total", t.total,
                "total_weight", t.total_weight, "total_price", totalPrice(t).toPlainString(),
                "singleton_weight", t.singleton_weight, "content", new ArrayList<>(t.content));
    }

    /** Page of the user's tasks (state 0 or 1), newest first, filtered by search and date range. */
    private Resp taskList(Req q) {
        Store.User u = user(q);
        if (u == null) return unauthorized();
        int state = "1".equals(q.get("list_type")) ? 1 : 0;
        String type = q.get("type");
        String key = q.get("search");
        String begin = q.get("begin_time");
        String end = q.get("end_time");
        if (begin.length() == 10) begin += " 00:00:00";
        if (end.length() == 10) end += " 23:59:59";
        List<Store.Task> found = new ArrayList<>();
        for (Store.Task t : store.tasks.values()) {
            if (t.userId != u.id || t.state != state) continue;
            if (!key.isEmpty()) {
                String field = "1".equals(type) ? t.number : "2".equals(type) ? t.customer
                        : "3".equals(type) ? t.shop_name : null;
                if (field != null && !field.contains(key)) continue;
            }
            if (!begin.isEmpty() && t.created_at.compareTo(begin) < 0) continue;
            if (!end.isEmpty() && t.created_at.compareTo(end) > 0) continue;
            found.add(t);
        }
        found.sort((a, b) -> a.created_at.equals(b.created_at) ? b.id - a.id : b.created_at.compareTo(a.created_at));
        int page = Math.max(1, toInt(q.get("page")));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            data.add(row(found.get(i)));
        }
        return json(ok(data));
    }

    private Resp editTask(Req q) {
        Store.User u = user(q);
        if (u == null) return unauthorized();
        Store.Task t = owned(u, q.get("id"));
        if (t == null) return json(404, msg("404", "任务不存在"));
        if (q.params.containsKey("price")) t.price = price(text(q, "price"));
        if (q.params.containsKey("remark")) t.remark = text(q, "remark");
        if (q.params.containsKey("customer")) t.customer = text(q, "customer");
        if (q.params.containsKey("number")) t.number = text(q, "number");
        if (q.params.containsKey("shop_name")) t.shop_name = text(q, "shop_name");
        if (q.params.containsKey("company")) t.company = text(q, "company");
        if (q.params.containsKey("unit")) t.unit = text(q, "unit");
        if (t.specification_type == 2) {
            if (q.params.containsKey("total")) t.total = q.get("total");
            if (q.params.containsKey("singleton_weight")) t.singleton_weight = text(q, "singleton_weight");
        }
        compute(t);
        return json(msg("200", "修改成功"));
    }

    private Resp editWeights(Req q) {
        Store.User u = user(q);
        if (u == null) return unauthorized();
        Store.Task t = owned(u, q.get("id"));
        if (t == null) return json(404, msg("404", "任务不存在"));
        t.content = weights(q.get("content"));
        compute(t);
        return json(msg("200", "保存成功"));
    }

    /** ids "1,2,3": state 1 = to the recycle bin, 0 = restore, -1 = delete for good. */
    private Resp moveTasks(Req q, int state, String done) {
        Store.User u = user(q);
        if (u == null) return unauthorized();
        int n = 0;
        for (String id : q.get("ids").split(",")) {
            Store.Task t = owned(u, id);
            if (t == null) continue;
            if (state < 0) {
                store.tasks.remove(t.id);
            } else {
                t.state = state;
            }
            n++;
        }
        return n == 0 ? json(msg("400", "没有可操作的任务")) : json(obj("code", "200", "message", done, "data", String.valueOf(n)));
    }

    /** Merged bill of the given ids (in that order; unknown ids skipped). */
    private JSONObject merge(String ids) {
        JSONArray list = new JSONArray();
        JSONArray print = new JSONArray();
        BigDecimal sumPrice = BigDecimal.ZERO;
        BigDecimal sumWeight = BigDecimal.ZERO;
        int sumCount = 0;
        String unit = null;
        for (String id : ids.split(",")) {
            Store.Task t = store.tasks.get(toInt(id));
            if (t == null) continue;
            BigDecimal tp = totalPrice(t);
            list.add(obj("id", t.id, "customer", t.customer, "specification_type", t.specification_type,
                    "price", t.price, "total_weight", t.total_weight, "unit", t.unit, "total_price", tp.doubleValue(),
                    "remark", t.remark, "shop_name", t.shop_name, "number", t.number, "total", t.total,
                    "singleton_weight", t.singleton_weight));
            print.add(obj("id", t.id, "created_at", t.created_at, "company", t.company,
                    "specification_type", t.specification_type, "content", new ArrayList<>(t.content),
                    "price", t.price, "unit", t.unit, "remark", t.remark, "number", t.number,
                    "shop_name", t.shop_name, "customer", t.customer, "total", t.total,
                    "total_weight", t.total_weight, "singleton_weight", t.singleton_weight));
            sumPrice = sumPrice.add(tp);
            sumWeight = sumWeight.add(dec(t.total_weight));
            sumCount += toInt(t.total);
            unit = unit == null || unit.equals(t.unit) ? t.unit : "";
        }
        String weight = sumWeight.setScale(3, RoundingMode.HALF_UP).toPlainString() + (unit == null ? "" : unit);
        return obj("list", list, "print_list", print, "sum_price", sumPrice.doubleValue(), "sum_count", sumCount,
                "sum_weight_str", weight);
    }

    // ------------------------------------------------------------------ backups

    private Resp bakMail(Req q) throws IOException {
        Store.User u = user(q);
        if (u == null) return unauthorized();
        String email = q.get("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return json(msg("400", "邮箱格式不正确"));
        Date begin;
        Date end;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
            f.setLenient(false);
            begin = f.parse(q.get("begin_time"));
            end = f.parse(q.get("end_time"));
        } catch (ParseException e) {
            return json(msg("400", "日期格式不正确"));
        }
        if (begin.after(end)) return json(msg("400", "开始日期不能晚于结束日期"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String from = day.format(begin) + " 00:00:00";
        String to = day.format(end) + " 23:59:59";
        List<Store.Task> rows = new ArrayList<>();
        for (Store.Task t : store.tasks.values()) {
            if (t.userId == u.id && t.created_at.compareTo(from) >= 0 && t.created_at.compareTo(to) <= 0) rows.add(t);
        }
        rows.sort((a, b) -> a.created_at.compareTo(b.created_at));
        // The backup is not mailed. The .xls is written to a local folder, set by the saoma.outbox
        // property and defaulting to target/outbox, and only a line is logged.
        File dir = new File(System.getProperty("saoma.outbox", "target/outbox"));
        dir.mkdirs();
        File file = new File(dir, email + "-" + System.currentTimeMillis() + ".xls");
        try {
            writeXls(file, rows);
        } catch (Exception e) {
            e.printStackTrace();
            return json(msg("500", "备份失败"));
        }
        Store.Backup b = new Store.Backup();
        b.userId = u.id;
        b.email = email;
        b.begin_time = day.format(begin);
        b.end_time = day.format(end);
        b.created_at = now();
        b.file = file.getPath();
        store.addBackup(b);
        System.out.println("[mail] backup of " + rows.size() + " tasks for " + email + " written to " + file.getPath());
        return json(msg("200", "备份成功"));
    }

    static void writeXls(File file, List<Store.Task> rows) throws Exception {
        String[] head = {"创建时间", "商品名称", "厂号/批号", "客户名称", "加工厂", "规格", "件数", "单件重量", "总重量",
                "单位", "单价", "金额", "备注", "重量明细"};
        WritableWorkbook wb = Workbook.createWorkbook(file);
        WritableSheet sheet = wb.createSheet("任务备份", 0);
        for (int c = 0; c < head.length; c++) sheet.addCell(new Label(c, 0, head[c]));
        for (int r = 0; r < rows.size(); r++) {
            Store.Task t = rows.get(r);
            String[] v = {t.created_at, t.shop_name, t.number, t.customer, t.company,
                    t.specification_type == 1 ? "抄码" : "定装", t.total, t.singleton_weight, t.total_weight, t.unit,
                    t.price, totalPrice(t).toPlainString(), t.remark, String.join(",", t.content)};
            for (int c = 0; c < v.length; c++) sheet.addCell(new Label(c, r + 1, v[c]));
        }
        wb.write();
        wb.close();
    }

    private Resp bakList(Req q) {
        Store.User u = user(q);
        if (u == null) return unauthorized();
        JSONArray a = new JSONArray();
        for (int i = store.backups.size() - 1; i >= 0; i--) {
            Store.Backup b = store.backups.get(i);
            if (b.userId != u.id) continue;
            a.add(obj("id", b.id, "email", b.email, "begin_time", b.begin_time, "end_time", b.end_time,
                    "created_at", b.created_at));
        }
        return json(ok(a));
    }

    // ------------------------------------------------------------------ pages

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Resp page(String title, String body) {
        return html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
    }

    static String b64(Req q, String k) {
        String v = q.raw.get(k);
        if (v == null || v.trim().isEmpty()) return "";
        try {
            return new String(Base64.getMimeDecoder().decode(v.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** The asset page with renderData(<share-detail answer>) appended. */
    private Resp codeList(Req q) throws IOException {
        Store.Task t = store.tasks.get(toInt(b64(q, "id")));
        JSONObject answer = t == null ? msg("404", "任务不存在") : ok(detail(t));
        String page = new String(Files.readAllBytes(Paths.get("src/main/assets/codeList.html")), StandardCharsets.UTF_8);
        String script = "<script>renderData(" + JSON.toJSONString(answer).replace("</", "<\\/") + ");</script>\n";
        int at = page.lastIndexOf("</body>");
        page = at < 0 ? page + script : page.substring(0, at) + script + page.substring(at);
        return html(t == null ? 404 : 200, page);
    }

    private Resp mergePage(Req q) {
        JSONObject m = merge(b64(q, "id"));
        String date = b64(q, "date");
        JSONArray list = m.getJSONArray("list");
        JSONArray print = m.getJSONArray("print_list");
        String company = "";
        for (int i = 0; i < print.size() && company.isEmpty(); i++) company = print.getJSONObject(i).getString("company");
        StringBuilder sb = new StringBuilder();
        sb.append("<style>table{border-collapse:collapse;width:100%}td,th{border:1px solid #ccc;padding:4px;text-align:center}"
                + "tr.task{cursor:pointer}</style>");
        if (!company.isEmpty()) sb.append("<p>").append(esc(company)).append("</p>");
        if (!list.isEmpty()) sb.append("<p>客户名称：").append(esc(list.getJSONObject(0).getString("customer"))).append("</p>");
        sb.append("<p>日期：").append(esc(date)).append("</p>");
        sb.append("<table><tr><th>商品名称</th><th>厂号/批号</th><th>件数</th><th>重量</th><th>单价</th><th>金额</th></tr>");
        for (int i = 0; i < list.size(); i++) {
            JSONObject r = list.getJSONObject(i);
            sb.append("<tr class=\"task\" onclick=\"window.H5Manager && window.H5Manager.lookDetials(")
                    .append(r.getIntValue("id")).append(")\"><td>").append(esc(r.getString("shop_name")))
                    .append("</td><td>").append(esc(r.getString("number")))
                    .append("</td><td>").append(esc(r.getString("total")))
                    .append("</td><td>").append(esc(r.getString("total_weight") + r.getString("unit")))
                    .append("</td><td>").append(esc(r.getString("price")))
                    .append("</td><td>").append(esc(new BigDecimal(r.getString("total_price")).setScale(2, RoundingMode.HALF_UP)))
                    .append("</td></tr>");
        }
        sb.append("<tr><th>合计</th><th></th><th>").append(m.getIntValue("sum_count")).append("</th><th>")
                .append(esc(m.getString("sum_weight_str"))).append("</th><th></th><th>")
                .append(esc(BigDecimal.valueOf(m.getDoubleValue("sum_price")).setScale(2, RoundingMode.HALF_UP)))
                .append("</th></tr></table>");
        return page("合并单据", sb.toString());
    }

    /**
     * The advert picture is always the same 4x2 single-colour PNG, whatever advert was asked for.
     */
    private static Resp adImage() throws IOException {
        BufferedImage img = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) for (int y = 0; y < 2; y++) img.setRGB(x, y, 0x3a8ee6);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Resp(200, "image/png", out.toByteArray());
    }
}
