// Stands in for the app store's update server (appstore-api ota/v1/checkUpdate): on 127.0.0.1, answers the
// version check with the newest version it offers and serves that version's file.
package com.velnotra.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * POST {@value #CHECK_PATH} with a JSON body answers {code 0, message "执行成功"} and, while a version is offered,
 * data {appFileUrl, appVersionCode, description}; GET on appFileUrl sends the offered file. Settings read by
 * {@link #shared()}: update.versionCode, update.description and update.file offer a version from the start.
 */
public class UpdateServer {
    public static final String CHECK_PATH = "/appstore-api/ota/v1/checkUpdate";
    private static final String FILES = "/appstore-api/files/";

    private static UpdateServer shared;

    private final HttpServer http;
    private volatile Offer offer;

    private static final class Offer {
        final int versionCode;
        final String description;
        final File file;

        Offer(int versionCode, String description, File file) {
            this.versionCode = versionCode;
            this.description = description;
            this.file = file;
        }
    }

    /** The server of this class loader, started on first use with the version the settings offer, if any. */
    public static synchronized UpdateServer shared() throws IOException {
        if (shared == null) {
            shared = new UpdateServer();
            String versionCode = System.getProperty("update.versionCode");
            if (versionCode != null) {
                String file = System.getProperty("update.file");
                if (file == null) {
                    throw new IllegalArgumentException("update.versionCode needs update.file, the file to offer");
                }
                shared.offer(Integer.parseInt(versionCode), System.getProperty("update.description", ""), new File(file));
            }
        }
        return shared;
    }

    public UpdateServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(CHECK_PATH, this::check);
        http.createContext(FILES, this::file);
        http.start();
    }

    /** Scheme, host and port of the server: the value for versionchecklib.baseUrl. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Offers this version from now on; null file withdraws the offer, so the check finds nothing newer. */
    public void offer(int versionCode, String description, File file) {
        offer = file == null ? null : new Offer(versionCode, description, file);
    }

    private void check(HttpExchange exchange) throws IOException {
        if (!CHECK_PATH.equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, null, null);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, null, null);
            return;
        }
        JsonElement body;
        try {
            body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            body = null;
        }
        JsonObject reply = new JsonObject();
        if (body == null || !body.isJsonObject()) {
            reply.addProperty("code", 400);
            reply.addProperty("message", "请求参数错误");
        } else {
            reply.addProperty("code", 0);
            reply.addProperty("message", "执行成功");
            Offer current = offer;
            if (current != null) {
                JsonObject data = new JsonObject();
                data.addProperty("appFileUrl", url() + FILES + current.file.getName());
                data.addProperty("appVersionCode", current.versionCode);
                data.addProperty("description", current.description);
                reply.add("data", data);
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        Offer current = offer;
        String name = exchange.getRequestURI().getPath().substring(FILES.length());
        if (current == null || !current.file.getName().equals(name) || !current.file.isFile()) {
            send(exchange, 404, null, null);
        } else {
            send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(current.file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
