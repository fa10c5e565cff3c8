package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.ActivityRecord
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R

/**
 * Deleting the current account: the confirm button has the server delete it; then it is logged
 * out, no longer offered for auto-login, and the SDK's pages close.
 */
class DeleteAccountFragment : Fragment(R.layout.lilith_sdk_delete_account) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.submitButton).doOnClick {
            val user = UserManager.getInstance().currentUser ?: return@doOnClick closePage()
            postAccount(CMD_DELETE_ACCOUNT, mapOf("app_uid" to user.appUid.toString(), "app_token" to user.appToken)) { err, msg ->
                if (err != 0) {
                    showAccountError(err, msg)
                    return@postAccount
                }
                UserManager.getInstance().setCurrentUser(null)
                AutoLoginUtil.removeAutoLoginUser(user.appUid)
                ActivityRecord.getInstance().finishAll()
            }
        }
    }
}
