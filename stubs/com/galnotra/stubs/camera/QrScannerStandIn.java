package com.galnotra.stubs.camera;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the device camera's QR code scanner (camera preview and code decoding), which this
 * machine lacks: a run or test puts a code in front of the camera with setCodeInView(text); a scan
 * reads the text of the code in view, or finds none.
 */
public final class QrScannerStandIn {
    private static volatile String sCodeInView;

    public interface Callback {
        /** text: the decoded QR text, or null when no code was detected. */
        void onScanned(String text);
    }

    private QrScannerStandIn() {
    }

    /** Points the camera at a QR code with this text (null: at none). */
    public static void setCodeInView(String text) {
        sCodeInView = text;
    }

    /** Scans what the camera sees; the callback gets the result on the main thread. */
    public static void scan(Callback callback) {
        String text = sCodeInView;
        new Handler(Looper.getMainLooper()).post(() -> callback.onScanned(text));
    }
}
