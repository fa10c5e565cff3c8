package com.galnotra.sdk.common.constant;

/** Where a verification code is sent; the name, lower-cased, goes to the server as "type". */
public enum SendCodeType {
    EMAIL
}
