/*
 * Drives LLHSDKBridge the way the game does against the launched app and StandInServer, checking
 * what reaches Unity, what the getters return and what the server records. The first test walks
 * through a login abandoned with back, an e-mail login, an account switch and a restart that picks
 * a saved account. The second sets device facts through Robolectric shadows before launch, then
 * switches the SDK language. The third sends role, event, revenue and client-log reports and reads
 * them back from the server's report list.
 */
package com.fendenia.llhsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;
import com.fendenia.UrsaApp;
import com.fendenia.ursasdk.UrsaSDK;
import com.fendenia.ursasdk.UrsaUnityPlayerActivity;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.account.ui.AccountActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.biz.account_ui.R;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.server.StandInServer;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

/** Login and switch as the game calls them; info getters, language, reports. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoBridgeTest {

    /** The params of the first report of the kind whose key has the value, or null. */
    private static Map<String, String> report(String kind, String key, String value) {
        // Returns the first match in the server's report list order; value.equals is false when
        // the key is absent, so reports without the key are skipped rather than failing.
        return StandInServer.get().reports().stream().filter(r -> r.kind.equals(kind) && value.equals(r.params.get(key)))
                .map(r -> r.params).findFirst().orElse(null);
    }

    @Test
    public void loginFailsOrSucceeds_switchTellsTheGame_restartLogsInASavedAccount() {
        UrsaUnityPlayerActivity player = UrsaApp.launch();
        LLHSDKBridge.login();
        // Leaving the login screen with back gives the game OnLoginFinish(0) and leaves no account
        // bound.
        UrsaApp.page(player).onBackPressed();
        TestSDK.waitFor(() -> "0".equals(UrsaApp.lastToGame("OnLoginFinish")));
        assertFalse(LLHSDKBridge.isBindAnyOne());

        LLHSDKBridge.login();
        UrsaApp.loginByEmailCode(UrsaApp.page(player), "ann@example.com");
        TestSDK.waitFor(() -> "1".equals(UrsaApp.lastToGame("OnLoginFinish")));
        User ann = LilithSDK.getInstance().queryCurrentUser();
        // The bridge returns the uid as a string, so it is compared with the string form of the
        // SDK's current user.
        assertEquals(String.valueOf(ann.getAppUid()), LLHSDKBridge.getAppUid());
        assertEquals(ann.getAppToken(), LLHSDKBridge.getAppToken());
        assertEquals(LoginType.TYPE_EMAIL_LOGIN.getLoginType(), LLHSDKBridge.getLoginType());
        // The loopback address, as the server sees this local connection.
        assertEquals("127.0.0.1", LLHSDKBridge.getIp());
        assertTrue(LLHSDKBridge.isBindAnyOne());

        LLHSDKBridge.switchOrLinkAccount();
        AccountActivity profile = UrsaApp.page(player);
        // Switching goes through the profile screen: switch, then other account, each opening a
        // further account screen that page reads from the previous screen's started intent.
        UrsaApp.view(profile, R.id.switchAccountButton).performClick();
        AccountActivity switching = UrsaApp.page(profile);
        UrsaApp.view(switching, R.id.otherAccountButton).performClick();
        UrsaApp.loginByEmailCode(switching, "bo@example.com");
        TestSDK.waitFor(() -> UrsaApp.lastToGame("OnSwitchAccount") != null);
        // bo's login replaces ann's uid, and the bridge's token follows the SDK's new current
        // user.
        assertNotEquals(String.valueOf(ann.getAppUid()), LLHSDKBridge.getAppUid());
        assertEquals(LilithSDK.getInstance().queryCurrentUser().getAppToken(), LLHSDKBridge.getAppToken());

        // restart keeps the server's accounts but gives the app a fresh process and SDK.
        player = UrsaApp.restart();
        LLHSDKBridge.login(); // the saved accounts, newest first: bo, ann
        ((ViewGroup) UrsaApp.view(UrsaApp.page(player), R.id.accountList)).getChildAt(1).performClick();
        // The Unity log still holds the messages from before the restart, so the count of
        // successful OnLoginFinish messages reaches 2: ann's first login and this one. The switch
        // is reported as OnSwitchAccount instead.
        TestSDK.waitFor(() -> UrsaApp.unity().stream().filter("SDKEventListener.OnLoginFinish(1)"::equals).count() == 2);
        assertEquals(String.valueOf(ann.getAppUid()), LLHSDKBridge.getAppUid());
    }

    @Test
    public void infoGettersAndTheSdkLanguage() throws Exception {
        // Device facts are set before launch, so they are in place when the app's SDK starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowBuild.setModel("Pixel 8");
        ShadowBuild.setHardware("tensor");
        ShadowBuild.setVersionRelease("15");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2048, 1024, 512);
        UrsaUnityPlayerActivity player = UrsaApp.launch();
        // The expected Google ID is read from AdvertisingIdClient rather than fixed in the test.
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId(); // Play services'
        // The ten getters are compared as one list, so a failure shows every value at once.
        assertEquals(List.of("1001", "a1b2c3", adId, "Pixel 8", "US", "google", "15", "en-US", "com.fendenia.ursasdk", "4.0.0"),
                List.of(LLHSDKBridge.getAppId(), LLHSDKBridge.getAndroidID(), LLHSDKBridge.getGoogleID(),
                        LLHSDKBridge.getDevModel(), LLHSDKBridge.getCountry(), LLHSDKBridge.getChannel(),
                        LLHSDKBridge.getOSVer(), LLHSDKBridge.getLanguage(), LLHSDKBridge.getLogicPkgName(),
                        LLHSDKBridge.getSDKVer()));
        assertEquals("tensor", UrsaSDK.getHardware());
        assertEquals(35, UrsaSDK.getOsVersion());
        // GetFreeDisk counts the 512 available blocks, not the 1024 free ones, at 4096 bytes each,
        // in MiB: 512 × 4096 / 1048576 = 2.0.
        assertEquals(512 * 4096 / 1048576.0, UrsaSDK.GetFreeDisk(), 0);
        assertEquals("", UrsaSDK.GetSha256());

        // The game passes the underscore form zh_CN; the report params carry the hyphen tag zh-CN,
        // and the login screen's texts switch too.
        LLHSDKBridge.setSDKLanguage("zh_CN");
        assertEquals("zh-CN", new JSONObject(LLHSDKBridge.getGameServerReportParam()).getString("language"));
        assertEquals("zh-CN", new JSONObject(LLHSDKBridge.getSLSParam()).getString("language"));
        assertEquals("发送验证码", loginScreenSendCode(player));
        // A bare en stays en, with no region added.
        LLHSDKBridge.setSDKLanguage("en");
        assertEquals("en", new JSONObject(LLHSDKBridge.getSLSParam()).getString("language"));
        assertEquals("Send code", loginScreenSendCode(player));
    }

    /** The text of the send-code button on the login screen the game opens. */
    private static String loginScreenSendCode(UrsaUnityPlayerActivity player) {
        // Opens the login screen, reads the button and finishes the screen, so the next call opens
        // a new one in the current language.
        LLHSDKBridge.login();
        AccountActivity page = UrsaApp.page(player);
        String text = ((TextView) UrsaApp.view(page, R.id.submitCodeButton)).getText().toString();
        page.finish();
        return text;
    }

    @Test
    public void reportsReachTheReportServer() throws Exception {
        UrsaApp.launch();
        LLHSDKBridge.reportRoleInfo(2, "r1", "Ann", 9, 12, 3, 90);
        LLHSDKBridge.report("level_up", "", "12", "", "boss");
        LLHSDKBridge.reportWithRevenue("buy", "", "gem_1", 4.99, "USD", "x");
        LLHSDKBridge.sendClientLog("battle", new String[] {"win"}, new String[] {"1"});
        // Reports arrive asynchronously and in no fixed order, so all four are awaited before any
        // one is checked.
        TestSDK.waitFor(() -> report("role", "role_id", "r1") != null && report("client_log", "log_type", "battle") != null
                && report("dap", "event_name", "level_up") != null && report("dap", "event_name", "buy") != null);

        // The arguments map in order to report_type 2, role_id r1, role_name Ann, server_id 9,
        // level 12, vip_level 3, create_role_time; 9 also fills server_name, and 90 arrives as
        // 90000.
        assertTrue(report("role", "role_id", "r1").entrySet().containsAll(Map.of("report_type", "2", "role_name", "Ann",
                "server_id", "9", "server_name", "9", "level", "12", "vip_level", "3", "create_role_time", "90000").entrySet()));
        // Only the non-empty values become keys: "12" as event_value1 and "boss" as event_value3;
        // the empty strings add nothing.
        assertEquals("{\"event_value1\":\"12\",\"event_value3\":\"boss\"}", report("dap", "event_name", "level_up").get("params"));
        // revenue arrives as the string 4.99.
        assertTrue(report("dap", "event_name", "buy").entrySet().containsAll(Map.of("product_id", "gem_1", "revenue", "4.99",
                "currency", "USD").entrySet()));
        // sendClientLog pairs keys and values by index, so win maps to 1.
        assertEquals("1", report("client_log", "log_type", "battle").get("win"));
        // These last two read JSON returned by the bridge itself, not from the server.
        assertEquals("2001", new JSONObject(LLHSDKBridge.getGameServerReportParam()).getString("game_id"));
        assertEquals("ursa_global_test", new JSONObject(LLHSDKBridge.getSLSParam()).getString("sls_tag"));
    }
}
