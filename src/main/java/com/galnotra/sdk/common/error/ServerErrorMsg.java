package com.galnotra.sdk.common.error;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Messages the server sent, by error code.
 */
public class ServerErrorMsg {

    private static final Map<Integer, String> sMessages = new ConcurrentHashMap<>();

    /**
     * The cached message for the code, or null.
     */
    public static String get(int errorCode) {
        return sMessages.get(errorCode);
    }
}
