/*
 * Declares the contract each channel plugin implements for brand detection, payment and reporting,
 * and converts channel payment parameters into a TPP payment request for a given pay type.
 */
@file:JvmName("ChannelServiceKt")

package com.galnotra.sdk.base.channel

import android.app.Activity
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.payment.tpp.TppPaymentRequest

/**
 * 渠道服务接口
 */
interface ChannelService {

    fun checkBrand(type: ChannelType): Boolean

    fun doPay(activity: Activity, params: ChannelPayParams)

    fun report(params: ChannelReportParams)
    
}

/**
 * 渠道支付参数转换 TPP
 */
fun ChannelPayParams.convert(type: PayType): TppPaymentRequest {
    return TppPaymentRequest(type, payValue, currency, payName, payDesc, payContext ,
        notifyArea, goodsId)
}
