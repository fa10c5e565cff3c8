package com.galnotra.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * Stand-in for the publisher's servers (config, reports, account, purchase reports; later pay,
 * uploads, customer service): one small HTTP server on loopback with in-memory state, run
 * in-process by tests and the start runner. Every request is a POST of form or JSON params; every reply is HTTP 200 with
 * {"ret": int, "msg": text, "data": {...}} (unknown path: HTTP 404, ret 404).
 */
public final class StandInServer {
    private static final Logger LOG = Logger.getLogger("StandInServer");
    private static StandInServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, PrefixRoute> prefixRoutes = new ConcurrentHashMap<>();
    private final ReportPart reports = new ReportPart();
    private final UploadPart uploads = new UploadPart();
    private final ConfigPart config = new ConfigPart();
    private final AccountPart accounts = new AccountPart();
    private final PurchaseReportPart purchaseReports = new PurchaseReportPart();
    private final PayPart pay = new PayPart();
    /** The remote address of the request being served on this thread. */
    private static final ThreadLocal<String> REMOTE = new ThreadLocal<>();
    private final CustomerServicePart customerService = new CustomerServicePart();

    /** Handles every path that starts with a prefix; gets the rest of the path after it. */
    public interface PrefixRoute {
        JsonObject handle(String rest, Map<String, String> params) throws ApiError;
    }

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        config.register(this);
        reports.register(this);
        uploads.register(this);
        accounts.register(this);
        customerService.register(this);
        purchaseReports.register(this);
        scanLogin.register(this);
        pupAuth.register(this);
        pay.register(this);
    }

    public static synchronized StandInServer start(int port) {
        if (running == null) {
            try {
                running = new StandInServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            running.http.start();
            LOG.info("stand-in server at " + running.baseUrl());
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    public static synchronized StandInServer get() {
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void routePrefix(String prefix, PrefixRoute route) {
        prefixRoutes.put(prefix, route);
    }

    /** Clears the in-memory state (reports, ...) between tests. */
    public synchronized void reset() {
        config.reset();
        reports.reset();
        uploads.reset();
        accounts.reset();
        customerService.reset();
        purchaseReports.reset();
        scanLogin.reset();
        pupAuth.reset();
        pay.reset();
    }

    /** The last verification code mailed to the e-mail (null if none), as its mail box shows it. */
    public String lastMailCode(String email) {
        return accounts.lastMailCode(email);
    }

    /** The purchase report service: the users' orders not yet reported. */
    public PurchaseReportPart purchaseReports() {
        return purchaseReports;
    }

    /** Checks the request's app_uid and app_token against the accounts (ApiError 100, 101 or 107). */
    void checkUser(Map<String, String> params) throws ApiError {
        accounts.auth(params);
    }

    /** The orders the pay server confirmed for the user (order_id, product_id, total_fee, ...), oldest first. */
    public List<Map<String, String>> confirmedOrders(long uid) {
        return pay.confirmedOrders(uid);
    }

    /** Serves a path (and the paths under it) other than by a JSON route, e.g. a page. */
    void handle(String path, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** Changes a value of an env's config until reset(). */
    public void setConfigValue(String envId, String key, boolean value) {
        config.set(envId, key, value);
    }

    /** A value of an env's config, or null. */
    String configValue(String envId, String key) {
        return config.value(envId, key);
    }

    /** The remote address of the request being served, for the route handling it. */
    static String remoteAddress() {
        return REMOTE.get();
    }

    /** A copy of the reports received so far, oldest first. */
    public synchronized List<Report> reports() {
        return reports.list();
    }

    /** The files uploaded so far (name, mask, content), oldest first. */
    public List<Report> uploads() {
        return uploads.list();
    }

    /** Sets the customer service messages waiting for pspId (what POST /cs/unread counts). */
    public void setCustomerServiceUnread(String pspId, int count) {
        customerService.setUnread(pspId, count);
    }

    private final ScanLoginPart scanLogin = new ScanLoginPart();
    private final PupAuthPart pupAuth = new PupAuthPart();

    /** A new scan-login ticket, as the device that shows the QR code gets it. */
    public String newScanTicket() {
        return scanLogin.newTicket();
    }

    /** The uid that a scan confirmed the ticket for, or null while it waits. */
    public Long scanTicketUid(String ticket) {
        return scanLogin.uidOf(ticket);
    }

    /** Has the next POST /pupauth/pending for the uid name this social account. */
    public void setPupAuthPending(long uid, String social) {
        pupAuth.setPending(uid, social);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Route route = routes.get(path);
        for (Map.Entry<String, PrefixRoute> e : prefixRoutes.entrySet()) {
            String rest = path.startsWith(e.getKey()) ? path.substring(e.getKey().length()) : null;
            if (route == null && rest != null) route = params -> e.getValue().handle(rest, params);
        }
        JsonObject reply;
        REMOTE.set(ex.getRemoteAddress().getAddress().getHostAddress());
        try {
            reply = route == null ? reply(404, "not found", null) : reply(0, "ok", route.handle(params(ex)));
        } catch (ApiError e) {
            reply = reply(e.ret, e.getMessage(), null);
        } catch (RuntimeException e) {
            reply = reply(500, String.valueOf(e), null);
        }
        LOG.info(ex.getRequestMethod() + " " + path + " -> ret " + reply.get("ret"));
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(route == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject reply(int ret, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        o.add("data", data != null ? data : new JsonObject());
        return o;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = new LinkedHashMap<>();
        if (type != null && type.contains("application/json")) {
            if (!body.isBlank()) {
                JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                });
            }
            return params;
        }
        return form(body);
    }

    /** The params of a form-encoded text (a body or a query; null: none). */
    static Map<String, String> form(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Answers a page request with the HTML. */
    static void sendHtml(HttpExchange ex, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
