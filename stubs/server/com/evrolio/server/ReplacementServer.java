// Stand-in for the app's REST server, which can't be had: a small working replacement that keeps
// its state in memory, answers only the endpoints the app calls, in the envelope BaseResult reads
// (type, code, msg, data), and listens on 127.0.0.1 only. Seed data: seed.json beside this file.
package com.evrolio.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class ReplacementServer {
    /** Server errors the app knows (network/error/NetworkErrorHandler). */
    public static final int ERROR_BAD_TOKEN = 100019;
    public static final int ERROR_BAD_REQUEST = 100001;
    public static final int ERROR_NOT_FOUND = 100404;
    public static final int ERROR_BAD_SIGN = 100002;

    public interface Handler {
        /** Returns the envelope's data, or throws Failure. */
        Object handle(Request request) throws Exception;
    }

    /** A refused request: becomes type=false with this code and message. */
    public static class Failure extends RuntimeException {
        public final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    public final JsonObject seed;
    public Accounts accounts;
    public Catalog catalog;
    public Files files;
    public ImRelay imRelay;
    public AccountApi account;
    public WalletApi wallet;
    public ServicePageApi servicePages;
    public DiscoveryApi discovery;
    public OrderApi orders;
    public RefundApi refunds;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private final List<String> log = new ArrayList<>();
    private final HttpServer server;

    public ReplacementServer(int port) throws IOException {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        init();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
    }

    /** Builds every module afresh from the seed data; each registers its endpoints. */
    private void init() {
        accounts = new Accounts(this);
        files = new Files(this);
        catalog = new Catalog(this);
        imRelay = new ImRelay(this);
        new AppApi(this);
        account = new AccountApi(this);
        discovery = new DiscoveryApi(this);
        new ProfileApi(this);
        servicePages = new ServicePageApi(this);
        orders = new OrderApi(this);
        refunds = new RefundApi(this);
        wallet = new WalletApi(this);
        new SellerApi(this);
        new VerifyApi(this);
        new MessageApi(this);
    }

    /** Sessions that a reset ended; kept across resets. */
    private final Set<String> endedSessions = new HashSet<>();

    /**
     * Forgets every change since the start: back to the seed data. A request still under way from
     * before, with any token given out before, is turned away plainly, not as a lost login, which
     * would log out who logs in next.
     */
    public synchronized void reset() {
        endedSessions.addAll(accounts.issued);
        routes.clear();
        prefixRoutes.clear();
        log.clear();
        init();
    }

    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer s = new ReplacementServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** A stored path as a full address of this server ("" stays ""). */
    public String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path == null ? "" : path;
        }
        return baseUrl() + path;
    }

    /** Registers an endpoint, e.g. route("GET", "/app/v2/app/initialize", handler). */
    public synchronized void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** Registers an endpoint for every path that starts with the prefix. */
    public synchronized void routePrefix(String method, String prefix, Handler handler) {
        prefixRoutes.put(method + " " + prefix, handler);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] raw = null;
        Map<String, String> headers = null;
        try {
            Request request = new Request(this, exchange);
            synchronized (this) {
                log.add(request.method + " " + request.path);
            }
            // /api/open/ is called by outside services (OSS callbacks), which sign their bodies.
            if ((request.path.startsWith("/app/") || request.path.startsWith("/api/")) && !request.path.startsWith("/api/open/")) {
                checkSign(request);
            }
            synchronized (this) {
                if (endedSessions.contains(request.token())) {
                    throw new Failure(ERROR_BAD_REQUEST, "会话已随重置结束");
                }
            }
            Handler handler;
            synchronized (this) {
                handler = routes.get(request.method + " " + request.path);
                for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                    if (handler == null && (request.method + " " + request.path).startsWith(e.getKey())) {
                        handler = e.getValue();
                    }
                }
            }
            if (handler == null) {
                status = 404;
                System.out.println("replacement server: no endpoint " + request.method + " " + request.path);
                body = envelope(false, ERROR_NOT_FOUND, "no such endpoint: " + request.method + " " + request.path, null);
            } else {
                Object data = handler.handle(request);
                if (data instanceof RawReply) {
                    raw = ((RawReply) data).bytes;
                    contentType = ((RawReply) data).contentType;
                    status = ((RawReply) data).status;
                    for (Map.Entry<String, String> h : ((RawReply) data).headers.entrySet()) {
                        exchange.getResponseHeaders().add(h.getKey(), h.getValue());
                    }
                    body = null;
                } else {
                    body = envelope(true, 0, "", data);
                }
            }
        } catch (Failure f) {
            body = envelope(false, f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            body = envelope(false, ERROR_BAD_REQUEST, String.valueOf(e), null);
        }
        byte[] bytes = raw != null ? raw : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", contentType);
        if (headers != null) {
            headers.forEach(exchange.getResponseHeaders()::add);
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The app signs every API request: HMAC-SHA256 (hex) of
     * time&nonce&app version&device id&device model&token with the shared sign key.
     */
    private void checkSign(Request request) throws Exception {
        String text = request.header("API-CURRENT-TIME") + "&" + request.header("API-NONCE") + "&"
                + request.header("App-Version") + "&" + request.header("Device-Id") + "&"
                + request.header("Device-Model") + "&" + (request.header("USER-TOKEN") == null ? "" : request.header("USER-TOKEN"));
        if (!sign(text).equals(request.header("API-SIGN"))) {
            throw new Failure(ERROR_BAD_SIGN, "签名错误");
        }
    }

    /** HMAC-SHA256 (hex) of the text with the shared sign key, as the app's HMAC computes it. */
    public String sign(String text) throws Exception {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(seed.get("sign_key").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private String envelope(boolean type, int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return gson.toJson(o);
    }

    /** An answer sent as it is, not in the envelope (files). */
    public static class RawReply {
        final byte[] bytes;
        final String contentType;
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<>();

        public RawReply(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }

        /** Another HTTP status and extra headers (OSS answers). */
        public RawReply status(int status) {
            this.status = status;
            return this;
        }

        public RawReply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One request: method, path, parameters (query, form or JSON body) and headers. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final JsonObject json;
        public final byte[] body;
        private final HttpExchange exchange;
        private final ReplacementServer server;

        Request(ReplacementServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            parseForm(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject parsed = null;
            if (type != null && type.contains("json") && body.length > 0) {
                parsed = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : parsed.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } else if (type != null && type.contains("form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
            json = parsed;
        }

        private void parseForm(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.put(key, value);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        /** The address the request came from. */
        public String clientAddress() {
            return exchange.getRemoteAddress().getAddress().getHostAddress();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String param(String name) {
            return params.get(name);
        }

        /** A parameter that must be there and not empty. */
        public String required(String name, String message) {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw new Failure(ERROR_BAD_REQUEST, message);
            }
            return value;
        }

        public int intParam(String name, int defaultValue) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                return defaultValue;
            }
            try {
                return (int) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                throw new Failure(ERROR_BAD_REQUEST, "bad number: " + name);
            }
        }

        public double doubleParam(String name, double defaultValue) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                return defaultValue;
            }
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                throw new Failure(ERROR_BAD_REQUEST, "bad number: " + name);
            }
        }

        /** The token of the request: the USER-TOKEN header, or a token form field. */
        public String token() {
            String token = header("USER-TOKEN");
            if (token == null || token.isEmpty()) {
                token = params.get("token");
            }
            return token == null || token.isEmpty() ? null : token;
        }

        /** The signed-in user, or null. */
        public Accounts.Account user() {
            return server.accounts.byToken(token());
        }

        /** The signed-in user; refuses the request without a valid token. */
        public Accounts.Account requireUser() {
            Accounts.Account user = user();
            if (user == null) {
                throw new Failure(ERROR_BAD_TOKEN, "登录已失效，请重新登录");
            }
            return user;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ReplacementServer s = start(port);
        System.out.println("replacement server on " + s.baseUrl());
    }
}
