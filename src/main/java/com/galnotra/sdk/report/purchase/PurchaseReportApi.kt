/*
 * Both calls go through post, which adds the user's auth keys, wraps the params with the HTTPS
 * engine's wrapper and sends them synchronously on the IO dispatcher, returning the reply's data
 * object or an empty one.
 */
package com.galnotra.sdk.report.purchase

import com.galnotra.sdk.base.network.HttpsEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * The purchase report server: a user's paid orders not yet reported (POST /purchase_report/query),
 * and the commit of the ones reported (POST /purchase_report/commit). A failed request throws.
 */
object PurchaseReportApi {
    data class AuthUser(val appId: String, val appUid: String, val appToken: String)

    data class Order(val orderId: String, val currency: String, val amount: Double)

    suspend fun queryOrders(authUser: AuthUser): List<Order> {
        /**
         * A reply without an orders array counts as zero orders.
         */
        val orders = post("/purchase_report/query", authUser, emptyMap()).optJSONArray("orders") ?: JSONArray()
        return (0 until orders.length()).map { i ->
            val order = orders.getJSONObject(i)
            // A missing order_id throws JSONException; a missing amount gives NaN and a missing
            // currency an empty string.
            Order(order.getString("order_id"), order.optString("currency"), order.optDouble("amount"))
        }
    }

    suspend fun commitOrders(orderIds: List<String>, authUser: AuthUser) {
        post("/purchase_report/commit", authUser, mapOf("order_ids" to JSONArray(orderIds).toString()))
    }

    private suspend fun post(path: String, authUser: AuthUser, params: Map<String, String>): JSONObject =
        withContext(Dispatchers.IO) {
            val engine = HttpsEngine.getInstance()
            // The auth keys are on the right of the plus, so they replace any param of the same
            // name.
            val request = params + mapOf("app_id" to authUser.appId, "app_uid" to authUser.appUid,
                "app_token" to authUser.appToken)
            val reply = engine.postSync(engine.resolveUrl(path), engine.requestParamsWrapper.wrapRequestParams(request), false)
            // A reply without ret reads as -1 and so fails too.
            if (reply.optInt("ret", -1) != 0) {
                throw IOException("$path: ret ${reply.optInt("ret", -1)} ${reply.optString("msg")}")
            }
            reply.optJSONObject("data") ?: JSONObject()
        }
}
