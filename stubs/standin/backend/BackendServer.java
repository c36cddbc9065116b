/*
 * A small working stand-in for the SDK's backend, used so the project's code can run here (the
 * real backend cannot be had). It serves every path app.api.ApiClient sends to, on 127.0.0.1
 * only: the ad config from stubs/standin/backend/adconfig.json (tr signed, keys AES-encrypted as
 * the SDK checks them), attribution, server time, user binding, coin and cash accounts kept in
 * memory, app update, and records every request it receives so a test can read them.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    /** The data file, read from the working directory (the project root). */
    public static final String DATA_FILE = "stubs/standin/backend/adconfig.json";
    /** Status for a deduct larger than the balance; CoinManager does not retry it. */
    public static final int STATUS_NOT_ENOUGH = 104;
    private static final String AES_KEY = "tortarenSdkAes16";
    private static final Set<String> REPORTS = Set.of("adevent", "sensors/report", "adjustevent", "SaveSensorsProperties");

    /** One received request. */
    public static class Request {
        public final String method;
        /** Path below the root, without the leading "/", e.g. "binduser". */
        public final String path;
        /** The parsed JSON body; empty when there is none or it is not a JSON object. */
        public final JsonObject body;
        /** The decoded query parameters. */
        public final Map<String, String> query;

        Request(String method, String path, JsonObject body, Map<String, String> query) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.query = query;
        }

        /** A parameter from the body, else from the query; null when absent. */
        public String param(String key) {
            JsonElement value = body.get(key);
            if (value == null || value.isJsonNull()) return query.get(key);
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body + " " + query;
        }
    }

    /** A bound user. */
    private static class User {
        final String id;
        final String token;
        final long registered = System.currentTimeMillis();

        User(String id, String token) {
            this.id = id;
            this.token = token;
        }
    }

    /** Coin balances by coin type, and cash, of one token. */
    private static class Account {
        final Map<Integer, Double> coins = new TreeMap<>();
        double cash;
    }

    private final HttpServer server;
    private final JsonObject data;
    private final List<Request> events = new CopyOnWriteArrayList<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Integer> forcedStatus = new ConcurrentHashMap<>();
    private final AtomicInteger nextUserId = new AtomicInteger(100001);
    private volatile int turn;
    private volatile int adTurn;
    private volatile int attributionInterval = 30;
    private volatile boolean configAnswers = true;
    private volatile boolean badTr;
    private volatile long timeOffset;

    private BackendServer(int port) throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of(DATA_FILE))).getAsJsonObject();
        turn = data.getAsJsonObject("model").get("turn").getAsInt();
        adTurn = data.getAsJsonObject("model").get("adTurn").getAsInt();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** System property "backend.port", default 18367 (the manifest's BASE_URL_KEY port). */
    public static int defaultPort() {
        return Integer.getInteger("backend.port", 18367);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Runs the server until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(defaultPort());
        System.out.println("Backend stand-in running at http://127.0.0.1:" + backend.port() + "/ (data " + DATA_FILE + ")");
        Thread.currentThread().join();
    }

    // ---- settings for tests ----

    /** The turn served by both the ad config and attribution (data file default). */
    public void setTurn(int turn) {
        this.turn = turn;
    }

    /** The adTurn served by the ad config (data file default). */
    public void setAdTurn(int adTurn) {
        this.adTurn = adTurn;
    }

    /** Seconds attribution tells the SDK to wait before asking again (default 30). */
    public void setAttributionInterval(int seconds) {
        this.attributionInterval = seconds;
    }

    /** false makes "adconfig" answer HTTP 503 (default true). */
    public void setConfigAnswers(boolean answers) {
        this.configAnswers = answers;
    }

    /** true serves the ad config with a tr that does not match its turn (default false). */
    public void setBadTr(boolean badTr) {
        this.badTr = badTr;
    }

    /** Milliseconds added to the time "servertime" answers (default 0). */
    public void setTimeOffset(long millis) {
        this.timeOffset = millis;
    }

    /** Makes path answer {status, msg} without a model; 0 restores the normal answer. */
    public void setStatus(String path, int status) {
        if (status == 0) forcedStatus.remove(path);
        else forcedStatus.put(path, status);
    }

    /** Every request received so far, oldest first. */
    public List<Request> events() {
        return new ArrayList<>(events);
    }

    /** The requests received at path. */
    public List<Request> eventsAt(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : events) {
            if (request.path.equals(path)) found.add(request);
        }
        return found;
    }

    // ---- serving ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request request = new Request(exchange.getRequestMethod(), path, parseBody(raw), parseQuery(exchange.getRequestURI().getRawQuery()));
            events.add(request);
            int code = 200;
            JsonObject answer;
            try {
                Integer status = forcedStatus.get(path);
                if (path.equals("adconfig") && !configAnswers) {
                    code = 503;
                    answer = status(503, "config unavailable");
                } else if (status != null) {
                    answer = status(status, "status set by test");
                } else {
                    answer = answer(request);
                }
            } catch (RuntimeException e) {
                code = 500;
                answer = status(500, String.valueOf(e));
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject answer(Request request) {
        switch (request.path) {
            case "adconfig":
                return adConfig();
            case "attribution":
                return ok(obj("turn", turn, "interval", attributionInterval));
            case "servertime":
                return ok(obj("ts", System.currentTimeMillis() + timeOffset));
            case "binduser":
                return bindUser(request);
            case "appupdate":
                return appUpdate(request);
            case "PropertyChange/MemberGameCoinReward":
                return changeCoin(request, 1);
            case "PropertyChange/MemberGameCoinDeduct":
                return changeCoin(request, -1);
            case "PropertyChange/MemberCashReward":
                return changeCash(request, 1);
            case "PropertyChange/MemberCashDeduct":
                return changeCash(request, -1);
            case "PropertyChange/GetMemberAsset":
                return memberAsset(request);
            default:
                if (REPORTS.contains(request.path)) return status(0, "ok");
                JsonObject param = new JsonObject();
                request.query.forEach(param::addProperty);
                request.body.entrySet().forEach(e -> param.add(e.getKey(), e.getValue()));
                return ok(obj("method", request.method, "path", request.path, "param", param));
        }
    }

    /** The data file's model with the current turns, tr signed and the keys encrypted. */
    private JsonObject adConfig() {
        JsonObject model = data.getAsJsonObject("model").deepCopy();
        model.addProperty("turn", turn);
        model.addProperty("adTurn", adTurn);
        String channel = model.get("channel").getAsString();
        String appId = data.get("appId").getAsString();
        model.addProperty("tr", badTr ? "BAD" : md5(data.get("appSecret").getAsString() + appId + channel + turn).toUpperCase());
        model.addProperty("maxSdkKey", encrypt(model.get("maxSdkKey").getAsString()));
        model.addProperty("abk", encrypt(model.get("abk").getAsString()));
        JsonObject answer = ok(model);
        answer.add("ext", obj("ts", String.valueOf(System.currentTimeMillis())));
        return answer;
    }

    /** Binds by the caller's id (else androidId, mac, _imei); a new user gets an id and a token. */
    private JsonObject bindUser(Request request) {
        String id = request.param("id");
        String key = firstNonEmpty(id, request.param("androidId"), request.param("mac"), request.param("_imei"), "device");
        boolean newMember = !users.containsKey(key);
        User user = users.computeIfAbsent(key, k -> new User(
                id != null && !id.isEmpty() ? id : String.valueOf(nextUserId.getAndIncrement()),
                UUID.randomUUID().toString().replace("-", "")));
        Account account = account(user.token);
        double coins = 0;
        synchronized (account) {
            for (double value : account.coins.values()) coins += value;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(user.registered));
        JsonObject answer = ok(obj("id", user.id, "newMember", newMember, "time", time));
        answer.add("ext", obj("coin", (int) coins, "token", user.token, "bonusCash", account.cash));
        return answer;
    }

    /** {gamecoin, remark, gamecointype} -> {model{gamecoin: new balance of that type}}. */
    private JsonObject changeCoin(Request request, int sign) {
        Account account = account(request.param("_token"));
        int type = Integer.parseInt(firstNonEmpty(request.param("gamecointype"), "0"));
        double amount = Double.parseDouble(request.param("gamecoin"));
        synchronized (account) {
            double balance = account.coins.getOrDefault(type, 0d) + sign * amount;
            if (balance < 0) return status(STATUS_NOT_ENOUGH, "not enough coins");
            account.coins.put(type, balance);
            return ok(obj("gamecoin", balance));
        }
    }

    /** {cash, remark} -> {model{cash: new balance}}. */
    private JsonObject changeCash(Request request, int sign) {
        Account account = account(request.param("_token"));
        double amount = Double.parseDouble(request.param("cash"));
        synchronized (account) {
            double balance = account.cash + sign * amount;
            if (balance < 0) return status(STATUS_NOT_ENOUGH, "not enough cash");
            account.cash = balance;
            return ok(obj("cash", balance));
        }
    }

    /** {model{gamecoin:[{type, gamecoin}], cash}}. */
    private JsonObject memberAsset(Request request) {
        Account account = account(request.param("_token"));
        JsonArray coins = new JsonArray();
        synchronized (account) {
            account.coins.forEach((type, balance) -> coins.add(obj("type", type, "gamecoin", balance)));
            return ok(obj("gamecoin", coins, "cash", account.cash));
        }
    }

    /** The account of a token; an empty or missing token has one shared account. */
    private Account account(String token) {
        return accounts.computeIfAbsent(token == null ? "" : token, k -> new Account());
    }

    // ---- helpers ----

    /** The data file's latest version for an app older than it (its _av), else no model. */
    private JsonObject appUpdate(Request request) {
        JsonObject latest = data.getAsJsonObject("appUpdate");
        String[] have = String.valueOf(request.param("_av")).split("\\.");
        String[] newest = latest.get("versionName").getAsString().split("\\.");
        for (int i = 0; i < Math.max(have.length, newest.length); i++) {
            int diff = Integer.compare(part(newest, i), part(have, i));
            if (diff != 0) return diff > 0 ? ok(latest) : ok(null);
        }
        return ok(null);
    }

    /** The number at index i of a dotted version, 0 when missing or not a number. */
    private static int part(String[] version, int i) {
        try {
            return i < version.length ? Integer.parseInt(version[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject ok(JsonObject model) {
        JsonObject answer = status(0, "ok");
        answer.add("model", model);
        return answer;
    }

    private static JsonObject status(int status, String msg) {
        return obj("status", status, "msg", msg);
    }

    /** A JSON object from key, value pairs (String, Number, Boolean or JsonElement values). */
    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) object.add(key, (JsonElement) value);
            else if (value instanceof Number) object.addProperty(key, (Number) value);
            else if (value instanceof Boolean) object.addProperty(key, (Boolean) value);
            else object.addProperty(key, (String) value);
        }
        return object;
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) return value;
        }
        return null;
    }

    private static JsonObject parseBody(String raw) {
        try {
            JsonElement parsed = JsonParser.parseString(raw);
            if (parsed.isJsonObject()) return parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            // not JSON: recorded with an empty body
        }
        return new JsonObject();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of AES/ECB/PKCS5Padding with the SDK's default key; empty stays empty. */
    private static String encrypt(String plain) {
        if (plain.isEmpty()) return plain;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
