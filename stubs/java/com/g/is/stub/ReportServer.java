/*
 * Stand-in for the report API server (not available here), on the JDK's HTTP server.
 * POST /ali_t: decrypts the body's "data" with the native stand-in's cipher and answers
 * {"code":1,"data":<encrypted credentials>} with freshly made keys, or {"code":0} when "data"
 * does not decrypt. POST /ali_t_report: keeps the decrypted report it receives.
 */
package com.g.is.stub;

import com.g.is.AesUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportServer {
    public final List<String> reports = new CopyOnWriteArrayList<>();
    public final AtomicInteger tokenRequests = new AtomicInteger();
    private final HttpServer server;

    public ReportServer(String address, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port, as HostConstants.ApiHostConfig.apiHost takes it. */
    public String host() {
        return server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String data = read(exchange);
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", data == null ? 0 : 1);
            if (data != null && "/ali_t".equals(exchange.getRequestURI().getPath())) {
                answer.put("data", AesUtils.encrypt(credentials().toString()));
            } else if (data != null) {
                reports.add(data);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject credentials() throws JSONException {
        tokenRequests.incrementAndGet();
        return new JSONObject()
                .put("access_key_id", "id-" + UUID.randomUUID())
                .put("access_key_secret", "secret-" + UUID.randomUUID())
                .put("token", "token-" + UUID.randomUUID())
                .put("current_time", System.currentTimeMillis() / 1000L)
                .put("token_expire_time", 3600);
    }

    /** The decrypted "data" of a POSTed body, or null when it is missing or does not decrypt. */
    private static String read(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                return null;
            }
            return AesUtils.decrypt(new JSONObject(body).getString("data"));
        } catch (Exception e) {
            return null;
        }
    }
}
