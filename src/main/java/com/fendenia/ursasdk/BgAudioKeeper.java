/*
 * Starts or stops MusicKeepAliveService as the app moves to the background or the foreground,
 * behind an on/off switch. Only the start path checks enabled, so a stop request is sent even
 * after the switch is turned off.
 */
package com.fendenia.ursasdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

// 播放背景音乐 退后台时播放 退到前台后停止
public class BgAudioKeeper {
    private static final String TAG = "[KeepAlive]";
    /**
     * volatile so a value set on one thread is seen by lifecycle calls made on another.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean en) {
        enabled = en;
        Log.i(TAG, "setEnabled=" + en);
    }

    public static void onEnterBackground(Context ctx) {
        Log.i(TAG, "onEnterBackground (enabled=" + enabled + ")");
        if (!enabled) return;
        Context app = ctx.getApplicationContext();
        // startForegroundService requires the service to call startForeground soon after it
        // starts, and MusicKeepAliveService does this when it handles ACTION_START.
        app.startForegroundService(new Intent(app, MusicKeepAliveService.class)
                .setAction(MusicKeepAliveService.ACTION_START));
    }

    public static void onEnterForeground(Context ctx) {
        Log.i(TAG, "onEnterForeground → stop service");
        Context app = ctx.getApplicationContext();
        app.startService(new Intent(app, MusicKeepAliveService.class)
                .setAction(MusicKeepAliveService.ACTION_STOP));
    }
}
