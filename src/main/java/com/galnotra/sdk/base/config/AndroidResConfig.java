/*
 * Looks a setting up by resource name in the app package, choosing the resource type from the
 * requested class. It falls back to the default when the name is missing or the class is not
 * String, Boolean or Integer.
 */
package com.galnotra.sdk.base.config;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads the SDK's settings from the app's resources: a string, bool or integer resource by name.
 */
public class AndroidResConfig {

    @SuppressWarnings("unchecked")
    public static <T> T getConfigValue(Context context, String key, Class<T> type, T defaultValue) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        try {
            if (type == String.class) {
                int id = res.getIdentifier(key, "string", pkg);
                // getIdentifier returns 0 for an unknown name, so a key with no string resource
                // yields defaultValue.
                return id == 0 ? defaultValue : (T) res.getString(id);
            } else if (type == Boolean.class) {
                int id = res.getIdentifier(key, "bool", pkg);
                return id == 0 ? defaultValue : (T) Boolean.valueOf(res.getBoolean(id));
            } else if (type == Integer.class) {
                int id = res.getIdentifier(key, "integer", pkg);
                return id == 0 ? defaultValue : (T) Integer.valueOf(res.getInteger(id));
            }
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
        return defaultValue;
    }
}
