package com.galnotra.sdk.base.strategy.douyin

/** Hears the DouYin proxy's results; the proxy defines what it tells. */
interface DouYinResultCallback
