/*
 * Starts the app under Robolectric and checks the state the SDK bridge ends in. With StandInServer
 * answering, the init state is 3 and the app id is 1001. With the server stopped, the state is 4
 * and the fail code is -2. The second test restarts the server on port 18650 in finally, so later
 * tests find it running.
 */
package com.fendenia.ursasdk;

import static org.junit.Assert.assertEquals;

import com.fendenia.UrsaApp;
import com.fendenia.llhsdk.LLHSDKBridge;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.special.uiless.LilithUILess;
import com.galnotra.server.StandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Android starts the app; the launcher opens the player, which inits the SDK config. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void start_initsTheSdkConfig() {
        UrsaApp.launch();
        assertEquals(LilithUILess.class, LilithSDK.getInstance().getClass());
        // The expected init state here is 3, against 4 when the server is down in the next test.
        assertEquals(3, LLHSDKBridge.getSDKInitState());
        assertEquals("1001", LLHSDKBridge.getAppId());
        // Calling initLLHConfig again after a finished init must leave the state at 3; waitFor
        // polls until that holds.
        LLHSDKBridge.initLLHConfig();
        TestSDK.waitFor(() -> LLHSDKBridge.getSDKInitState() == 3);
    }

    @Test
    public void start_withoutTheConfigServer_endsInInitFail() {
        StandInServer.stop();
        try {
            // A fresh process lets the player activity run the config init again, this time with
            // no server to answer.
            UrsaApp.freshProcess();
            Robolectric.buildActivity(UrsaUnityPlayerActivity.class).setup();
            TestSDK.waitFor(() -> LLHSDKBridge.getSDKInitState() == 4);
            assertEquals("-2", LLHSDKBridge.getSDKInitFailCode());
        } finally {
            StandInServer.start(18650);
        }
    }
}
