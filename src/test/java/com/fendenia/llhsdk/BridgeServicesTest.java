/*
 * Launches the app before each test and checks the bridge's non-payment services by what they
 * start, what Unity receives and what StandInServer records. The services covered are web pages,
 * customer-service counts and page, the agreement screen, Play Games achievements and stats, file
 * upload, scan login and the pup-auth popup. Started activities are read from the game activity's
 * shadow after the main looper is idled, and messages are awaited with BridgePayTest.toGame.
 */
package com.fendenia.llhsdk;

import static com.fendenia.llhsdk.BridgePayTest.toGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import com.fendenia.UrsaApp;
import com.fendenia.ursasdk.SDKHelper;
import com.fendenia.ursasdk.UrsaUnityPlayerActivity;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.base.pupauth.PupAuthActivity;
import com.galnotra.sdk.base.scanlogin.ScanLoginActivity;
import com.galnotra.sdk.base.web.FullScreenWebActivity;
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.compliance.useragreement.ProtocolActivity;
import com.galnotra.sdk.lifecycle.SDKLifecycle;
import com.galnotra.server.StandInServer;
import com.google.android.gms.games.PlayGames;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Web pages, customer service, agreement, achievements, game stats, upload, scan login and pup auth as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeServicesTest {
    private UrsaUnityPlayerActivity game;

    @Before
    public void setUp() {
        game = UrsaApp.launch();
    }

    /** The next activity the game's activity started, or null. */
    private Intent started() {
        // Idling first runs any start posted to the main looper; getNextStartedActivity also
        // removes the intent, so each call sees only newer starts.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game).getNextStartedActivity();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void visitWebOpensTheFullScreenPage() {
        LLHSDKBridge.visitWeb("https://example.com/event");
        SDKFullScreenWebActivity page = Robolectric.buildActivity(SDKFullScreenWebActivity.class, started()).setup().get();
        assertEquals("https://example.com/event", shadowOf(page.getWebView()).getLastLoadedUrl());
        // visitWeb's page asks for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
    }

    @Test
    public void customerServiceCountsAndPage() {
        StandInServer.get().setCustomerServiceUnread("psp_ursa", 3);
        StandInServer.get().setCustomerServiceUnread("psp7", 5);
        LLHSDKBridge.setUpCustomerService(""); // the app's pspId
        // The empty pspId means the app's own, psp_ursa, whose count is 3; psp7's is 5.
        assertEquals("3", toGame("OnCustomerServiceNotify", 1));
        LLHSDKBridge.setUpCustomerService("psp7");
        assertEquals("5", toGame("OnCustomerServiceNotify", 2));

        LLHSDKBridge.setCustomerServiceDebug(false);
        LLHSDKBridge.showCustomService("champion42");
        Intent page = started();
        assertEquals(SDKFullScreenWebActivity.class.getName(), page.getComponent().getClassName());
        // The page URL uses psp7, the id last set up, not the app's, and carries the text passed
        // to showCustomService.
        assertEquals(StandInServer.get().baseUrl() + "/cs/page?psp_id=psp7&region=global&text=champion42",
                ((WebViewParams) page.getSerializableExtra(FullScreenWebActivity.EXTRA_PARAMS)).getUrl());
    }

    @Test
    public void protocolViewShowsTheAgreementUntilAccepted() {
        LLHSDKBridge.showProtocolView();
        ProtocolActivity screen = Robolectric.buildActivity(ProtocolActivity.class, started()).setup().get();
        screen.findViewById(R.id.lilith_sdk_protocol_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Accepting moves the SDK lifecycle to AgreementConfirmed and closes the screen.
        assertEquals(SDKLifecycle.State.AgreementConfirmed, LilithSDK.getInstance().getSDKContext().getLifecycle().getLifecycleState());
        LLHSDKBridge.showProtocolView();
        // Once the agreement is accepted, asking again opens nothing.
        assertNull(started());
    }

    @Test
    public void achievementsLoadAndReport_droppedAfterAnAccountChange() {
        long uid = TestSDK.loginByGoogle().getAppUid();
        // Waits until the bridge's helper holds the new uid, since the calls below depend on the
        // current account.
        TestSDK.waitFor(() -> SDKHelper.Instance().getAppUid() == uid);
        assertTrue(LLHSDKBridge.loadGoogleAchievements());
        assertEquals(json("{\"success\":true,\"errorCode\":0}"), json(toGame("OnGoogleAchievementsLoaded", 1)));
        assertTrue(LLHSDKBridge.reportGoogleAchievement(7, 4, 99, "CgkI_win_10"));
        assertEquals(json("{\"taskid\":7,\"value\":4,\"requestId\":99,\"success\":true,\"errorCode\":0}"),
                json(toGame("OnGoogleAchievementResult", 1)));
        assertTrue(LLHSDKBridge.reportGoogleAchievement(8, 1, 100, "CgkI_first_win")); // not incremental
        // Reporting steps to a non-incremental achievement gives errorCode 3002 while the call
        // itself still returns true.
        assertEquals(3002, json(toGame("OnGoogleAchievementResult", 2)).get("errorCode").getAsInt());

        // Message count before the last two calls; once another account logs in, none of their
        // results may reach Unity.
        int messages = UrsaApp.unity().size();
        assertTrue(LLHSDKBridge.reportGoogleAchievement(9, 5, 101, "CgkI_win_10"));
        assertTrue(LLHSDKBridge.loadGoogleAchievements());
        SDKHelper.Instance().onLoginSucceed(uid + 1, "other"); // as the observer does on a switch
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets any pending result run; the count is unchanged, so both were dropped.
        assertEquals(messages, UrsaApp.unity().size());
    }

    @Test
    public void gameStatsReachPlayGames_badPropertiesAreMinus5() {
        // Clears what earlier tests recorded, so the recorded events start empty.
        PlayGames.reset();
        assertTrue(LLHSDKBridge.reportGoogleGameProgress(7, "{\"level\":2,\"score\":1.5,\"boss\":\"orc\"}", 1));
        assertEquals(json("{\"requestId\":1,\"reportType\":\"progress\",\"eventName\":\"progressUpdate\",\"success\":true,"
                + "\"errorCode\":0,\"errorMessage\":\"\"}"), json(toGame("OnGoogleGameStatsResult", 1)));
        assertTrue(LLHSDKBridge.reportGoogleGameEvent("matchCompleted", "{\"win\":true}", 2));
        assertTrue(json(toGame("OnGoogleGameStatsResult", 2)).get("success").getAsBoolean());
        var events = PlayGames.getGameStatsClient(null).recordedEvents();
        // Progress adds currentProgress 7 to the parsed properties; JSON integers become Long and
        // 1.5 a Double.
        assertEquals(Map.of("currentProgress", 7L, "level", 2L, "score", 1.5, "boss", "orc"), events.get(0).getProperties());
        assertEquals(Map.of("win", true), events.get(1).getProperties());

        // Each is rejected: an array at top level, a nested array, a number beyond double range,
        // an unquoted key, and JSON null.
        List<String> bad = List.of("[1]", "{\"a\":[1]}", "{\"n\":1e999}", "{n:1}", "null");
        for (int i = 0; i < bad.size(); i++) {
            assertTrue(LLHSDKBridge.reportGoogleGameEvent("shop", bad.get(i), 3));
            // Results 3 to 7 follow the two good ones, one per bad input.
            JsonObject result = json(toGame("OnGoogleGameStatsResult", 3 + i));
            // Each call still returns true; the failure shows only as errorCode -5 with reportType
            // event.
            assertEquals(bad.get(i), -5, result.get("errorCode").getAsInt());
            assertEquals("event", result.get("reportType").getAsString());
        }
        // None of the bad inputs reached Play Games.
        assertEquals(2, events.size());
    }

    @Test
    public void uploadFileTellsCodeMessageAndPath() throws Exception {
        File file = File.createTempFile("game", ".log");
        Files.write(file.toPath(), "line 1\n".getBytes());
        LLHSDKBridge.uploadFile(file.getPath(), 6);
        // The message is code|message|path; success gives 0 and f1.
        assertEquals("0|f1|" + file.getPath(), toGame("OnUploadFileResWithPath", 1));
        // The mask argument reaches the server as the string 6.
        assertEquals("6", StandInServer.get().uploads().get(0).params.get("mask"));
        String missing = file.getPath() + ".missing";
        LLHSDKBridge.uploadFile(missing, 6);
        // A missing file gives 10090001 and a message naming the path, with the path repeated
        // last.
        assertEquals("10090001|cannot read " + missing + "|" + missing, toGame("OnUploadFileResWithPath", 2));
    }

    @Test
    public void scanCodeLoginNeedsAUser() {
        // Without a logged-in user, scanCodeLogin returns false and starts nothing.
        assertFalse(LLHSDKBridge.scanCodeLogin());
        assertNull(started());
        TestSDK.loginByGoogle();
        assertTrue(LLHSDKBridge.scanCodeLogin());
        assertEquals(ScanLoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void pupAuthPopupOpensOnceAfterTheSdkIsReady() {
        // The flag is static, so it is cleared before the checks below rely on it.
        LLHSDKBridge.isNeedShowPupAuth = false; // a previous test's process may have left it set
        long uid = BridgePayTest.login(false); // waits past the pending check sent before the cashier config
        LLHSDKBridge.checkShowPupAuth();
        // With no pending authorization on the server, the check opens nothing.
        assertNull(started());
        StandInServer.get().setPupAuthPending(uid, "google");
        // With the uid marked pending, the next login makes the server name google, which sets
        // isNeedShowPupAuth.
        TestSDK.loginByGoogle(); // again: the server names the social to authorize
        TestSDK.waitFor(() -> LLHSDKBridge.isNeedShowPupAuth);
        LLHSDKBridge.checkShowPupAuth();
        Intent popup = started();
        assertEquals(PupAuthActivity.class.getName(), popup.getComponent().getClassName());
        // The popup is told which social to authorize.
        assertEquals("google", popup.getStringExtra(PupAuthActivity.EXTRA_SOCIAL));
        LLHSDKBridge.checkShowPupAuth();
        // A second check opens no further popup.
        assertNull(started());
    }
}
