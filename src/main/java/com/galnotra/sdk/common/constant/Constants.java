/*
 * Nested holders of SDK-wide constants: the result broadcast action, a preferences file name, and
 * the server path for each numeric command.
 */
package com.galnotra.sdk.common.constant;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Constants {

    public static class BroadcastConstants {
        /** The action of the SDK's app-local result broadcasts. */
        public static String getRequiredAction(Context context) {
            // Prefixed with the package name, so each app gets its own action, e.g.
            // "com.example.game.lilith.sdk.RESULT".
            return context.getPackageName() + ".lilith.sdk.RESULT";
        }
    }

    public static class SPConstants {
        public static final String SP_NAME_LAST_ACCOUNT = "lilith_sdk_last_account";
    }

    public static class HttpsConstants {
        /** A command's path on the SDK host. */
        public static final Map<Integer, String> CMD_FILE_MAP = new HashMap<>();

        static {
            CMD_FILE_MAP.put(1, "/account/login");
            CMD_FILE_MAP.put(2, "/account/send_code");
            CMD_FILE_MAP.put(7, "/account/bind");
            CMD_FILE_MAP.put(8, "/account/reset_password");
            CMD_FILE_MAP.put(9, "/account/delete");
            CMD_FILE_MAP.put(320, "/account/pgs_link");
            CMD_FILE_MAP.put(321, "/account/pgs_unlink");
            CMD_FILE_MAP.put(323, "/account/third_user_info");
            CMD_FILE_MAP.put(326, "/pay/google/order");
            CMD_FILE_MAP.put(327, "/pay/google/confirm");
            CMD_FILE_MAP.put(328, "/pay/google/product_type");
            CMD_FILE_MAP.put(329, "/pay/goods/consume");
            CMD_FILE_MAP.put(330, "/pay/cashier/config");
        }
    }
}
