package com.galnotra.sdk.base.log;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.network.HttpsEngine;

import java.util.HashMap;
import java.util.Map;

/** The SDK's log reporter: custom events go to the report server (POST /report/custom). */
public class LogReporterFactory {
    private static final LogReporterFactory sInstance = new LogReporterFactory();

    public static LogReporterFactory getInstance() {
        return sInstance;
    }

    /** Uploads a custom event once the SDK runs; every upload is sent at once, whatever immediately says. */
    public void uploadLogWithCustomContent(String eventName, String module, String customContent, int level,
                                           boolean immediately) {
        if (!SDKRuntime.getInstance().isReady()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("event_name", eventName);
        params.put("module", module);
        params.put("custom_content", customContent);
        params.put("level", String.valueOf(level));
        HttpsEngine.getInstance().postHttpsRequestAsync("/report/custom", params, null, null);
    }
}
