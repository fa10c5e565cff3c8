@file:JvmName("ChannelServiceKt")

package com.galnotra.sdk.base.channel

import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.payment.tpp.TppPaymentRequest

/**
 * 渠道支付参数转换 TPP
 */
fun ChannelPayParams.convert(type: PayType): TppPaymentRequest {
    return TppPaymentRequest(type, payValue, currency, payName, payDesc, payContext ,
        notifyArea, goodsId)
}
