/*
 * Caches one instance per handler class, made by its no-argument constructor, so all callers share
 * it.
 */
package com.galnotra.sdk.base.handler;

import java.util.HashMap;
import java.util.Map;

/** One handler of each class, made on first use. */
public class HandlerFactory {
    private static final Map<Class<?>, Object> sHandlers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T extends BaseProtoHandler> T get(Class<T> cls) {
        Object handler = sHandlers.get(cls);
        // The method is synchronized, so two first calls for one class still make only one; a
        // missing or failing constructor becomes IllegalStateException.
        if (handler == null) {
            try {
                handler = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + cls.getName(), e);
            }
            sHandlers.put(cls, handler);
        }
        return (T) handler;
    }
}
