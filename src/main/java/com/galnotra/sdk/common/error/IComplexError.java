package com.galnotra.sdk.common.error;

import android.content.Context;

/**
 * A table of error texts by error code.
 */
public interface IComplexError {

    /**
     * The text for the code, or null when the table has none.
     */
    String getErrorMsg(Context context, int errorCode);
}
