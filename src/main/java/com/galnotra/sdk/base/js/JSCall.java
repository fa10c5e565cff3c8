package com.galnotra.sdk.base.js;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a JSInterfaceObj that pages call through a jsbridge URL
 * (LilithSDKWebApi): {@code void m(JSONObject params, JSInterfaceObj.Callback callback)}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSCall {
    /** The method name in the URL. */
    String name();
}
