/*
 * Foreground service that plays a looping asset track and stops itself after ten minutes or when
 * it receives a stop action. ACTION_START promotes the service to the foreground, creates and
 * prepares the player on first use, and arms a delayed stop task. ACTION_STOP and onDestroy both
 * tear down through stopPlaybackInternal. Each start tags itself with a random token in sToken, so
 * a timer armed by an earlier start does nothing once the token has been replaced or cleared.
 */
package com.fendenia.ursasdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class MusicKeepAliveService extends Service {

    public static final String ACTION_START = "com.fendenia.keepalive.START";
    public static final String ACTION_STOP  = "com.fendenia.keepalive.STOP";

    private static final String TAG = "[KeepAlive]";
    private static final String CHANNEL_ID = "keepalive_media";
    private static final int NOTIF_ID = 1001;

    /**
     * Static and volatile, and shared by every instance of the service. null means no playback
     * session is current.
     */
    private static volatile String sToken = null;

    private MediaPlayer player;
    private Handler handler;
    private Runnable stopTask;

    @Override public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service onCreate");
        // The handler uses the main looper, so the stop task runs on the same thread as the
        // service callbacks that change player and stopTask.
        handler = new Handler(Looper.getMainLooper());
        ensureChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null. A null intent or an unknown action falls through with nothing
        // done. START_NOT_STICKY means the system does not recreate the service after killing it.
        String action = intent != null ? intent.getAction() : null;
        Log.i(TAG, "onStartCommand: " + action);

        if (ACTION_START.equals(action)) {
            startPlaybackWithTimer();
            return START_NOT_STICKY;
        } else if (ACTION_STOP.equals(action)) {
            stopSelfSafely();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Service onDestroy");
        stopPlaybackInternal(true);
        super.onDestroy();
    }

    private void startPlaybackWithTimer() {
        final String newToken = UUID.randomUUID().toString();
        // The token is replaced before any other step, so a timer still queued from an earlier
        // start sees a mismatch and is ignored.
        sToken = newToken;
        Log.i(TAG, "startPlaybackWithTimer token=" + newToken);

        // Called before the slower audio setup, because a service started with
        // startForegroundService must enter the foreground promptly.
        promoteToForeground();

        // A repeated start keeps the existing player and its position. The file is loaded only on
        // the first start or on a start after teardown.
        if (player == null) {
            try {
                AssetFileDescriptor afd = getAssets().openFd("background.mp3");
                player = new MediaPlayer();
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();

                player.setLooping(true);
                AudioAttributes attrs = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                player.setAudioAttributes(attrs);
                // prepare runs synchronously. If loading fails, the service stops itself and no
                // timer is armed.
                player.prepare();
            } catch (IOException e) {
                Log.e(TAG, "Failed to load background.mp3 from assets", e);
                stopSelfSafely();
                return;
            }
        }

        // Playback is not restarted if it is already playing, so a second start only refreshes the
        // timer.
        if (!player.isPlaying()) {
            try {
                player.start();
                Log.i(TAG, "background music started (looping from assets)");
            } catch (Exception e) {
                Log.e(TAG, "player.start error", e);
            }
        }

        // Cancelling the old timer makes each start begin a full ten-minute window. For example, a
        // start at minute 0 and another at minute 7 stop playback at minute 17.
        if (stopTask != null) handler.removeCallbacks(stopTask);
        stopTask = new Runnable() {
            @Override
            public void run() {
                // The token check also covers a task that was not removed from the queue. A stop
                // sets sToken to null, which never equals newToken.
                if (newToken.equals(sToken)) {
                    Log.i(TAG, "10 min reached → stop music");
                    stopPlaybackInternal(false);
                    stopForeground(true);
                    stopSelf();
                } else {
                    Log.i(TAG, "old task discarded (token mismatch)");
                }
            }
        };
        // 10 × 60 × 1000 = 600000 ms, which is ten minutes. The L suffix makes the product a long.
        handler.postDelayed(stopTask, 10 * 60 * 1000L);
    }

    private void stopSelfSafely() {
        Log.i(TAG, "stopSelfSafely()");
        stopPlaybackInternal(false);
        stopForeground(true);
        stopSelf();
    }

    /**
     * Can run more than once: a later call finds stopTask and player already null, so it only
     * clears the token and logs. fromDestroy changes nothing except the log text.
     */
    private void stopPlaybackInternal(boolean fromDestroy) {
        if (handler != null && stopTask != null) {
            handler.removeCallbacks(stopTask);
            stopTask = null;
        }
        sToken = null;

        if (player != null) {
            try { if (player.isPlaying()) player.stop(); } catch (Exception ignored) {}
            try { player.release(); } catch (Exception ignored) {}
            player = null;
        }
        Log.i(TAG, "playback stopped" + (fromDestroy ? " (onDestroy)" : ""));
    }

    /**
     * Every start posts with the same NOTIF_ID, so the one notification is updated rather than a
     * new one being added.
     */
    private void promoteToForeground() {
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle("保持连接中")
                .setContentText("正在后台播放以维持连接")
                .setSmallIcon(android.R.drawable.stat_sys_headset)
                .setOngoing(true)
                .build();
        startForeground(NOTIF_ID, notification);
    }

    /**
     * The channel must exist before promoteToForeground builds a notification on CHANNEL_ID. It is
     * created only when missing, and an existing channel is left as it is.
     */
    private void ensureChannel() {
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel ch = new NotificationChannel(
                    CHANNEL_ID, "连接保活", NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(ch);
        }
    }
}
