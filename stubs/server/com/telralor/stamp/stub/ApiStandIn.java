// API stand-in for tests and the start class (not part of the app): a small HTTP server that answers the
// shop's API over an in-memory store seeded from stubs/server/seed.json.
//
//   ApiStandIn server = ApiStandIn.start();     // 127.0.0.1, free port, seed loaded
//   server.pointApp();                          // System.setProperty("stamp.server", server.baseUrl())
//   ... server.requests("/user/login"), server.lastSmsCode(phone), server.data() (the live store) ...
//   server.deliver(orderId), signFor(orderId), setRefundState(refundId, state), completePayment(payNo): the
//   seller / courier / payment-provider side that no app screen drives
//   server.stop();
//
// Seeded test user: phone TEST_PHONE (13800000001), password TEST_PASSWORD (test123), balance 500.00.
// Paths are matched case-insensitively (/Simulate and /simulate both occur). apiHost, jsonHost (= base + "/json")
// and staticHost all point at baseUrl(); /img/<name>.png answers a generated solid-colour PNG.
package com.telralor.stamp.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiStandIn {

    public static final String TEST_PHONE = "13800000001";
    public static final String TEST_PASSWORD = "test123";
    /** The system property the app reads for its hosts (GameApp). */
    public static final String SERVER_PROPERTY = "stamp.server";

    /** One endpoint: answers a JSON object for a call. */
    public interface Handler {
        JsonObject handle(Call c);
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> loginRequired = new HashMap<>();
    private final List<Object[]> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> pngCache = new HashMap<>();
    private HttpServer http;
    private String baseUrl;
    final Store store;

    private ApiStandIn(Store store) {
        this.store = store;
        CoreRoutes.register(this);
        ShopRoutes.register(this);
        OrderRoutes.register(this);
        MarketRoutes.register(this);
        SimRoutes.register(this);
    }

    /** Starts on 127.0.0.1 with a free port, with the seed loaded. */
    public static ApiStandIn start() {
        try {
            ApiStandIn s = new ApiStandIn(Store.load(findSeed()));
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.http.createContext("/", s::serve);
            s.http.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "api-stand-in");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread so that its dispatcher thread is a daemon too: a forgotten stop()
            // does not keep the JVM alive
            Thread starter = new Thread(s.http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            s.baseUrl = "http://127.0.0.1:" + s.http.getAddress().getPort();
            System.out.println("[ApiStandIn] serving at " + s.baseUrl);
            return s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a server and points the app at it (the system property the Application reads). */
    public static ApiStandIn startForApp() {
        ApiStandIn s = start();
        s.pointApp();
        return s;
    }

    public void pointApp() {
        System.setProperty(SERVER_PROPERTY, baseUrl);
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    /** The params of every request received on path (first value of each name), oldest first. */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (log) {
            for (Object[] e : log) {
                if (((String) e[0]).equalsIgnoreCase(path)) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> m = (Map<String, String>) e[1];
                    out.add(m);
                }
            }
        }
        return out;
    }

    /** The last SMS code "sent" to phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.smsSent.get(phone);
        }
    }

    /** The live store (seed data plus every change), for tests that set up the server state. */
    public JsonObject data() {
        return store.db;
    }

    /** A copy of the store taken between two requests, for tests that check the server state. */
    public JsonObject snapshot() {
        synchronized (store) {
            return store.db.deepCopy();
        }
    }

    /** Seller ships a paid order (stock_up → deliver, with a courier number and a trace). */
    public boolean deliver(String orderId) {
        synchronized (store) {
            return OrderRoutes.deliver(store, orderId);
        }
    }

    /** The courier reports a shipped order signed for (deliver → confirm). */
    public boolean signFor(String orderId) {
        synchronized (store) {
            return OrderRoutes.signFor(store, orderId);
        }
    }

    /** Seller side of a refund: 1 = agreed, send the goods back; 3 = goods received, money back to the wallet. */
    public boolean setRefundState(String refundId, int state) {
        synchronized (store) {
            return OrderRoutes.setRefundState(store, refundId, state);
        }
    }

    /**
     * Marks a third-party payment paid, as the provider's notice would (payNo null = the latest unpaid one; the
     * pay numbers are in data().get("payments")). The app's own payment stand-ins still answer unpaid.
     */
    public boolean completePayment(String payNo) {
        synchronized (store) {
            return CoreRoutes.completePayment(store, payNo);
        }
    }

    void route(String path, boolean needsLogin, Handler h) {
        routes.put(path.toLowerCase(), h);
        loginRequired.put(path.toLowerCase(), needsLogin);
    }

    // ---------------------------------------------------------------------------------------
    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, List<String>> params = new LinkedHashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type, params);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, String> first = new LinkedHashMap<>();
            params.forEach((k, v) -> first.put(k, v.get(0)));
            log.add(new Object[]{path, first});

            String key = path.toLowerCase();
            if (key.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            if (key.startsWith("/download/")) {
                send(ex, 200, "application/octet-stream", "stand-in download".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (key.startsWith("/json/")) {
                JsonElement file;
                synchronized (store) {
                    file = store.db.getAsJsonObject("json_files").get(path.substring("/json/".length()));
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(ex, file);
                }
                return;
            }
            Handler h = routes.get(key);
            if (h == null) {
                System.out.println("[ApiStandIn] no route " + path + " " + first);
                sendJson(ex, fail("接口不存在"));
                return;
            }
            JsonObject answer;
            synchronized (store) {
                Call c = new Call(this, path, params);
                if (loginRequired.get(key) && c.user == null) {
                    answer = fail("请先登录");
                } else {
                    answer = h.handle(c);
                }
                answer = absolutize(answer).getAsJsonObject();
            }
            sendJson(ex, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, fail("服务器错误: " + e));
        } finally {
            ex.close();
        }
    }

    /** Strings starting with "img/" (seed images) become absolute URLs on this server. */
    private JsonElement absolutize(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return e;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                o.add(en.getKey(), absolutize(en.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(absolutize(x));
            }
            return a;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isString() && p.getAsString().startsWith("img/")) {
            return new JsonPrimitive(baseUrl + "/" + p.getAsString());
        }
        return e;
    }

    private void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject ok() {
        return ok("成功");
    }

    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", msg);
        return o;
    }

    // ---------------------------------------------------------------------------------------
    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void parseQuery(String q, Map<String, List<String>> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String part : q.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int i = part.indexOf('=');
            String k = dec(i < 0 ? part : part.substring(0, i));
            String v = i < 0 ? "" : dec(part.substring(i + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Text fields of a multipart body; a file field is stored as "<n bytes>". */
    private static void parseMultipart(byte[] body, String type, Map<String, List<String>> into) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!m.find()) {
                continue;
            }
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            if (headers.contains("filename=")) {
                value = "<" + value.length() + " bytes>";
            } else {
                value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            into.computeIfAbsent(m.group(1), x -> new ArrayList<>()).add(value);
        }
    }

    /** A small solid-colour PNG whose colour follows the name. */
    private synchronized byte[] png(String name) throws IOException {
        byte[] cached = pngCache.get(name);
        if (cached != null) {
            return cached;
        }
        int h = name.hashCode();
        int rgb = 0x404040 | (h & 0xBFBFBF);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        pngCache.put(name, out.toByteArray());
        return out.toByteArray();
    }

    /** stubs/server/seed.json: the property stamp.seed, the working folder, or up from the class folder. */
    private static File findSeed() {
        String prop = System.getProperty("stamp.seed");
        if (prop != null) {
            return new File(prop);
        }
        File f = new File("stubs/server/seed.json");
        if (f.isFile()) {
            return f;
        }
        try {
            File dir = new File(ApiStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                f = new File(dir, "stubs/server/seed.json");
                if (f.isFile()) {
                    return f;
                }
            }
        } catch (Exception ignored) {
            // fall through
        }
        throw new IllegalStateException("seed.json not found (set -Dstamp.seed=path)");
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject parse(File f) throws IOException {
        return JsonParser.parseString(Files.readString(f.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
