package com.galnotra.sdk.payment

/** Settings of the SDK's payments. */
object PaymentConfig {
    /** The URL the pay server notifies of paid orders, when the app sets one (null: the server's own). */
    var notifyUrl: String? = null
}
