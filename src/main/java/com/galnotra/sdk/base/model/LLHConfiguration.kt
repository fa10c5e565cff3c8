package com.galnotra.sdk.base.model

import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.PublisherType
import java.util.Locale

/** What the app configures the SDK with: publisher, area, an optional locale and the env id. */
class LLHConfiguration(
    val publisherType: PublisherType,
    val areaCodeType: AreaCodeType,
    val locale: Locale?,
    val envId: String
) {
    var llHSDKEnvironment: LLHSDKEnvironment = LLHSDKEnvironment.PRODUCTION
}
