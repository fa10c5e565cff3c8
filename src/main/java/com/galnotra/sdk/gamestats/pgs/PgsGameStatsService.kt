/*
 * Validates game statistics events, sends them to the Play Games stats client and reports the
 * outcome through an optional callback. Both public methods funnel into submit. submit builds the
 * event synchronously and rejects it early if building fails or the scope is no longer active.
 * Otherwise it launches a coroutine that runs preflight, records the event and requests an upload.
 * Every exit goes through deliver, which logs the result and posts the callback through
 * mainThreadPoster; that poster defaults to a main-looper Handler and can be replaced through the
 * constructor.
 */
package com.galnotra.sdk.gamestats.pgs

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.PlayGames
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.gamestats.GameStatsReportCallback
import com.galnotra.sdk.gamestats.internal.GameStatsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * PGS 游戏数据统计上报实现：
 * 1. 上报在注入的 `CoroutineScope` 中执行；scope 已关闭时直接回调 `-13`。
 * 2. 通过 [activityProvider] 每次动态获取当前 Top Activity，不缓存。
 * 3. 预检链路：
 *    - `activity == null` → `-1`；
 *    - `PlayGames.getGamesSignInClient(...).isAuthenticated().await()` 未登录 → `10080101` + W 日志；
 *    - `ApiException` → `ApiException.statusCode`；其它异常 → `-1`。
 * 4. 预检成功后 `PlayGames.getGameStatsClient(activity).recordEvent(event)`，失败 → `-1`。
 * 5. `recordEvent` 成功后调用 `requestEventsUpload`；其失败只打 W 日志，回调仍为 `success=true`。
 */
class PgsGameStatsService internal constructor(
    private val scope: CoroutineScope,
    private val activityProvider: () -> Activity?,
    private val mainThreadPoster: (Runnable) -> Unit = { defaultMainHandler.post(it) },
) : GameStatsService {

    companion object {
        private const val TAG = "PgsGameStats"
        private const val EVENT_PROGRESS_UPDATE = "progressUpdate"
        private const val PROP_CURRENT_PROGRESS = "currentProgress"
        /**
         * Because this is lazy, the Handler is created only on the first default post, so a
         * service built with its own poster never creates it.
         */
        private val defaultMainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    }

    override fun reportProgress(
        currentProgress: Long,
        extraProperties: Map<String, Any>,
        callback: GameStatsReportCallback?,
    ) {
        // Copies the input so the caller's map is left unchanged and its key order is kept; for
        // example, {level=3, currentProgress=9} with currentProgress 12 becomes {level=3,
        // currentProgress=12}.
        val merged = LinkedHashMap<String, Any>(extraProperties)
        if (merged.containsKey(PROP_CURRENT_PROGRESS)) {
            LLog.w(TAG, "extraProperties.$PROP_CURRENT_PROGRESS ignored; SDK value wins (=$currentProgress)")
        }
        merged[PROP_CURRENT_PROGRESS] = currentProgress
        submit(EVENT_PROGRESS_UPDATE, merged, callback)
    }

    override fun reportEvent(
        eventName: String,
        properties: Map<String, Any>,
        callback: GameStatsReportCallback?,
    ) {
        // This only logs a warning: the name passes through, and currentProgress is sent exactly
        // as given in properties, or left absent.
        if (eventName.trim() == EVENT_PROGRESS_UPDATE) {
            LLog.w(TAG, "reportEvent called with reserved event '$EVENT_PROGRESS_UPDATE'; passing through, but use reportProgress() so SDK fills $PROP_CURRENT_PROGRESS")
        }
        submit(eventName, properties, callback)
    }

    private fun submit(
        eventName: String,
        properties: Map<String, Any>,
        callback: GameStatsReportCallback?,
    ) {
        // Trims here as well, so the built event and every log line use the trimmed name whichever
        // method called submit.
        val trimmedName = eventName.trim()
        // A null result is treated as invalid input and reported as -5 without launching anything.
        val event = PropertyMapper.buildEvent(trimmedName, properties)
        if (event == null) {
            deliver(callback, false, -5, "invalid event name or property", trimmedName, properties.size)
            return
        }
        // Checked before launching because a coroutine started in a cancelled scope never runs its
        // body, so the callback would never fire; here it gets -13 instead.
        if (!scope.isActive) {
            deliver(callback, false, -13, "sdk lifecycle scope already closed", trimmedName, properties.size)
            return
        }

        scope.launch {
            // A null activity means preflight refused the event; the code is then -1, the
            // not-authenticated code, or an ApiException status.
            val (precheckCode, activity) = preflight(trimmedName)
            if (activity == null) {
                deliver(callback, false, precheckCode, "preflight rejected", trimmedName, properties.size)
                return@launch
            }

            // A failure to obtain the client becomes null here and is turned into the same -1
            // recordEvent failure by the check below.
            val client = try {
                PlayGames.getGameStatsClient(activity)
            } catch (t: Throwable) {
                null
            }

            try {
                checkNotNull(client) { "no GameStatsClient" }
                // Any throwable here, including a missing client, ends the coroutine with -1 and
                // skips the upload request.
                client.recordEvent(event)
            } catch (t: Throwable) {
                LLog.w(TAG, "recordEvent failed: ${t.javaClass.simpleName}: ${t.message}")
                deliver(callback, false, -1, "recordEvent failed: ${t.message}", trimmedName, properties.size)
                return@launch
            }

            // requestEventsUpload 失败仅 W，不改 errCode
            try {
                // client cannot be null here, because the block above returns otherwise; an
                // exception from this call is only logged, so the callback still reports success.
                client?.requestEventsUpload()
                LLog.i(TAG, "upload requested event=$trimmedName")
            } catch (t: Throwable) {
                LLog.w(TAG, "requestEventsUpload failed: ${t.javaClass.simpleName}: ${t.message}")
            }

            // Reached only after recordEvent returned without throwing, whatever the upload
            // request did.
            deliver(callback, true, 0, null, trimmedName, properties.size)
        }
    }

    /**
     * 返回 `(errCode, activity)`；成功时 activity 非空、errCode = 0。
     */
    private suspend fun preflight(eventName: String): Pair<Int, Activity?> {
        // The provider is read when the coroutine runs, so the activity is whichever one is on top
        // at that moment, not when the report was requested.
        val activity = activityProvider()
        if (activity == null) {
            LLog.w(TAG, "preflight: topActivity == null, event=$eventName")
            return -1 to null
        }
        return try {
            // await suspends on the sign-in task, and a failed task rethrows its exception here,
            // where the catches below turn it into a code.
            val r = PlayGames.getGamesSignInClient(activity).isAuthenticated().await()
            if (!r.isAuthenticated) {
                LLog.w(TAG, "preflight: PGS not authenticated, event=$eventName")
                10080101 to null
            } else {
                0 to activity
            }
        } catch (e: ApiException) {
            LLog.w(TAG, "preflight ApiException: statusCode=${e.statusCode}, msg=${e.message}, event=$eventName")
            e.statusCode to null
        } catch (t: Exception) {
            LLog.w(TAG, "preflight unknown error: ${t.javaClass.simpleName}: ${t.message}, event=$eventName")
            -1 to null
        }
    }

    // Logs every outcome even when there is no callback, then passes onResult to mainThreadPoster,
    // which runs it on the main thread by default.
    private fun deliver(
        callback: GameStatsReportCallback?,
        success: Boolean,
        errCode: Int,
        errMsg: String?,
        eventName: String,
        propCount: Int,
    ) {
        // For example, reportProgress with one extra key logs props=2, because the merged map also
        // holds currentProgress.
        val head = "accept event=$eventName props=$propCount result=$errCode"
        if (success) LLog.i(TAG, head) else LLog.w(TAG, "$head ($errMsg)")
        if (callback == null) return
        mainThreadPoster(Runnable {
            callback.onResult(success, errCode, errMsg)
        })
    }
}
