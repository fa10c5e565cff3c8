package com.galnotra.sdk.payment.iap

import com.galnotra.sdk.common.constant.PayType

/** A paid purchase: the product, its price (micros) and quantity, the page's extra data and how it was paid. */
class IapPayResult(val productId: String, val price: Int, val quantity: Int) {
    var extraData: String? = null
    var payType: PayType = PayType.TYPE_NONE
}
