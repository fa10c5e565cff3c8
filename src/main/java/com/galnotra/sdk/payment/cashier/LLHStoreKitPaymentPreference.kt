package com.galnotra.sdk.payment.cashier

/** The pay way the cashier page offers first: the store's own (Google pay), or the cashier's. */
enum class LLHStoreKitPaymentPreference {
    NATIVE,
    CASHIER
}
