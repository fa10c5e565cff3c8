package com.galnotra.sdk.payment.cashier

/** The pay server's cashier config: whether the cashier is on (null: not told) and its page. */
class LLHStoreKitCashierConfig(val cashierEnabled: Boolean?, val cashierUrl: String?)
