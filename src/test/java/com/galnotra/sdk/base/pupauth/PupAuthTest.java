/*
 * Runs the pup auth flow from login to binding. A login whose server answer names a pending social
 * fires the registered callback, which records the social in ready and sets needShow.
 * checkShowPupAuth then opens the popup at most once per callback, and it needs game to be set
 * first. The test presses later on the first popup. On a second login it presses authorize, goes
 * through Google sign-in and checks that the account gains the Google login type.
 */
package com.galnotra.sdk.base.pupauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.account.base.handler.LoginHandler;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.server.StandInServer;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Pup auth, SDK side: a login the server names a social for calls onReadyShow(social); the popup opens once, later and authorize close it. */
@RunWith(RobolectricTestRunner.class)
public class PupAuthTest {
    private final List<String> ready = new ArrayList<>();
    /** LLHSDKBridge.isNeedShowPupAuth. */
    private boolean needShow;
    private Activity game;

    /** As LLHSDKBridge.checkShowPupAuth: the popup, opened once per onReadyShow; null when not asked. */
    private ActivityController<PupAuthActivity> checkShowPupAuth() {
        if (!needShow) {
            return null;
        }
        // Cleared before the popup opens, so another check without a new callback returns null.
        needShow = false;
        PupAuthManager.INSTANCE.startPupAuthActivity(game);
        // Builds the popup from the intent that startPupAuthActivity started on the game activity.
        return Robolectric.buildActivity(PupAuthActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /** Logs in again with the user's saved token; the server names the social for the user first. */
    private User loginWithPendingSocial(User user, String social) {
        // Set before logging in, so the login answer carries the pending social.
        StandInServer.get().setPupAuthPending(user.getAppUid(), social);
        // Counted before the login, so the wait ends exactly when this login's callback has run.
        int calls = ready.size();
        // A token login with the user's saved uid and token, with both listeners null.
        HandlerFactory.get(LoginHandler.class).login(Map.of("app_uid", "" + user.getAppUid(), "app_token",
                user.getAppToken()), null, null);
        TestSDK.waitFor(() -> ready.size() == calls + 1);
        return UserManager.getInstance().getCurrentUser();
    }

    @Test
    public void pendingSocialAfterLogin_popupLaterThenAuthorizeBindsIt() {
        TestSDK.up();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        String email = "pup@example.com";
        // A mail login, using the code TestSDK.mailCode gives for the address, creates the first
        // user.
        HandlerFactory.get(LoginHandler.class).login(Map.of("type", "1", "auth_type", "0", "player_id", email,
                "code", TestSDK.mailCode(email)), null, null);
        TestSDK.waitFor(() -> UserManager.getInstance().getCurrentUser() != null);
        // Runs the first login's queued main-thread work before the callback is registered.
        shadowOf(Looper.getMainLooper()).idle();
        // as UrsaApplication registers it
        PupAuthManager.INSTANCE.registerPupAuthCallback(social -> {
            ready.add(social);
            needShow = true;
        });

        User user = loginWithPendingSocial(UserManager.getInstance().getCurrentUser(), "google");
        assertEquals(List.of("google"), ready);
        ActivityController<PupAuthActivity> later = checkShowPupAuth();
        // The tip text shows the display name Google, while the callback received google.
        assertEquals(later.get().getString(R.string.lilith_sdk_pup_auth_tips, "Google"),
                ((TextView) later.get().findViewById(R.id.lilith_sdk_pup_auth_message)).getText().toString());
        later.get().findViewById(R.id.lilith_sdk_pup_auth_later).performClick();
        assertTrue(later.get().isFinishing());
        later.destroy();
        // Later closed the popup and no new callback came, so no popup opens.
        assertNull(checkShowPupAuth());

        // A second pending social fires the callback again and sets needShow anew.
        loginWithPendingSocial(user, "google");
        PupAuthActivity popup = checkShowPupAuth().get();
        popup.findViewById(R.id.lilith_sdk_pup_auth_authorize).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Authorize starts Google sign-in for a result from the popup.
        ShadowActivity.IntentForResult signIn = shadowOf(popup).getNextStartedActivityForResult();
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the first child of the chooser's content view picks the account. The chooser's
        // result is then handed back to the popup, as the system would deliver it.
        shadowOf(popup).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        // Binding goes through the server, so the test waits until the popup finishes.
        TestSDK.waitFor(popup::isFinishing);
        assertTrue(UserManager.getInstance().getCurrentUser().userInfo.containsLoginType(LoginType.TYPE_GOOGLE_LOGIN));
    }
}
