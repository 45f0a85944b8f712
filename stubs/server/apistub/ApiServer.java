/*
 * ApiServer: a stand-in for the app's backend (http://admin.example/api/...), for development and
 * tests. The real server can't be had. This one serves only the endpoints the app calls, in the
 * shapes its code reads, and keeps all state in memory (lost when it stops). JDK only.
 *
 * Run:   java stubs/server/apistub/ApiServer.java [port]   (port 80 by default: needs root and the
 *        /etc/hosts line "127.0.0.1 admin.example h5.app.example")
 * Tests: ApiServer.start() listens on port 80 once per JVM (daemon threads); later calls return.
 *
 * What tests may read or switch (what a user reads off the screen or a phone, or the operator
 * changes on the server side):
 *   lastSmsCode(phone)       last SMS code "sent" to that phone; also printed to standard output
 *                            as "SMS code for 13800000000: 123456"
 *   captchaText()            text drawn in the most recently issued captcha image
 *   setServiceStatus(code)   200 = up; 502 or 888 = every /api/ call answers with that status
 *   publishVersion(version, forceUpTo, notes)   publishes an app release for the update check
 *   markOrderPaid(outTradeNo)                    the payment provider's "paid" notice for an order
 * The same over HTTP, for a stand-alone run: GET /admin/sms?phone=, GET /admin/captcha,
 * POST /admin/service_status?code=, POST /admin/version?version=&is_update_version=&etc=,
 * POST /admin/pay?out_trade_no=.
 *
 * Conventions, as the app reads them: the token comes as query parameter auth_token; form or query
 * parameters; success bodies are {"meta":{},"references":[],"items":[...]} (no "message");
 * refusals are HTTP 200 with {"error":text} (loopj calls), {"message":text,"items":[]} (Retrofit
 * calls) or {"code":N,"message":text} (login); an unknown or missing token gets HTTP 401.
 *
 * Endpoints (/api/...): POST captcha, POST captcha/login_sms_by_captcha, POST
 * users/login_in_by_token, PUT users/jpush_regist, POST users/sign_out, GET service_status, GET
 * app_versions/get_version, GET categories/{education_list, business_list, good_at, marriage_arr,
 * age_arr, tags_arr, fans_tags_arr, hobby_arr, specialty_arr}, GET|PUT kols/identity_info, POST
 * kols/avatar, GET kols/whether_consignees, POST kols/add_shipping_address, GET
 * kols/my_missions_list, GET channels/channel_list, GET vests/channel_vests, POST
 * vests/{manage_vest_by_channel, update_vest_by_channel, del_vest_by_channel, commit_vest_data},
 * GET missions/{info_by_id, missions_list, recommend_list, screenshot_by_id, assign_num}, POST
 * missions/{receive_by_id, cancel_mission_assign, feedback_single, create_order, order_status,
 * receive_by_specification_id}. vests/commit_vest_data is the channel-data submission the H5 bind
 * pages make (their API is not in the app's code). Files: GET /files/... (captcha images, avatars,
 * screenshots, task covers, channel icons) and GET /downloads/spider-<version>.apk.
 *
 * Rules worth knowing: captchas are 4 digits, single use; an SMS code lasts 5 minutes and a new
 * one can be asked for after 60 s or once the last one was used. Seed data: tasks 101 (running),
 * 102 (running, sample with a 19.90 deposit, taken through create_order + paid order +
 * receive_by_specification_id) and 103 (not started yet); the release on offer starts at 2.1.0,
 * the app's own version, so the update check answers null until publishVersion.
 *
 * District codes resolve through the app's own region table src/main/assets/pca.json (read at
 * start from the working directory) so the server names the places the app's picker showed.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class ApiServer {

    /** System property holding the running server's command channel (shared by class loaders). */
    private static final String CONTROL = "apistub.control";
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;
    private static final long SMS_VALID = 5 * MINUTE;
    private static final long SMS_INTERVAL = MINUTE;
    private static final int MAX_SCREENSHOTS = 5;

    private static final String[] EDUCATION = {"初中及以下", "高中/中专", "大专", "本科", "硕士", "博士"};
    private static final String[] BUSINESS = {"美妆护肤", "母婴亲子", "服饰穿搭", "美食", "数码", "家居", "其他"};
    /** The bare string lists under /api/categories/ (the app strips [ ] " and splits on commas). */
    private static final Map<String, String[]> WORD_LISTS = new HashMap<>();

    static {
        WORD_LISTS.put("good_at", new String[]{"互联网", "金融", "教育", "医疗", "媒体", "零售", "制造业", "学生", "其他"});
        WORD_LISTS.put("marriage_arr", new String[]{"未婚", "已婚", "保密"});
        WORD_LISTS.put("age_arr", new String[]{"18岁以下", "18-24岁", "25-30岁", "31-35岁", "36-40岁", "40岁以上"});
        WORD_LISTS.put("tags_arr", new String[]{"美妆", "时尚", "母婴", "美食", "旅行", "数码", "健身", "家居", "宠物"});
        WORD_LISTS.put("fans_tags_arr", new String[]{"学生", "白领", "宝妈", "年轻女性", "年轻男性", "中年人群"});
        WORD_LISTS.put("hobby_arr", new String[]{"阅读", "旅行", "摄影", "健身", "烹饪", "音乐"});
        WORD_LISTS.put("specialty_arr", new String[]{"写作", "摄影", "视频剪辑", "绘画", "唱歌", "舞蹈"});
        System.setProperty("java.awt.headless", "true");
    }

    /** Channel names as the app's texts write them; the first two bind through OAuth. */
    private static final String[] CHANNELS = {"微信", "微博", "小红书", "豆瓣", "知乎", "蜜芽"};
    private static final String[] CHANNEL_CODES = {"weixin", "weibo", "xiaohongshu", "douban", "zhihu", "miya"};
    private static final String[] KOL_FIELDS = {"nick_name", "age", "gender", "marriage", "good_at",
            "contact_email", "tags", "fans_tags", "introduction", "hobby", "specialty"};

    // Mission and assignment states as the app compares them (its texts will_come, task_ing,
    // state_end, have_received, commision_affirm), and order states.
    private static final String WILL_COME = "即将到来", ONGOING = "进行中", ENDED = "已结束";
    private static final String RECEIVED = "已领取", REVIEW = "佣金审核", PAID = "已支付", UNPAID = "未支付";

    // ------------------------------------------------------------------------------------------
    // Public API

    /** Starts the server on port 80 in this JVM (daemon threads); returns at once if running. */
    public static synchronized void start() {
        if (System.getProperties().get(CONTROL) != null) {
            return;
        }
        try {
            launch(80, true);
        } catch (IOException e) {
            throw new IllegalStateException("ApiServer: cannot listen on port 80", e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        launch(port, false);
        System.out.println("ApiServer (backend stand-in) listening on port " + port);
    }

    /** The last SMS code sent to that phone, or null if none was. */
    public static String lastSmsCode(String phone) {
        return ask("sms\n" + phone);
    }

    /** The text drawn in the most recently issued captcha image, or null if none was. */
    public static String captchaText() {
        return ask("captcha");
    }

    /** 200 = up; 502 or 888 = every /api/ call answers with that HTTP status. */
    public static void setServiceStatus(int code) {
        ask("status\n" + code);
    }

    /** Publishes an app release; forceUpTo (or null) is the highest version that must update. */
    public static void publishVersion(String version, String forceUpTo, String notes) {
        ask("version\n" + version + "\n" + forceUpTo + "\n" + notes);
    }

    /** What the payment provider tells the backend once an order is paid. */
    public static void markOrderPaid(String outTradeNo) {
        ask("pay\n" + outTradeNo);
    }

    @SuppressWarnings("unchecked")
    private static String ask(String command) {
        Object control = System.getProperties().get(CONTROL);
        if (!(control instanceof Function)) throw new IllegalStateException("ApiServer is not started");
        return ((Function<String, String>) control).apply(command);
    }

    private static void launch(int port, boolean daemon) throws IOException {
        final ApiServer api = new ApiServer();
        final HttpServer server = HttpServer.create(new InetSocketAddress(port), 50);
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apistub");
            t.setDaemon(true);
            return t;
        }));
        if (daemon) {
            // The dispatcher thread takes the daemon flag of the thread that starts the server.
            Thread starter = new Thread(server::start, "apistub-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            server.start();
        }
        Function<String, String> control = api::command;
        System.getProperties().put(CONTROL, control);
    }

    // ------------------------------------------------------------------------------------------
    // State

    private static final class Sms {
        String code;
        long sentAt;
        boolean used;
    }

    private static final class User {
        int id, signIns, educationId, businessId, districtCode;
        String phone, token, imei, registrationId;
        long created, updated;
        boolean firstRegist;
        Map<String, Object> avatar;
        final Map<String, String> kol = new HashMap<>();
        List<Object> babies = new ArrayList<>();
        final List<Vest> vests = new ArrayList<>();
        final Map<Integer, Assignment> assignments = new LinkedHashMap<>();
        final List<Map<String, Object>> consignees = new ArrayList<>();
    }

    private static final class Vest {
        int id, count, changeCount;
        String channel, nickName, avatarUrl, openId, account, introduction;
        boolean changed;
        long created, updated;
    }

    /** A task record: ids, texts, channels, recruit limit, period, commission, deposit, sample. */
    private static final class Mission {
        final int id, recruit;
        final String name, store, spread, commissionType, platform, commission, deposit, thing;
        final String[] channels;
        final long start, end;

        Mission(int id, String name, String store, String spread, String commissionType, String platform,
                String[] channels, int recruit, long start, long end, String commission, String deposit, String thing) {
            this.id = id;
            this.name = name;
            this.store = store;
            this.spread = spread;
            this.commissionType = commissionType;
            this.platform = platform;
            this.channels = channels;
            this.recruit = recruit;
            this.start = start;
            this.end = end;
            this.commission = commission;
            this.deposit = deposit;
            this.thing = thing;
        }

        boolean needsDeposit() {
            return Double.parseDouble(deposit) > 0;
        }
    }

    private static final class Assignment {
        int id, consigneeId;
        String state, orderNo, payType, etc;
        boolean screenshot, feedback;
        List<Map<String, Object>> shots = new ArrayList<>();
        long created, updated;
    }

    private static final class Order {
        String no, channel, amount;
        int missionId, userId;
        long created;
        boolean paid;
    }

    private final Random random = new SecureRandom();
    private final long bootedAt = System.currentTimeMillis();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private int nextId = 1000;
    private int serviceStatus = 200;
    private String lastCaptcha;
    /** The app release on offer: version, highest version forced to update (or null), notes. */
    private String[] release = {"2.1.0", null, "首个版本"};
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Sms> smsByPhone = new HashMap<>();
    private final Map<String, User> usersByPhone = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Res> files = new HashMap<>();
    private final Map<Integer, String[]> regions = new HashMap<>();
    private final List<Mission> missions = new ArrayList<>();

    private ApiServer() throws IOException {
        long now = bootedAt;
        missions.add(new Mission(101, "春季新品护肤体验", "优品生活馆", "独立分享", "现金", "all",
                new String[]{"微博", "小红书"}, 20, now - 2 * DAY, now + 10 * DAY, "30.00", "0.00", null));
        missions.add(new Mission(102, "母婴好物免费试用", "宝贝之家", "换图", "实体", "app",
                new String[]{"小红书", "蜜芽"}, 10, now - DAY, now + 7 * DAY, "0.00", "19.90", "婴儿润肤霜"));
        missions.add(new Mission(103, "夏日美食探店", "味道工坊", "原创", "现金", "all",
                new String[]{"微信", "豆瓣"}, 30, now + 3 * DAY, now + 20 * DAY, "50.00", "0.00", null));
        Color[] colors = {new Color(0xE57373), new Color(0x64B5F6), new Color(0x81C784)};
        for (int i = 0; i < missions.size(); i++) {
            Mission m = missions.get(i);
            files.put("/files/mission-" + m.id + ".png", image(placeholder(320, 180, colors[i], "TASK " + m.id)));
        }
        for (int i = 0; i < CHANNELS.length; i++) {
            Color c = Color.getHSBColor(i / (float) CHANNELS.length, 0.5f, 0.85f);
            files.put("/files/channel-" + CHANNEL_CODES[i] + ".png", image(placeholder(64, 64, c, CHANNEL_CODES[i])));
        }
        loadRegions(new File("src/main/assets/pca.json"));
    }

    private void loadRegions(File file) throws IOException {
        if (!file.isFile()) {
            System.out.println("ApiServer: " + file + " not found; district codes will not resolve");
            return;
        }
        Object doc = new JsonReader(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).read();
        for (Object p : list(map(doc).get("province"))) {
            for (Object c : list(map(p).get("city"))) {
                for (Object d : list(map(c).get("district"))) {
                    String[] names = {str(map(p).get("name")), str(map(c).get("name")), str(map(d).get("name"))};
                    regions.put(Integer.parseInt(str(map(d).get("code"))), names);
                }
            }
        }
    }

    /** The control channel behind the static accessors and /admin/... . */
    private synchronized String command(String line) {
        String[] a = line.split("\n", 4);
        switch (a[0]) {
            case "sms":
                Sms sms = smsByPhone.get(a[1]);
                return sms == null ? null : sms.code;
            case "captcha": return lastCaptcha;
            case "status":
                int code = Integer.parseInt(a[1]);
                if (code != 200 && code != 502 && code != 888) {
                    throw new IllegalArgumentException("service status must be 200, 502 or 888");
                }
                serviceStatus = code;
                return a[1];
            case "version":
                if (!a[1].matches("\\d+(\\.\\d+)*")) {
                    throw new IllegalArgumentException("version must be dotted digits: " + a[1]);
                }
                String force = a[2].equals("null") || a[2].isEmpty() ? null : a[2];
                if (force != null && !force.matches("\\d+(\\.\\d+)*")) {
                    throw new IllegalArgumentException("is_update_version must be dotted digits: " + force);
                }
                release = new String[]{a[1], force, a[3]};
                return a[1];
            case "pay":
                Order order = orders.get(a[1]);
                if (order == null) throw new IllegalArgumentException("no order " + a[1]);
                order.paid = true;
                return PAID;
            default:
                throw new IllegalArgumentException("unknown command " + a[0]);
        }
    }

    // ------------------------------------------------------------------------------------------
    // HTTP plumbing

    private static final class Req {
        String method, path, base, body;
        boolean json;
        final List<String[]> pairs = new ArrayList<>();
        final Map<String, String> params = new HashMap<>();

        String param(String name) {
            return params.get(name);
        }

        String text(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int number(String name) {
            try {
                return Integer.parseInt(text(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** Values of name, name[0], name[1]... in the order sent (loopj's form for arrays). */
        List<String> all(String name) {
            List<String> values = new ArrayList<>();
            for (String[] p : pairs) {
                if (p[0].equals(name) || p[0].startsWith(name + "[")) {
                    values.add(p[1]);
                }
            }
            return values;
        }
    }

    private static final class Res {
        final int status;
        final String type;
        final byte[] bytes;

        Res(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** Ends a request early with the given answer (refusals, missing login). */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Res res;

        Refusal(Res res) {
            super(null, null, false, false);
            this.res = res;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Res res;
        try {
            Req req = read(exchange);
            synchronized (this) {
                try {
                    res = route(req);
                } catch (Refusal r) {
                    res = r.res;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = json(500, obj("error", "服务器内部错误"));
        }
        exchange.getResponseHeaders().set("Content-Type", res.type);
        exchange.sendResponseHeaders(res.status, res.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(res.bytes);
        }
    }

    private static Req read(HttpExchange exchange) throws IOException {
        Req r = new Req();
        r.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = exchange.getRequestURI().getPath();
        r.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        String host = exchange.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host == null ? "admin.example" : host);
        addPairs(r, exchange.getRequestURI().getRawQuery());
        r.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        r.json = type != null && type.contains("json");
        if (type != null && type.contains("application/x-www-form-urlencoded")) {
            addPairs(r, r.body);
        }
        return r;
    }

    private static void addPairs(Req r, String encoded) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            r.pairs.add(new String[]{key, value});
            r.params.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Res json(int status, Object value) {
        return new Res(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Res ok(Object value) {
        return json(200, value);
    }

    /** A refusal for loopj callers, which toast "error". */
    private static Res fail(String message) {
        return ok(obj("error", message));
    }

    /** A refusal for Retrofit callers, which toast a non-null "message" (loopj ones read "error"). */
    private static Res refuse(String message) {
        return ok(obj("message", message, "error", message, "items", new ArrayList<>()));
    }

    private static Map<String, Object> envelope(Object... items) {
        return envelope(Arrays.asList(items));
    }

    private static Map<String, Object> envelope(List<?> items) {
        return obj("meta", new LinkedHashMap<>(), "references", new ArrayList<>(), "items", items);
    }

    private static Res notFound() {
        return json(404, obj("error", "接口不存在"));
    }

    private static User need(User u) {
        if (u == null) throw new Refusal(json(401, obj("error", "登录已失效，请重新登录")));
        return u;
    }

    // ------------------------------------------------------------------------------------------
    // Routes

    private Res route(Req r) {
        if (r.path.startsWith("/admin/")) return admin(r);
        if (r.path.startsWith("/files/")) {
            Res file = files.get(r.path);
            return file == null ? notFound() : file;
        }
        if (r.path.startsWith("/downloads/")) return download(r.path);
        if (!r.path.startsWith("/api/")) return notFound();
        if (serviceStatus != 200) return json(serviceStatus, obj("error", "服务器维护中，请稍后再试"));
        String words = r.path.startsWith("/api/categories/") ? r.path.substring(16) : "";
        if (r.method.equals("GET") && WORD_LISTS.containsKey(words)) return ok(Arrays.asList(WORD_LISTS.get(words)));
        User u = usersByToken.get(r.param("auth_token"));
        switch (r.method + " " + r.path) {
            case "POST /api/captcha": return captcha(r);
            case "POST /api/captcha/login_sms_by_captcha": return sendSms(r);
            case "POST /api/users/login_in_by_token": return login(r);
            case "PUT /api/users/jpush_regist":
                need(u).registrationId = r.text("registration_id");
                return ok(obj("result", "ok", "registration_id", u.registrationId));
            case "POST /api/users/sign_out":
                usersByToken.remove(need(u).token);
                u.token = null;
                return ok(obj("result", "ok"));
            case "GET /api/service_status": return ok(obj("status", "ok"));
            case "GET /api/app_versions/get_version": return version(r);
            case "GET /api/categories/education_list": return ok(envelope(categories(EDUCATION, "education")));
            case "GET /api/categories/business_list": return ok(envelope(categories(BUSINESS, "business")));
            case "GET /api/kols/identity_info": return ok(envelope(kolJson(need(u))));
            case "PUT /api/kols/identity_info": return saveKol(r, need(u));
            case "POST /api/kols/avatar": return avatar(r, need(u));
            case "GET /api/kols/whether_consignees": return ok(envelope(need(u).consignees));
            case "POST /api/kols/add_shipping_address": return addConsignee(r, need(u));
            case "GET /api/kols/my_missions_list": return myMissions(r, need(u));
            case "GET /api/channels/channel_list": return channelList(r, need(u));
            case "GET /api/vests/channel_vests":
                List<Object> vests = new ArrayList<>();
                for (Vest v : need(u).vests) {
                    vests.add(vestJson(v));
                }
                return ok(envelope(vests));
            case "POST /api/vests/manage_vest_by_channel": return bindVest(r, need(u));
            case "POST /api/vests/update_vest_by_channel": return rebindVest(r, need(u));
            case "POST /api/vests/del_vest_by_channel":
            case "DELETE /api/vests/del_vest_by_channel": return deleteVest(r, need(u));
            case "POST /api/vests/commit_vest_data": return commitVestData(r, need(u));
            case "GET /api/missions/info_by_id": return missionInfo(r, u);
            case "GET /api/missions/missions_list": return missionList(r, u, false);
            case "GET /api/missions/recommend_list": return missionList(r, u, true);
            case "GET /api/missions/assign_num": return ok(obj("count", need(u).assignments.size()));
            case "POST /api/missions/receive_by_id": return receive(r, need(u));
            case "POST /api/missions/cancel_mission_assign": return cancel(r, need(u));
            case "POST /api/missions/feedback_single": return feedback(r, need(u));
            case "GET /api/missions/screenshot_by_id":
                Assignment a = need(u).assignments.get(r.number("id"));
                return ok(envelope(a == null ? new ArrayList<>() : a.shots));
            case "POST /api/missions/create_order": return createOrder(r, need(u));
            case "POST /api/missions/order_status": return orderStatus(r, need(u));
            case "POST /api/missions/receive_by_specification_id": return receiveSample(r, need(u));
            default:
                return notFound();
        }
    }

    private Res admin(Req r) {
        String command;
        switch (r.path) {
            case "/admin/sms":
                command = "sms\n" + r.text("phone");
                break;
            case "/admin/captcha":
                command = "captcha";
                break;
            case "/admin/service_status":
                command = "status\n" + r.text("code");
                break;
            case "/admin/version":
                command = "version\n" + r.text("version") + "\n" + r.text("is_update_version") + "\n" + r.text("etc");
                break;
            case "/admin/pay":
                command = "pay\n" + r.text("out_trade_no");
                break;
            default:
                return notFound();
        }
        try {
            return ok(obj("result", command(command)));
        } catch (IllegalArgumentException e) {
            return json(400, obj("error", e.getMessage()));
        }
    }

    // ---- login

    private Res captcha(Req r) {
        String key = randomText("0123456789abcdef", 16);
        String text = randomText("23456789", 4);
        captchas.put(key, text);
        lastCaptcha = text;
        String path = "/files/captcha/" + key + ".png";
        files.put(path, image(drawCaptcha(text)));
        return ok(obj("url", r.base + path, "captcha_key", key));
    }

    private Res sendSms(Req r) {
        String phone = r.text("phone");
        if (!phone.matches("1\\d{10}")) return ok(obj("code", 603, "message", "手机号码格式不正确"));
        long now = System.currentTimeMillis();
        Sms last = smsByPhone.get(phone);
        if (last != null && !last.used && now - last.sentAt < SMS_INTERVAL) {
            long wait = (SMS_INTERVAL - (now - last.sentAt) + 999) / 1000;
            return ok(obj("code", 690, "message", "短信发送过于频繁，请" + wait + "秒后再试"));
        }
        String expected = captchas.remove(r.text("captcha_key"));
        if (expected == null) return ok(obj("code", 611, "message", "图形验证码已失效，请重新获取"));
        if (!expected.equalsIgnoreCase(r.text("captcha"))) return ok(obj("code", 606, "message", "图形验证码错误"));
        Sms sms = new Sms();
        sms.code = randomText("0123456789", 6);
        sms.sentAt = now;
        smsByPhone.put(phone, sms);
        System.out.println("SMS code for " + phone + ": " + sms.code);
        return ok(obj("code", 200, "message", "验证码已发送"));
    }

    private Res login(Req r) {
        String phone = r.text("phone");
        if (phone.isEmpty()) return fail("请输入手机号");
        Sms sms = smsByPhone.get(phone);
        long now = System.currentTimeMillis();
        if (sms == null || sms.used) return ok(obj("code", 610, "message", "请先获取短信验证码"));
        if (now - sms.sentAt > SMS_VALID) return ok(obj("code", 410, "message", "短信验证码已过期，请重新获取"));
        if (!sms.code.equals(r.text("token"))) return ok(obj("code", 612, "message", "短信验证码错误"));
        sms.used = true;
        User u = usersByPhone.get(phone);
        boolean first = u == null;
        if (first) {
            u = new User();
            u.id = nextId++;
            u.phone = phone;
            u.created = now;
            usersByPhone.put(phone, u);
        }
        if (u.token == null) {
            u.token = randomText("0123456789abcdef", 32);
            usersByToken.put(u.token, u);
        }
        u.firstRegist = first;
        u.signIns++;
        u.imei = r.param("imei");
        u.updated = now;
        return ok(envelope(userJson(u)));
    }

    private Map<String, Object> userJson(User u) {
        return obj("id", u.id, "created_at", secs(u.created), "updated_at", secs(u.updated),
                "nick_name", u.kol.get("nick_name"), "login_name", u.phone, "phone", u.phone,
                "has_password", false, "auth_token", u.token, "has_bind_social", !u.vests.isEmpty(),
                "has_verified", false, "verified_state", "未认证", "sign_in_count", u.signIns,
                "is_first_regist", u.firstRegist, "lock", 0, "lock_message", null,
                "has_information", hasInformation(u), "has_channel_data", hasChannelData(u),
                "avatar", u.avatar);
    }

    private static boolean hasInformation(User u) {
        return !isEmpty(u.kol.get("nick_name")) && !isEmpty(u.kol.get("good_at")) && !isEmpty(u.kol.get("tags"));
    }

    private static boolean hasChannelData(User u) {
        for (Vest v : u.vests) {
            if (v.changed) return true;
        }
        return false;
    }

    private Res version(Req r) {
        String current = r.param("current_version");
        boolean newer = current == null || compareVersions(release[0], current) > 0;
        if (!"android".equals(r.param("type")) || !newer) {
            return new Res(200, "application/json; charset=utf-8", "null".getBytes(StandardCharsets.UTF_8));
        }
        return ok(obj("version", release[0], "url", r.base + "/downloads/spider-" + release[0] + ".apk",
                "is_update_version", release[1], "etc", release[2]));
    }

    private Res download(String path) {
        if (!path.equals("/downloads/spider-" + release[0] + ".apk")) return notFound();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("assets/version.txt"));
                // The package holds only this text entry, with no AndroidManifest.xml, no code and
                // no APK signature, so Android's package installer cannot install it as it would a
                // real release build.
                zip.write(("com.fenretix.spider " + release[0] + "\n" + release[2]).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return new Res(200, "application/vnd.android.package-archive", bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- profile

    private List<Object> categories(String[] names, String type) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            items.add(category(names, i + 1, type));
        }
        return items;
    }

    /** Id 0 is "not chosen": the app dereferences both category objects, so one always exists. */
    private Map<String, Object> category(String[] names, int id, String type) {
        return obj("id", id, "name", id == 0 ? "" : names[id - 1], "type", type,
                "created_at", secs(bootedAt), "updated_at", secs(bootedAt));
    }

    private Map<String, Object> kolJson(User u) {
        Map<String, Object> o = obj("id", u.id, "type", "kol", "created_at", secs(u.created), "updated_at", secs(u.updated));
        for (String field : KOL_FIELDS) {
            o.put(field, u.kol.get(field));
        }
        o.putAll(obj("points", 0, "level", "1", "real_verified", "未认证", "career", null,
                "bind_social_sum", u.vests.size(), "avatar", u.avatar, "address", address(u.districtCode, u.id, u.updated, null),
                "business_category", category(BUSINESS, u.businessId, "business"),
                "education_category", category(EDUCATION, u.educationId, "education"),
                "wallet", obj("id", u.id, "created_at", secs(u.created), "updated_at", secs(u.updated),
                        "amount", "0.00", "usable_amount", "0.00", "state", "正常", "reason", null,
                        "has_password", false, "is_locked", false, "type", "wallet"),
                "babies", u.babies));
        return o;
    }

    private Map<String, Object> address(int code, int id, long updated, String street) {
        String[] names = regions.get(code);
        if (names == null) return null;
        return obj("id", id, "type", "address", "district_code", code, "country_name", "中国",
                "province_name", names[0], "city_name", names[1], "district_name", names[2],
                "street", street, "longitude", null, "latitude", null,
                "created_at", secs(updated), "updated_at", secs(updated));
    }

    /** Query fields (Retrofit) or form fields (loopj: hobby, specialty); babies in a JSON body. */
    @SuppressWarnings("unchecked")
    private Res saveKol(Req r, User u) {
        if (r.params.containsKey("nick_name") && r.text("nick_name").isEmpty()) return refuse("昵称不能为空");
        String email = r.text("contact_email");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return refuse("邮箱格式不正确");
        int education = r.params.containsKey("education_category_id") ? r.number("education_category_id") : u.educationId;
        int business = r.params.containsKey("business_category_id") ? r.number("business_category_id") : u.businessId;
        int district = r.params.containsKey("district_code") ? r.number("district_code") : u.districtCode;
        if (education < 0 || education > EDUCATION.length) return refuse("学历不存在");
        if (business < 0 || business > BUSINESS.length) return refuse("行业类别不存在");
        if (district != 0 && !regions.containsKey(district)) return refuse("地区编码无效");
        List<Object> babies = u.babies;
        if (r.json) {
            try {
                Object babiesValue = map(new JsonReader(r.body.isEmpty() ? "{}" : r.body).read()).get("babies");
                babies = babiesValue == null ? new ArrayList<>() : (List<Object>) babiesValue;
            } catch (RuntimeException e) {
                return refuse("宝宝信息格式错误");
            }
        }
        for (String field : KOL_FIELDS) {
            if (r.params.containsKey(field)) {
                u.kol.put(field, r.text(field));
            }
        }
        u.educationId = education;
        u.businessId = business;
        u.districtCode = district;
        u.babies = babies;
        u.updated = System.currentTimeMillis();
        return ok(envelope(kolJson(u)));
    }

    private Res avatar(Req r, User u) {
        byte[] data = decodeBase64(r.param("file_data"));
        if (data == null || data.length == 0) return fail("头像上传失败，请重新选择图片");
        String url = r.base + store("/files/avatar/" + u.id + "-" + nextId++, r.text("file_name"), data);
        u.avatar = obj("org_url", url, "remote_url", url, "small_url", url, "large_url", url);
        u.updated = System.currentTimeMillis();
        return ok(obj("avatar", u.avatar));
    }

    private Res addConsignee(Req r, User u) {
        String name = r.text("name");
        String phone = r.text("phone");
        int code = r.number("district_code");
        if (name.isEmpty()) return refuse("请填写收货人");
        if (!phone.matches("1\\d{10}")) return refuse("请填写正确的手机号");
        long now = System.currentTimeMillis();
        Map<String, Object> consignee = address(code, nextId++, now, r.text("street"));
        if (consignee == null) return refuse("地区编码无效");
        consignee.remove("country_name");
        consignee.remove("longitude");
        consignee.remove("latitude");
        consignee.put("type", "consignee");
        consignee.put("name", name);
        consignee.put("phone", phone);
        consignee.put("tel", r.param("tel"));
        u.consignees.add(consignee);
        return ok(envelope(consignee));
    }

    // ---- channels and vests

    private Res channelList(Req r, User u) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < CHANNELS.length; i++) {
            Vest v = vestOn(u, CHANNELS[i]);
            String sample = r.base + "/files/channel-" + CHANNEL_CODES[i] + ".png";
            items.add(obj("id", i + 1, "name", CHANNELS[i], "code", CHANNEL_CODES[i], "type", "channel",
                    "icon_img", sample, "is_binding_vest", v != null, "is_change", v != null && v.changed,
                    "vest_id", v == null ? null : String.valueOf(v.id), "nick_name", v == null ? null : v.nickName,
                    "avatar_url", v == null ? null : v.avatarUrl, "account", v == null ? null : v.account,
                    "introduction", v == null ? null : v.introduction, "channel_level", "普通",
                    "binding_type", i < 2 ? 1 : 2, "count", v == null ? 0 : v.count,
                    "change_count", v == null ? 0 : v.changeCount, "is_show_data", v != null && v.changed,
                    "vest_metrics", null, "created_at", secs(bootedAt), "updated_at", secs(v == null ? bootedAt : v.updated),
                    "metrics", Arrays.asList(obj("id", i + 1, "name", "粉丝数", "type", "metric",
                            "feedback_type", "screenshot", "sample_img", sample, "is_show_data", true,
                            "created_at", secs(bootedAt), "updated_at", secs(bootedAt)))));
        }
        return ok(envelope(items));
    }

    private static Vest vestOn(User u, String channel) {
        for (Vest v : u.vests) {
            if (v.channel.equals(channel)) return v;
        }
        return null;
    }

    private static Vest vestById(User u, int id) {
        for (Vest v : u.vests) {
            if (v.id == id) return v;
        }
        return null;
    }

    private Map<String, Object> vestJson(Vest v) {
        return obj("id", v.id, "channel_name", v.channel, "nick_name", v.nickName, "avatar_url", v.avatarUrl,
                "account", v.account, "count", String.valueOf(v.count), "change_count", String.valueOf(v.changeCount),
                "type", "vest", "created_at", secs(v.created), "updated_at", secs(v.updated));
    }

    private Res bindVest(Req r, User u) {
        String channel = r.text("channel");
        int index = Arrays.asList(CHANNELS).indexOf(channel);
        if (index < 0) return fail("不支持的渠道");
        if (r.text("nick_name").isEmpty()) return fail("请输入昵称");
        if (index < 2 && r.text("open_id").isEmpty()) return fail(channel + "授权信息缺失，请重新授权");
        if (vestOn(u, channel) != null) return fail(channel + "已绑定，请勿重复绑定");
        if (openIdTaken(r.text("open_id"), null)) return fail("该" + channel + "账号已被其他用户绑定");
        Vest v = new Vest();
        v.id = nextId++;
        v.channel = channel;
        v.created = System.currentTimeMillis();
        fillVest(v, r);
        u.vests.add(v);
        return ok(envelope(vestJson(v)));
    }

    private Res rebindVest(Req r, User u) {
        Vest v = vestById(u, r.number("id"));
        if (v == null) return fail("马甲不存在");
        if (r.text("nick_name").isEmpty()) return fail("请输入昵称");
        if (openIdTaken(r.text("open_id"), v)) return fail("该" + v.channel + "账号已被其他用户绑定");
        fillVest(v, r);
        return ok(envelope(vestJson(v)));
    }

    private static void fillVest(Vest v, Req r) {
        v.nickName = r.text("nick_name");
        v.avatarUrl = r.param("avatar_url");
        v.openId = r.param("open_id");
        v.updated = System.currentTimeMillis();
    }

    private boolean openIdTaken(String openId, Vest except) {
        if (openId.isEmpty()) return false;
        for (User other : usersByPhone.values()) {
            for (Vest v : other.vests) {
                if (v != except && openId.equals(v.openId)) return true;
            }
        }
        return false;
    }

    private Res deleteVest(Req r, User u) {
        Vest v = vestById(u, r.number("id"));
        if (v == null) return fail("马甲不存在");
        u.vests.remove(v);
        return ok(obj("result", "ok", "id", v.id));
    }

    /** The channel data the H5 bind pages submit (vest id or channel name, fans count, etc.). */
    private Res commitVestData(Req r, User u) {
        Vest v = r.params.containsKey("id") ? vestById(u, r.number("id")) : vestOn(u, r.text("channel"));
        if (v == null) return fail("请先绑定该渠道");
        if (!r.text("count").matches("\\d+")) return fail("请填写粉丝数");
        v.count = Integer.parseInt(r.text("count"));
        v.account = r.params.containsKey("account") ? r.text("account") : v.account;
        v.introduction = r.params.containsKey("introduction") ? r.text("introduction") : v.introduction;
        v.changed = true;
        v.changeCount++;
        v.updated = System.currentTimeMillis();
        return ok(envelope(vestJson(v)));
    }

    // ---- missions

    private Mission mission(int id) {
        for (Mission m : missions) {
            if (m.id == id) return m;
        }
        return null;
    }

    private String missionState(Mission m) {
        long now = System.currentTimeMillis();
        return now < m.start ? WILL_COME : now > m.end ? ENDED : ONGOING;
    }

    private List<User> receivers(Mission m) {
        List<User> users = new ArrayList<>();
        for (User other : usersByPhone.values()) {
            if (other.assignments.containsKey(m.id)) {
                users.add(other);
            }
        }
        return users;
    }

    /** A row of the task lists (TaskListBean); u may be null (anonymous). */
    private Map<String, Object> missionRow(Req r, Mission m, User u) {
        Assignment a = u == null ? null : u.assignments.get(m.id);
        List<User> receivers = receivers(m);
        List<Object> avatars = new ArrayList<>();
        for (User other : receivers) {
            if (other.avatar != null) {
                avatars.add(other.avatar.get("small_url"));
            }
        }
        long now = System.currentTimeMillis();
        String state = missionState(m);
        String cover = r.base + "/files/mission-" + m.id + ".png";
        return obj("id", m.id, "name", m.name, "front_url", cover, "type", "mission",
                "recruit_number", String.valueOf(m.recruit), "has_recruit", String.valueOf(receivers.size()),
                "commission_range", m.thing != null ? m.thing : m.commission + "元",
                "countdown", state.equals(WILL_COME) ? days(m.start - now) + "天后开始" : null,
                "countdown_closed", state.equals(ONGOING) ? "剩余" + days(m.end - now) + "天" : null,
                "countdown_ended", state.equals(ENDED) ? ENDED : null,
                "detail", m.store + "邀请达人在" + String.join("、", m.channels) + "分享" + m.name,
                "state_name", a != null ? a.state : state,
                "started_at", dateFormat.format(new Date(m.start)), "ended_at", dateFormat.format(new Date(m.end)),
                "commission_type", m.commissionType, "execution_reason", null, "spread_type", m.spread,
                "is_new", state.equals(ONGOING) && now - m.start < 3 * DAY, "is_received", a != null,
                "is_sm_feedback", a != null && a.feedback, "is_sm_screenshot", a != null && a.screenshot,
                "created_at", secs(m.start - DAY), "updated_at", secs(m.start - DAY),
                "mission_assign", a == null ? null : obj("id", a.id, "type", "mission_assign",
                        "goods", m.thing, "commission", m.commission, "integration", "0",
                        "execution_detail", a.state, "created_at", secs(a.created), "updated_at", secs(a.updated)),
                "attachment_url_etc", "", "attachment_type_name", "", "attachment_url_title", "",
                "attachment_url", "", "attachment_url_image", "", "material_name", m.name + "素材",
                "channels", Arrays.asList(m.channels), "avatar_list", avatars);
    }

    /** Task detail (TaskDetailBean): the row plus the detail-only fields. */
    private Res missionInfo(Req r, User u) {
        Mission m = mission(r.number("id"));
        if (m == null) return json(404, obj("error", "任务不存在", "message", "任务不存在"));
        Map<String, Object> o = missionRow(r, m, u);
        Assignment a = u == null ? null : u.assignments.get(m.id);
        List<String> nicks = new ArrayList<>();
        for (User other : receivers(m)) {
            nicks.add(isEmpty(other.kol.get("nick_name")) ? "达人" + other.id : other.kol.get("nick_name"));
        }
        List<Object> billing = new ArrayList<>();
        for (int i = 0; i < m.channels.length; i++) {
            billing.add(obj("id", m.id * 10 + i, "channel_name", m.channels[i], "frequency", 1,
                    "commission_type", m.commissionType, "amount", m.commission, "goods", m.thing,
                    "rule_name", null, "type", "billing_way", "created_at", o.get("created_at"), "updated_at", o.get("updated_at")));
        }
        Object thing = m.thing == null ? null : obj("id", m.id, "name", m.thing, "detail", m.thing + "（试用装）",
                "type", "thing", "created_at", o.get("created_at"), "updated_at", o.get("updated_at"));
        boolean sampled = a != null && a.consigneeId != 0;
        o.putAll(obj("introduction", m.store + "：" + m.name, "explain", "领取后按要求在指定渠道发布内容并上传截图",
                "platform", m.platform, "sample_type", m.thing == null ? "none" : "sample",
                "channel_example_img", o.get("front_url"), "feedback_type", "screenshot", "choose_setting", "",
                "commission_billing", "按次计费", "commission_etc", null, "postage_type", "包邮",
                "deposit_amount", m.deposit, "is_deposit", String.valueOf(m.needsDeposit()),
                "is_receive", String.valueOf(a != null), "is_specification", String.valueOf(m.thing != null),
                "cutoffed_at", o.get("ended_at"), "business_store_alias", m.store, "is_receive_record", sampled,
                "is_ma_records", false, "is_deposit_amount", m.needsDeposit(), "is_shipment", false,
                "is_credit", false, "credit_points", 0, "receive_record_state", sampled ? a.state : null,
                "execution_detail", a == null ? null : a.state, "thing", thing, "all_kols", nicks,
                "channels", Arrays.asList(Arrays.asList(m.channels)), "billing_way_list", billing));
        o.put("recruit_rule", obj("id", m.id, "level", "不限", "channel_level", "不限", "type", "recruit_rule",
                "count", m.recruit, "good_at", null, "is_auth", "false", "age", null, "gender", null, "is_new", "false",
                "created_at", o.get("created_at"), "updated_at", o.get("updated_at")));
        o.put("specification", m.thing == null ? null : obj("id", m.id, "name", m.thing, "bulk", "50ml",
                "bulk_img", o.get("front_url"), "unit", "瓶", "price", m.deposit, "type", "specification",
                "created_at", String.valueOf(o.get("created_at")), "updated_at", o.get("updated_at"), "thing", thing));
        return ok(envelope(o));
    }

    private Res missionList(Req r, User u, boolean recommended) {
        List<Object> rows = new ArrayList<>();
        for (Mission m : missions) {
            boolean open = missionState(m).equals(ONGOING) && (u == null || !u.assignments.containsKey(m.id));
            if (!recommended || open) {
                rows.add(missionRow(r, m, u));
            }
        }
        return ok(envelope(rows));
    }

    private Res myMissions(Req r, User u) {
        List<Object> rows = new ArrayList<>();
        for (Integer id : u.assignments.keySet()) {
            rows.add(missionRow(r, mission(id), u));
        }
        return ok(envelope(rows));
    }

    private String receiveRefusal(Mission m, User u) {
        if (m == null) return "任务不存在";
        if (!missionState(m).equals(ONGOING)) return "任务" + missionState(m) + "，暂不能领取";
        if (u.assignments.containsKey(m.id)) return "你已领取该任务";
        if (receivers(m).size() >= m.recruit) return "名额已满";
        return null;
    }

    private Assignment assign(User u, Mission m) {
        Assignment a = new Assignment();
        a.id = nextId++;
        a.state = RECEIVED;
        a.created = System.currentTimeMillis();
        a.updated = a.created;
        u.assignments.put(m.id, a);
        return a;
    }

    private Res receive(Req r, User u) {
        Mission m = mission(r.number("id"));
        String refusal = receiveRefusal(m, u);
        if (refusal == null && m.thing != null) {
            refusal = "该任务需先领取样品";
        }
        if (refusal != null) return fail(refusal);
        assign(u, m);
        return ok(envelope(missionRow(r, m, u)));
    }

    private Res cancel(Req r, User u) {
        Assignment a = u.assignments.get(r.number("id"));
        if (a == null) return fail("你未领取该任务");
        if (!a.state.equals(RECEIVED) || a.consigneeId != 0) return fail("任务已提交或已领样，不能取消");
        u.assignments.remove(r.number("id"));
        return ok(obj("result", "ok", "id", r.number("id")));
    }

    private Res feedback(Req r, User u) {
        Mission m = mission(r.number("id"));
        Assignment a = u.assignments.get(r.number("id"));
        if (m == null || a == null) return fail("请先领取任务");
        if (missionState(m).equals(ENDED)) return fail("任务已结束");
        List<String> names = r.all("file_name");
        List<String> data = r.all("file_data");
        if (data.isEmpty()) return fail("请至少上传一张截图");
        if (data.size() > MAX_SCREENSHOTS) return fail("最多上传" + MAX_SCREENSHOTS + "张截图");
        List<Map<String, Object>> shots = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            byte[] bytes = decodeBase64(data.get(i));
            if (bytes == null || bytes.length == 0) return fail("第" + (i + 1) + "张截图无法读取");
            String name = i < names.size() ? names.get(i) : "";
            String url = r.base + store("/files/shot/" + u.id + "-" + m.id + "-" + nextId++, name, bytes);
            shots.add(obj("small_url", url, "large_url", url, "org_url", url, "thumbnail_url", url));
        }
        a.shots = shots;
        a.screenshot = true;
        a.feedback = true;
        a.state = REVIEW;
        a.updated = System.currentTimeMillis();
        return ok(obj("result", true, "message", "截图已提交，等待审核"));
    }

    // ---- sample orders

    private Res createOrder(Req r, User u) {
        Mission m = mission(r.number("mission_id"));
        String channel = r.text("channel");
        String refusal = receiveRefusal(m, u);
        if (refusal != null) return fail(refusal);
        if (!m.needsDeposit()) return fail("该任务无需支付");
        if (!channel.equals("wx") && !channel.equals("alipay")) return fail("不支持的支付方式");
        Order o = new Order();
        o.created = System.currentTimeMillis();
        o.no = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(o.created)) + nextId++;
        o.missionId = m.id;
        o.userId = u.id;
        o.channel = channel;
        o.amount = m.deposit;
        orders.put(o.no, o);
        Map<String, Object> reply = obj("out_trade_no", o.no, "channel", o.channel, "amount", o.amount,
                "created", secs(o.created));
        if (channel.equals("wx")) {
            // WeChat's app-pay fields, signed over the sorted fields as its API does.
            Map<String, Object> pay = new TreeMap<>(obj("noncestr", randomText("0123456789abcdefghijklmnopqrstuvwxyz", 32),
                    "package", "Sign=WXPay", "partnerid", "1900000109", "prepayid", "wx" + o.no,
                    "timestamp", String.valueOf(secs(o.created))));
            // This differs from WeChat Pay's app-pay signing in four ways. The signed string
            // leaves out appid. It carries URL-encoded values (package is signed as Sign%3DWXPay)
            // where WeChat signs the raw ones. It ends in a fixed key rather than the merchant's
            // API key. And prepayid is built from the order number and partnerid is fixed, where
            // WeChat issues the prepay id from its unified order call.
            pay.put("sign", digest("MD5", query(pay) + "&key=stand-in").toUpperCase(Locale.ROOT));
            reply.putAll(pay);
        } else {
            // Alipay's signed order string for PayTask.payV2.
            String order = query(new TreeMap<>(obj("app_id", "2016000000000000", "biz_content",
                    Json.write(obj("out_trade_no", o.no, "total_amount", o.amount, "subject", m.name)),
                    "method", "alipay.trade.app.pay", "sign_type", "RSA2", "timestamp", dateFormat.format(new Date(o.created)))));
            // The sign appended here is a plain hex SHA-256 digest of the order string, made with
            // no key, although sign_type says RSA2. Alipay expects an RSA signature over the
            // string made with the app's private key and base64-encoded. Here app_id is fixed, and
            // the string has no charset or version field, both of which Alipay requires.
            reply.put("alipay", order + "&sign=" + digest("SHA-256", order));
        }
        return ok(reply);
    }

    private Res orderStatus(Req r, User u) {
        Order o = orders.get(r.text("order_no"));
        if (o == null || o.userId != u.id) return fail("订单不存在");
        return ok(obj("out_trade_no", o.no, "status", o.paid ? PAID : UNPAID, "channel", o.channel,
                "amount", o.amount, "created", secs(o.created), "mission_id", o.missionId));
    }

    private Res receiveSample(Req r, User u) {
        Mission m = mission(r.number("id"));
        String refusal = receiveRefusal(m, u);
        if (refusal == null && m.thing == null) {
            refusal = "该任务没有样品";
        }
        if (refusal != null) return fail(refusal);
        int consigneeId = r.number("consignee_id");
        boolean known = false;
        for (Map<String, Object> c : u.consignees) {
            known |= c.get("id").equals(consigneeId);
        }
        if (!known) return fail("请选择收货地址");
        Order o = orders.get(r.text("order_no"));
        if (m.needsDeposit() && (o == null || o.userId != u.id || o.missionId != m.id)) return fail("订单不存在");
        if (m.needsDeposit() && !o.paid) return fail("订单未支付");
        Assignment a = assign(u, m);
        a.consigneeId = consigneeId;
        a.orderNo = r.param("order_no");
        a.payType = r.param("pay_type");
        a.etc = r.param("etc");
        return ok(envelope(missionRow(r, m, u)));
    }

    // ------------------------------------------------------------------------------------------
    // Helpers

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static String str(Object o) {
        return o instanceof Double ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long secs(long millis) {
        return millis / 1000;
    }

    private static long days(long millis) {
        return Math.max(1, (millis + DAY - 1) / DAY);
    }

    private String randomText(String alphabet, int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return b.toString();
    }

    /** Numeric comparison of dotted versions ("2.10.0" > "2.9.1"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** Plain or MIME (line-wrapped) base64, with or without a "data:...;base64," prefix. */
    private static byte[] decodeBase64(String text) {
        if (text == null) return null;
        int comma = text.startsWith("data:") ? text.indexOf(',') : -1;
        try {
            return Base64.getMimeDecoder().decode(text.substring(comma + 1).replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Stores an uploaded image under path plus an extension, and returns the path. */
    private String store(String path, String fileName, byte[] data) {
        boolean png = data.length > 3 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N';
        String ext = png || fileName.toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg";
        files.put(path + ext, new Res(200, ext.equals(".png") ? "image/png" : "image/jpeg", data));
        return path + ext;
    }

    private static String query(Map<String, Object> params) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            try {
                b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        return b.toString();
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- images (java.awt, headless)

    private static Res image(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Res(200, "image/png", out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BufferedImage placeholder(int w, int h, Color color, String label) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 6)));
            g.drawString(label, 8, h / 2 + h / 12);
        } catch (Throwable noFonts) {
            // Without fonts the placeholder stays a plain colour block.
        }
        g.dispose();
        return img;
    }

    private BufferedImage drawCaptcha(String text) {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F4F7));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        for (int i = 0; i < text.length(); i++) {
            int x = 12 + i * 26;
            g.setColor(new Color(random.nextInt(90), random.nextInt(90), 80 + random.nextInt(120)));
            AffineTransform plain = g.getTransform();
            g.rotate((random.nextDouble() - 0.5) * 0.5, x + 8, 22);
            try {
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
                g.drawString(text.substring(i, i + 1), x, 33);
            } catch (Throwable noFonts) {
                drawSegments(g, text.charAt(i) - '0', x, 9);
            }
            g.setTransform(plain);
        }
        g.dispose();
        return img;
    }

    /** Seven-segment digit, for machines without fonts. */
    private static void drawSegments(Graphics2D g, int digit, int x, int y) {
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] lines = {{0, 0, 14, 0}, {14, 0, 14, 12}, {14, 12, 14, 24}, {0, 24, 14, 24},
                {0, 12, 0, 24}, {0, 0, 0, 12}, {0, 12, 14, 12}};
        g.setStroke(new BasicStroke(3));
        for (int s = 0; s < lines.length; s++) {
            if ((masks[digit] >> s & 1) != 0) {
                g.drawLine(x + lines[s][0], y + lines[s][1], x + lines[s][2], y + lines[s][3]);
            }
        }
    }

    // ---- JSON

    private static final class Json {
        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            write(b, value);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null || v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else if (v instanceof Map) {
                String comma = "";
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    quote(b.append(comma), String.valueOf(e.getKey()));
                    write(b.append(':'), e.getValue());
                    comma = ",";
                }
                b.append('}');
            } else if (v instanceof Collection) {
                String comma = "";
                b.append('[');
                for (Object item : (Collection<?>) v) {
                    write(b.append(comma), item);
                    comma = ",";
                }
                b.append(']');
            } else {
                quote(b, v.toString());
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else {
                    b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
            }
            b.append('"');
        }
    }

    /** Just enough JSON reading for the babies body and pca.json. */
    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object read() {
            char c = peek();
            if (c == '{' || c == '[') {
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                char close = c == '{' ? '}' : ']';
                i++;
                boolean more = peek() != close;
                i += more ? 0 : 1;
                while (more) {
                    if (c == '{') {
                        String key = string();
                        expect(':');
                        map.put(key, read());
                    } else {
                        list.add(read());
                    }
                    char next = peek();
                    i++;
                    if (next != ',' && next != close) throw new IllegalArgumentException("bad JSON at " + i);
                    more = next == ',';
                }
                return c == '{' ? map : list;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            if (start == i) throw new IllegalArgumentException("bad JSON at " + i);
            return Double.valueOf(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                char e = c == '\\' ? s.charAt(i++) : 0;
                if (e == 'u') {
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    b.append(e == 0 ? c : e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            }
            return b.toString();
        }

        private char peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }

        private void expect(char c) {
            if (peek() != c) throw new IllegalArgumentException("expected " + c + " at " + i);
            i++;
        }
    }
}
