/*
 * Routes error codes to the abroad or domestic widget helpers, chosen by SDKConfig.isForeign when
 * the posted task runs, not when the call is made. Each call posts to the UI handler and returns
 * at once. The detailed overload passes false as a fourth argument to both helpers, and only the
 * abroad helper receives complexError.
 */
package com.galnotra.sdk.context

import android.content.Context
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.common.error.IComplexError
import com.galnotra.sdk.common.util.AbroadWidgetUtils
import com.galnotra.sdk.common.util.DomesticWidgetUtils

/** Shows an error to the person: the abroad texts for a foreign app, else the domestic ones. */
class SDKErrorHandler(private val context: Context) {

    fun handleCommonError(errCode: Int, msg: String?, complexError: IComplexError?) {
        ThreadManager.getUIHandler().post {
            if (SDKConfig.isForeign) {
                AbroadWidgetUtils.handleCommonError(context, errCode, msg, false, complexError)
            } else {
                DomesticWidgetUtils.handleCommonError(context, errCode, msg, false)
            }
        }
    }

    fun handleCommonError(errCode: Int) {
        ThreadManager.getUIHandler().post {
            if (SDKConfig.isForeign) {
                AbroadWidgetUtils.handleCommonError(context, errCode)
            } else {
                DomesticWidgetUtils.handleCommonError(context, errCode)
            }
        }
    }
}
