/*
 * Checks that two strategies of the same class keep apart what started each of them. Manual leaves
 * pre-login open so the test can finish it with notifyPreLoginFinish, and it records the codes its
 * re-auth step hears.
 */
package com.galnotra.sdk.base.strategy.login;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseLoginStrategyTest {
    /** A strategy whose pre-login the test finishes; it keeps the codes its re-auth step hears. */
    private static class Manual extends BaseLoginStrategy {
        final List<Integer> reAuths = new ArrayList<>();

        Manual() {
            super(null, LoginType.TYPE_GOOGLE_LOGIN, null);
        }

        @Override
        protected void doPreLogin(Map<String, String> loginInfoMap) {
        }

        @Override
        protected void onActionReAuth(boolean isSuccess, int errCode, int type, Bundle extra) {
            reAuths.add(errCode);
        }
    }

    @Test
    public void eachStrategyFollowsItsOwnStart() {
        Manual login = new Manual();
        Manual reAuth = new Manual();
        login.startLogin();
        reAuth.startActionReAuth(0, null); // before the login's pre-login finishes
        // The login's failure -20 must not reach re-auth, even though the other strategy started a
        // re-auth before it. Only the re-auth strategy's -21 is recorded.
        login.notifyPreLoginFinish(false, -20, new HashMap<>());
        reAuth.notifyPreLoginFinish(false, -21, new HashMap<>());
        assertEquals(List.of(), login.reAuths);
        assertEquals(List.of(-21), reAuth.reAuths);
    }
}
