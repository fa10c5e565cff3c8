/*
 * Starts GetThirdPartyTokenActivity with different "type" extras and reads back every broadcast
 * the application has sent, to check when the activity gives up at once and when it keeps running
 * a login strategy. tokenBroadcasts renders the recorded broadcasts as "type success login_type;".
 * The list grows across starts within one test, which is why the second expectation repeats the
 * first entry.
 */
package com.galnotra.sdk.abroad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galnotra.sdk.TestSDK;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GetThirdPartyTokenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSDK.up();
    }

    private GetThirdPartyTokenActivity start(int type) {
        Intent intent = new Intent(app, GetThirdPartyTokenActivity.class).putExtra("type", type);
        // Only create() runs, so whatever the activity sends or finishes comes from onCreate
        // alone.
        return Robolectric.buildActivity(GetThirdPartyTokenActivity.class, intent).create().get();
    }

    private String tokenBroadcasts() {
        StringBuilder sb = new StringBuilder();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Missing extras read as type 0, success true and login_type 0, so a broadcast with no
            // success extra shows as true.
            sb.append(intent.getIntExtra("type", 0)).append(' ').append(intent.getBooleanExtra("success", true))
                    .append(' ').append(intent.getIntExtra("login_type", 0)).append(';');
        }
        return sb.toString();
    }

    @Test
    public void aTypeWithNoLoginTypeOrNoStrategyFailsAndFinishes() {
        GetThirdPartyTokenActivity activity = start(99);
        // A type with no login type gives one broadcast of type 44 with success false, carrying
        // the requested type back as login_type.
        assertEquals("44 false 99;", tokenBroadcasts());
        assertTrue(activity.isFinishing());

        activity = start(1); // e-mail: a login type, but no strategy fetches its token
        assertEquals("44 false 99;44 false 1;", tokenBroadcasts());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGoogleTypeRunsItsStrategyInTheActivity() {
        GetThirdPartyTokenActivity activity = start(7);
        // the Google strategy's action 5 has no token to fetch: the activity stays, nothing is sent
        assertEquals("", tokenBroadcasts());
        assertFalse(activity.isFinishing());

        // its login runs in this activity: the sign-in result comes back to it, here cancelled
        activity.onClick(null);
        // Idle so the work posted by the click has started the sign-in before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // A cancelled sign-in is reported like the failing types above, as one "44 false"
        // broadcast for type 7, and then the activity finishes.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("44 false 7;", tokenBroadcasts());
        assertTrue(activity.isFinishing());
    }
}
