package com.galnotra.sdk.payment

import android.app.Activity
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy
import com.galnotra.sdk.common.constant.PayType

/**
 * Creates the pay plug-in strategy of a pay type: Google pay for the Google type; no strategy
 * (null) for the others, as no other plug-in ships.
 */
class PaymentPluginManager private constructor() {

    private val strategies: Map<PayType, Class<out BasePayStrategy>> = mapOf(
        PayType.TYPE_GOOGLE to GooglePayStrategy::class.java
    )

    fun getPayStrategy(activity: Activity, type: PayType, listener: BasePayStrategy.PayListener): BasePayStrategy? =
        BasePayStrategy.createStrategy(LilithSDK.getInstance()?.sdkContext, activity, type, strategies[type], listener)

    /** True when a plug-in ships for the pay type. */
    fun isPayValid(type: PayType): Boolean = strategies.containsKey(type)

    companion object {
        private val sInstance = PaymentPluginManager()

        fun getInstance(): PaymentPluginManager = sInstance
    }
}
