package com.galnotra.sdk.payment.iap

import com.galnotra.sdk.payment.cashier.CashierOptionParams

/** One purchase: the product, the game's pass-through context, notify area and the cashier options. */
class IapPurchaseRequest(
    val productId: String,
    val productType: IapProductType,
    val context: String,
    val notifyArea: String,
    var cashierOptionParams: CashierOptionParams?
)
