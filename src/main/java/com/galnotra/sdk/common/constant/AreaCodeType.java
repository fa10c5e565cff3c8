/*
 * Three region kinds: abroad, Vietnam and domestic.
 */
package com.galnotra.sdk.common.constant;

public enum AreaCodeType {
    TYPE_ABROAD,
    TYPE_VIETNAM,
    TYPE_DOMESTIC
}
