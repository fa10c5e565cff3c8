/*
 * Turns an event name and a map of properties into a `PlayerGameEvent`, returning null rather than
 * throwing when anything is invalid. `buildEvent` trims and checks the name, then passes each
 * entry to `appendProperty`. That function checks the key and value and picks the Builder overload
 * from the value's runtime type. Every rejection is logged with the event name and makes the whole
 * event null.
 */
package com.galnotra.sdk.gamestats.pgs

import com.google.android.gms.games.playergameevent.PlayerGameEvent
import com.galnotra.sdk.common.util.LLog

internal object PropertyMapper {

    private const val TAG = "PgsGameStats"

    /**
     * 将事件名与属性 Map 通过 `PlayerGameEvent.Builder` 装配为 `PlayerGameEvent`。
     * 在进入 GMS Builder 之前做前置校验；若 GMS 抛出非预期异常，捕获为 `null`（跳过）。
     */
    fun buildEvent(eventName: String, properties: Map<String, Any?>): PlayerGameEvent? {
        val name = eventName.trim()
        if (name.isEmpty()) {
            LLog.w(TAG, "buildEvent rejected: eventName is blank")
            return null
        }
        // The catch also covers exceptions from `addProperty` calls made inside `appendProperty`,
        // not only from `build`.
        return runCatching {
            val builder = PlayerGameEvent.Builder(name)
            // `all` stops at the first rejected entry, so no later properties are added. An empty
            // map passes and builds an event with no properties.
            val ok = properties.all { (key, value) ->
                appendProperty(builder, name, key, value)
            }
            if (!ok) {
                null
            } else {
                // GMS 的 build 可能抛出异常，由外层 runCatching 统一兜底
                builder.build()
            }
        }.onFailure { e ->
            LLog.w(TAG, "buildEvent rejected: GMS Builder threw ${e.javaClass.simpleName}: ${e.message}, event=$name")
        }.getOrNull()
    }

    private fun appendProperty(
        builder: PlayerGameEvent.Builder,
        eventName: String,
        rawKey: String,
        value: Any?,
    ): Boolean {
        // The trimmed key is what reaches the builder, so " score" and "score" are both added as
        // "score".
        val key = rawKey.trim()
        if (key.isEmpty()) {
            LLog.w(TAG, "buildEvent rejected: blank property key, event=$eventName")
            return false
        }
        if (value == null) {
            LLog.w(TAG, "buildEvent rejected: null property value, event=$eventName, key=$key")
            return false
        }
        // Each branch calls the overload for its smart-cast type. Values such as a `Char`, a
        // `List` or a nested `Map` fall through to `else` and reject the event.
        when (value) {
            is Long -> builder.addProperty(key, value)
            is Int -> builder.addProperty(key, value)
            is Short -> builder.addProperty(key, value)
            is Byte -> builder.addProperty(key, value)
            is Double -> builder.addProperty(key, value)
            is Float -> builder.addProperty(key, value)
            is Boolean -> builder.addProperty(key, value)
            is String -> builder.addProperty(key, value)
            else -> {
                LLog.w(
                    TAG,
                    "buildEvent rejected: unsupported property type, event=$eventName, key=$key, type=${value.javaClass.simpleName}",
                )
                return false
            }
        }
        return true
    }
}
