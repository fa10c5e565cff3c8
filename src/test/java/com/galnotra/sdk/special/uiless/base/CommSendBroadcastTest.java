/*
 * Checks CommSendBroadcast's login, switch and bind notifications: what the registered SDKObserver
 * hears, which intents are broadcast, and when an open BaseActivity is finished. Before each test,
 * setUp starts the SDK, records the observer's callbacks as strings in heard, and creates a
 * BaseActivity.
 */
package com.galnotra.sdk.special.uiless.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galnotra.sdk.R;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommSendBroadcastTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Observer callbacks in order, as text, so a whole sequence is compared with one assertEquals.
     */
    private final List<String> heard = new ArrayList<>();
    private BaseActivity screen;

    @Before
    public void setUp() {
        TestSDK.up().addSDKObserver(new SDKObserver() {
            @Override
            public void onLoginFinish(long uid, String token, LoginType loginType, String clientIp) {
                heard.add("login " + uid + " " + loginType + " " + clientIp);
            }

            @Override
            public void onLoginFailed(LoginType loginType, int code) {
                heard.add("login failed " + loginType + " " + code);
            }

            @Override
            public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {
                heard.add("switch " + uid + " " + loginType);
            }
        });
        screen = Robolectric.buildActivity(BaseActivity.class).create().get();
    }

    @Test
    public void loginThenSwitchAndTheSdkScreensClose() {
        // LoginHandler ends a login with notifyLoginOrSwitchAccountSuccess
        User user = TestSDK.loginByGoogle();
        TestSDK.waitFor(() -> heard.size() == 1);
        // The login finishes the SDK screen created in setUp.
        assertTrue(screen.isFinishing());

        // Sent again while the user is logged in, the same notification reaches
        // onSwitchAccountFinish rather than onLoginFinish.
        CommSendBroadcast.getInstance().notifyLoginOrSwitchAccountSuccess(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("login " + user.getAppUid() + " TYPE_GOOGLE_LOGIN 127.0.0.1",
                "switch " + user.getAppUid() + " TYPE_GOOGLE_LOGIN"), heard);
    }

    @Test
    public void withoutAUserTheFailureBroadcastsGoOut() {
        CommSendBroadcast broadcast = CommSendBroadcast.getInstance();
        // No user is logged in here, so each notification goes out as a failure broadcast.
        broadcast.notifyLoginOrSwitchAccountSuccess(app);
        broadcast.notifySwitchAccountSuccess(app);
        // The login and switch failures leave the screen open, but the bind failure finishes it.
        assertFalse(screen.isFinishing());
        broadcast.sendBindSuccessBroadcast(app);
        assertTrue(screen.isFinishing());
        broadcast.sendBindEmailSuccessBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Each broadcast is read as its type, its success flag and an int extra; the default
            // of true makes a missing success flag visible.
            sent.add(intent.getIntExtra("type", 0) + " " + intent.getBooleanExtra("success", true) + " "
                    + intent.getIntExtra("", 0));
        }
        // Four intents for four calls, in call order; only the login failure reaches the observer,
        // as TYPE_NONE with 10020002.
        assertEquals(List.of("3 false 10020002", "6 false 10021012", "4 false 10020002", "46 false 10020002"), sent);
        // The fourth intent, from sendBindEmailSuccessBroadcast, carries the email bind failure
        // text.
        assertEquals(app.getString(R.string.lilith_sdk_email_bindfail),
                shadowOf(app).getBroadcastIntents().get(3).getStringExtra("err_msg"));
        assertEquals(List.of("login failed TYPE_NONE 10020002"), heard);
    }
}
