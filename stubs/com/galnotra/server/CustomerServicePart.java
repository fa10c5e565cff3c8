package com.galnotra.server;

import com.google.gson.JsonObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the publisher's server stand-in: the customer service's unread messages. POST
 * /cs/unread with psp_id and region answers {"count": n}, the messages waiting for that psp id
 * (0 until a test sets some with StandInServer.setCustomerServiceUnread).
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
    }

    void setUnread(String pspId, int count) {
        unread.put(pspId, count);
    }

    void reset() {
        unread.clear();
    }
}
