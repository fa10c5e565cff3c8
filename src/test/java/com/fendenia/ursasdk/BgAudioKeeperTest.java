/*
 * Covers background audio keep-alive. When enabled, BgAudioKeeper sends start and stop intents to
 * MusicKeepAliveService as the app leaves and enters the foreground. The service plays a looping
 * MediaPlayer under a foreground notification. It stops itself ten minutes after its latest start,
 * and a timer left over from an earlier start has no effect. setUp gives ShadowMediaPlayer media
 * info for any data source. The test that enables the keeper disables it again at the end, because
 * setEnabled is static.
 */
package com.fendenia.ursasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class BgAudioKeeperTest {
    /**
     * The Robolectric application that BgAudioKeeper sends its intents through and whose started
     * services the tests read.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the device's decoder: any data source plays for an hour
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    /**
     * Takes the next service intent the app started and fails if there is none, so each call
     * consumes one intent in order.
     */
    private Intent sentIntent() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Reads the service's private player field by reflection; the stop test expects it to be null
     * once the service has handled ACTION_STOP.
     */
    private static MediaPlayer player(MusicKeepAliveService service) throws Exception {
        Field f = MusicKeepAliveService.class.getDeclaredField("player");
        f.setAccessible(true);
        return (MediaPlayer) f.get(service);
    }

    /**
     * Creates the service with the intent and delivers that intent once with flags 0 and start id
     * 1.
     */
    private static ServiceController<MusicKeepAliveService> start(Intent intent) {
        return Robolectric.buildService(MusicKeepAliveService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void disabled_backgroundStartsNothing() {
        BgAudioKeeper.setEnabled(false);
        BgAudioKeeper.onEnterBackground(app);
        // When disabled, going to the background sends no service intent at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void enabled_backgroundPlaysInForeground_foregroundStops() throws Exception {
        BgAudioKeeper.setEnabled(true);
        BgAudioKeeper.onEnterBackground(app);
        Intent startIntent = sentIntent();
        assertEquals(MusicKeepAliveService.ACTION_START, startIntent.getAction());

        MusicKeepAliveService service = start(startIntent).get();
        ShadowService shadow = shadowOf(service);
        Notification notification = shadow.getLastForegroundNotification();
        assertNotNull(notification);
        // The foreground notification must be posted on the keepalive_media channel.
        assertEquals("keepalive_media", notification.getChannelId());
        MediaPlayer player = player(service);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        BgAudioKeeper.onEnterForeground(app);
        Intent stopIntent = sentIntent();
        assertEquals(MusicKeepAliveService.ACTION_STOP, stopIntent.getAction());
        // The stop intent is handed to the service directly as start id 2, since Robolectric only
        // records started-service intents and does not deliver them to a running service.
        service.onStartCommand(stopIntent, 0, 2);
        assertTrue(shadow.isStoppedBySelf());
        assertTrue(shadow.isForegroundStopped());
        // After handling the stop, the service has cleared its player field.
        assertNull(player(service));
        BgAudioKeeper.setEnabled(false);
    }

    @Test
    public void timerStopsAfterTenMinutes_fromTheLatestStart() {
        Intent intent = new Intent(app, MusicKeepAliveService.class).setAction(MusicKeepAliveService.ACTION_START);
        MusicKeepAliveService service = start(intent).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        service.onStartCommand(intent, 0, 2);  // restarts the 10 minutes
        // Six minutes after the restart, eleven after creation, the service must still be running,
        // so the first ten-minute timer did not stop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Four more minutes make ten since the restart (6 + 4), so the service has now stopped
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void staleTimerTaskDoesNothing() {
        Intent intent = new Intent(app, MusicKeepAliveService.class).setAction(MusicKeepAliveService.ACTION_START);
        MusicKeepAliveService first = start(intent).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        MusicKeepAliveService second = start(intent).get();   // a newer start takes the token
        // At eleven minutes after the first start and six after the second, the first timer has
        // come due but does nothing, and the second has not come due yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertFalse(shadowOf(first).isStoppedBySelf());
        assertFalse(shadowOf(second).isStoppedBySelf());
    }
}
