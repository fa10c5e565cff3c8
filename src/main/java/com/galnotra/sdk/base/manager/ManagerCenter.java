package com.galnotra.sdk.base.manager;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.context.SDKContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's long-lived managers by index: 0 the Google pay manager. They are made once per
 * process, as the one billing connection they hold lives that long.
 */
public class ManagerCenter {
    public static final int GOOGLE_PAY = 0;
    private static final ManagerCenter sInstance = new ManagerCenter();
    private final Map<Integer, Object> mComponents = new ConcurrentHashMap<>();

    public static ManagerCenter getInstance() {
        return sInstance;
    }

    /** Makes the managers not made yet. */
    public synchronized void init(SDKContext sdkContext) {
        if (!mComponents.containsKey(GOOGLE_PAY)) {
            mComponents.put(GOOGLE_PAY, new GooglePayManager(sdkContext));
        }
    }

    /** The manager at index, or null before init. */
    public Object getComponent(int index) {
        return mComponents.get(index);
    }
}
