/*
 * Runs Google login through the SDK's strategy as a game would. startLogin asks LoginPluginManager
 * for the Google strategy on a plain game activity and starts it. answerSignIn finishes the
 * sign-in chooser that was started and passes its result to the SDK through onActivityResult.
 * Pre-login failures are recorded in preLoginFailures. The tests cover a full login and what it
 * saves, a chooser the person backs out of, and a config without a client id.
 */
package com.galnotra.sdk.base.strategy.login.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;

import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.LoginPluginManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginStrategyTest {
    /**
     * Codes the pre-login listener reports on failure, in order.
     */
    private final List<Integer> preLoginFailures = new ArrayList<>();
    private TestSDK sdk;
    private Activity game;

    @Before
    public void setUp() {
        sdk = TestSDK.up();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void startLogin() {
        // The strategy is tied to the game activity, which starts the chooser for a result.
        BaseLoginStrategy strategy = LoginPluginManager.Companion.getInstance().getLoginStrategy(game,
                LoginType.TYPE_GOOGLE_LOGIN, new BaseLoginStrategy.PreLoginListener() {
                    @Override
                    public void onSuccess(int errCode, Map<String, String> loginInfo, BaseLoginStrategy s) {
                    }

                    @Override
                    public void onFail(int errCode, Map<String, String> loginInfo, BaseLoginStrategy s) {
                        preLoginFailures.add(errCode);
                    }
                });
        strategy.startLogin();
        // Runs posted work so the chooser intent is queued on the game activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The person chooses the account in the chooser, or backs out; the game hands the result to the SDK. */
    private void answerSignIn(boolean choose) {
        // The chooser was started for a result, and its request code goes back with the answer so
        // the SDK can match it.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, started.intent).setup().get();
        if (choose) {
            ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0).performClick();
        } else {
            // Backing out closes the chooser without picking an account.
            hub.onBackPressed();
        }
        sdk.onActivityResult(game, started.requestCode, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    @Test
    public void googleLoginSavesTheUserItsAutoLoginAndThirdPartyInfo() {
        String[] finished = new String[1];
        sdk.addSDKObserver(new SDKObserver() {
            @Override
            public void onLoginFinish(long uid, String token, LoginType loginType, String clientIp) {
                // Joins the four values so that one assert checks them all. loginType prints by
                // its enum name.
                finished[0] = uid + " " + token + " " + loginType + " " + clientIp;
            }
        });
        startLogin();
        answerSignIn(true);
        // Login finishes after a server round trip, so the test waits for the observer.
        TestSDK.waitFor(() -> finished[0] != null);

        User user = UserManager.getInstance().getCurrentUser();
        // The line must match the current user's uid and token, the Google type and the client IP
        // 127.0.0.1.
        assertEquals(user.getAppUid() + " " + user.getAppToken() + " TYPE_GOOGLE_LOGIN 127.0.0.1", finished[0]);
        assertTrue(user.userInfo.containsLoginType(LoginType.TYPE_GOOGLE_LOGIN));
        // The first auto-login entry holds this user's token.
        assertEquals(user.getAppToken(), AutoLoginUtil.INSTANCE.getAutoLoginUsers().get(0).getAppToken());
        // try-with-resources closes the cursor. The row ties the user's uid to the open id from
        // sign-in.
        try (Cursor c = AccountSQLiteHelper.getInstance(game).getReadableDatabase().rawQuery(
                "SELECT open_id FROM third_party_info WHERE app_uid = ? AND login_type = 7",
                new String[]{String.valueOf(user.getAppUid())})) {
            assertTrue(c.moveToFirst());
            // The open id is the account id of the chooser's device email account.
            assertEquals(SignInHubActivity.accountId(SignInHubActivity.DEVICE_EMAIL), c.getString(0));
        }
    }

    @Test
    public void cancelledSignInFailsWithMinus20() {
        startLogin();
        answerSignIn(false);
        // Runs queued work so the failure reaches the listener.
        shadowOf(Looper.getMainLooper()).idle();
        // Backing out fails pre-login with -20 and logs nobody in.
        assertEquals(List.of(-20), preLoginFailures);
        assertNull(UserManager.getInstance().getCurrentUser());
    }

    @Test
    public void noClientIdFailsWith10026000() {
        // An empty config has no client id, so pre-login fails with 10026000.
        SDKConfig.INSTANCE.setConfigParams(new ConfigParmsInfo());
        startLogin();
        assertEquals(List.of(10026000), preLoginFailures);
    }
}
