/*
 * Drives BindHandler and the account service's bind with a Google-logged-in user and records what
 * the handler publishes to the internal observables. Only messages 7, 320 and 321 are kept, each
 * as "msgId arg0 arg1". The tests wait on the size of that list because the handler answers
 * asynchronously. Some cases call onReceive directly with replies the server never sends, to reach
 * the handler's guard paths. The observer is removed after each test so it collects nothing
 * outside it.
 */
package com.galnotra.sdk.account.base.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.core.async.CallResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BindHandlerTest {
    /** "event success code" of each reply BindHandler tells. */
    private final List<String> replies = new ArrayList<>();
    /**
     * Filters by message id; the assertions below show args[0] is the success flag and args[1] the
     * code.
     */
    private final BaseObserver observer = new BaseObserver() {
        @Override
        public void onUpdate(int msgId, Object[] args) {
            if (msgId == 7 || msgId == 320 || msgId == 321) {
                replies.add(msgId + " " + args[0] + " " + args[1]);
            }
        }
    };
    /**
     * Resolved when the test instance is constructed, which is before setUp brings the SDK up.
     */
    private final BindHandler handler = HandlerFactory.get(BindHandler.class);

    @Before
    public void setUp() {
        TestSDK.up();
        Observables.getInternal().addObserver(observer, 0);
    }

    @After
    public void tearDown() {
        Observables.getInternal().deleteObserver(observer);
    }

    /** Binds as LilithUILess.startBindEmail does; "ok" or the error code. */
    private String bindEmail(String email, String code) {
        EmailLoginParams params = new EmailLoginParams();
        params.setAccount(email);
        params.setCode(code);
        String[] result = new String[1];
        // An Error result becomes its numeric code and any other result becomes "ok"; the activity
        // is built but not taken through setup.
        AccountServiceFactory.getInstance().bind(Robolectric.buildActivity(Activity.class).get(), params, r ->
                result[0] = r instanceof CallResult.Error ? "" + ((CallResult.Error<?>) r).getCode() : "ok");
        TestSDK.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void emailBindFillsTheBoundEmailAndSavesTheLastLoginId() {
        User user = TestSDK.loginByGoogle();
        String code = TestSDK.mailCode("bind@example.com");
        // The wrong code is whichever of 000000 and 111111 differs from the mailed one, so it can
        // never match by chance; the bind fails with 11010, and the mailed code still works on the
        // next call.
        assertEquals("11010", bindEmail("bind@example.com", code.equals("000000") ? "111111" : "000000"));
        assertEquals("ok", bindEmail("bind@example.com", code));

        User bound = UserManager.getInstance().getCurrentUser();
        assertEquals("bind@example.com", bound.userInfo.getBindEmail());
        assertTrue(bound.userInfo.containsLoginType(LoginType.TYPE_EMAIL_LOGIN));
        // A successful e-mail bind also stores the current app uid under last_login_ID in the
        // last-account preferences; the 0 default would show it was never written.
        assertEquals(user.getAppUid(), RuntimeEnvironment.getApplication().getSharedPreferences(
                Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE).getLong("last_login_ID", 0));
    }

    @Test
    public void playGamesLinkAndUnlink() {
        TestSDK.loginByGoogle();
        // The link answers with message 320 and the unlink with 321; waiting on the list size
        // makes each check run after its reply.
        handler.linkGPSMap(Map.of("player_id", "g-4242", "player_name", "Ursa Player"), null);
        TestSDK.waitFor(() -> replies.size() == 1);
        User user = UserManager.getInstance().getCurrentUser();
        assertTrue(user.userInfo.containsLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN));
        assertEquals("Ursa Player", user.userInfo.getBindPGSName());

        handler.unLinkGPSMap();
        TestSDK.waitFor(() -> replies.size() == 2);
        user = UserManager.getInstance().getCurrentUser();
        assertFalse(user.userInfo.containsLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN));
        assertEquals("", user.userInfo.getBindPGSName());
        // A second unlink reaches the server with nothing linked, and the server's code 104 is
        // published with success false.
        handler.unLinkGPSMap(); // nothing left to unlink: the server's code comes through
        TestSDK.waitFor(() -> replies.size() == 3);
        // A success with a null body is published as "321 true 0", so a missing body does not turn
        // an unlink into a failure.
        handler.onReceive(321, Map.of(), null, true, 0, null); // a success with no reply body
        assertEquals(List.of("320 true 0", "321 true 0", "321 false 104", "321 true 0"), replies);
    }

    @Test
    public void bindFailureCodes() throws Exception {
        // the server binds, but the account is no longer the current user
        User user = TestSDK.loginByGoogle();
        // The current user is cleared before the reply arrives, so even though the server accepts
        // the bind, the handler publishes 10021011.
        UserManager.getInstance().setCurrentUser(null);
        Map<String, String> params = Map.of("app_uid", "" + user.getAppUid(), "app_token", user.getAppToken(),
                "type", "1", "auth_type", "0", "player_id", "gone@example.com", "code", TestSDK.mailCode("gone@example.com"));
        handler.accountBind(params, null);
        TestSDK.waitFor(() -> replies.size() == 1);
        // replies the server does not send: no request attributes, then no token
        handler.onReceive(7, null, null, true, 0, new JSONObject());
        handler.onReceive(7, params, null, true, 0, new JSONObject().put("app_uid", 5));
        assertEquals(List.of("7 false 10021011", "7 false 10021009", "7 false 10021010"), replies);
    }
}
