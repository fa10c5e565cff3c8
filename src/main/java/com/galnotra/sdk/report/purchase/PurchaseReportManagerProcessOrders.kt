/*
 * Fetches the current user's uncommitted purchase orders, optionally forwards them to third-party
 * reporting, then commits them and logs each stage through reportDapPurchaseLog.
 */
package com.galnotra.sdk.report.purchase

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun processOrders() {
    try {
        val user = PurchaseReportManager.accountService?.currentUser
        if (user == null) {
            LLog.i("PurchaseReportManager", "No user to report")
            return
        }

        val authUser = PurchaseReportApi.AuthUser(
            SDKConfig.configParams.appId,
            user.appUid.toString(),
            user.appToken ?: "",
        )
        val orders = PurchaseReportApi.queryOrders(authUser)
        // Zero orders ends the run before any logging or commit.
        if (orders.isEmpty()) {
            LLog.i("PurchaseReportManager", "No orders to report")
            return
        }

        // One entry per order with currency, amount and order_id, reused by both log calls.
        val orderLogDataArray = JSONArray(
            orders.map { order ->
                JSONObject()
                    .put("currency", order.currency)
                    .put("amount", order.amount)
                    .put("order_id", order.orderId)
            },
        )

        if (PurchaseReportManager.shouldReportToThirdParty) {
            PurchaseReportManager.reportToThirdParty(orders)
            PurchaseReportManager.reportDapPurchaseLog("mmp_report", "v2", orderLogDataArray)
        }

        // The commit runs only after third-party reporting; if any earlier step throws, the catch
        // skips it, so those orders stay uncommitted for this run.
        PurchaseReportApi.commitOrders(orders.map { it.orderId }, authUser)
        PurchaseReportManager.reportDapPurchaseLog("dap_commit", "v2", orderLogDataArray)
    } catch (tr: Exception) {
        LLog.w("PurchaseReportManager", "processOrders failed", tr)
    }
}
