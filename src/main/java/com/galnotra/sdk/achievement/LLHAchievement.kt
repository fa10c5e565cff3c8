package com.galnotra.sdk.achievement

import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.lifecycle.SDKUIState
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.PlayGames
import com.google.android.gms.tasks.Task

/**
 * LLHAchievement - Google Play Games achievements of the signed-in player, through the activity
 * on top. Callbacks come on the main thread when the task completes (at once when no activity is
 * on top); failures carry ApiException.statusCode, else -1.
 */
object LLHAchievement {

    private const val TAG = "LLHAchievement"

    /** One loaded achievement; state is Achievement.STATE_*, steps are 0 for standard ones. */
    data class Item(val id: String, val name: String, val state: Int, val currentSteps: Int, val totalSteps: Int)

    fun interface LoadCallback {
        fun onResult(success: Boolean, errorCode: Int, errorMessage: String?, achievements: List<Item>)
    }

    fun interface StepsCallback {
        fun onResult(success: Boolean, errorCode: Int, errorMessage: String?)
    }

    @JvmStatic
    fun loadAchievements(callback: LoadCallback) {
        val activity = SDKUIState.instance.topActivity
            ?: return callback.onResult(false, -1, "no activity", emptyList())
        PlayGames.getAchievementsClient(activity).load(false).addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                val (code, msg) = failure("load", task)
                callback.onResult(false, code, msg, emptyList())
                return@addOnCompleteListener
            }
            val buffer = task.result.get()
            val items = buffer.map { Item(it.achievementId, it.name, it.state, it.currentSteps, it.totalSteps) }
            buffer.release()
            callback.onResult(true, 0, null, items)
        }
    }

    /** Sets an incremental achievement to at least [steps]; reaching its total unlocks it. */
    @JvmStatic
    fun setAchievementSteps(achievementId: String, steps: Int, callback: StepsCallback) {
        val activity = SDKUIState.instance.topActivity
            ?: return callback.onResult(false, -1, "no activity")
        PlayGames.getAchievementsClient(activity).setStepsImmediate(achievementId, steps).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                callback.onResult(true, 0, null)
            } else {
                val (code, msg) = failure("setSteps $achievementId", task)
                callback.onResult(false, code, msg)
            }
        }
    }

    private fun failure(what: String, task: Task<*>): Pair<Int, String?> {
        val e = task.exception
        LLog.w(TAG, "$what failed: $e")
        return if (e is ApiException) e.statusCode to e.message else -1 to e?.message
    }
}
