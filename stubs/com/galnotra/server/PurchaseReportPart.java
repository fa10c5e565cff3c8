package com.galnotra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the publisher's server stand-in: the purchase report service. Keeps each user's paid
 * orders not yet reported (the pay part adds one on confirm: addOrder); POST /purchase_report/query
 * answers the user's orders, POST /purchase_report/commit (order_ids, a JSON array) drops the ones
 * committed. Both check app_uid and app_token (account errors 100, 101, 107). The reports the SDK
 * sends about them arrive at the report collector (/report/...).
 */
public final class PurchaseReportPart {
    private final Map<Long, List<Map<String, String>>> uncommitted = new HashMap<>();

    void register(StandInServer server) {
        server.route("/purchase_report/query", p -> {
            server.checkUser(p);
            JsonArray orders = new JsonArray();
            for (Map<String, String> order : orders(Long.parseLong(p.get("app_uid")))) {
                JsonObject o = new JsonObject();
                order.forEach(o::addProperty);
                orders.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("orders", orders);
            return data;
        });
        server.route("/purchase_report/commit", p -> {
            server.checkUser(p);
            List<String> ids = new ArrayList<>();
            try {
                JsonParser.parseString(p.getOrDefault("order_ids", "")).getAsJsonArray()
                        .forEach(id -> ids.add(id.getAsString()));
            } catch (RuntimeException e) {
                throw new ApiError(100, "bad order_ids");
            }
            synchronized (this) {
                List<Map<String, String>> orders = uncommitted.get(Long.parseLong(p.get("app_uid")));
                if (orders != null) orders.removeIf(order -> ids.contains(order.get("order_id")));
            }
            return new JsonObject();
        });
    }

    /** Keeps a paid order (order_id, currency, amount, ...) of the user until it is committed. */
    public synchronized void addOrder(long uid, Map<String, String> order) {
        uncommitted.computeIfAbsent(uid, k -> new ArrayList<>()).add(new LinkedHashMap<>(order));
    }

    /** The user's orders not yet committed, oldest first. */
    public synchronized List<Map<String, String>> orders(long uid) {
        return new ArrayList<>(uncommitted.getOrDefault(uid, List.of()));
    }

    synchronized void reset() {
        uncommitted.clear();
    }
}
