/*
 * Turns an error code into a message and shows it as a short centered toast, with a
 * caller-supplied error table taking priority over the default abroad one.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.common.error.AbroadError;
import com.galnotra.sdk.common.error.IComplexError;
import com.galnotra.sdk.common.widget.CommonToast;

public class AbroadWidgetUtils {

    public static void handleCommonError(Context context, int error_code, String msg, boolean force) {
        handleCommonError(context, error_code, msg, force, null);
    }

    /**
     * Returns at once without a context; otherwise asks the supplied complexError for text first
     * and uses a new AbroadError only when that yields nothing, so an empty final text shows no
     * toast.
     */
    public static void handleCommonError(Context context, int error_code, String msg, boolean force, IComplexError complexError) {
        if (context == null) {
            return;
        }

        String errMsg = "";
        if (complexError != null) {
            errMsg = CommonWidgetUtils.getFinalErrorMsg(context, error_code, msg, complexError);
        }
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = CommonWidgetUtils.getFinalErrorMsg(context, error_code, msg, new AbroadError());
        }
        if (!TextUtils.isEmpty(errMsg))
            CommonToast.makeCommonText(context, errMsg, Toast.LENGTH_SHORT).showAtCenter();
    }

    /**
     * Same as {@link AbroadWidgetUtils#handleCommonError(Context, int, String, boolean)} with an empty message.
     */
    public static void handleCommonError(Context context, int error_code) {
        handleCommonError(context, error_code, "", false);
    }
}
