/*
 * Each request goes through handle. While dropNext is above zero it is dropped; otherwise it is
 * logged to received, its body is read as JSON (an empty body counts as an empty object), its
 * access_token header is mapped to a user id through tokens, and it is routed by path. Register
 * and login call session, which opens a sid cookie and issues a token, and /user/jwt turns that
 * cookie back into a new token. A missing field or wrong type throws inside the switch and is
 * answered with 400.
 */
package giraffeserver;

import com.alleza.giraffesdk.utils.CryptLib;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the analytics SDK's server, which can't be had here: serves its six endpoints on
 * loopback and does their work in memory. Users register and log in with a name and password and
 * get a token (and a session cookie, which GET /user/jwt takes); events and properties need the
 * apiKey and a token it issued; vouchers, given by whoever starts it, are claimed once each and
 * answered as "value|user id", AES/CBC-encrypted with SHA256(hashword) cut to 32 as the key.
 */
public class GiraffeServer {
    private static final long TOKEN_LIFETIME_MS = 3600_000;

    /** Each answered request as "METHOD /path body", in the order received. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** How many of the next requests are dropped unanswered, as by a network failure. */
    public volatile int dropNext;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final String voucherKey;
    private final Map<String, String> vouchers;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> userIds = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public GiraffeServer(String hashword, Map<String, String> vouchers) throws Exception {
        this.voucherKey = CryptLib.SHA256(hashword, 32);
        this.vouchers = new ConcurrentHashMap<>(vouchers);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (dropNext > 0) {
            dropNext--;
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(exchange.getRequestMethod() + " " + path + " " + body);
        JsonObject in = body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
        String token = exchange.getRequestHeaders().getFirst("access_token");
        String userId = token == null ? null : tokens.get(token);
        boolean authorized = exchange.getRequestHeaders().getFirst("apiKey") != null && userId != null;

        try {
            switch (path) {
                case "/auth/register":
                    userId = UUID.randomUUID().toString();
                    passwords.put(in.get("username").getAsString(), in.get("password").getAsString());
                    userIds.put(in.get("username").getAsString(), userId);
                    answer(exchange, 200, session(exchange, userId, "user"));
                    return;
                case "/auth/login":
                    String username = in.has("username") ? in.get("username").getAsString() : "";
                    if (in.has("password") && in.get("password").getAsString().equals(passwords.get(username))) {
                        answer(exchange, 200, session(exchange, userIds.get(username), "id"));
                    } else {
                        answer(exchange, 403, new JsonObject());
                    }
                    return;
                case "/user/jwt":
                    String sessionUser = sessions.get(cookie(exchange, "sid"));
                    answer(exchange, sessionUser == null ? 401 : 200, sessionUser == null ? new JsonObject() : issueToken(sessionUser));
                    return;
                case "/events/add":
                case "/properties/add":
                    answer(exchange, authorized ? 200 : 401, new JsonObject());
                    return;
                case "/voucher/claim":
                    answer(exchange, authorized ? 200 : 401, authorized ? claim(in.get("code").getAsString(), userId) : new JsonObject());
                    return;
                default:
                    answer(exchange, 404, new JsonObject());
            }
        } catch (Exception e) {
            answer(exchange, 400, new JsonObject());
        }
    }

    private JsonObject issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        JsonObject jwt = new JsonObject();
        jwt.addProperty("token", token);
        jwt.addProperty("expires", System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        return jwt;
    }

    /** A token for the user, its id under idName in user.auth, and a session cookie. */
    private JsonObject session(HttpExchange exchange, String userId, String idName) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, userId);
        exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sessionId + "; Max-Age=86400; Path=/");
        JsonObject auth = new JsonObject();
        auth.addProperty(idName, userId);
        JsonObject user = new JsonObject();
        user.add("auth", auth);
        JsonObject answer = issueToken(userId);
        answer.add("user", user);
        return answer;
    }

    private String cookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        for (String pair : header == null ? new String[0] : header.split(";\\s*")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }

    private JsonObject claim(String code, String userId) throws Exception {
        JsonObject answer = new JsonObject();
        String value = vouchers.remove(code);
        if (value == null) {
            answer.addProperty("error", "Voucher code is unknown or already claimed");
            return answer;
        }
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(voucherKey.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] payload = cipher.doFinal((value + "|" + userId).getBytes(StandardCharsets.UTF_8));
        answer.addProperty("key", Base64.getEncoder().encodeToString(iv));
        answer.addProperty("payload", Base64.getEncoder().encodeToString(payload));
        return answer;
    }

    private void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // A new connection for each request, so that the client never sends a dropped one again by itself
        exchange.getResponseHeaders().add("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
