/*
 * Runs the app's launch and an e-mail-code login once, step by step, printing the player
 * activity's SDK init state after each step along with any new messages Unity received. The intent
 * that the launcher EnterActivity starts is handed to the player activity, and the player's setup
 * sets off SDK init. The run waits for init state 3 or above, then drives the login screen through
 * UrsaApp and ends with a back press.
 */
package com.fendenia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import com.fendenia.llhsdk.LLHSDKBridge;
import com.fendenia.ursasdk.EnterActivity;
import com.fendenia.ursasdk.SDKHelper;
import com.fendenia.ursasdk.UrsaUnityPlayerActivity;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.TestSDK;
import com.galnotra.server.StandInServer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README "Start"): the app as Android starts it, hosted by Robolectric, with the
 * server stand-in; prints the SDK init state after each step and each message Unity receives,
 * then logs in by e-mail code as a person would. Not named *Test, so `mvn test` leaves it out:
 * `mvn -B -ntp test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private UrsaUnityPlayerActivity player;
    /**
     * Index into UrsaApp.unity() of the first message not yet printed, so each step prints only
     * what arrived since the previous one; with 2 printed and 5 received, entries 2 to 4 are
     * printed.
     */
    private int printed;

    private void step(String what) {
        // Before the player activity exists, as in the first two steps, no init state is printed.
        System.out.println("[start] " + what + (player == null ? "" : "  | SDK init state "
                + player.getSdkInitState().value() + " (" + player.getSdkInitState() + ")"));
        List<String> unity = UrsaApp.unity();
        for (; printed < unity.size(); printed++) System.out.println("[start]   Unity received " + unity.get(printed));
    }

    @Test
    public void start() {
        // The server starts first so the app launched below has a server to reach.
        step("server stand-in at " + StandInServer.start(18650).baseUrl());
        step("Android created " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", its SDK " + LilithSDK.getInstance().getClass().getName());
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        Intent next = shadowOf(enter).getNextStartedActivity();
        step("launcher EnterActivity started " + next.getComponent().getClassName()
                + (enter.isFinishing() ? " and finished" : ""));
        // Here buildActivity only constructs the activity; setup comes after one step, so that
        // step shows the state of the created but not yet started activity.
        ActivityController<UrsaUnityPlayerActivity> controller = Robolectric.buildActivity(UrsaUnityPlayerActivity.class, next);
        player = controller.get();
        step("player activity created by Android");
        controller.setup();
        step("player activity started and resumed; it asked for the config of env " + SDKHelper.Instance().envId);
        // Init runs asynchronously; waitFor polls until the state's value is 3 or more.
        TestSDK.waitFor(() -> player.getSdkInitState().value() >= 3);
        step("SDK init done: app " + LLHSDKBridge.getAppId() + ", SDK " + LLHSDKBridge.getSDKVer()
                + ", language " + LLHSDKBridge.getLanguage() + ", fail code " + LLHSDKBridge.getSDKInitFailCode());

        LLHSDKBridge.login();
        step("game called LLHSDKBridge.login(): the login screen opens");
        // page builds the account screen from the intent that login() made the player start.
        UrsaApp.loginByEmailCode(UrsaApp.page(player), "player@example.com");
        step("person typed player@example.com, asked for a code, typed the mailed "
                + StandInServer.get().lastMailCode("player@example.com") + " and tapped log in");
        // Login ends when Unity gets OnLoginFinish; only after that do the getters below return
        // the new account.
        TestSDK.waitFor(() -> UrsaApp.lastToGame("OnLoginFinish") != null);
        step("logged in: uid " + LLHSDKBridge.getAppUid() + ", login type " + LLHSDKBridge.getLoginType()
                + ", ip " + LLHSDKBridge.getIp());

        // Only the ACTION_UP of back is dispatched; the last step prints whatever messages it
        // caused.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        step("person pressed back");
    }
}
