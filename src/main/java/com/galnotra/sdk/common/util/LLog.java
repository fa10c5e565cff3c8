/*
 * Every method writes to android.util.Log, and the re, report and upload variants also pass a
 * string map to report with the kind log, trace or third_error. That map is either a fresh
 * tag-and-msg entry or a copy of the caller's params, with keys such as module, level, code or
 * event added on top. Nothing is queued, so entries made before the runtime is ready reach only
 * the device log.
 */
package com.galnotra.sdk.common.util;

import android.util.Log;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.network.HttpsEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's logger: writes to android.util.Log; its report methods also send the entry to the
 * report server (POST /report/&lt;kind&gt;) once the SDK runs.
 */
public class LLog {

    /**
     * Readiness is checked on each call, and no result callback is given, so a failed upload goes
     * unnoticed here.
     */
    private static void report(String kind, Map<String, String> params) {
        if (SDKRuntime.getInstance().isReady()) {
            HttpsEngine.getInstance().postHttpsRequestAsync("/report/" + kind, params, null, null);
        }
    }

    /**
     * Returns a new mutable map, so callers can add module, level or code before reporting.
     */
    private static Map<String, String> entry(String tag, String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", tag);
        params.put("msg", msg);
        return params;
    }

    /** Logs an error and reports it. */
    public static void re(String tag, String msg) {
        Log.e(tag, msg);
        report("log", entry(tag, msg));
    }

    public static void re(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        // The stack trace is appended to msg, so the report carries it inside that one string
        // field.
        report("log", entry(tag, msg + ": " + Log.getStackTraceString(tr)));
    }

    public static void reportTraceLog(String tag, String msg) {
        Log.i(tag, msg);
        report("trace", entry(tag, msg));
    }

    public static void reportTraceLog(String tag, String module, String msg) {
        Log.i(tag, msg);
        Map<String, String> params = entry(tag, msg);
        params.put("module", module);
        report("trace", params);
    }

    public static void reportTraceDebugLog(String tag, String msg) {
        Log.d(tag, msg);
        Map<String, String> params = entry(tag, msg);
        params.put("level", "debug");
        report("trace", params);
    }

    public static void reportThirdErrorLog(String source, String code, String msg) {
        // The source serves as the log tag, and the report stores source under tag and code under
        // its own key.
        Log.e(source, code + " " + msg);
        Map<String, String> params = entry(source, msg);
        params.put("code", code);
        report("third_error", params);
    }

    /**
     * params is copied, so the caller's map stays unchanged, and tag and module replace any keys
     * of the same name in the copy.
     */
    public static void uploadLogWithParams(String tag, String module, HashMap<String, String> params, boolean immediately) {
        Log.i(tag, module + " " + params);
        Map<String, String> sent = new HashMap<>(params);
        sent.put("tag", tag);
        sent.put("module", module);
        report("log", sent);
    }

    public static void uploadLogWithRootNewFormat(String event, String level, String module, HashMap<String, String> params) {
        Log.i(module, event + " " + params);
        Map<String, String> sent = new HashMap<>(params);
        sent.put("event", event);
        sent.put("level", level);
        sent.put("module", module);
        report("log", sent);
    }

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
}
