/*
 * Learns how the parkway config ended. A failure passes its code as text, or "-1".
 */
package com.galnotra.sdk.common.callback;

public interface ParkInitCallback {
    void initSuccess();

    void initFail(String code);
}
