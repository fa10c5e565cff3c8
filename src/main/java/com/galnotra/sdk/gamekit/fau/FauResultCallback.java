/*
 * Receives upload progress as a fraction and the final outcome.
 */
package com.galnotra.sdk.gamekit.fau;

public interface FauResultCallback {
    void onProgress(float progress);

    void onResult(boolean success, int code, String message);
}
