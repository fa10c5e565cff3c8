/*
 * Maps error codes to localized texts. Unlisted codes give null, so
 * CommonWidgetUtils.getFinalErrorMsg falls back to the caller's message.
 */
package com.galnotra.sdk.common.error;

import android.content.Context;

import com.galnotra.sdk.R;

/**
 * The default abroad error texts.
 */
public class AbroadError implements IComplexError {

    @Override
    public String getErrorMsg(Context context, int errorCode) {
        // Codes share a text by falling through: -3 and 107 give the invalid token text, and 1001
        // and 901 to 910 give the internal error text.
        switch (errorCode) {
            case -2: // network error
                return context.getString(R.string.lilith_sdk_abroad_err_network);
            case -3: // token illegal
            case 107:
                return context.getString(R.string.lilith_sdk_account_token_invalid);
            case 101: // user not found
                return context.getString(R.string.lilith_sdk_server_user_not_found);
            case 1001: // server internal error
            case 901:
            case 902:
            case 903:
            case 904:
            case 905:
            case 906:
            case 907:
            case 908:
            case 909:
            case 910:
                return context.getString(R.string.lilith_sdk_server_internal_error);
            default:
                return null;
        }
    }
}
