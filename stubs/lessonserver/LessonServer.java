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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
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
            if (path.startsWith("/v3/")) {
                JSONObject fields = JSON.parseObject(form.get("JsonData"));
                v3(exchange, path.substring(4), fields);
            } else if (path.startsWith("/index.php/api/")) {
                oldApi(exchange, path.substring("/index.php/api/".length()), form);
            } else if (path.equals("/media")) {
                media(exchange, exchange.getRequestURI().getQuery());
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
            default:
                reply = fail(funcId, nonce, "不支持的请求：" + call);
        }
        reply(exchange, 200, "application/json", reply.toJSONString());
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
        row.add(data.getJSONArray("ads").toJSONString());
        return row;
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
            case "version":
                body = data.getJSONObject("version").toJSONString();
                break;
            default:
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

    private void media(HttpExchange exchange, String query) throws IOException {
        String name = query == null ? null : parse(query).get("filename");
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
