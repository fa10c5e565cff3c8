/*
 * Lists channel kinds; the factory maps only OPPO to a service.
 */
package com.galnotra.sdk.base.channel

enum class ChannelType {
    OPPO,
    VIVO,
    MI
}
