package com.galnotra.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Part of the publisher's server stand-in: one report received on POST /report/&lt;kind&gt;. */
public final class Report {
    public final String kind;
    public final Map<String, String> params;

    public Report(String kind, Map<String, String> params) {
        this.kind = kind;
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }
}
