package com.galnotra.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.PublisherType;
import com.galnotra.server.StandInServer;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The SDK as the app gets it, for tests: a plain LilithSDK on the test's application. */
public class TestSDK extends LilithSDK {

    /** A new SDK inited on this test's application (Robolectric keeps statics between tests). */
    public static LilithSDK up() throws Exception {
        StandInServer.start(18650).reset();
        Field instance = LilithSDK.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        LilithSDK sdk = LilithSDK.getInstance(TestSDK.class);
        sdk.init(RuntimeEnvironment.getApplication());
        return sdk;
    }

    /** Inits the SDK and its config for envId; returns null on success, else the fail code. */
    public static String upAndConfigure(String envId) throws Exception {
        LilithSDK sdk = up();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] outcome = new String[1];
        sdk.initSDKConfig(activity, new LLHConfiguration(PublisherType.TYPE_FARLIGHT, AreaCodeType.TYPE_ABROAD, null, envId),
                new ParkInitCallback() {
                    @Override public void initSuccess() { outcome[0] = "ok"; }
                    @Override public void initFail(String code) { outcome[0] = code; }
                });
        await(() -> outcome[0] != null);
        return "ok".equals(outcome[0]) ? null : outcome[0];
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
