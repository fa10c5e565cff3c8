package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.base.handler.LoginHandler;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.PublisherType;
import com.galnotra.sdk.common.constant.SendCodeScene;
import com.galnotra.sdk.common.constant.SendCodeType;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;
import com.galnotra.server.StandInServer;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Shared test set-up: a LilithSDK for tests, and helpers that wait and log in. */
public class TestSDK extends LilithSDK {

    /** A new SDK for this test's application (the last test's is dropped), the server reset, the config fetched. */
    public static TestSDK up() {
        return (TestSDK) up(TestSDK.class);
    }

    /** As up(), with the SDK created as the app does (e.g. LilithUILess). */
    public static LilithSDK up(Class<? extends LilithSDK> cls) {
        assertEquals(null, upAndConfigure(cls, "global_test"));
        return getInstance();
    }

    /** A new SDK, then its config for envId: null when it is fetched, else initFail's code. */
    public static String upAndConfigure(String envId) {
        return upAndConfigure(TestSDK.class, envId);
    }

    /** As up(), with one value of global_test's config changed (as its operators do) before it is fetched. */
    public static TestSDK upWith(String configKey, boolean value) {
        StandInServer.start(18650).reset();
        StandInServer.get().setConfigValue("global_test", configKey, value);
        assertEquals(null, configure(TestSDK.class, "global_test"));
        return (TestSDK) getInstance();
    }

    private static String upAndConfigure(Class<? extends LilithSDK> cls, String envId) {
        StandInServer.start(18650).reset();
        return configure(cls, envId);
    }

    private static String configure(Class<? extends LilithSDK> cls, String envId) {
        dropProcessStatics();
        LilithSDK sdk = getInstance(cls);
        sdk.init(RuntimeEnvironment.getApplication());
        String[] result = new String[1];
        sdk.initSDKConfig(Robolectric.buildActivity(Activity.class).setup().get(), new LLHConfiguration(
                PublisherType.TYPE_FARLIGHT, AreaCodeType.TYPE_ABROAD, null, envId), new ParkInitCallback() {
            public void initSuccess() {
                result[0] = "ok";
            }

            public void initFail(String code) {
                result[0] = code;
            }
        });
        waitFor(() -> result[0] != null);
        return "ok".equals(result[0]) ? null : result[0];
    }

    /** Runs the main looper until the condition holds (at most ~10 s). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            LockSupport.parkNanos(20_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Has the account service mail a code to the e-mail; returns the code. */
    public static String mailCode(String email) {
        int[] sent = {-1};
        AccountServiceFactory.getInstance().sendCode(email, SendCodeType.EMAIL, SendCodeScene.BIND,
                result -> sent[0] = result instanceof CallResult.Success ? 0 : 1);
        waitFor(() -> sent[0] >= 0);
        assertEquals(0, sent[0]);
        return StandInServer.get().lastMailCode(email);
    }

    /** Logs in with the device's Google account through LoginHandler, as a Google sign-in does. */
    public static User loginByGoogle() {
        String id = SignInHubActivity.accountId(SignInHubActivity.DEVICE_EMAIL);
        String token = SignInHubActivity.idToken(id, SignInHubActivity.DEVICE_EMAIL,
                SDKConfig.INSTANCE.getConfigParams().getGoogleClientId());
        HandlerFactory.get(LoginHandler.class).login(Map.of("type", "7", "auth_type", "0", "player_id", id,
                "pass", token), null, null);
        waitFor(() -> UserManager.getInstance().getCurrentUser() != null);
        return UserManager.getInstance().getCurrentUser();
    }

    /** Drops what a previous test's process left in the SDK's statics. */
    public static void dropProcessStatics() {
        setStatic(LilithSDK.class, "sInstance", null);
        setStatic(CommSendBroadcast.class, "sDidNotifyLoginSuccess", false);
    }

    private static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
