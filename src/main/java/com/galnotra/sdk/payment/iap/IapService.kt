/*
 * Wraps GooglePayManager, the pay server and the cashier web page behind ResultCallback-based
 * calls. launchPurchaseFlowAsync picks the route. With no cashier options, with needCashier false
 * or with forceIAP set, it calls payByGoogle at once. Otherwise it first asks getCashierConfig and
 * opens the cashier only when the config reports enabled true with a non-empty URL, so a failed or
 * unset config also falls back to Google pay. Both routes report the launch to PaymentReporter
 * before starting.
 */
package com.galnotra.sdk.payment.iap

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.base.strategy.pay.cashier.CashierPayActivity
import com.galnotra.sdk.base.strategy.pay.cashier.CashierResultReceiver
import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager
import com.galnotra.sdk.base.strategy.pay.google.billing.SimpleBillingUpdateListener
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.lifecycle.SDKUIState
import com.galnotra.sdk.payment.PaymentPluginManager
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig
import com.galnotra.sdk.payment.report.PaymentReporter

/**
 * The store: product details and the store's country from Google Play, the pay server's cashier
 * config, and purchases. A purchase opens the cashier page when the request asks for the cashier
 * (and is not forced to IAP) and the cashier config has it on; else it goes through Google pay
 * (the Google strategy of PaymentPluginManager).
 */
class IapService internal constructor() {

    /**
     * Looked up from ManagerCenter on each access rather than held; the cast throws if the
     * registered component is not a GooglePayManager.
     */
    private val payManager: GooglePayManager
        get() = ManagerCenter.getInstance().getComponent(ManagerCenter.GOOGLE_PAY) as GooglePayManager

    /** The products Play knows among the ids; none known: ITEM_UNAVAILABLE, no connection: Play's code. */
    fun queryProductDetailsAsync(type: IapProductType, productIds: List<String>, callback: ResultCallback<List<IapProductDetail>, Unit>) {
        payManager.queryItems(type.value, productIds, object : SimpleBillingUpdateListener() {
            override fun onQueryProductsDetailSuccess(from: Int, orders: List<GoogleOrder>, detailsList: List<ProductDetails>) {
                // Each returned ProductDetails is mapped through detail, keeping Play's order.
                callback.onComplete(CallResult.Success(detailsList.map { detail(it) }))
            }

            override fun onQueryProductDetailFailure(errorCode: Int, message: String?) {
                // Play answers OK with no products for ids it does not know
                val code = if (errorCode == BillingClient.BillingResponseCode.OK) BillingClient.BillingResponseCode.ITEM_UNAVAILABLE else errorCode
                // A null or empty message is replaced by a fixed text, so the error always carries
                // a non-empty message.
                callback.onComplete(CallResult.Error(code, message.orEmpty().ifEmpty { "no product details" }, Unit))
            }
        })
    }

    /**
     * Prefers the one-time offer; a subscription takes the first pricing phase of its first offer.
     * A product with neither gets an empty price, 0 micros and an empty currency.
     */
    private fun detail(d: ProductDetails): IapProductDetail {
        val oneTime = d.oneTimePurchaseOfferDetails
        val phase = d.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()
        return IapProductDetail(d.productId, d.productType, d.title, d.description,
            oneTime?.formattedPrice ?: phase?.formattedPrice.orEmpty(),
            oneTime?.priceAmountMicros ?: phase?.priceAmountMicros ?: 0L,
            oneTime?.priceCurrencyCode ?: phase?.priceCurrencyCode.orEmpty())
    }

    fun getStoreCountryCode(callback: ResultCallback<String, String>) {
        payManager.queryStoreCountryCode(callback)
    }

    /** The pay server's cashier config (of the app's env); an error carries the server's code. */
    fun getCashierConfig(callback: ResultCallback<LLHStoreKitCashierConfig, Unit>) {
        val user = UserManager.getInstance().currentUser
        // With no logged-in user the request still goes out, with app_uid 0.
        val params = mapOf("app_uid" to (user?.appUid ?: 0L).toString())
        HttpsEngine.getInstance().postHttpsRequestAsync(Constants.HttpsConstants.CMD_FILE_MAP[CMD_CASHIER_CONFIG], params, null) { success, errCode, data, result, _ ->
            if (success && data != null) {
                // cashier_enabled is null when the key is absent, so an unset switch differs from
                // false; launchPurchaseFlowAsync treats both as off.
                val enabled = if (data.has("cashier_enabled")) data.optBoolean("cashier_enabled") else null
                // optString with a null fallback leaves cashierUrl null when the key is missing.
                callback.onComplete(CallResult.Success(LLHStoreKitCashierConfig(enabled, data.optString("cashier_url", null))))
            } else {
                // A failure without a reply body gets the text network error, and errCode is
                // passed through as is.
                callback.onComplete(CallResult.Error(errCode, result?.optString("msg") ?: "network error", Unit))
            }
        }
    }

    /** Buys the request's product; the callback hears the paid result or the error code (activity null: the top one). */
    fun launchPurchaseFlowAsync(activity: Activity?, request: IapPurchaseRequest, callback: ResultCallback<IapPayResult, String>) {
        // An explicit activity wins over the tracked top one. With neither, the callback gets
        // ERR_NO_ACTIVITY at once and nothing is launched.
        val act = activity ?: SDKUIState.instance.topActivity
            ?: return callback.onComplete(CallResult.Error(ERR_NO_ACTIVITY, "no activity", null))
        val options = request.cashierOptionParams
        if (options == null || !options.needCashier || options.forceIAP) {
            payByGoogle(act, request, callback)
            return
        }
        getCashierConfig(object : ResultCallback<LLHStoreKitCashierConfig, Unit> {
            override fun onComplete(result: CallResult<LLHStoreKitCashierConfig, Unit>) {
                // Any error, a null or false cashierEnabled, or a null URL gives null here, and an
                // empty URL is caught by the check below.
                val url = (result as? CallResult.Success)?.value?.takeIf { it.cashierEnabled == true }?.cashierUrl
                if (url.isNullOrEmpty()) payByGoogle(act, request, callback) else openCashier(act, url, request, callback)
            }
        })
    }

    private fun payByGoogle(activity: Activity, request: IapPurchaseRequest, callback: ResultCallback<IapPayResult, String>) {
        PaymentReporter.reportPaymentLaunch(request, hashMapOf("launch_type" to "iap"))
        val listener = object : BasePayStrategy.PayListener {
            override fun onSuccess(errCode: Int, info: Map<String, String>?, strategy: BasePayStrategy) {
                // pay_value and pay_item_quantity arrive as strings; a missing or non-numeric
                // value becomes price 0 and quantity 1.
                val result = IapPayResult(request.productId, info?.get("pay_value")?.toIntOrNull() ?: 0,
                    info?.get("pay_item_quantity")?.toIntOrNull() ?: 1)
                result.payType = strategy.type
                callback.onComplete(CallResult.Success(result))
            }

            override fun onFail(errCode: Int, info: Map<String, String>?, strategy: BasePayStrategy) {
                // The failure is reported with its code before the callback, whose message is the
                // fixed iap_fail.
                PaymentReporter.reportPaymentException(request, hashMapOf("exception_type" to "iap_fail", "code" to errCode.toString()))
                callback.onComplete(CallResult.Error(errCode, "iap_fail", null))
            }
        }
        // Null when no strategy is created for the Google type. The caller then gets
        // ERR_NO_STRATEGY, although the launch was already reported above.
        val strategy = PaymentPluginManager.getInstance().getPayStrategy(activity, PayType.TYPE_GOOGLE, listener)
            ?: return callback.onComplete(CallResult.Error(ERR_NO_STRATEGY, "no pay strategy", null))
        val info = hashMapOf("pay_item_id" to request.productId, "pay_item_type" to request.productType.value,
            "context" to request.context)
        // notify_area is sent only when non-empty, so an empty area leaves the key out.
        if (request.notifyArea.isNotEmpty()) info["notify_area"] = request.notifyArea
        // Subscriptions are passed as sku type 2 and everything else as 1.
        strategy.setSkuItemType(if (request.productType == IapProductType.SUBS) 2 else 1)
        strategy.setInitInfo(info).pay()
    }

    /** Opens the cashier page (the request in its query); its results come back through CashierResultReceiver. */
    private fun openCashier(activity: Activity, url: String, request: IapPurchaseRequest, callback: ResultCallback<IapPayResult, String>) {
        PaymentReporter.reportPaymentLaunch(request, hashMapOf("launch_type" to "cashier"))
        val options = request.cashierOptionParams
        // Each query value falls back to an empty string. For example, no options gives
        // page_id=&page_type=&preference=&pay_way=, and preference otherwise carries the enum name
        // NATIVE or CASHIER.
        val page = Uri.parse(url).buildUpon()
            .appendQueryParameter("product_id", request.productId)
            .appendQueryParameter("context", request.context)
            .appendQueryParameter("page_id", options?.cashierPageId.orEmpty())
            .appendQueryParameter("page_type", options?.pageType?.toString().orEmpty())
            .appendQueryParameter("preference", options?.paymentPreference?.name.orEmpty())
            .appendQueryParameter("pay_way", options?.specifyPayWay.orEmpty())
            .build().toString()
        val params = WebViewParams(page).apply { isShowHeader = false }
        // The callback travels inside a ValueHolderTask together with the request. startActivity
        // returns at once, so the result arrives only later.
        activity.startActivity(Intent(activity, CashierPayActivity::class.java)
            .putExtra(FullScreenWebActivity.EXTRA_PARAMS, params)
            .putExtra("resultReceiver", CashierResultReceiver(activity, ValueHolderTask(callback), request)))
    }

    companion object {
        const val CMD_CASHIER_CONFIG = 330
        /** No activity to pay in. */
        const val ERR_NO_ACTIVITY = 10036100
        /** No pay plug-in for the pay type. */
        const val ERR_NO_STRATEGY = 10001001
    }
}
