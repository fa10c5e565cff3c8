package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Play Games Services' GameStatsClient: keeps the recorded events and counts the
 * uploads requested, in place of buffering them for Google's servers.
 */
public class GameStatsClient {
    private final List<PlayerGameEvent> events = new CopyOnWriteArrayList<>();
    private final AtomicInteger uploads = new AtomicInteger();

    GameStatsClient() {}

    public void recordEvent(PlayerGameEvent event) {
        events.add(event);
    }

    public void requestEventsUpload() {
        uploads.incrementAndGet();
    }

    /** The events recorded so far, oldest first. */
    public List<PlayerGameEvent> recordedEvents() {
        return new ArrayList<>(events);
    }

    public int uploadsRequested() {
        return uploads.get();
    }

    void clear() {
        events.clear();
        uploads.set(0);
    }
}
