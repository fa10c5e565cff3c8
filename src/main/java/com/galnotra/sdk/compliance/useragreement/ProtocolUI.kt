package com.galnotra.sdk.compliance.useragreement

import android.app.Activity
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CompletableDeferred

/** Shows the agreement screen ([ProtocolActivity]) and waits for the user's answer. */
object ProtocolUI {
    /** The answer awaited by the callers while the screen is shown (main thread only). */
    private var pending: CompletableDeferred<UserAgreementStatus>? = null

    /** The stored status when accepted earlier; else shows the screen and returns the answer. */
    suspend fun showProtocolIfNeeded(context: Context): UserAgreementStatus {
        val status = UserAgreementServiceFactory.instance.checkAgreementStatus(context)
        if (status.isAccepted) {
            return status
        }
        val answer = pending ?: CompletableDeferred<UserAgreementStatus>().also {
            pending = it
            val intent = Intent(context, ProtocolActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
        return answer.await()
    }

    /** Remembers the screen's answer and hands it to the waiting callers; once per showing. */
    internal fun onAnswer(context: Context, accepted: Boolean) {
        val answer = pending ?: return
        pending = null
        answer.complete(UserAgreementServiceFactory.instance.saveAgreementStatus(context, accepted))
    }
}
