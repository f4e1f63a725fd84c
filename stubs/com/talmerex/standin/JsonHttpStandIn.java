/*
 * Shared base of the two stand-in servers (CloudStandIn for the IoT cloud platform, RobotApiStandIn
 * for the app's robot API), which can't be had here: a JDK HttpServer on this machine that reads
 * each POST body as JSON, hands it to the stand-in and writes its JSON answer. Logs to stdout.
 */
package com.talmerex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each exchange goes through serve: it reads the whole body and passes the path and bytes to
 * answer. A RuntimeException from answer becomes a bare 500, a null reply becomes a 404, and any
 * other reply becomes a 200 with the reply's bytes and content type. The finally block closes the
 * exchange on every path. Subclasses parse bodies with parse, where an empty body gives an empty
 * object, and build replies with json.
 */
public abstract class JsonHttpStandIn {
    /** A refusal the stand-in answers with its own code and message. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    protected static final SecureRandom RANDOM = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    /** Starts listening on 127.0.0.1; port 0 picks a free port. Returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        log("listening on http://127.0.0.1:" + port());
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Answers one request with the bytes and content type it returns, or null for 404. */
    protected abstract Object[] answer(HttpExchange exchange, String path, byte[] body) throws IOException;

    protected abstract String name();

    protected void log(String message) {
        System.out.println("[" + name() + "] " + message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Object[] reply;
            try {
                reply = answer(exchange, exchange.getRequestURI().getPath(), body);
            } catch (RuntimeException e) {
                log("error on " + exchange.getRequestURI() + ": " + e);
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = (byte[]) reply[0];
            exchange.getResponseHeaders().set("Content-Type", (String) reply[1]);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    protected static Object[] json(Object reply) {
        String text = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
        return new Object[]{text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8"};
    }

    protected static JSONObject parse(byte[] body) {
        if (body.length == 0) {
            return new JSONObject();
        }
        Object parsed = JSON.parse(new String(body, StandardCharsets.UTF_8));
        if (!(parsed instanceof JSONObject)) {
            throw new Fail(2000, "body is not a JSON object");
        }
        return (JSONObject) parsed;
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A random n-digit code, as an SMS would carry. */
    protected static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    protected static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    protected static String str(JSONObject o, String key) {
        String v = o == null ? null : o.getString(key);
        return v == null ? "" : v.trim();
    }

    protected static String required(JSONObject o, String key) {
        String v = str(o, key);
        if (v.isEmpty()) {
            throw new Fail(32803, "missing " + key);
        }
        return v;
    }
}
