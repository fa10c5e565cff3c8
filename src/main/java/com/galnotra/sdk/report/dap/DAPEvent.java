package com.galnotra.sdk.report.dap;

/** A game event for DAP. */
public class DAPEvent extends DapBaseEvent {
    public DAPEvent(String eventName) {
        super(eventName);
    }
}
