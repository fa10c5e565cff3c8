package com.galnotra.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Part of the publisher's server stand-in: the config service. POST /config/get with env_id
 * answers that env's config from config.json (beside this class, on the class path), with
 * "{server}" in its strings replaced by the server's own base URL.
 */
final class ConfigPart {
    private volatile JsonObject configs = load();

    void register(StandInServer server) {
        server.route("/config/get", params -> {
            String envId = params.get("env_id");
            JsonObject config = envId == null ? null : configs.getAsJsonObject(envId);
            if (config == null) throw new ApiError(10010001, "unknown env_id");
            String text = config.toString().replace("{server}", server.baseUrl());
            return JsonParser.parseString(text).getAsJsonObject();
        });
    }

    /** Changes a value of an env's config until reset, as its operators would (e.g. the cashier switch). */
    void set(String envId, String key, boolean value) {
        configs.getAsJsonObject(envId).addProperty(key, value);
    }

    void reset() {
        configs = load();
    }

    String value(String envId, String key) {
        JsonObject config = envId == null ? null : configs.getAsJsonObject(envId);
        return config == null || !config.has(key) ? null : config.get(key).getAsString();
    }

    private static JsonObject load() {
        try (InputStream in = StandInServer.class.getResourceAsStream("config.json")) {
            if (in == null) throw new IllegalStateException("config.json not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
