/*
 * Keeps one shared registry of internal observers sorted by priority, and sends int message ids
 * with their args to them. addObserver inserts an observer by priority, deleteObserver removes it,
 * and notifyObservers calls each observer's onUpdate in list order.
 */
package com.galnotra.sdk.base.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's internal message registry: observers in priority order (lower first).
 */
public class Observables {
    /** The activity reports; args: the Activity, then what the report carries. */
    public static final int MSG_ACTIVITY_CREATE = 100001;
    /** args: Activity, Intent */
    public static final int MSG_ACTIVITY_NEW_INTENT = 100002;
    /** args: Activity, requestCode, resultCode, Intent data */
    public static final int MSG_ACTIVITY_RESULT = 100003;
    public static final int MSG_ACTIVITY_START = 100004;
    public static final int MSG_ACTIVITY_RESUME = 100005;
    public static final int MSG_ACTIVITY_PAUSE = 100006;
    public static final int MSG_ACTIVITY_STOP = 100007;
    /** args: Activity, keyCode, KeyEvent */
    public static final int MSG_ACTIVITY_KEY_UP = 100008;
    public static final int MSG_ACTIVITY_DESTROYED = 100009;

    private static final Observables sInternal = new Observables();

    /**
     * Parallel to mPriorities: both lists are added to and removed from at the same index.
     */
    private final List<BaseObserver> mObservers = new ArrayList<>();
    private final List<Integer> mPriorities = new ArrayList<>();

    public static Observables getInternal() {
        return sInternal;
    }

    public synchronized void addObserver(BaseObserver observer, int priority) {
        // Null and already registered observers are ignored, so a duplicate keeps its first
        // priority.
        if (observer == null || mObservers.contains(observer)) {
            return;
        }
        int i = 0;
        // Moves past entries with an equal or lower priority, so ties keep registration order:
        // [10, 100] plus 10 gives [10, 10, 100].
        while (i < mPriorities.size() && mPriorities.get(i) <= priority) {
            i++;
        }
        mObservers.add(i, observer);
        mPriorities.add(i, priority);
    }

    public synchronized void deleteObserver(BaseObserver observer) {
        int i = mObservers.indexOf(observer);
        if (i >= 0) {
            mObservers.remove(i);
            mPriorities.remove(i);
        }
    }

    public void notifyObservers(int msgId, Object... args) {
        List<BaseObserver> snapshot;
        // Delivers to a copy made outside the lock, so onUpdate may delete its own observer; such
        // changes apply from the next message.
        synchronized (this) {
            snapshot = new ArrayList<>(mObservers);
        }
        for (BaseObserver observer : snapshot) {
            observer.onUpdate(msgId, args);
        }
    }
}
