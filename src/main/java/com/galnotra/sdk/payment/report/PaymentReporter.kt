/*
 * Both entry points share report, which merges the request's product id and context with the
 * caller's extras and uploads them through LLog, each entry point under its own tag.
 */
package com.galnotra.sdk.payment.report

import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.payment.iap.IapPurchaseRequest

/** Reports how purchases are launched and how they fail (report log, module "Payment"). */
object PaymentReporter {

    fun reportPaymentLaunch(request: IapPurchaseRequest, extra: Map<String, String>) {
        report("payment_launch", request, extra)
    }

    fun reportPaymentException(request: IapPurchaseRequest, extra: Map<String, String>) {
        report("payment_exception", request, extra)
    }

    private fun report(tag: String, request: IapPurchaseRequest, extra: Map<String, String>) {
        val params = hashMapOf("product_id" to request.productId, "context" to request.context)
        // Extras go in last, so an extra named product_id or context replaces the request's value.
        params.putAll(extra)
        LLog.uploadLogWithParams(tag, "Payment", params, true)
    }
}
