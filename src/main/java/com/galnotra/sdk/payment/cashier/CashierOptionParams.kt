package com.galnotra.sdk.payment.cashier

/**
 * How a purchase may go through the cashier page: whether the game wants it, the page id and type
 * and the default and required pay ways shown there; forceIAP (set on a downgrade) sends it to
 * Google pay instead.
 */
class CashierOptionParams(
    val needCashier: Boolean,
    val cashierPageId: String?,
    val pageType: Int,
    val paymentPreference: LLHStoreKitPaymentPreference?,
    val specifyPayWay: String?
) {
    var forceIAP: Boolean = false
}
