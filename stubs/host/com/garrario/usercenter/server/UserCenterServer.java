// Stands in for the user-centre server (usercenter-api): a sign-in service on 127.0.0.1 speaking its JSON.
package com.garrario.usercenter.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One user store and one handler per path under {@link #url()}. Every path takes a JSON POST and
 * answers {code, message, data}, code 0 for success. Other paths are added with
 * {@link #handle(String, Handler)}.
 */
public class UserCenterServer {

    /** Answers one path. */
    public interface Handler {
        JsonObject handle(JsonObject body, Headers headers);
    }

    /** A user, created by the first login of a phone. */
    public static class User {
        public final long userId;
        public final String phone;

        User(long userId, String phone) {
            this.userId = userId;
            this.phone = phone;
        }
    }

    private static final String BASE = "/usercenter-api";

    private static UserCenterServer shared;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextUserId = new AtomicLong(10000);
    /** The SMS outbox: the last code sent to each phone, until it logs that phone in. */
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> tokens = new ConcurrentHashMap<>();

    /** The server of this class loader, started on first use and kept, since LucConfig reads its url once. */
    public static synchronized UserCenterServer shared() throws IOException {
        if (shared == null) {
            shared = new UserCenterServer();
        }
        return shared;
    }

    public UserCenterServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        handle("/user/v1/sendVerifyCode", this::sendVerifyCode);
        handle("/user/v1/login", this::login);
        http.start();
    }

    /** The base address, the value for LucConfig.url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
    }

    public void handle(String path, Handler handler) {
        String fullPath = BASE + path;
        http.createContext(fullPath, exchange -> {
            try {
                if (!fullPath.equals(exchange.getRequestURI().getPath())) {
                    send(exchange, 404, null);
                } else if (!"POST".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, null);
                } else {
                    JsonElement body = JsonParser.parseReader(new InputStreamReader(
                            exchange.getRequestBody(), StandardCharsets.UTF_8));
                    if (!body.isJsonObject()) {
                        send(exchange, 400, null);
                    } else {
                        send(exchange, 200, handler.handle(body.getAsJsonObject(), exchange.getRequestHeaders()));
                    }
                }
            } catch (RuntimeException e) {
                send(exchange, 400, null);
            }
        });
    }

    /** The code last sent to a phone and not used yet (what the phone's owner reads by SMS). */
    public String sentCode(String phone) {
        return sentCodes.get(phone);
    }

    /** The user a token was issued to, or null. */
    public User userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject reply = fail(0, "成功");
        reply.add("data", data);
        return reply;
    }

    public static JsonObject fail(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    public static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private JsonObject sendVerifyCode(JsonObject body, Headers headers) {
        String phone = string(body, "phone");
        if (!phone.matches("1\\d{10}")) {
            return fail(1, "手机号格式错误");
        }
        sentCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return ok(null);
    }

    private JsonObject login(JsonObject body, Headers headers) {
        String phone = string(body, "phone");
        if (!"1".equals(string(body, "type"))) {
            return fail(1, "不支持的登录方式");
        }
        String code = sentCodes.get(phone);
        if (code == null || !code.equals(string(body, "verifyCode"))) {
            return fail(2, "验证码错误");
        }
        sentCodes.remove(phone, code);
        User user = users.computeIfAbsent(phone, p -> new User(nextUserId.getAndIncrement(), p));
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return ok(data);
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply == null ? new byte[0]
                : new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
