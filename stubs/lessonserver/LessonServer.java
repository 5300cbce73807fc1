/*
 * Answers the app's HTTP calls on the loopback address from one parsed JSON data file and from
 * in-memory maps, so nothing it records outlives the instance. handle is synchronized, so requests
 * run one at a time, and it routes by path. The other /v3/ calls read the JsonData form field and
 * reply with a five-cell array built by ok or fail. The /index.php/api/ and /get_grammar112/ calls
 * reply with raw JSON, while /media and /upload/ send files from the media folder beside the data
 * file. Scores, wrong and favourite ids, and orders are kept per user id, created on first use and
 * shared by both call families. Runtime errors answer 500.
 */
package lessonserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Small working replacement for the lesson server, which can't be had: it listens on 127.0.0.1,
 * answers the app's calls from its data file (data.json beside it) and from what it recorded
 * (devices, users), and serves the media files in media/. See README.md beside it.
 */
public class LessonServer {
    private final JSONObject data;
    private final Path media;
    private final HttpServer http;
    private final Map<String, Integer> deviceUsers = new HashMap<>();
    private final Map<String, JSONObject> oldUsers = new HashMap<>();
    /** Per user: the last score of each section, and the ids of wrong and favourite questions. */
    private final Map<String, Map<String, Integer>> scores = new HashMap<>();
    private final Map<String, Set<String>> wrong = new HashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    /** Per user: the orders, rows [order no, title, pay type], starting from the data's. */
    private final Map<String, JSONArray> orders = new HashMap<>();
    private int lastTrade;
    private int lastUserId;

    public LessonServer(Path dataFile, int port) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        media = dataFile.resolveSibling("media");
        lastUserId = data.getIntValue("firstUserId") - 1;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * The server on a free port, with the data file of this folder, as the start and the tests run it.
     */
    public static LessonServer start(Path dataFile) throws IOException {
        return new LessonServer(dataFile, 0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        LessonServer server = new LessonServer(Paths.get("stubs/lessonserver/data.json"), port);
        System.out.println("lesson server at " + server.url() + " (run the app with -D"
                + "czyyyft.server=" + server.url() + ")");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> form = parseForm(exchange);
            if (path.equals("/v3/Ufiles/marketapp")) {
                // the older app market's plain call: the recommended apps' rows
                reply(exchange, 200, "application/json", data.getJSONArray("apps").toJSONString());
            } else if (path.startsWith("/v3/")) {
                JSONObject fields = JSON.parseObject(form.get("JsonData"));
                v3(exchange, path.substring(4), fields);
            } else if (path.startsWith("/index.php/api/")) {
                oldApi(exchange, path.substring("/index.php/api/".length()), form);
            } else if (path.startsWith("/get_grammar112/")) {
                oldApi(exchange, path.substring("/get_grammar112/".length()), form);
            } else if (path.equals("/media")) {
                media(exchange, parse(String.valueOf(exchange.getRequestURI().getQuery())).get("filename"));
            } else if (path.startsWith("/upload/")) {
                media(exchange, path);
            } else {
                reply(exchange, 404, "text/plain", "no such call: " + path);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    // Envelope A: [status, message, code, nonce, data]; code is the request's funcid.
    private void v3(HttpExchange exchange, String call, JSONObject fields) throws IOException {
        int funcId = fields.getIntValue("funcid");
        String nonce = fields.getString("nonce");
        JSONArray reply;
        switch (call) {
            case "Serve/userlogin2":
                reply = ok(funcId, nonce, login(fields.getString("deviceid")));
                break;
            case "bookdata/bookinfo2": {
                JSONArray info = data.getJSONObject("books").getJSONArray(fields.getString("bookid"));
                reply = info == null ? fail(funcId, nonce, "书本信息不存在") : ok(funcId, nonce, info);
                break;
            }
            case "Lesson/lessonunit": {
                JSONArray rows = new JSONArray();
                for (JSONObject unit : list(data.getJSONObject("lessons").getJSONArray(fields.getString("bookid")))) {
                    rows.add(row(unit.get("id"), unit.get("en"), unit.get("latin"), unit.get("zh"), 0, unit.get("photo"), data.get("media")));
                }
                reply = ok(funcId, nonce, rows);
                break;
            }
            case "Lesson/lessonlist": {
                JSONArray rows = new JSONArray();
                JSONObject unit = find("id", fields.getString("unitid"), units("lessons"));
                for (JSONObject lesson : list(unit == null ? null : unit.getJSONArray("lessons"))) {
                    rows.add(row(lesson.get("id"), lesson.get("name"), rows.size() + 1, lesson.get("memo"), "", data.get("media"), 0, 0));
                }
                reply = ok(funcId, nonce, rows);
                break;
            }
            case "Lesson/slideexer": {
                JSONArray rows = new JSONArray();
                for (JSONObject cue : cues(fields.getString("lessonid"))) {
                    rows.add(row(0, cue.get("code"), "", cue.get("extra"), cue.get("media"), bases(cue),
                            String.join("\r\n", cue.getJSONArray("value").toJavaList(String.class)), cue.get("memo"),
                            data.get("media"), cue.get("key"), cue.get("at"), cue.get("type")));
                }
                reply = ok(funcId, nonce, rows);
                break;
            }
            case "exerdata/exerunit": {
                JSONArray rows = new JSONArray();
                for (JSONObject unit : list(data.getJSONObject("exercises").getJSONArray(fields.getString("bookid")))) {
                    rows.add(row(fields.get("bookid"), unit.get("id"), unit.get("code"), unit.get("title"), "", questions(unit).size(),
                            "0.0%", unit.get("icon"), data.get("media")));
                }
                reply = ok(funcId, nonce, rows);
                break;
            }
            case "Lesson/unitsections": {
                JSONArray rows = new JSONArray();
                Map<String, Integer> done = records(scores, fields.getString("userid"));
                for (JSONObject section : sections(find("id", fields.getString("unitid"), units("exercises")))) {
                    Integer score = done.get(section.getString("id"));
                    rows.add(row(section.get("id"), section.get("title"), section.get("caption"), section.get("id"), 0,
                            section.getJSONArray("questions").size(), 0, score == null ? 0 : score, "", score == null ? "" : score.toString(), 0));
                }
                reply = ok(funcId, nonce, rows);
                break;
            }
            case "Lesson/sectionexer2": {
                JSONArray rows = new JSONArray();
                for (JSONObject unit : units("exercises")) {
                    JSONObject section = find("id", fields.getString("sectionid"), sections(unit));
                    for (JSONObject q : section == null ? Collections.<JSONObject>emptyList() : list(section.getJSONArray("questions"))) {
                        rows.add(row(q.get("id"), q.get("type"), q.get("question"), lines(q, "\r\n"), q.get("answer"), q.get("answer"),
                                q.get("picture"), "", q.get("instruction"), q.get("note"), "", data.get("media")));
                    }
                }
                reply = ok(funcId, nonce, rows);
                break;
            }
            case "Lesson/submitsection": {
                String user = fields.getString("userid");
                records(scores, user).put(fields.getString("sectionid"), fields.getIntValue("score"));
                for (int i = 0; i < fields.getIntValue("size"); i++) {
                    JSONObject answer = JSON.parseObject(fields.getString("index" + i));
                    if ("0".equals(answer.getString("if_right"))) {
                        marks(wrong, user).add(answer.getString("id"));
                    }
                }
                reply = ok(funcId, nonce, new JSONArray());
                break;
            }
            case "Lesson/addfavorite": {
                Set<String> marked = marks(favourites, fields.getString("userid"));
                if ("-1".equals(fields.getString("unitid"))) {
                    marked.remove(fields.getString("exerid"));
                } else {
                    marked.add(fields.getString("exerid"));
                }
                reply = ok(funcId, nonce, new JSONArray());
                break;
            }
            case "bookdata/bookdetail": {
                JSONArray book = data.getJSONObject("books").getJSONArray(fields.getString("bookid"));
                // Nothing records a payment: the paid amount is always -1.
                reply = book == null ? fail(funcId, nonce, "书本信息不存在")
                        : ok(funcId, nonce, row(book.get(0), book.get(26), book.get(27), book.get(29), book.get(28), -1, "", ""));
                break;
            }
            case "WXpay/wxreqpay": {
                String trade = order(fields.getString("userid"), fields.getString("bookid"), 0, "wx");
                JSONObject pay = new JSONObject();
                pay.put("return_code", "SUCCESS");
                pay.put("result_code", "SUCCESS");
                pay.put("appid", "wx0000000000000000");
                pay.put("noncestr", md5(trade).substring(0, 16));
                pay.put("package", "Sign=WXPay");
                pay.put("partnerid", "1900000000");
                pay.put("prepayid", "wx" + md5(trade + "prepay").substring(0, 24));
                pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                pay.put("sign", md5(trade + "sign").toUpperCase());
                reply = ok(funcId, nonce, row(0, "success", trade, pay));
                break;
            }
            case "ALIpay/alireqpay": {
                String trade = order(fields.getString("userid"), fields.getString("bookid"), 1, "ali");
                reply = ok(funcId, nonce, row(trade, aliOrder(trade, fields.getString("saleprice"))));
                break;
            }
            case "WXpay/getpaycode":
            case "ALIpay/getpaycode": {
                boolean wx = call.startsWith("WX");
                String trade = order(fields.getString("userid"), fields.getString("bookid"), wx ? 2 : 3, wx ? "wx" : "ali");
                reply = ok(funcId, nonce, row(0, "success", trade, (wx ? "weixin://wxpay/bizpayurl?pr=" : "https://qr.alipay.com/") + trade));
                break;
            }
            case "WXpay/querypay":
                // Nothing records a payment: every WeChat order is unpaid.
                reply = ok(funcId, nonce, row("NOTPAY", 0, "", ""));
                break;
            case "ALIpay/querypay":
                reply = ok(funcId, nonce, row("WAIT_BUYER_PAY", 0, "", ""));
                break;
            case "WXpay/findpay":
            case "ALIpay/findpay":
                // The pay records of the signed-in account: only paid orders count, and none is paid.
                reply = ok(funcId, nonce, new JSONArray());
                break;
            case "WXpay/qrcode":
                reply = ok(funcId, nonce, row(md5(nonce).substring(0, 16), String.valueOf(System.currentTimeMillis() / 1000), md5(nonce + "qrcode")));
                break;
            case "ALIpay/findaliauth":
                reply = ok(funcId, nonce, row("apiname=com.alipay.account.auth&app_id=2021000000000000&app_name=mc&auth_type=AUTHACCOUNT"
                        + "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=2088000000000000&product_id=APP_FAST_LOGIN"
                        + "&scope=kuaijie&sign_type=RSA2&target_id=" + md5(nonce) + "&sign=" + md5(nonce + "auth")));
                break;
            case "Serve/appinfo":
                reply = ok(funcId, nonce, row(row(data.getString("appInfo"))));
                break;
            case "userdata/getpays":
                reply = ok(funcId, nonce, orders(fields.getString("userid")));
                break;
            case "Ufiles/gethtml": {
                String page = data.getJSONObject("pages").getString(fields.getString("filename"));
                reply = page == null ? fail(funcId, nonce, "页面不存在") : ok(funcId, nonce, row(page));
                break;
            }
            case "Serve/servicecode":
                reply = ok(funcId, nonce, row(fields.getString("servcode")));
                break;
            case "Ufiles/getqcode":
                reply = ok(funcId, nonce, data.getJSONArray("service"));
                break;
            case "Ufiles/getdownloadurl":
                // the download itself goes straight to this server, not through the app's hosts
                reply = ok(funcId, nonce, row(url() + "/media?dir=app&filename=" + fields.getString("filename")));
                break;
            case "Lesson/adderror": {
                Set<String> marked = marks(wrong, fields.getString("userid"));
                if ("-1".equals(fields.getString("unitid"))) {
                    marked.remove(fields.getString("exerid"));
                } else if ("0".equals(fields.getString("ifright"))) {
                    marked.add(fields.getString("exerid"));
                }
                reply = ok(funcId, nonce, new JSONArray());
                break;
            }
            case "Lesson/recordexer":
            case "Lesson/favoriteexer": {
                Set<String> marked = marks(call.endsWith("recordexer") ? wrong : favourites, fields.getString("userid"));
                JSONObject unit = find("id", fields.getString("unitid"), units("exercises"));
                JSONArray rows = new JSONArray();
                for (JSONObject q : questions(unit)) {
                    if (marked.contains(q.getString("id"))) {
                        rows.add(row(q.get("id"), q.get("type"), q.get("question"), lines(q, "\r\n"), q.get("answer"), q.get("picture"),
                                q.get("instruction"), q.get("note"), unit.get("id"), "", unit.get("id"), data.get("media"), "", ""));
                    }
                }
                reply = ok(funcId, nonce, rows);
                break;
            }
            case "Lesson/recordunit":
            case "Lesson/favoriteunit": {
                Set<String> marked = marks(call.endsWith("recordunit") ? wrong : favourites, fields.getString("userid"));
                JSONArray rows = new JSONArray();
                for (JSONObject unit : list(data.getJSONObject("exercises").getJSONArray(fields.getString("bookid")))) {
                    int count = 0;
                    for (JSONObject q : questions(unit)) {
                        count += marked.contains(q.getString("id")) ? 1 : 0;
                    }
                    if (count > 0) {
                        rows.add(row(unit.get("id"), unit.get("code"), unit.get("title"), "", count, ""));
                    }
                }
                reply = ok(funcId, nonce, rows);
                break;
            }
            default:
                reply = fail(funcId, nonce, "不支持的请求：" + call);
        }
        reply(exchange, 200, "application/json", reply.toJSONString());
    }

    private static JSONArray row(Object... cells) {
        return new JSONArray(new ArrayList<>(Arrays.asList(cells)));
    }

    private static List<JSONObject> list(JSONArray array) {
        return array == null ? Collections.emptyList() : array.toJavaList(JSONObject.class);
    }

    private static JSONObject find(String key, String value, List<JSONObject> items) {
        for (JSONObject item : items) {
            if (item.getString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** Every unit of every book under this key of the data ("lessons" or "exercises"). */
    private List<JSONObject> units(String key) {
        List<JSONObject> units = new ArrayList<>();
        for (Object book : data.getJSONObject(key).values()) {
            units.addAll(list((JSONArray) book));
        }
        return units;
    }

    private List<JSONObject> cues(String lessonId) {
        for (JSONObject unit : units("lessons")) {
            JSONObject lesson = find("id", lessonId, list(unit.getJSONArray("lessons")));
            if (lesson != null) {
                return list(lesson.getJSONArray("cues"));
            }
        }
        return Collections.emptyList();
    }

    /**
     * Records a new unpaid order of the user for the book: [trade no, book title, pay type]. The
     * trade number names the user and the book ("U1001B125A…"), as the app expects.
     */
    private String order(String user, String book, int payType, String way) {
        String trade = "U" + user + "B" + book + "A" + (++lastTrade) + way;
        JSONArray info = data.getJSONObject("books").getJSONArray(book);
        orders(user).add(row(trade, info == null ? book : info.getString(22) + " " + info.getString(23), payType));
        return trade;
    }

    private static String aliOrder(String trade, String price) {
        String biz = "{\"out_trade_no\":\"" + trade + "\",\"total_amount\":\"" + price + "\",\"subject\":\"book\"}";
        return "app_id=2021000000000000&biz_content=" + java.net.URLEncoder.encode(biz, StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + today("yyyy-MM-dd")
                + "&version=1.0&sign=" + md5(trade);
    }

    private JSONArray orders(String user) {
        JSONArray seeded = data.getJSONObject("orders").getJSONArray(String.valueOf(user));
        return record(orders, user, seeded == null ? new JSONArray() : seeded);
    }

    private static List<JSONObject> sections(JSONObject unit) {
        return list(unit == null ? null : unit.getJSONArray("sections"));
    }

    private static List<JSONObject> questions(JSONObject unit) {
        List<JSONObject> questions = new ArrayList<>();
        for (JSONObject section : sections(unit)) {
            questions.addAll(list(section.getJSONArray("questions")));
        }
        return questions;
    }

    private static String lines(JSONObject question, String separator) {
        return String.join(separator, question.getJSONArray("options").toJavaList(String.class));
    }

    private static <T> T record(Map<String, T> records, String user, T empty) {
        records.putIfAbsent(String.valueOf(user), empty);
        return records.get(String.valueOf(user));
    }

    private static Map<String, Integer> records(Map<String, Map<String, Integer>> records, String user) {
        return record(records, user, new HashMap<>());
    }

    private static Set<String> marks(Map<String, Set<String>> records, String user) {
        return record(records, user, new LinkedHashSet<>());
    }

    /**
     * The scores of the unit's sections as the old API's quiz results: section id as id and count.
     */
    private String quizResults(String user, String unitId) {
        JSONArray results = new JSONArray();
        Map<String, Integer> done = records(scores, user);
        for (JSONObject section : sections(find("id", unitId, units("exercises")))) {
            if (done.containsKey(section.getString("id"))) {
                JSONObject result = new JSONObject();
                result.put("id", section.getString("id"));
                result.put("count", section.getString("id"));
                result.put("score", String.valueOf(done.get(section.getString("id"))));
                results.add(result);
            }
        }
        return results.toJSONString();
    }

    /**
     * A question as the old API's catalog item (fastjson property names of Catalog.Section.Group.Item):
     * page type 1, 2 (from 3) or 5 (from 9 and 11), each blank widened to eight underscores.
     */
    private static JSONObject item(String book, JSONObject unit, JSONObject section, JSONObject q) {
        int type = q.getIntValue("type");
        JSONObject item = new JSONObject();
        item.put("status", q.getString("id"));
        item.put("code", book);
        item.put("owner", unit.getString("id"));
        item.put("label", section.getString("id"));
        item.put("summaryText", section.getString("id"));
        item.put("tagValue", type == 3 ? "2" : type == 9 || type == 11 ? "5" : String.valueOf(type));
        item.put("title", type == 9 || type == 11 ? q.getString("question").replace("___", "________") : q.getString("question"));
        item.put("url", lines(q, "^"));
        item.put("type", q.getString("answer").split("/")[0]);
        item.put("icon", q.getString("picture"));
        item.put("description", q.getString("note"));
        item.put("name", q.getString("instruction"));
        return item;
    }

    /**
     * The questions of these ids as the old API's book of chapters (fastjson property names of
     * BookInfo.Chapter): page type 1, 2 (from 3) or 5 (from 9 and 11), options by "^".
     */
    private String chapters(String[] ids) {
        JSONArray chapters = new JSONArray();
        List<String> wanted = Arrays.asList(ids);
        for (Map.Entry<String, Object> book : data.getJSONObject("exercises").entrySet()) {
            for (JSONObject unit : list((JSONArray) book.getValue())) {
                for (JSONObject section : sections(unit)) {
                    for (JSONObject q : list(section.getJSONArray("questions"))) {
                        if (!wanted.contains(q.getString("id"))) {
                            continue;
                        }
                        JSONObject item = item(book.getKey(), unit, section, q);
                        JSONObject chapter = new JSONObject();
                        chapter.put("cover", item.get("status"));
                        chapter.put("author", item.get("code"));
                        chapter.put("prefix", item.get("owner"));
                        chapter.put("size", item.get("label"));
                        chapter.put("mark", item.get("summaryText"));
                        chapter.put("title", item.get("tagValue"));
                        chapter.put("path", item.get("title"));
                        chapter.put("intro", item.get("url"));
                        chapter.put("url", item.get("type"));
                        chapter.put("state", item.get("icon"));
                        chapter.put("chapterNo", item.get("description"));
                        chapter.put("tag", item.get("name"));
                        chapter.put("pageCount", data.getString("media"));
                        chapters.add(chapter);
                    }
                }
            }
        }
        return "[" + new JSONObject(Collections.singletonMap("chapters", chapters)).toJSONString() + "]";
    }

    /** The media address once per picture line of the cue (the proxy bases). */
    private String bases(JSONObject cue) {
        return String.join("\r\n", Collections.nCopies(cue.getJSONArray("value").size(), data.getString("media")));
    }

    /**
     * Reply 97: [user id, current book, old user, spk tab, update type, update text, apk file, ad rows].
     * A device keeps its user id; the device's entry in the data overrides the defaults.
     */
    private JSONArray login(String deviceId) {
        Integer userId = deviceUsers.get(deviceId);
        if (userId == null) {
            userId = ++lastUserId;
            deviceUsers.put(deviceId, userId);
        }
        JSONObject device = new JSONObject(data.getJSONObject("defaults"));
        JSONObject own = data.getJSONObject("devices").getJSONObject(deviceId);
        if (own != null) {
            device.putAll(own);
        }
        JSONArray update = data.getJSONArray("update");
        JSONArray row = new JSONArray();
        row.add(userId);
        row.add(device.getIntValue("book"));
        row.add(device.getIntValue("old"));
        row.add(device.getIntValue("spk"));
        row.add(update.get(0));
        row.add(update.get(1));
        row.add(update.get(2));
        row.add(device.getIntValue("old") > 0 ? bookLinks(data.getJSONArray("ads")) : data.getJSONArray("ads").toJSONString());
        return row;
    }

    /**
     * The ad rows [image, link, place, status, image address] as an old user's app reads them: links
     * whose ref "b" marks an ad.
     */
    private static String bookLinks(JSONArray ads) {
        JSONArray links = new JSONArray();
        for (Object ad : ads) {
            JSONArray row = (JSONArray) ad;
            JSONObject link = new JSONObject();
            link.put("childId", row.get(0));
            link.put("parentId", row.get(1));
            link.put("label", row.get(4));
            link.put("ref", "b");
            links.add(link);
        }
        return links.toJSONString();
    }

    // Envelope B: plain form fields, raw JSON in the models' property names.
    private void oldApi(HttpExchange exchange, String call, Map<String, String> form) throws IOException {
        String body;
        switch (call) {
            case "kuy_user_register": {
                JSONObject user = new JSONObject();
                user.put("unionId", String.valueOf(++lastUserId));
                String unionId = form.get("unionid");
                user.put("token", unionId != null ? unionId : UUID.randomUUID().toString().replace("-", ""));
                user.put("openId", "");
                oldUsers.put(user.getString("unionId"), user);
                body = user.toJSONString();
                break;
            }
            case "user": {
                JSONObject user = findUser(form.get("unionid"));
                body = user != null ? user.toJSONString() : "{\"error\":\"no user\"}";
                break;
            }
            case "books": {
                JSONArray books = data.getJSONObject("oldAppBooks").getJSONArray(form.get("book_id"));
                body = books != null ? books.toJSONString() : "[]";
                break;
            }
            case "book_status": {
                JSONObject user = oldUsers.get(form.get("user_id"));
                String unid = user == null ? "" : user.getString("token");
                String userId = form.get("user_id");
                if (user == null || !md5(unid + userId + today("MMyyyydd")).equals(form.get("token"))) {
                    body = "{\"error\":\"token\"}";
                    break;
                }
                exchange.getResponseHeaders().add("Set-Cookie", "token_xx=" + md5(unid + userId + today("MMddyyyy")) + "; Path=/");
                // Nothing here records a payment, so every book stays unpaid.
                body = "{\"enabled\":false}";
                break;
            }
            case "tongbu_simple_units": {
                JSONArray units = new JSONArray();
                for (JSONObject unit : list(data.getJSONObject("lessons").getJSONArray(form.get("book_id")))) {
                    JSONObject summary = new JSONObject();
                    summary.put("summary", unit.getString("id"));
                    summary.put("label", form.get("book_id"));
                    summary.put("footer", unit.getString("en") + " " + unit.getString("latin"));
                    summary.put("caption", unit.getString("photo"));
                    units.add(summary);
                }
                body = units.toJSONString();
                break;
            }
            case "tongbu_lesson": {
                JSONArray lessons = new JSONArray();
                JSONObject unit = find("id", form.get("unit_id"), units("lessons"));
                for (JSONObject lesson : list(unit == null ? null : unit.getJSONArray("lessons"))) {
                    JSONObject record = new JSONObject();
                    record.put("subtitle", lesson.getString("id"));
                    record.put("title", lesson.getString("name"));
                    record.put("detail", lesson.getString("memo"));
                    record.put("chapterId", String.valueOf(lessons.size() + 1));
                    record.put("code", data.getString("media"));
                    record.put("holder", new JSONObject(Collections.singletonMap("fileName", lesson.get("name"))));
                    lessons.add(record);
                }
                body = lessons.toJSONString();
                break;
            }
            case "tongbu_exercise": {
                JSONArray details = new JSONArray();
                for (JSONObject cue : cues(form.get("lesson_id"))) {
                    JSONObject detail = new JSONObject();
                    detail.put("code", cue.getString("code"));
                    detail.put("extra", cue.getString("extra"));
                    detail.put("group", cue.getString("media"));
                    detail.put("imageList", bases(cue));
                    detail.put("value", String.join("\n", cue.getJSONArray("value").toJavaList(String.class)));
                    detail.put("memo", cue.getString("memo"));
                    detail.put("url", data.getString("media"));
                    detail.put("key", cue.getString("key"));
                    detail.put("note", cue.getString("at"));
                    detail.put("unit", cue.getString("type"));
                    details.add(detail);
                }
                body = details.toJSONString();
                break;
            }
            case "tongbu_bank_list": {
                JSONArray options = new JSONArray();
                for (JSONObject unit : list(data.getJSONObject("exercises").getJSONArray(form.get("book_id")))) {
                    JSONObject option = new JSONObject();
                    option.put("index", unit.getIntValue("id"));
                    option.put("text", unit.getString("title"));
                    option.put("analysis", unit.getString("icon"));
                    option.put("answer", data.getString("media"));
                    options.add(option);
                }
                body = options.toJSONString();
                break;
            }
            case "tongbu_bank_items": {
                JSONObject unit = find("id", form.get("unit_id"), units("exercises"));
                JSONArray sections = new JSONArray();
                for (JSONObject section : sections(unit)) {
                    JSONArray items = new JSONArray();
                    for (JSONObject q : list(section.getJSONArray("questions"))) {
                        items.add(item(form.get("book_id"), unit, section, q));
                    }
                    JSONObject group = new JSONObject();
                    group.put("id", section.getIntValue("id"));
                    group.put("label", section.getString("caption"));
                    group.put("items", items);
                    JSONObject part = new JSONObject();
                    part.put("title", section.getString("title"));
                    part.put("level", section.getIntValue("id"));
                    part.put("groups", Collections.singletonList(group));
                    sections.add(part);
                }
                body = unit == null ? "[]" : "[" + new JSONObject(Collections.singletonMap("sections", sections)).toJSONString() + "]";
                break;
            }
            case "user_quiz2":
                body = quizResults(form.get("user_id"), form.get("unit_id"));
                break;
            case "add_user_quiz2": {
                String user = form.get("user_id");
                records(scores, user).put(form.get("section_id"), (int) Math.round(Double.parseDouble(form.get("score"))));
                for (JSONObject answer : list(JSON.parseArray(form.get("answer")))) {
                    if (!answer.getBooleanValue("right")) {
                        marks(wrong, user).add(answer.getString("id"));
                    }
                }
                body = quizResults(user, form.get("unit_id"));
                break;
            }
            case "get_simple_grammar": {
                Set<String> marked = marks(form.get("ac").equals("fav") ? favourites : wrong, form.get("user_id"));
                JSONArray groups = new JSONArray();
                for (JSONObject unit : list(data.getJSONObject("exercises").getJSONArray(form.get("book_id")))) {
                    JSONArray items = new JSONArray();
                    for (JSONObject q : questions(unit)) {
                        if (marked.contains(q.getString("id"))) {
                            items.add(new JSONObject(Collections.singletonMap("name", q.getString("id"))));
                        }
                    }
                    if (!items.isEmpty()) {
                        JSONObject group = new JSONObject();
                        group.put("code", unit.getString("id"));
                        group.put("title", unit.getString("title"));
                        group.put("items", items);
                        groups.add(group);
                    }
                }
                body = groups.toJSONString();
                break;
            }
            case "grammar_operate": {
                String ac = form.get("ac");
                Set<String> marked = marks(ac.endsWith("fav") ? favourites : wrong, form.get("user_id"));
                if (ac.startsWith("remove")) {
                    marked.remove(form.get("test_id"));
                } else {
                    marked.add(form.get("test_id"));
                }
                body = "{\"result\":\"success\"}";
                break;
            }
            case "unifiedorder3": {
                String trade = order(form.get("user_id"), form.get("book_id"), 1, "ali");
                JSONObject order = new JSONObject();
                order.put("orderInfo", aliOrder(trade, "19.00"));
                order.put("outTradeNo", trade);
                body = order.toJSONString();
                break;
            }
            case "unifiedorder": {
                // the WeChat pay request in PageInfo's property names
                String trade = order(form.get("user_id"), form.get("book_id"), 0, "wx");
                JSONObject page = new JSONObject();
                page.put("name", trade);
                page.put("itemId", "wx0000000000000000");
                page.put("entry", "1900000000");
                page.put("targetPage", "wx" + md5(trade + "prepay").substring(0, 24));
                page.put("content", md5(trade).substring(0, 16));
                page.put("pageIndex", (int) (System.currentTimeMillis() / 1000));
                page.put("title", md5(trade + "sign").toUpperCase());
                body = page.toJSONString();
                break;
            }
            case "queryorder":
                // Nothing records a payment: no trade reads SUCCESS, and queryorder3 answers an error.
                body = "{\"trade_state\":\"NOTPAY\"}";
                break;
            case "queryorder3":
                body = "{\"error\":\"WAIT_BUYER_PAY\"}";
                break;
            case "myorder": {
                JSONArray types = new JSONArray();
                for (Object order : orders(form.get("user_id"))) {
                    JSONArray row = (JSONArray) order;
                    JSONObject type = new JSONObject();
                    type.put("payCode", row.get(0));
                    type.put("payName", row.get(1));
                    type.put("payType", row.get(2));
                    types.add(type);
                }
                body = types.toJSONString();
                break;
            }
            case "app_share":
                body = data.getJSONArray("shares").toJSONString();
                break;
            case "version":
                body = data.getJSONObject("version").toJSONString();
                break;
            default:
                if (call.startsWith("get_item_by_id/")) {
                    body = chapters(call.substring("get_item_by_id/".length()).split("\\^"));
                    break;
                }
                reply(exchange, 404, "text/plain", "no such call: " + call);
                return;
        }
        reply(exchange, 200, "application/json", body);
    }

    private JSONObject findUser(String unionIdOrToken) {
        for (JSONObject user : oldUsers.values()) {
            if (user.getString("unionId").equals(unionIdOrToken) || user.getString("token").equals(unionIdOrToken)) {
                return user;
            }
        }
        return null;
    }

    /**
     * A media file by its name; an /upload/... path names it by its last part.
     */
    private void media(HttpExchange exchange, String name) throws IOException {
        Path file = name == null ? null : media.resolve(Paths.get(name).getFileName());
        if (file == null || !Files.isRegularFile(file)) {
            reply(exchange, 404, "text/plain", "no such file");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONArray ok(int funcId, String nonce, Object value) {
        JSONArray reply = new JSONArray();
        reply.add(0);
        reply.add("success");
        reply.add(funcId);
        reply.add(nonce);
        reply.add(value);
        return reply;
    }

    private static JSONArray fail(int funcId, String nonce, String message) {
        JSONArray reply = ok(funcId, nonce, new JSONArray());
        reply.set(0, 1);
        reply.set(1, message);
        return reply;
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        return parse(body.toString(StandardCharsets.UTF_8.name()));
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
