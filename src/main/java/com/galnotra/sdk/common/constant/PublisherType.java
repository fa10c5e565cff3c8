/*
 * Two publisher kinds, plain constants carrying no data.
 */
package com.galnotra.sdk.common.constant;

public enum PublisherType {
    TYPE_FARLIGHT,
    TYPE_LILITH
}
