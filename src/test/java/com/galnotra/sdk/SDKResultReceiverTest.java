/*
 * Sends result broadcasts on the SDK's required action, limited to the app's own package, and
 * checks that each one reaches a registered UILessSDKObserver as the matching callback. send
 * builds one intent per result and idles the main looper, so each broadcast is delivered before
 * the next is sent. The observer appends one line per callback to calls. The final assertion
 * therefore fixes both the routing by type (3 to login, 6 to switch, 5 to pay) and the order of
 * the results.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKResultReceiverTest {
    /**
     * One line per observer callback, in arrival order; JUnit makes a new test instance per test,
     * so the list starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    private void send(int type, boolean success, int code) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(app));
        // Limiting the intent to this application's package keeps the broadcast inside the app
        // that registered for the action.
        intent.setPackage(app.getPackageName());
        intent.putExtra("type", type);
        // A success sets no "success" extra, only uid, token and login type, and the assertion
        // shows it still counts as a success; a failure sets success false, a TYPE_NONE login type
        // and the code.
        if (success) {
            intent.putExtra("uid", 42L);
            intent.putExtra("token", "tk");
            intent.putExtra("login_type", LoginType.TYPE_EMAIL_LOGIN);
        } else {
            intent.putExtra("success", false);
            intent.putExtra("login_type", LoginType.TYPE_NONE);
            intent.putExtra("", code);
        }
        // Type 5 adds the pay fields on top, and here success is always written, so for send(5,
        // false, ...) the false from the failure branch is written again with the same value.
        if (type == 5) {
            intent.putExtra("success", success);
            intent.putExtra("price", 99);
            intent.putExtra("item_id", "gem60");
            intent.putExtra("pay_type", PayType.TYPE_NONE);
        }
        app.sendBroadcast(intent);
        // Idling runs the receiver now, so calls grows in the same order as the send calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultBroadcasts_reachTheObservers() throws Exception {
        LilithSDK sdk = TestSDK.up();
        sdk.addSDKObserver(new UILessSDKObserver() {
            @Override public void onLoginFinish(long uid, String token, LoginType type, String ip) {
                calls.add("login " + uid + " " + token + " " + type);
            }
            @Override public void onLoginFailed(LoginType type, int code) {
                calls.add("loginFailed " + type + " " + code);
            }
            @Override public void onSwitchAccountFinish(long uid, String token, LoginType type) {
                calls.add("switch " + uid + " " + token + " " + type);
            }
            @Override public void onSwitchAccountFailed(LoginType type, int code) {
                calls.add("switchFailed " + type + " " + code);
            }
            @Override public void onPayFinish(boolean success, int code, int level, String message, PayType payType) {
                calls.add("pay " + success + " " + code + " " + level + " " + message + " " + payType);
            }
        });
        // Each pair is a success then a failure; the last send shows up as "pay false 10001001 99
        // gem60 TYPE_NONE", so price arrives as the level argument and item_id as the message.
        send(3, true, 0);
        send(3, false, 10020002);
        send(6, true, 0);
        send(6, false, 10021012);
        send(5, false, 10001001);
        assertEquals(List.of("login 42 tk TYPE_EMAIL_LOGIN", "loginFailed TYPE_NONE 10020002",
                "switch 42 tk TYPE_EMAIL_LOGIN", "switchFailed TYPE_NONE 10021012",
                "pay false 10001001 99 gem60 TYPE_NONE"), calls);
    }
}
