package com.galnotra.sdk.report.purchase

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.report.ReporterCenter
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reports the current user's paid orders (processOrders) after each login: to the third-party
 * (MMP) report when DAP reports purchases, so the game's own purchase events don't; then commits
 * them. Each stage is logged as a "dap_purchase" client log.
 */
object PurchaseReportManager {
    // one thread takes the runs in launch order, and the fair lock keeps that order across suspensions
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    private val running = Mutex()

    val accountService: AccountService?
        get() = ServiceManager.instance[AccountService::class.java]

    val shouldReportToThirdParty: Boolean
        get() = SDKConfig.configParams.isReportPurchaseFromDap

    /** Runs processOrders for the current user after the runs before it, so each sees their commits. */
    fun reportOrders(): Job = scope.launch { running.withLock { processOrders() } }

    /** Each order as a purchase for the third-party (MMP) report: a "third_party_purchase" client log. */
    fun reportToThirdParty(orders: List<PurchaseReportApi.Order>) {
        for (order in orders) {
            ReporterCenter.getInstance().sendClientLog("third_party_purchase", hashMapOf("order_id" to order.orderId,
                "currency" to order.currency, "revenue" to order.amount.toString()))
        }
    }

    fun reportDapPurchaseLog(type: String, version: String, orders: JSONArray) {
        ReporterCenter.getInstance().sendClientLog("dap_purchase", hashMapOf("type" to type, "version" to version,
            "orders" to orders.toString()))
    }

    /** One purchase of the game's (orderId may be blank) logged as the orders form does. */
    fun reportDapPurchaseLog(type: String, version: String, currency: String, revenue: Double, orderId: String) {
        reportDapPurchaseLog(type, version, JSONArray().put(JSONObject().put("currency", currency)
            .put("amount", revenue).put("order_id", orderId)))
    }

    /**
     * Fetches the current user's uncommitted purchase orders, optionally forwards them to third-party
     * reporting, then commits them and logs each stage through reportDapPurchaseLog.
     */
    internal suspend fun processOrders() {
        try {
            val user = accountService?.currentUser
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

            if (shouldReportToThirdParty) {
                reportToThirdParty(orders)
                reportDapPurchaseLog("mmp_report", "v2", orderLogDataArray)
            }

            // The commit runs only after third-party reporting; if any earlier step throws, the catch
            // skips it, so those orders stay uncommitted for this run.
            PurchaseReportApi.commitOrders(orders.map { it.orderId }, authUser)
            reportDapPurchaseLog("dap_commit", "v2", orderLogDataArray)
        } catch (tr: Exception) {
            LLog.w("PurchaseReportManager", "processOrders failed", tr)
        }
    }
}
