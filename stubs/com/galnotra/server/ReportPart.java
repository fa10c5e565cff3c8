package com.galnotra.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the publisher's server stand-in: the report collectors (log, sls, dap, trace, ...).
 * Any POST /report/&lt;kind&gt; is kept in memory, so tests can check what arrived.
 */
final class ReportPart {
    private final List<Report> reports = new ArrayList<>();

    void register(StandInServer server) {
        server.routePrefix("/report/", (kind, params) -> {
            synchronized (reports) {
                reports.add(new Report(kind, params));
            }
            return new JsonObject();
        });
    }

    List<Report> list() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    void reset() {
        synchronized (reports) {
            reports.clear();
        }
    }
}
