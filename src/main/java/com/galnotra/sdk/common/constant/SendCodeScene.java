package com.galnotra.sdk.common.constant;

/** What a verification code is for; the name, lower-cased, goes to the server as "scene". */
public enum SendCodeScene {
    BIND,
    LOGIN,
    RESET
}
