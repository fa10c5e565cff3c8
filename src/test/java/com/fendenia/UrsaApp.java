package com.fendenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.fendenia.ursasdk.EnterActivity;
import com.fendenia.ursasdk.SDKHelper;
import com.fendenia.ursasdk.UrsaApplication;
import com.fendenia.ursasdk.UrsaUnityPlayerActivity;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.account.ui.AccountActivity;
import com.galnotra.sdk.biz.account_ui.R;
import com.galnotra.server.StandInServer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app as Android starts it, for tests: a fresh process (Robolectric keeps statics between
 * tests, so the SDK singleton is dropped and UrsaApplication.onCreate runs again), the launcher,
 * then the player activity it opens; and what Unity received.
 */
public class UrsaApp {

    /** Starts the app through EnterActivity; returns the player activity, its SDK init finished. */
    public static UrsaUnityPlayerActivity launch() {
        StandInServer.start(18650).reset();
        return restart();
    }

    /** As launch(), but the server keeps its state (accounts, ...): the app started again. */
    public static UrsaUnityPlayerActivity restart() {
        freshProcess();
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        Intent next = shadowOf(enter).getNextStartedActivity();
        assertEquals(UrsaUnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        UrsaUnityPlayerActivity player = Robolectric.buildActivity(UrsaUnityPlayerActivity.class, next).setup().get();
        TestSDK.waitFor(() -> player.getSdkInitState() == SDKHelper.SDKInitState.initOK);
        return player;
    }

    /** The account screen the activity opened last, shown. */
    public static AccountActivity page(Activity from) {
        return Robolectric.buildActivity(AccountActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** A view of the account screen's top page. */
    public static View view(AccountActivity page, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return page.getSupportFragmentManager().findFragmentById(R.id.accountPages).requireView().findViewById(id);
    }

    /** On the login page, as a person does: the e-mail, send code, the code from the mail box, log in. */
    public static void loginByEmailCode(AccountActivity page, String email) {
        ((EditText) view(page, R.id.emailEditText)).setText(email);
        view(page, R.id.submitCodeButton).performClick();
        TestSDK.waitFor(() -> view(page, R.id.codeEditText) != null);
        ((EditText) view(page, R.id.codeEditText)).setText(StandInServer.get().lastMailCode(email));
        view(page, R.id.submitButton).performClick();
    }

    /** Drops what a previous test's process left in statics (and, as a process end does, its SDK's receiver) and lets the app create its SDK. */
    public static void freshProcess() {
        LilithSDK old = LilithSDK.getInstance();
        if (old != null && old.getApplication() == RuntimeEnvironment.getApplication()) {
            try {
                Field receiver = LilithSDK.class.getDeclaredField("mResultReceiver");
                receiver.setAccessible(true);
                old.getApplication().unregisterReceiver((BroadcastReceiver) receiver.get(old));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        TestSDK.dropProcessStatics();
        ((UrsaApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    /** The messages Unity received, as "object.method(message)". */
    public static List<String> unity() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) out.add(item.msg);
        return out;
    }

    /** The last message of the method the game listens to on SDKEventListener, or null. */
    public static String lastToGame(String method) {
        String prefix = "SDKEventListener." + method + "(";
        String last = null;
        for (String m : unity()) if (m.startsWith(prefix)) last = m.substring(prefix.length(), m.length() - 1);
        return last;
    }
}
