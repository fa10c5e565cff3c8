package com.galnotra.sdk.payment.iap

/** Gives the SDK's store (IAP) service. */
object IapServiceFactory {
    @JvmStatic
    val instance: IapService = IapService()
}
