/*
 * Exercises the account screens end to end under Robolectric. Each test brings up LilithUILess and
 * calls its public entry points against a plain game activity. It then builds the AccountActivity
 * that was started, types into and taps views of its top fragment, and waits for the server's
 * reply. Results from two sources are collected in heard: SDKObserver callbacks and the other
 * result broadcasts on the required action, so one list shows the order in which the game learns
 * outcomes. Google sign-in is completed by clicking inside a built SignInHubActivity and passing
 * its result back to the page.
 */
package com.galnotra.sdk.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.account.base.handler.LoginHandler;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.biz.account_ui.R;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.LilithUILess;
import com.galnotra.server.StandInServer;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The account screens as a person taps them, opened by LilithUILess as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the game hears: observer calls, and the other result broadcasts as "type success code". */
    private final List<String> heard = new ArrayList<>();
    private LilithSDK sdk;
    private Activity game;

    @Before
    public void setUp() {
        sdk = TestSDK.up(LilithUILess.class);
        // The observer records only login, login failure and switch results; the receiver below
        // skips types 3 and 6 so those results are not recorded twice.
        sdk.addSDKObserver(new SDKObserver() {
            @Override
            public void onLoginFinish(long uid, String token, LoginType loginType, String clientIp) {
                heard.add("login " + uid + " " + loginType + " " + clientIp);
            }

            @Override
            public void onLoginFailed(LoginType loginType, int code) {
                heard.add("login failed " + code);
            }

            @Override
            public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {
                heard.add("switch " + uid + " " + loginType);
            }
        });
        // Registered as not exported, on the action the SDK broadcasts on; unlike the observer
        // lines, a missing success extra reads as false here and a missing code as 0.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int type = intent.getIntExtra("type", 0);
                if (type != 3 && type != 6) {
                    heard.add(type + " " + intent.getBooleanExtra("success", false) + " " + intent.getIntExtra("", 0));
                }
            }
        }, new IntentFilter(Constants.BroadcastConstants.getRequiredAction(app)), Context.RECEIVER_NOT_EXPORTED);
        // setup() takes the game activity through resume so it can start activities, which
        // started() then picks up.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host the activity's last call started, or null. */
    private static AccountActivity started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call sees a later start,
        // or null when the last call started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent is replayed into a real AccountActivity with full setup, so its first
        // fragment is attached to the page container.
        return intent == null ? null : Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
    }

    private static Fragment top(AccountActivity host) {
        // Idle first so pending fragment transactions are committed before the top fragment is
        // looked up.
        idle();
        return host.getSupportFragmentManager().findFragmentById(R.id.accountPages);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(AccountActivity host, int id) {
        // requireView throws when the top fragment has no view, so a lookup fails loudly instead
        // of returning null.
        return (T) top(host).requireView().findViewById(id);
    }

    private static void type(AccountActivity host, int id, String text) {
        ((EditText) view(host, id)).setText(text);
    }

    private static void tap(AccountActivity host, int id) {
        view(host, id).performClick();
        // Idle after the click so the navigation or request it starts has run before the next
        // check.
        idle();
    }

    /** E-mail, send code, the code from the mail box, log in. */
    private static void loginByCode(AccountActivity host, String email) {
        type(host, R.id.emailEditText, email);
        tap(host, R.id.submitCodeButton);
        // The send-code request is asynchronous; the verify page appears only after the server
        // answers.
        TestSDK.waitFor(() -> top(host) instanceof VerifyCodeFragment);
        type(host, R.id.codeEditText, StandInServer.get().lastMailCode(email));
        tap(host, R.id.submitButton);
    }

    /** The person chooses the device's account in the Google sign-in the page started. */
    private static void chooseGoogleAccount(AccountActivity host) {
        idle();
        // The page started Google sign-in for a result; the hub is built from that intent, its
        // first content view is clicked as the account choice, and the hub's result code and data
        // are handed back to the host.
        ShadowActivity.IntentForResult signIn = shadowOf(host).getNextStartedActivityForResult();
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0).performClick();
        shadowOf(host).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    /** An e-mail account the server has (made by a login the SDK did not see); its login reply. */
    private static JSONObject serverAccount(String email) throws Exception {
        HttpsEngine engine = HttpsEngine.getInstance();
        // Calls the server directly with postSync, so no observer hears of this login and the SDK
        // keeps no user for it.
        engine.postSync(engine.resolveUrl("/account/send_code"), Map.of("player_id", email), false);
        // Returns the data object of the login reply, from which the tests read app_uid and
        // app_token.
        return engine.postSync(engine.resolveUrl("/account/login"), Map.of("type", "1", "player_id", email,
                "code", StandInServer.get().lastMailCode(email)), false).getJSONObject("data");
    }

    @Test
    public void emailCodeLoginRefusesAnEmptyEmailAndShowsAWrongCode() {
        sdk.startLogin(game);
        AccountActivity host = started(game);
        // The SDK opens the login page first for startLogin.
        assertTrue(top(host) instanceof LoginFragmentAbroad);
        tap(host, R.id.submitCodeButton);
        // An empty e-mail sets an error on the field and leaves the login page in place.
        assertEquals("Please enter a valid e-mail address.", ((EditText) view(host, R.id.emailEditText)).getError());
        assertTrue(top(host) instanceof LoginFragmentAbroad);

        type(host, R.id.emailEditText, "ann@example.com");
        tap(host, R.id.submitCodeButton);
        TestSDK.waitFor(() -> top(host) instanceof VerifyCodeFragment);
        String code = StandInServer.get().lastMailCode("ann@example.com");
        // Whichever of the two fixed codes differs from the mailed one, so the submitted code is
        // always wrong.
        type(host, R.id.codeEditText, code.equals("000000") ? "111111" : "000000");
        tap(host, R.id.submitButton);
        TestSDK.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast ends with the server's code in parentheses, and the verify page stays for
        // another try.
        assertEquals("Wrong verification code, please enter it again.(11010)", ShadowToast.getTextOfLatestToast());
        assertTrue(top(host) instanceof VerifyCodeFragment);

        type(host, R.id.codeEditText, code);
        tap(host, R.id.submitButton);
        TestSDK.waitFor(() -> !heard.isEmpty());
        User user = UserManager.getInstance().getCurrentUser();
        assertEquals(List.of("login " + user.getAppUid() + " TYPE_EMAIL_LOGIN 127.0.0.1"), heard);
        assertTrue(host.isFinishing());
        // Polls the server's recorded reports until one carries step login_success.
        TestSDK.waitFor(() -> StandInServer.get().reports().stream().anyMatch(r -> "login_success".equals(r.params.get("step"))));
    }

    @Test
    public void forgotPasswordSetsAPasswordThatLogsIn() throws Exception {
        long uid = serverAccount("bo@example.com").getLong("app_uid");
        sdk.startLogin(game);
        AccountActivity host = started(game);
        type(host, R.id.emailEditText, "bo@example.com");
        // The e-mail typed on the login page carries over to the forgot-password page, as the
        // assertion below checks.
        tap(host, R.id.switchToPasswordButton);
        tap(host, R.id.forgotPasswordButton);
        assertEquals("bo@example.com", ((TextView) view(host, R.id.emailEditText)).getText().toString());
        // The code mailed by serverAccount is remembered, so the wait below passes only after a
        // new code has been mailed.
        String used = StandInServer.get().lastMailCode("bo@example.com");
        tap(host, R.id.sendCodeButton);
        TestSDK.waitFor(() -> !used.equals(StandInServer.get().lastMailCode("bo@example.com")));
        type(host, R.id.codeEditText, StandInServer.get().lastMailCode("bo@example.com"));
        type(host, R.id.passwordEditText, "n3w pass");
        tap(host, R.id.submitButton);
        // Setting the password returns to the login page, where the new password is typed again.
        TestSDK.waitFor(() -> top(host) instanceof LoginFragmentAbroad);

        type(host, R.id.passwordEditText, "n3w pass");
        tap(host, R.id.submitPasswordButton);
        TestSDK.waitFor(() -> !heard.isEmpty());
        // The uid matches the account made on the server, so the reset changed that account rather
        // than making a new one.
        assertEquals(List.of("login " + uid + " TYPE_EMAIL_LOGIN 127.0.0.1"), heard);
    }

    @Test
    public void savedAccountLogsInWithItsToken() throws Exception {
        JSONObject saved = serverAccount("gus@example.com");
        // A saved auto-login entry makes the start page list it, and clicking it logs in with the
        // saved token and no code.
        AutoLoginUtil.INSTANCE.putAutoLoginUser(new AutoLoginUser(saved.getLong("app_uid"),
                saved.getString("app_token"), LoginType.TYPE_EMAIL_LOGIN, "gus@example.com", 0));
        sdk.startLogin(game);
        AccountActivity host = started(game);
        ViewGroup accounts = view(host, R.id.accountList);
        assertEquals("gus@example.com", ((TextView) accounts.getChildAt(0)).getText().toString());
        accounts.getChildAt(0).performClick();
        TestSDK.waitFor(() -> !heard.isEmpty());
        assertEquals(List.of("login " + saved.getLong("app_uid") + " TYPE_EMAIL_LOGIN 127.0.0.1"), heard);
    }

    @Test
    public void googleIconLogsInAndLeavingThePageFailsTheLogin() {
        sdk.startLogin(game);
        AccountActivity host = started(game);
        // Leaving the first page fails the login with code -20 and finishes the host.
        host.onBackPressed();
        idle();
        assertEquals(List.of("login failed -20"), heard);
        assertTrue(host.isFinishing());

        sdk.startLogin(game);
        host = started(game);
        ViewGroup icons = view(host, R.id.loginIcons);
        // Only one login icon is shown, and clicking it leads to a Google login.
        assertEquals(1, icons.getChildCount());
        icons.getChildAt(0).performClick();
        chooseGoogleAccount(host);
        TestSDK.waitFor(() -> heard.size() == 2);
        User user = UserManager.getInstance().getCurrentUser();
        assertEquals("login " + user.getAppUid() + " TYPE_GOOGLE_LOGIN 127.0.0.1", heard.get(1));
    }

    @Test
    public void switchOrLinkOpensTheProfileToSwitchOrLink() {
        sdk.switchOrLinkAccount(game);
        // With no user logged in, switchOrLinkAccount starts nothing.
        assertNull(started(game));
        TestSDK.loginByGoogle();
        // The login done by loginByGoogle is heard as the first line.
        TestSDK.waitFor(() -> heard.size() == 1);

        sdk.switchOrLinkAccount(game);
        AccountActivity profile = started(game);
        assertTrue(top(profile) instanceof ProfileFragment);
        tap(profile, R.id.linkAccountButton);
        assertTrue(top(profile) instanceof BindFragment);
        // Back from the bind page returns to the profile page, where the switch button is then
        // found and tapped.
        profile.onBackPressed();
        tap(profile, R.id.switchAccountButton);
        // Switching opens a second AccountActivity from the profile host, on the saved-accounts
        // page; "other account" leads to the e-mail login.
        AccountActivity switching = started(profile);
        assertTrue(top(switching) instanceof AutoLoginFragment);
        tap(switching, R.id.otherAccountButton);
        loginByCode(switching, "cy@example.com");
        TestSDK.waitFor(() -> heard.size() == 2);
        User user = UserManager.getInstance().getCurrentUser();
        // A login made from the switch flow is reported as a switch, not as a login, and both
        // hosts finish.
        assertEquals("switch " + user.getAppUid() + " TYPE_EMAIL_LOGIN", heard.get(1));
        assertTrue(profile.isFinishing() && switching.isFinishing());
    }

    @Test
    public void bindPageBindsAnEmailOnceOnly() {
        TestSDK.loginByGoogle();
        sdk.startBindAccount(game);
        AccountActivity host = started(game);
        // For a Google-logged-in user, the Google bind button is disabled.
        assertFalse(view(host, R.id.bindGoogleButton).isEnabled());
        tap(host, R.id.bindEmailButton);
        type(host, R.id.emailEditText, "dee@example.com");
        tap(host, R.id.sendCodeButton);
        TestSDK.waitFor(() -> StandInServer.get().lastMailCode("dee@example.com") != null);
        type(host, R.id.codeEditText, StandInServer.get().lastMailCode("dee@example.com"));
        tap(host, R.id.submitButton);
        // The bind result arrives as broadcast type 46 rather than as an observer call.
        TestSDK.waitFor(() -> heard.contains("46 true 0"));
        assertTrue(host.isFinishing());

        // With an e-mail already bound, this entry opens no page and broadcasts "46 false
        // 10020201".
        sdk.startBindEmailUseSDK(game);
        idle();
        assertNull(started(game));
        assertEquals("46 false 10020201", heard.get(heard.size() - 1));
    }

    @Test
    public void bindPageLinksGoogleAndStaysOpen() {
        // Logs in by e-mail through LoginHandler itself, so the e-mail bind button is disabled and
        // Google can be linked.
        HandlerFactory.get(LoginHandler.class).login(Map.of("type", "1", "player_id", "hal@example.com",
                "code", TestSDK.mailCode("hal@example.com")), null, null);
        TestSDK.waitFor(() -> heard.size() == 1);
        sdk.startBindAccount(game);
        AccountActivity host = started(game);
        assertFalse(view(host, R.id.bindEmailButton).isEnabled());
        tap(host, R.id.bindGoogleButton);
        chooseGoogleAccount(host);
        // Linking Google answers as broadcast type 4; the page relabels the button and stays open,
        // unlike after the e-mail bind.
        TestSDK.waitFor(() -> heard.contains("4 true 0"));
        assertEquals("Google (Linked)", ((TextView) view(host, R.id.bindGoogleButton)).getText().toString());
        assertFalse(host.isFinishing());
    }

    @Test
    public void sendCodeAndBindEmailCallsAnswerByBroadcast() {
        TestSDK.loginByGoogle();
        // Sending the code answers as broadcast type 45.
        sdk.startSendEmailCode(game, "eve@example.com");
        TestSDK.waitFor(() -> heard.contains("45 true 0"));
        String code = StandInServer.get().lastMailCode("eve@example.com");
        sdk.startBindEmail(game, "eve@example.com", code.equals("000000") ? "111111" : "000000");
        TestSDK.waitFor(() -> heard.contains("46 false 11010"));
        // The padded e-mail still binds, and the stored bind e-mail has no surrounding spaces.
        sdk.startBindEmail(game, " eve@example.com ", code);
        TestSDK.waitFor(() -> heard.contains("46 true 0"));
        assertEquals("eve@example.com", UserManager.getInstance().getCurrentUser().userInfo.getBindEmail());
    }

    @Test
    public void switchAccountScreenThenDeleteTheAccount() throws Exception {
        User google = TestSDK.loginByGoogle();
        // Switching from a Google login opens the e-mail login page directly, not the
        // saved-accounts page used by switchOrLinkAccount.
        sdk.startSwitchAccount(game, LoginType.TYPE_GOOGLE_LOGIN);
        AccountActivity switching = started(game);
        assertTrue(top(switching) instanceof LoginFragmentAbroad);
        loginByCode(switching, "fay@example.com");
        TestSDK.waitFor(() -> heard.size() == 2);
        User fay = UserManager.getInstance().getCurrentUser();
        assertEquals("switch " + fay.getAppUid() + " TYPE_EMAIL_LOGIN", heard.get(1));

        sdk.startCancelAccount(game);
        AccountActivity delete = started(game);
        // Deleting clears the current user, finishes the page, and removes only the deleted
        // account from the saved logins, leaving the Google one.
        tap(delete, R.id.submitButton);
        TestSDK.waitFor(() -> UserManager.getInstance().getCurrentUser() == null);
        assertTrue(delete.isFinishing());
        assertEquals(1, AutoLoginUtil.INSTANCE.getAutoLoginUsers().size());
        assertEquals(google.getAppUid(), AutoLoginUtil.INSTANCE.getAutoLoginUsers().get(0).getAppUid());
        HttpsEngine engine = HttpsEngine.getInstance();
        // The server refuses the deleted account's token with ret 101.
        assertEquals(101, engine.postSync(engine.resolveUrl("/account/login"), Map.of("app_uid", "" + fay.getAppUid(),
                "app_token", fay.getAppToken()), false).getInt("ret"));
        sdk.startCancelAccount(game);
        // With no current user, startCancelAccount starts no page.
        assertNull(started(game));
    }
}
