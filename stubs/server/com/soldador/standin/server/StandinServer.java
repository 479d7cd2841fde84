/*
 * Stand-in for the app's backend server (not part of the app). The real server cannot be had, so
 * this small HTTP server on loopback answers every call the app makes - the REST API of
 * ApiService / OldApiService, the ApiPod calls, the issue file downloads and the read-tracking
 * post - from its own in-memory store, seeded from stubs/server/seed.json. Start it in-process
 * with StandinServer.start() (free port) and point the app at baseUrl() through the system
 * property soldador.server, or alone with its main method.
 */
package com.soldador.standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side: accepts a request, reads its query and body into one parameter object, hands it
 * to {@link StandinRoutes} and writes the answer. One request at a time touches the store.
 */
public final class StandinServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer mHttp;
    private final ExecutorService mExecutor;
    private final StandinStore mStore;
    private final StandinRoutes mRoutes;

    private StandinServer(HttpServer http, ExecutorService executor, StandinStore store) {
        mHttp = http;
        mExecutor = executor;
        mStore = store;
        mRoutes = new StandinRoutes(store, this::baseUrl);
    }

    // =============================================================================================
    // Start / stop
    // =============================================================================================

    /** Starts on a free loopback port with the seed of {@link StandinStore#seedPath()}. */
    public static StandinServer start() {
        return start(0);
    }

    /** Starts on the given loopback port (0 = a free one). */
    public static StandinServer start(int port) {
        try {
            final StandinStore store = StandinStore.load(StandinStore.seedPath());
            final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            final ExecutorService executor = Executors.newCachedThreadPool(r -> {
                final Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            });
            final StandinServer server = new StandinServer(http, executor, store);
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Like {@code http://127.0.0.1:PORT}, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return mHttp.getAddress().getPort();
    }

    /** The live store (tests may look at what the app created or changed). */
    public StandinStore store() {
        return mStore;
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    /** Runs the server alone: {@code [port]} (default 0 = a free port); prints its base URL. */
    public static void main(String[] args) throws InterruptedException {
        final StandinServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server running at " + server.baseUrl()
                + " (seed " + StandinStore.seedPath().toAbsolutePath() + "); Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    // =============================================================================================
    // Request handling
    // =============================================================================================

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            final Call call = new Call(exchange);
            reply = mRoutes.dispatch(call);
        } catch (Fail f) {
            reply = StandinRoutes.failReply(f);
        } catch (Throwable e) {
            final JsonObject data = new JsonObject();
            data.addProperty("code", 500);
            data.addProperty("message", "Stand-in server error: " + e);
            final JsonObject body = new JsonObject();
            body.add("data", data);
            reply = Reply.json(500, body);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        final boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    /**
     * One request: method, path (with any {@code /api/vN} prefix of the base URL taken off), the
     * query and the body (JSON object or form) merged into {@link #params} (body wins), and the
     * headers.
     */
    static final class Call {
        final String method;
        final String path;
        final JsonObject params = new JsonObject();
        final String acceptLanguage;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase();
            path = exchange.getRequestURI().getPath().replaceFirst("^/api/v\\d+(?=/)", "").replaceAll("/+$", "");
            readForm(exchange.getRequestURI().getRawQuery());
            final String body = readBody(exchange.getRequestBody()).trim();
            if (body.startsWith("{")) {
                try {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                        params.add(e.getKey(), e.getValue());
                    }
                } catch (JsonParseException | IllegalStateException e) {
                    throw new Fail(400, 110, "The request body is not valid JSON");
                }
            } else if (!body.isEmpty()) {
                readForm(body);
            }
            acceptLanguage = exchange.getRequestHeaders().getFirst("Accept-Language");
        }

        private void readForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                final int eq = pair.indexOf('=');
                final String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                final String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                // Repeated keys (ids[]=1&ids[]=2) are joined with commas.
                final String name = key.endsWith("[]") ? key.substring(0, key.length() - 2) : key;
                if (params.has(name) && key.endsWith("[]")) {
                    params.addProperty(name, params.get(name).getAsString() + "," + value);
                } else {
                    params.addProperty(name, value);
                }
            }
        }

        private static String readBody(InputStream in) throws IOException {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        String str(String key) {
            return StandinStore.str(params, key);
        }

        int num(String key, int def) {
            return StandinStore.num(params, key, def);
        }

        long lng(String key, long def) {
            return StandinStore.lng(params, key, def);
        }

        double dbl(String key, double def) {
            return StandinStore.dbl(params, key, def);
        }

        boolean bool(String key, boolean def) {
            return StandinStore.bool(params, key, def);
        }

        boolean has(String key) {
            return params.has(key) && !params.get(key).isJsonNull();
        }
    }

    /** What goes back: status, content type and bytes. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Reply png(byte[] bytes) {
            return new Reply(200, "image/png", bytes);
        }
    }

    /**
     * A refused call: the HTTP status (used by the ApiPod routes and the files) and the envelope
     * code and message (the REST routes answer HTTP 200 with these, as the app expects).
     */
    static final class Fail extends RuntimeException {
        final int status;
        final int code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
