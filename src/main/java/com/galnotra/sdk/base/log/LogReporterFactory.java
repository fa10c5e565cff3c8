package com.galnotra.sdk.base.log;

import com.galnotra.sdk.base.report.ReporterCenter;

import java.util.HashMap;

/** Gives the SDK's log reporter, which uploads custom log events as client logs. */
public class LogReporterFactory {
    private static final LogReporterFactory sInstance = new LogReporterFactory();

    public static LogReporterFactory getInstance() {
        return sInstance;
    }

    /**
     * Uploads the event with its custom content (a page's text); every upload goes at once, so
     * immediately changes nothing.
     */
    public void uploadLogWithCustomContent(String eventName, String module, String customContent, int level,
                                           boolean immediately) {
        HashMap<String, String> content = new HashMap<>();
        content.put("module", module);
        content.put("custom_content", customContent);
        content.put("level", String.valueOf(level));
        ReporterCenter.getInstance().sendClientLog(eventName, content);
    }
}
