/*
 * Stand-in for the account servers that the app calls and that can't be had here:
 * mobile.tradeportal.example (sign-in, regions, the Dalian flow and the Ningbo, help and agreement pages)
 * and mobile.openaccount.example (the Qingdao flow). One JDK HTTP server serves both by path; the app
 * keeps its host names and reaches it through the JVM's proxy setting (http.proxyHost/http.proxyPort).
 * It keeps sessions, image codes, accounts, photos and applications in memory. Sign-in is a plain
 * stand-in: any mainland mobile number with a non-empty password gets a new token.
 * Run alone: java -cp GSON_JAR stubs/me/gold/day/stub/AccountServer.java PORT
 */
package me.gold.day.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Routes every request through the synchronized handle method, so the shared maps are only read
 * and written by one request at a time, and every reply except the image, HTML pages and 404 is
 * JSON with HTTP 200. Failures are also sent with status 200, carrying success false and an
 * errorInfo message. The Dalian flow needs calls in order: a token from /user/login, passed as the
 * token query parameter; an image code fetched for the phone; then a submit whose yanzhengma
 * matches that code, which uses the code up and assigns an account number and an adviser that
 * /openAccount/dl/adviser then returns. The Qingdao submit needs no token but accepts only photo
 * URLs that an earlier upload returned.
 */
public class AccountServer {

    /** Each row: a province, then its cities; municipalities are named without 市. */
    static final String[][] REGIONS = { { "北京", "东城区", "西城区" }, { "上海", "黄浦区", "浦东新区" },
            { "天津", "和平区", "河西区" }, { "重庆", "渝中区", "江北区" }, { "辽宁", "大连", "沈阳" }, { "山东", "青岛", "济南" } };
    static final String[] ADVISERS = { "800100001", "800100002" };
    static final String[] QUESTIONS = { "您母亲的姓名？", "您的出生地？", "您小学的名称？" };
    static final String[] DLS_KEYS = { "name", "phone", "papersName", "email", "province", "city", "town",
            "address2", "postCode", "contactMan", "contacterPhoneNo", "yanzhengma" };
    static final String[] QDS_KEYS = { "custom_name", "mobile", "identity", "address", "province", "city",
            "pic1", "pic2", "pic4", "bank_name", "bank_account", "id_question", "answer" };
    static final List<String> PAGES = Arrays.asList("/openAccount/nb/index", "/openAccount/dl/problem",
            "/openAccount/dl/agreement1", "/openAccount/dl/agreement2");
    /** Segments a to g of each digit, drawn as bars within a 17 x 34 cell. */
    static final int[] DIGITS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
    static final int[][] SEGMENTS = { { 2, 0, 13, 3 }, { 14, 2, 3, 15 }, { 14, 17, 3, 15 }, { 2, 31, 13, 3 },
            { 0, 17, 3, 15 }, { 0, 2, 3, 15 }, { 2, 15, 13, 3 } };

    // token → phone; phone → last image code; account → Dalian form; phone → adviser; photo URL → bytes
    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, Map<String, String>> accounts = new HashMap<>();
    public final Map<String, String> advisers = new HashMap<>();
    public final Map<String, byte[]> pictures = new HashMap<>();
    public final List<Map<String, String>> applications = new ArrayList<>();

    private final HttpServer server;
    private final Random random = new Random();
    private int nextAccount = 80000001;

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("account server on 127.0.0.1:" + new AccountServer(Integer.parseInt(args[0])).port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = type.startsWith("multipart/") ? multipart(body, type)
                : form(new String(body, StandardCharsets.UTF_8));
        String user = sessions.get(query.getOrDefault("token", ""));
        if (path.equals("/user/login")) {
            if (!form.getOrDefault("phone", "").matches("1[3-9]\\d{9}") || form.getOrDefault("password", "").isEmpty()) {
                error(exchange, "手机号或密码错误");
                return;
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, form.get("phone"));
            ok(exchange, token);
        } else if (path.equals("/area/provinces")) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < REGIONS.length; i++) {
                list.add(Map.of("provinceId", i, "provinceName", REGIONS[i][0]));
            }
            ok(exchange, list);
        } else if (path.equals("/area/cities")) {
            int province = Integer.parseInt(query.getOrDefault("provinceId", "-1"));
            if (province < 0 || province >= REGIONS.length) {
                error(exchange, "省份不存在");
                return;
            }
            List<Object> list = new ArrayList<>();
            for (int i = 1; i < REGIONS[province].length; i++) {
                list.add(Map.of("cityId", province * 100 + i, "cityName", REGIONS[province][i]));
            }
            ok(exchange, list);
        } else if (path.endsWith("/get/checkCode")) {
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(query.getOrDefault(path.contains("/dl/") ? "phone" : "mobile", ""), code);
            send(exchange, 200, "image/png", png(code));
        } else if (path.equals("/openAccount/dl/submit")) {
            String missing = missing(form, DLS_KEYS);
            if (user == null || missing != null) {
                error(exchange, user == null ? "请先登录" : "请填写完整信息：" + missing);
            } else if (!form.get("yanzhengma").equals(codes.get(form.get("phone")))) {
                error(exchange, "验证码错误");
            } else {
                codes.remove(form.get("phone"));
                String account = String.valueOf(nextAccount++);
                accounts.put(account, form);
                advisers.put(user, ADVISERS[accounts.size() % ADVISERS.length]);
                ok(exchange, Map.of("accountCode", account));
            }
        } else if (path.equals("/openAccount/dl/adviser")) {
            if (user == null || !advisers.containsKey(user)) {
                error(exchange, user == null ? "请先登录" : "您尚未开户");
                return;
            }
            ok(exchange, Map.of("type", 1, "number", advisers.get(user)));
        } else if (path.equals("/openAccount/qd/questions")) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < QUESTIONS.length; i++) {
                list.add(Map.of("id_question", String.valueOf(i + 1), "name_question", QUESTIONS[i]));
            }
            ok(exchange, list);
        } else if (path.equals("/openAccount/qd/upload")) {
            String missing = missing(form, "mobile", "identity", "pic_type", "file");
            if (missing != null) {
                error(exchange, "上传失败，缺少" + missing);
                return;
            }
            String url = "http://mobile.openaccount.example/openAccount/qd/pic/" + (pictures.size() + 1) + ".jpg";
            pictures.put(url, form.get("file").getBytes(StandardCharsets.ISO_8859_1));
            ok(exchange, Map.of("pic_url", url));
        } else if (path.equals("/openAccount/qd/submit")) {
            String missing = missing(form, QDS_KEYS);
            if (missing != null) {
                error(exchange, "请填写完整信息：" + missing);
            } else if (!pictures.containsKey(form.get("pic1")) || !pictures.containsKey(form.get("pic2"))
                    || !pictures.containsKey(form.get("pic4"))) {
                error(exchange, "请先上传照片");
            } else {
                applications.add(form);
                send(exchange, 200, "application/json", new Gson().toJson(Map.of("success", true)).getBytes(StandardCharsets.UTF_8));
            }
        } else if (PAGES.contains(path)) {
            send(exchange, 200, "text/html; charset=utf-8",
                    ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static String missing(Map<String, String> form, String... keys) {
        for (String key : keys) {
            if (form.getOrDefault(key, "").trim().isEmpty()) {
                return key;
            }
        }
        return null;
    }

    static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Fields of a multipart body; a file's bytes are kept one char per byte (ISO-8859-1). */
    static Map<String, String> multipart(byte[] body, String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> form = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=)?").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String value = part.substring(head + 4, part.length() - 2);
            form.put(name.group(1), name.group(2) != null ? value
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static byte[] png(String code) throws IOException {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xEEEEEE));
        graphics.fillRect(0, 0, 120, 40);
        graphics.setColor(new Color(0x8B1A1A));
        for (int i = 0; i < code.length(); i++) {
            for (int s = 0; s < 7; s++) {
                if ((DIGITS[code.charAt(i) - '0'] >> s & 1) != 0) {
                    int[] bar = SEGMENTS[s];
                    graphics.fillRect(10 + i * 28 + bar[0], 3 + bar[1], bar[2], bar[3]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void ok(HttpExchange exchange, Object data) throws IOException {
        send(exchange, 200, "application/json", new Gson().toJson(Map.of("success", true, "data", data)).getBytes(StandardCharsets.UTF_8));
    }

    static void error(HttpExchange exchange, String errorInfo) throws IOException {
        send(exchange, 200, "application/json",
                new Gson().toJson(Map.of("success", false, "errorInfo", errorInfo)).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
