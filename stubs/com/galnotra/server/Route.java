package com.galnotra.server;

import com.google.gson.JsonObject;
import java.util.Map;

/** Part of the publisher's server stand-in: one path's handler; returns the reply's data object. */
public interface Route {
    JsonObject handle(Map<String, String> params) throws ApiError;
}
