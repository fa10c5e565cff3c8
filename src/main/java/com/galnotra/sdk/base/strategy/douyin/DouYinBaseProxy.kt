/*
 * Lists the calls made on the DouYin proxy: creation, setup with a result callback, the game
 * activity to use, login with the game account and a pay request.
 */
package com.galnotra.sdk.base.strategy.douyin

import android.app.Activity

/** What DouYinManager calls on the DouYin proxy (com.galnotra.sdk.base.strategy.pay.douyin.DouYinProxy). */
interface DouYinBaseProxy {
    fun onCreate()

    fun init(activity: Activity?, callback: DouYinResultCallback)

    fun setGameActivity(activity: Activity?)

    fun loginByGameAccount(activity: Activity, callback: DouYinResultCallback)

    fun requestPay(activity: Activity, payValue: Int, payName: String?, payDesc: String?, payContext: String?,
                   currency: String?, goodsId: String?, notifyArea: String?)
}
