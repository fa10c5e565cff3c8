/*
 * Decides whether a channel module is present, and routes brand checks and payments to the OPPO
 * channel service looked up through ServiceManager. Every public method first resolves the service
 * by type. A null result, from a missing plugin or an unmapped type, yields false or an empty
 * value instead of an error.
 */
package com.galnotra.sdk.base.channel

import android.app.Activity
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.payment.PaymentPluginManager
import java.lang.ref.WeakReference
import org.json.JSONObject

class ChannelServiceFactory private constructor() {

    companion object {
        private var instanceRef: WeakReference<ChannelServiceFactory>? = null
        @JvmStatic
        fun getInstance(): ChannelServiceFactory {
            // A new factory is built whenever the previous one has been garbage collected; the
            // factory has no fields, so any instance behaves the same.
            var instance = if (instanceRef == null) null else instanceRef!!.get()
            if (instance == null) {
                instance = ChannelServiceFactory()
                instanceRef = WeakReference(instance)
            }
            return instance
        }
    }

    fun getChannelInfoDetail(): String {
        if (!embedChannelModule()) {
            return ""
        }
        val detailObj = JSONObject()
        getChannelInstance(ChannelType.OPPO)?.let {
            // Yields {"is_oplus":"1"} on an OPPO-brand device, and {} when a channel module exists
            // but no OPPO service is registered.
            val isOplus = if(it.checkBrand(ChannelType.OPPO)) "1" else "0"
            detailObj.put("is_oplus", isOplus)
        }
        return detailObj.toString()
    }

    fun checkBrand(type: ChannelType): Boolean {
        return getChannelInstance(type)?.checkBrand(type) ?: false
    }

    /**
     * 渠道支付
     */
    fun doChannelPay(activity: Activity, params: ChannelPayParams): Boolean {
        if (!embedChannelModule()) {
            return false
        }
        val pluginManager = PaymentPluginManager.getInstance()
        val oppo = checkBrand(ChannelType.OPPO) && pluginManager.isPayValid(PayType.TYPE_OPPO)
        if (oppo) {
            LLog.d("BaseChannelService", "load oppo pay")
            // doPay returns Unit, so this is true whenever the OPPO service was found, not when
            // the payment itself succeeds.
            return getChannelInstance(ChannelType.OPPO)?.doPay(activity, params) != null
        }
        return false
    }

    fun getChannelInstance(type: ChannelType): ChannelService? {
        val channelService = when (type) {
            ChannelType.OPPO -> {
                ServiceManager.getInstance().get(ChannelService::class.java, "oppo")
            }
            else -> null
        }
        return channelService
    }

    /**
     * 是否有渠道服务相关能力
     */
    fun embedChannelModule(): Boolean {
        val services = ServiceManager.getInstance().getAll(ChannelService::class.java)
        return !services.isEmpty()
    }

}
