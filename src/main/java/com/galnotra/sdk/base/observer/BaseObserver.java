package com.galnotra.sdk.base.observer;

/** Gets the SDK's internal messages: server replies by command id and activity events. */
public class BaseObserver {
    public void onUpdate(int msgId, Object[] args) {
    }
}
