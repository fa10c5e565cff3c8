package com.galnotra.sdk.base.scanlogin;

import android.net.Uri;
import android.text.TextUtils;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Scan-code login: the logged-in user scans the QR code another device shows (its text carries a
 * "ticket" parameter) and confirms; the server then logs that device in for the user.
 */
public class ScanLoginManager {
    /** No logged-in user to confirm with. */
    public static final int ERR_NO_USER = 10020002;

    /** Scan login is on in the config and a user is logged in. */
    public static boolean scanLoginValid() {
        return SDKConfig.INSTANCE.getConfigParams().isScanLoginEnabled()
                && UserManager.getInstance().getCurrentUser() != null;
    }

    /** The login ticket of a scanned QR text, or null when the code is not a login code. */
    static String ticketOf(String qrText) {
        Uri uri = qrText == null ? null : Uri.parse(qrText.trim());
        String ticket = uri != null && uri.isHierarchical() ? uri.getQueryParameter("ticket") : null;
        return TextUtils.isEmpty(ticket) ? null : ticket;
    }

    /** Logs the ticket's device in for the current user; the listener hears the reply on the main thread. */
    static void confirm(String ticket, HttpsEngine.HttpRequestListener listener) {
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            listener.onFinish(false, ERR_NO_USER, null, null, null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("ticket", ticket);
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("app_token", user.getAppToken());
        HttpsEngine.getInstance().postHttpsRequestAsync("/scan/confirm", params, null, listener);
    }
}
