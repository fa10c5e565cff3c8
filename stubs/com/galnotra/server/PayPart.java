package com.galnotra.server;

import com.android.billingclient.api.BillingStandIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the publisher's server stand-in: the pay service. Tells an env's cashier config (its
 * cashier_enabled and cashier_url) and serves the cashier page (GET /cashier/page: no web payment
 * here, only Google Play or cancel; after a result the page asks its bridge to close it). Gives
 * Google pay order ids; tells what it knows of purchases (product type, order id, confirmed
 * before); confirms purchases after checking their signature
 * with the billing stand-in's public key (SHA256withRSA over the original JSON): one of an order
 * delivers that order (kept per user, confirmedOrders), one without an order (bought outside the
 * game) becomes goods waiting for the user, until the game consumes them.
 * Errors: 100 bad request, 13022 bad signature, 13023 purchase not purchased.
 */
final class PayPart {
    private static final class Order {
        final Map<String, String> fields = new LinkedHashMap<>();
        boolean confirmed;
    }

    private final Map<String, Order> orders = new HashMap<>();
    /** Per user: the confirmed orders, oldest first. */
    private final Map<Long, List<Map<String, String>>> confirmed = new HashMap<>();
    /** Per user: goods waiting, purchase token to sku. */
    private final Map<Long, Map<String, String>> goods = new HashMap<>();
    private long nextOrder = 1;

    private StandInServer server;

    void register(StandInServer server) {
        this.server = server;
        server.route("/pay/cashier/config", p -> cashierConfig(server, p));
        server.route("/pay/google/order", this::order);
        server.route("/pay/google/product_type", this::productType);
        server.route("/pay/google/confirm", this::confirm);
        server.route("/pay/goods/consume", this::consumeGoods);
        server.handle("/cashier/page", PayPart::cashierPage);
    }

    synchronized void reset() {
        orders.clear();
        confirmed.clear();
        goods.clear();
    }

    synchronized List<Map<String, String>> confirmedOrders(long uid) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> order : confirmed.getOrDefault(uid, new ArrayList<>())) list.add(new LinkedHashMap<>(order));
        return list;
    }

    private static JsonObject cashierConfig(StandInServer server, Map<String, String> p) {
        String envId = p.get("env_id");
        String url = server.configValue(envId, "cashier_url");
        JsonObject data = new JsonObject();
        data.addProperty("cashier_enabled", Boolean.parseBoolean(server.configValue(envId, "cashier_enabled")));
        if (url != null) data.addProperty("cashier_url", url.replace("{server}", server.baseUrl()));
        return data;
    }

    private synchronized JsonObject order(Map<String, String> p) throws ApiError {
        long uid = uid(p);
        if (isBlank(p.get("product_id"))) throw new ApiError(100, "no product_id");
        Order order = new Order();
        String id = String.format("LO%010d", nextOrder++);
        order.fields.put("order_id", id);
        order.fields.put("uid", String.valueOf(uid));
        for (String key : new String[] {"product_id", "product_type", "total_fee", "currency", "context", "notify_area"}) {
            order.fields.put(key, p.getOrDefault(key, ""));
        }
        orders.put(id, order);
        JsonObject data = new JsonObject();
        data.addProperty("order_id", id);
        return data;
    }

    /** Per purchase: its product type and order (by the purchase's profile id), confirm_status 0 if confirmed before. */
    private synchronized JsonObject productType(Map<String, String> p) throws ApiError {
        uid(p);
        JsonArray replies = new JsonArray();
        for (JsonElement e : entries(p)) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject purchase = JsonParser.parseString(text(entry, "sign_data")).getAsJsonObject();
            Order order = orders.get(text(purchase, "obfuscatedProfileId"));
            JsonObject reply = new JsonObject();
            reply.addProperty("product_id", text(purchase, "productId"));
            reply.addProperty("product_type", order != null ? order.fields.get("product_type") : text(entry, "product_type"));
            reply.addProperty("order_id", order != null ? order.fields.get("order_id") : "");
            reply.addProperty("confirm_status", order != null && order.confirmed ? 0 : 1);
            replies.add(reply);
        }
        JsonObject data = new JsonObject();
        data.add("orders", replies);
        return data;
    }

    private synchronized JsonObject confirm(Map<String, String> p) throws ApiError {
        long uid = uid(p);
        JsonArray replies = new JsonArray();
        for (JsonElement e : entries(p)) {
            JsonObject entry = e.getAsJsonObject();
            String signData = text(entry, "sign_data");
            if (!signed(signData, text(entry, "sign"))) throw new ApiError(13022, "bad purchase signature");
            JsonObject purchase = JsonParser.parseString(signData).getAsJsonObject();
            if (purchase.get("purchaseState").getAsInt() != 0) throw new ApiError(13023, "purchase not purchased");
            String productId = text(purchase, "productId");
            String token = text(purchase, "purchaseToken");
            String orderId = text(entry, "order_id");
            Order order = orders.get(orderId);
            JsonObject reply = new JsonObject();
            reply.addProperty("product_id", productId);
            reply.addProperty("product_type", text(entry, "product_type"));
            reply.addProperty("order_id", orderId);
            if (orderId.isEmpty()) {
                goods.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(token, productId);
                reply.addProperty("store_status", 0);
            } else if (order != null && order.fields.get("product_id").equals(productId)
                    && order.fields.get("uid").equals(String.valueOf(uid))) {
                if (!order.confirmed) {
                    order.confirmed = true;
                    Map<String, String> kept = new LinkedHashMap<>(order.fields);
                    kept.put("plat_serial", text(purchase, "orderId"));
                    kept.put("purchase_token", token);
                    confirmed.computeIfAbsent(uid, k -> new ArrayList<>()).add(kept);
                    // the paid order waits for the SDK's purchase report
                    Map<String, String> paid = new LinkedHashMap<>();
                    paid.put("order_id", orderId);
                    paid.put("currency", kept.get("currency"));
                    paid.put("amount", String.valueOf(Long.parseLong(kept.getOrDefault("total_fee", "0")) / 1_000_000.0));
                    server.purchaseReports().addOrder(uid, paid);
                }
                reply.addProperty("store_status", 0);
                reply.addProperty("micro_price", order.fields.get("total_fee"));
            } else {
                reply.addProperty("store_status", 1);
            }
            replies.add(reply);
        }
        JsonObject data = new JsonObject();
        data.add("orders", replies);
        JsonArray waiting = new JsonArray();
        goods.getOrDefault(uid, new HashMap<>()).values().forEach(waiting::add);
        data.add("goods", waiting);
        return data;
    }

    /** Takes the user's waiting goods of the skus; answers them and their purchase tokens. */
    private synchronized JsonObject consumeGoods(Map<String, String> p) throws ApiError {
        Map<String, String> waiting = goods.getOrDefault(uid(p), new HashMap<>());
        JsonArray skus = JsonParser.parseString(p.getOrDefault("skus", "[]")).getAsJsonArray();
        JsonArray consumed = new JsonArray();
        JsonArray tokens = new JsonArray();
        for (JsonElement sku : skus) {
            for (Iterator<Map.Entry<String, String>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> item = it.next();
                if (item.getValue().equals(sku.getAsString())) {
                    consumed.add(item.getValue());
                    tokens.add(item.getKey());
                    it.remove();
                    break;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("consumed", consumed);
        data.add("purchase_tokens", tokens);
        return data;
    }

    private static void cashierPage(HttpExchange ex) throws IOException {
        StandInServer.sendHtml(ex, "<!doctype html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Cashier</title></head><body><h3>Pay for <span id=\"product\"></span></h3>"
                + "<p>Web payment is not offered here.</p>"
                + "<button onclick=\"post({method:'openIAP',params:{}})\">Google Play</button> "
                + "<button onclick=\"result('payCancel')\">Cancel</button>"
                + "<script>function post(m){window.LLWebViewBridge.postMessage(JSON.stringify(m));}"
                // after a purchase result the page asks to be closed
                + "function result(name){post({method:'notifyPurchaseResult',name:name});"
                + "post({method:'sendCommandsToGame',params:{close_page:true}});}"
                + "document.getElementById('product').textContent="
                + "new URLSearchParams(location.search).get('product_id');"
                + "post({method:'finishLoadPage',params:{}});</script></body></html>");
    }

    private static long uid(Map<String, String> p) throws ApiError {
        try {
            return Long.parseLong(p.getOrDefault("app_uid", ""));
        } catch (NumberFormatException e) {
            throw new ApiError(100, "no app_uid");
        }
    }

    private static JsonArray entries(Map<String, String> p) throws ApiError {
        try {
            return JsonParser.parseString(p.getOrDefault("data", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(100, "bad data");
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private static boolean signed(String data, String sign) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(BillingStandIn.publicKeyBase64()))));
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }
}
