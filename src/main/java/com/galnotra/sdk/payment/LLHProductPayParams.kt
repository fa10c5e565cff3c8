package com.galnotra.sdk.payment

import com.galnotra.sdk.payment.cashier.CashierOptionParams
import com.galnotra.sdk.payment.iap.IapProductType

/**
 * What LilithSDK.startPay buys: the product and its type, the game's order id (it reaches the pay
 * server as the order's pass-through context), the notify area (empty: none), and how the
 * cashier may take the payment (null: Google pay).
 */
class LLHProductPayParams(
    val productId: String,
    val productType: IapProductType,
    val orderId: String,
    val notifyArea: String
) {
    var cashierOptionParams: CashierOptionParams? = null
}
