package com.galnotra.server;

import com.google.gson.JsonObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the publisher's server stand-in: the authorization popup. POST /pupauth/pending
 * (app_uid) names the social account the user is asked to authorize, {"social": "google"}, or
 * answers {} when none waits; it names each request once. Tests set one with setPending.
 */
final class PupAuthPart {
    private final Map<Long, String> pending = new ConcurrentHashMap<>();

    void register(StandInServer server) {
        server.route("/pupauth/pending", p -> {
            long uid;
            try {
                uid = Long.parseLong(p.getOrDefault("app_uid", ""));
            } catch (NumberFormatException e) {
                throw new ApiError(100, "bad app_uid");
            }
            JsonObject data = new JsonObject();
            String social = pending.remove(uid);
            if (social != null) data.addProperty("social", social);
            return data;
        });
    }

    void setPending(long uid, String social) {
        pending.put(uid, social);
    }

    void reset() {
        pending.clear();
    }
}
