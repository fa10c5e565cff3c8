package com.galnotra.sdk.common.util;

import java.util.concurrent.atomic.AtomicInteger;

/** Helpers of the SDK's reports. */
public class CommonReportUtils {
    /** Seeded with the start time in seconds, so that the sessions of two runs do not share ids. */
    private static final AtomicInteger sSessionId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    /** A new report session id, one more than the last. */
    public static int getNewSessionId() {
        return sSessionId.incrementAndGet();
    }
}
