package com.galnotra.sdk.report.dap;

import java.util.HashMap;
import java.util.Map;

/** An event for DAP, the publisher's data platform: its name and parameters. */
public abstract class DapBaseEvent {
    private final String eventName;
    private Map<String, String> params = new HashMap<>();

    protected DapBaseEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params == null ? new HashMap<>() : params;
    }
}
