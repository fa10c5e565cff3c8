package com.galnotra.sdk.payment.iap

/** A store product as the game shows it (serialised to JSON): price formatted, in micros and its currency. */
data class IapProductDetail(
    val productId: String,
    val type: String,
    val title: String,
    val description: String,
    val price: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String
)
