package com.galnotra.sdk.base.channel

import android.app.Activity

/**
 * 渠道服务接口
 */
interface ChannelService {

    fun checkBrand(type: ChannelType): Boolean

    fun doPay(activity: Activity, params: ChannelPayParams)

    fun report(params: ChannelReportParams)
    
}
