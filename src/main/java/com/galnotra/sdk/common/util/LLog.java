package com.galnotra.sdk.common.util;

import android.util.Log;

/**
 * The SDK's logger: writes to android.util.Log.
 */
public class LLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    // The logs below are also meant for the report server; until it is reached they go to the log.

    /** An error log that is also reported. */
    public static void re(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** A step of a traced flow. */
    public static void reportTraceLog(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** A step of a traced flow, with the flow's name. */
    public static void reportTraceLog(String tag, String flow, String msg) {
        Log.i(tag, flow + ": " + msg);
    }

    public static void reportTraceDebugLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** A third party's (e.g. Google's) error. */
    public static void reportThirdErrorLog(String source, String code, String msg) {
        Log.e(source, code + ": " + msg);
    }
}
