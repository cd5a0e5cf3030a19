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
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One user store and one handler per path under {@link #url()}. Every path takes a JSON POST and
 * answers {code, message, data}, code 0 for success. Other paths are added with
 * {@link #handle(String, Handler)}. Paths that act for a user read its token from the "token" header.
 */
public class UserCenterServer {

    /** Answers one path. */
    public interface Handler {
        JsonObject handle(JsonObject body, Headers headers);
    }

    /** A user, created by the first login of a phone (which is also its first nickname). */
    public static class User {
        public final long userId;
        public volatile String phone;
        public final String nickname;
        /** The avatar as a data: URL, or null. */
        public volatile String avatarUrl;

        User(long userId, String phone) {
            this.userId = userId;
            this.phone = phone;
            this.nickname = phone;
        }
    }

    /** A feedback as received: its text, contact phone and files by name. */
    public static class Feedback {
        public final String content;
        public final String phone;
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Feedback(String content, String phone) {
            this.content = content;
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
    /** Tokens issued on a code sent to the user's own phone: each may bind a new phone once. */
    private final Set<String> verifiedTokens = ConcurrentHashMap.newKeySet();
    private final List<Feedback> feedbacks = Collections.synchronizedList(new ArrayList<>());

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
        handle("/user/v1/info", signedIn((user, token, body) -> ok(describe(user))));
        handle("/user/v1/update", signedIn(this::update));
        handle("/user/v1/logout", signedIn((user, token, body) -> {
            tokens.remove(token);
            return ok(null);
        }));
        handle("/user/v1/destroy", signedIn(this::destroy));
        handle("/user/v1/sendUserVerifyCode", signedIn(this::sendUserVerifyCode));
        handle("/user/v1/updateToken", signedIn(this::updateToken));
        handle("/user/v1/bindPhone", signedIn(this::bindPhone));
        handle("/user/v1/feedback", this::feedback);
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

    /** The feedbacks received, oldest first. */
    public List<Feedback> feedbacks() {
        synchronized (feedbacks) {
            return new ArrayList<>(feedbacks);
        }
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
        sendCode(phone);
        return ok(null);
    }

    /** Puts a new code in the phone's SMS outbox; the console stands for the phone's messages. */
    private void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(phone, code);
        System.out.println("[user centre] SMS to " + phone + ": verification code " + code);
    }

    /** Takes the code last sent to the phone if it is the given one. */
    private boolean useCode(String phone, String code) {
        String sent = sentCodes.get(phone);
        return sent != null && sent.equals(code) && sentCodes.remove(phone, sent);
    }

    private JsonObject login(JsonObject body, Headers headers) {
        String phone = string(body, "phone");
        if (!"1".equals(string(body, "type"))) {
            return fail(1, "不支持的登录方式");
        }
        if (!useCode(phone, string(body, "verifyCode"))) {
            return fail(2, "验证码错误");
        }
        User user = users.computeIfAbsent(phone, p -> new User(nextUserId.getAndIncrement(), p));
        JsonObject data = new JsonObject();
        data.addProperty("token", issueToken(user));
        data.add("user", describe(user));
        return ok(data);
    }

    private String issueToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private static JsonObject describe(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.userId);
        data.addProperty("nickname", user.nickname);
        data.addProperty("phone", user.phone);
        data.addProperty("avatarUrl", user.avatarUrl);
        return data;
    }

    /** Answers a path for the user of the "token" header. */
    private interface SignedIn {
        JsonObject handle(User user, String token, JsonObject body);
    }

    private Handler signedIn(SignedIn handler) {
        return (body, headers) -> {
            String token = headers.getFirst("token");
            User user = userOf(token);
            return user == null ? fail(401, "登录已失效，请重新登录") : handler.handle(user, token, body);
        };
    }

    private JsonObject update(User user, String token, JsonObject body) {
        String avatar = string(body, "avatar");
        String type = string(body, "avatarType");
        if (avatar.isEmpty() || !type.startsWith("image/")) {
            return fail(1, "头像格式错误");
        }
        Base64.getDecoder().decode(avatar);
        user.avatarUrl = "data:" + type + ";base64," + avatar;
        return ok(null);
    }

    private JsonObject destroy(User user, String token, JsonObject body) {
        users.remove(user.phone, user);
        tokens.values().removeIf(u -> u == user);
        return ok(null);
    }

    private JsonObject sendUserVerifyCode(User user, String token, JsonObject body) {
        if (!"0".equals(string(body, "channel"))) {
            return fail(1, "不支持的发送方式");
        }
        sendCode(user.phone);
        return ok(null);
    }

    /** The code sent to the user's phone gets a new token, the one that may bind a new phone. */
    private JsonObject updateToken(User user, String token, JsonObject body) {
        if (!useCode(user.phone, string(body, "verifyCode"))) {
            return fail(2, "验证码错误");
        }
        String verified = issueToken(user);
        verifiedTokens.add(verified);
        JsonObject data = new JsonObject();
        data.addProperty("token", verified);
        return ok(data);
    }

    /** The code sent to the new phone binds it to the user. */
    private synchronized JsonObject bindPhone(User user, String token, JsonObject body) {
        String phone = string(body, "phone");
        if (!verifiedTokens.contains(token)) {
            return fail(4, "请先验证当前手机号");
        }
        if (users.containsKey(phone)) {
            return fail(3, "该手机号已被绑定");
        }
        if (!useCode(phone, string(body, "verifyCode"))) {
            return fail(2, "验证码错误");
        }
        verifiedTokens.remove(token);
        users.remove(user.phone, user);
        user.phone = phone;
        users.put(phone, user);
        return ok(null);
    }

    private JsonObject feedback(JsonObject body, Headers headers) {
        String content = string(body, "content").trim();
        if (content.isEmpty()) {
            return fail(1, "请输入反馈信息");
        }
        Feedback feedback = new Feedback(content, string(body, "phone"));
        JsonElement files = body.get("files");
        if (files != null && files.isJsonArray()) {
            for (JsonElement file : files.getAsJsonArray()) {
                JsonObject picture = file.getAsJsonObject();
                feedback.files.put(string(picture, "name"), Base64.getDecoder().decode(string(picture, "data")));
            }
        }
        feedbacks.add(feedback);
        return ok(null);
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
