package com.galnotra.server;

/** Part of the publisher's server stand-in: an error reply (HTTP 200, {"ret": ret, "msg": msg}). */
public class ApiError extends Exception {
    public final int ret;

    public ApiError(int ret, String msg) {
        super(msg);
        this.ret = ret;
    }
}
