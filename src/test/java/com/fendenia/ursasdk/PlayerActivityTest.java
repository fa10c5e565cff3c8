/*
 * Exercises UrsaUnityPlayerActivity and the static UrsaSDK calls the game makes. The first test
 * registers an observer on the SDK's internal observable and drives the activity through its
 * lifecycle, a new intent, an activity result, a back key and pause and stop. It checks that each
 * of these messages reached the observer and that the back key was forwarded to the game. The
 * other two tests launch the player and use Robolectric shadows to check toasts, log entries,
 * vibration, debug mode, review, the push permission state, the notification settings intents and
 * the FCM token round trip.
 */
package com.fendenia.ursasdk;

import static com.galnotra.sdk.base.observer.Observables.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;
import com.fendenia.UrsaApp;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.server.StandInServer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** The player activity's reports to the SDK; the device services the game calls on UrsaSDK. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lifecycleResultsAndKeysReachTheSdk_backKeyReachesTheGame() {
        List<Integer> seen = new ArrayList<>();
        // The observer is keyed by the player activity's class name. onUpdate records every
        // message id before passing it on. The result override encodes
        // requestCode*1000+resultCode, so request 7 with result 1 becomes 7001.
        ActivityLifeCycleObserver observer = new ActivityLifeCycleObserver(UrsaUnityPlayerActivity.class.getName()) {
            @Override
            public void onUpdate(int msgId, Object[] args) {
                seen.add(msgId);
                super.onUpdate(msgId, args);
            }

            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add(requestCode * 1000 + resultCode);
            }
        };
        // The observer is added before the activity is built, so the create message is seen. It is
        // removed again after stop so later tests do not feed it.
        Observables.getInternal().addObserver(observer, 0);
        // The server is started and reset, then freshProcess lets the new activity run the SDK's
        // init from the beginning.
        StandInServer.start(18650).reset();
        UrsaApp.freshProcess();
        ActivityController<UrsaUnityPlayerActivity> player = Robolectric.buildActivity(UrsaUnityPlayerActivity.class).setup();
        // Waits until the init state is at least 3 before sending the new intent, the result and
        // the key.
        TestSDK.waitFor(() -> player.get().getSdkInitState().value() >= 3);
        player.newIntent(new Intent("open"));
        shadowOf(player.get()).callOnActivityResult(7, 1, null);
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        player.pause().stop();
        Observables.getInternal().deleteObserver(observer);

        // containsAll ignores order and extra ids; the list's toString is the failure message.
        assertTrue(seen.toString(), seen.containsAll(List.of(MSG_ACTIVITY_CREATE, MSG_ACTIVITY_START, MSG_ACTIVITY_RESUME,
                MSG_ACTIVITY_NEW_INTENT, MSG_ACTIVITY_RESULT, 7001, MSG_ACTIVITY_KEY_UP, MSG_ACTIVITY_PAUSE, MSG_ACTIVITY_STOP)));
        // The back key reaches the game as OnClickBtnBack with an empty argument.
        assertEquals("", UrsaApp.lastToGame("OnClickBtnBack"));
    }

    @Test
    public void toastLogsVibrationAndReview() {
        UrsaUnityPlayerActivity player = UrsaApp.launch();
        UrsaSDK.MakeAToast("Saved", Toast.LENGTH_LONG);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        UrsaSDK.Log("to logcat");
        UrsaSDK.LogError("to logcat as error");
        // Each entry is turned into its priority number and text, so the check covers the level,
        // DEBUG for Log and ERROR for LogError, as well as the message.
        assertTrue(ShadowLog.getLogsForTag("UrsaSDK").stream().map(l -> l.type + " " + l.msg).collect(Collectors.toList())
                .containsAll(List.of(Log.DEBUG + " to logcat", Log.ERROR + " to logcat as error")));

        ShadowVibrator vibrator = shadowOf((Vibrator) player.getSystemService(Context.VIBRATOR_SERVICE));
        UrsaSDK.vibrateOnce(300, 128);
        assertTrue(vibrator.isVibrating());
        // The 300 ms duration passed to vibrateOnce is what the vibrator shadow reports back.
        assertEquals(300, vibrator.getMilliseconds());
        UrsaSDK.vibrateCancel();
        assertTrue(vibrator.isCancelled());
        UrsaSDK.setDebugModel();
        assertTrue(SDKHelper.Instance().isDebugModel);

        UrsaSDK.goReview();
        // The review result is handled on the main looper, so it is idled first; the first Review
        // log entry must end with the player's class name and completed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Review").get(0).msg.endsWith("over " + player.getClass().getName() + " completed"));
    }

    @Test
    public void pushPermissionSettingsAndFcmToken() {
        UrsaUnityPlayerActivity player = UrsaApp.launch();
        assertEquals(0, UrsaSDK.getPushPermissionState());
        UrsaSDK.queryPushPermission();
        // The push permission is requested with request code 10.
        assertEquals(10, shadowOf(player).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // After POST_NOTIFICATIONS is granted, the state reads -1, where it was 0 before any
        // request.
        assertEquals(-1, UrsaSDK.getPushPermissionState());

        UrsaSDK.jumpPushSetting(2);
        UrsaSDK.openAppNotificationSettings();
        // jumpPushSetting(2) and openAppNotificationSettings each start one activity, and both
        // must open the app notification settings for this package.
        for (int i = 0; i < 2; i++) {
            Intent settings = shadowOf(player).getNextStartedActivity();
            assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
            assertEquals("com.fendenia.ursasdk", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        }

        UrsaSDK.queryFcmToken();
        shadowOf(Looper.getMainLooper()).idle();
        // The token reaches the game as OnFetchFcmToken after the main looper runs; it must end
        // with a colon and the package name, and getFirebaseToken must return the same string.
        String token = UrsaApp.lastToGame("OnFetchFcmToken");
        assertTrue(token.endsWith(":com.fendenia.ursasdk"));
        assertEquals(token, UrsaSDK.getFirebaseToken());
        // FCM hands the install's first token to the app's messaging service too
        Robolectric.buildService(MyFirebaseMsgService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Exactly two identical OnFetchFcmToken messages are expected: one from queryFcmToken and
        // one from the messaging service started with the token.
        assertEquals(2, UrsaApp.unity().stream().filter(m -> m.equals("SDKEventListener.OnFetchFcmToken(" + token + ")")).count());
    }
}
