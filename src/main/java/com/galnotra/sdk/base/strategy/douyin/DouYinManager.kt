/*
 * Routes DouYin calls to a proxy class that is created by reflection on first use; if that class
 * cannot be loaded, the calls do nothing. Each public method catches exceptions and logs them
 * rather than throwing. Only creation also needs a config.json asset with a non-empty app_id.
 */
package com.galnotra.sdk.base.strategy.douyin

import android.app.Activity
import android.text.TextUtils
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.common.util.FileUtils
import com.galnotra.sdk.common.util.LLog
import org.json.JSONObject

/**
 * @description: DouYin methods are called through a proxy that is loaded with reflection
 */
object DouYinManager {
    private var TAG = "DouYinManager"
    /**
     * This is resolved once, on first access. A failed load caches null, so later calls never
     * retry the reflection.
     */
    private val douYinProxy: DouYinBaseProxy? by lazy {
        douYinBaseProxy()
    }

    fun douYinOnCreate() {
        try {
            // Only onCreate checks the config; the other calls go straight to the proxy.
            if (douYinIsValid()) {
                douYinProxy?.onCreate()
            }else{
                LLog.w(TAG, "douyin is invalid")
            }

        } catch (e: Exception) {
            LLog.d(TAG, "create dou_yin fail "+e.message)
        }
    }

    /**
     * 初始化抖音
     */
    fun douYinInit(activity: Activity?, callback: DouYinResultCallback) {
        // This is skipped silently when the proxy failed to load, and then the callback is never
        // passed on or invoked.
        try {
            douYinProxy?.init(activity, callback)
        } catch (e: Exception) {
            LLog.d(TAG, "init dou_yin fail "+e.message)

        }
    }

    /**
     * 设置游戏Activity
     */
    fun douYinSetGameActivity(activity: Activity?) {
        try {
            douYinProxy?.setGameActivity(activity)
        } catch (e: Exception) {
            LLog.e(TAG, "setGameActivity exception: $e")
        }
    }

    /**
     * 登录游戏内部抖音
     */
    fun douYinLoginByGameAccount(activity: Activity, callback: DouYinResultCallback) {
        try {
            douYinProxy?.loginByGameAccount(activity,callback)
        } catch (e: Exception) {
            LLog.d(TAG, "login dou_yin fail "+e.message)

        }
    }


    /**
     * 抖音支付
     */
    fun douYinRequestPay(activity: Activity,
                         payValue: Int,
                         payName: String?,
                         payDesc: String?,
                         payContext: String?,
                         currency: String?,
                         goodsId: String?,
                         notifyArea: String?) {
        try {
            // payValue and the other arguments are forwarded unchanged, with no checks here.
            douYinProxy?.requestPay(activity,payValue,payName,payDesc,payContext,currency,goodsId,notifyArea)
        } catch (e: Exception) {
            LLog.d(TAG, "pay dou_yin fail "+e.message)

        }
    }


    private fun douYinBaseProxy(): DouYinBaseProxy? {
        // newInstance needs a no-argument constructor. A missing class, or a failed cast to
        // DouYinBaseProxy, lands in the catch and gives null.
        return try {
            //一定是com.galnotra.sdk.base.strategy.pay.douyin.DouYinProxy 下、类名必须是DouYinProxy
            Class.forName("com.galnotra.sdk.base.strategy.pay.douyin.DouYinProxy").newInstance() as DouYinBaseProxy
        } catch (t: Exception) {
            LLog.w(TAG, "DouYin Proxy is NULL, $t")
            null
        }
    }

    /** A DouYin cloud game runs through the DouYin proxy; without it (as in this build) there is none. */
    fun douYinCloudGameIsValid(): Boolean = douYinProxy != null

    /** The cloud device's info; the proxy gives none, so it is null. */
    fun getCloudDeviceInfo(): JSONObject? = null

    fun douYinIsValid(): Boolean {
        val douyinConfigContent: JSONObject? = FileUtils.loadJSONFromAsset(LilithSDK.getInstance().application, "config.json")
        // getString throws JSONException when app_id is absent. douYinOnCreate catches and logs
        // it, but other callers of this public method would get the exception.
        return douyinConfigContent != null && !TextUtils.isEmpty(
            douyinConfigContent.getString("app_id")
        )
    }
}
