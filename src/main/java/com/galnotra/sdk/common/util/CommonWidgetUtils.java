package com.galnotra.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.common.error.IComplexError;

public class CommonWidgetUtils {

    /**
     * The table's text for the code, else msg, with the code appended; empty when both are empty.
     */
    public static String getFinalErrorMsg(Context context, int errorCode, String msg, IComplexError complexError) {
        String errMsg = complexError.getErrorMsg(context, errorCode);
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = msg;
        }
        return jointMsgAndCode(errMsg, errorCode);
    }

    /**
     * "msg(code)"; an empty or null msg is returned as it is, so nothing gets shown.
     */
    public static String jointMsgAndCode(String msg, int errorCode) {
        if (TextUtils.isEmpty(msg)) {
            return msg;
        }
        return msg + "(" + errorCode + ")";
    }

    /**
     * The codes already follow the unified table, so they pass unchanged.
     */
    public static int getFinalErrCode(int errorCode) {
        return errorCode;
    }
}
