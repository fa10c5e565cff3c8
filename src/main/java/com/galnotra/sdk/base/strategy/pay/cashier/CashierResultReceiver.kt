/*
 * Receives the cashier page's result codes on the main thread and turns each one into a CallResult
 * for the callback held by task. Cancels, failures and pending payments are also reported to
 * PaymentReporter. Both downgrade codes record a launch event and then restart the purchase
 * through the IAP service, whose result goes to the same callback while a loading dialog is shown.
 * The activity is held through a weak reference, so this receiver does not keep it alive.
 */
package com.galnotra.sdk.base.strategy.pay.cashier

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.galnotra.sdk.base.ui.showLoading
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.payment.iap.IapPayResult
import com.galnotra.sdk.payment.iap.IapPurchaseRequest
import com.galnotra.sdk.payment.iap.IapServiceFactory
import com.galnotra.sdk.payment.report.PaymentReporter
import com.galnotra.sdk.plugin_pay.pay_cashier.R
import java.lang.ref.WeakReference

class CashierResultReceiver(activity: Activity, val task: ValueHolderTask<ResultCallback<IapPayResult, String>>, val request: IapPurchaseRequest):
    ResultReceiver(Handler(Looper.getMainLooper())) {
    private val activityRef = WeakReference(activity)

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        LLog.d(TAG, "onReceiveResult: $resultCode, $resultData")
        // ext is null for the downgrade codes, because those are sent without a bundle.
        val extraData = resultData?.getString("ext")
        when (resultCode) {
            -1 -> {
                // -1 comes from unrecognised or failed notifications, and a missing error_name
                // yields "unknow".
                val error = resultData?.getString("error_name") ?: "unknow"
                task.value?.onComplete(CallResult.Error(resultCode, error, extraData))
            }
            CashierPayActivity.RESULT_DOWNGRADE_IAP -> {
                PaymentReporter.reportPaymentLaunch(request, hashMapOf("launch_type" to "user_downgrade"))
                // activityRef.get() may return null once the activity has been collected. In that
                // case no loading dialog is shown and null is passed to the IAP service.
                downgradeIAP(activityRef.get(), task, request)
            }
            CashierPayActivity.RESULT_DOWNGRADE_IAP_NETWORK_ERROR -> {
                PaymentReporter.reportPaymentLaunch(request, hashMapOf("launch_type" to "sdk_downgrade"))
                downgradeIAP(activityRef.get(), task, request)
                return
            }
            // Success reports the request's product id with the fixed values 0 and 1, and carries
            // ext as extraData.
            0 -> task.value?.onComplete(CallResult.Success(IapPayResult(request.productId, 0, 1).also { it.extraData = extraData }))
            10036114 -> {
                // 支付被用户取消
                task.value?.onComplete(CallResult.Error(resultCode, "payment_cancel", extraData))
                PaymentReporter.reportPaymentException(request, hashMapOf("exception_type" to "payment_cancel"))
            }
            10036121 -> {
                // 支付失败
                task.value?.onComplete(CallResult.Error(resultCode, "payment_fail", extraData))
                PaymentReporter.reportPaymentException(request, hashMapOf("exception_type" to "payment_fail"))
            }
            10036152 -> {
                // 待支付结果
                task.value?.onComplete(CallResult.Error(resultCode, "payment_processing", extraData))
                PaymentReporter.reportPaymentException(request, hashMapOf("exception_type" to "payment_processing"))
            }
            else -> task.value?.onComplete(CallResult.Error(resultCode, "unknow error.", extraData))
        }
    }

    private fun downgradeIAP(activity: Activity?, task: ValueHolderTask<ResultCallback<IapPayResult, String>>, request: IapPurchaseRequest) {
        val loading = activity?.showLoading(activity.getString(R.string.lilith_sdk_abroad_connecting), false, 0L)
        // Sets forceIAP on the request's cashier options before relaunching. A request with no
        // cashier options is passed on unchanged.
        request.cashierOptionParams?.apply {
            forceIAP = true
        }
        // The dialog is dismissed first in every case. If task.value is null by the time IAP
        // completes, the result is dropped.
        IapServiceFactory.instance.launchPurchaseFlowAsync(activity, request, object : ResultCallback<IapPayResult, String> {
            override fun onComplete(result: CallResult<IapPayResult, String>) {
                // 关闭加载框并回传IAP结果
                loading?.dismiss()
                task.value?.onComplete(result)
            }
        })
    }

    companion object {
        private const val TAG = "CashierServiceImpl"
    }
}
