package com.galnotra.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the publisher's server stand-in: the customer service's unread messages. POST
 * /cs/unread with psp_id and region answers {"count": n}, the messages waiting for that psp id
 * (0 until a test sets some with StandInServer.setCustomerServiceUnread). GET /cs/page is the
 * service's page: it names the psp id, region, text and app uid it was opened with.
 */
final class CustomerServicePart {
    private final Map<String, Integer> unread = new ConcurrentHashMap<>();

    void register(StandInServer server) {
        server.route("/cs/unread", params -> {
            String pspId = params.getOrDefault("psp_id", "");
            if (pspId.isEmpty() || params.getOrDefault("region", "").isEmpty()) {
                throw new ApiError(10100001, "psp_id and region required");
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", unread.getOrDefault(pspId, 0));
            return data;
        });
        server.handle("/cs/page", CustomerServicePart::page);
    }

    private static void page(HttpExchange ex) throws IOException {
        Map<String, String> query = StandInServer.form(ex.getRequestURI().getRawQuery());
        StringBuilder html = new StringBuilder("<!doctype html><html><head><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>Customer service</title></head><body><h3>Customer service</h3>");
        for (String key : new String[] {"psp_id", "region", "text", "app_uid"}) {
            html.append("<p>").append(key).append(": ").append(escape(query.getOrDefault(key, ""))).append("</p>");
        }
        StandInServer.sendHtml(ex, html.append("</body></html>").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    void setUnread(String pspId, int count) {
        unread.put(pspId, count);
    }

    void reset() {
        unread.clear();
    }
}
