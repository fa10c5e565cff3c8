/*
 * Checks which toast, if any, the domestic and abroad error helpers show for a code. The text
 * comes from the helper's own code table, or else from the caller's message, and the code follows
 * it in parentheses. With no text, or with a null context, nothing is shown. For the abroad
 * helper, a caller's IComplexError table is asked before the default table.
 */
package com.galnotra.sdk.common.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.error.IComplexError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetUtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static String toast() {
        // String.valueOf gives the text null when no toast was shown.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void domesticShowsKnownCodesWithTheCode() {
        DomesticWidgetUtils.handleCommonError(app, -2, "ignored", false);
        assertEquals(app.getString(R.string.lilith_sdk_domestic_err_network) + "(-2)", toast());
        // The two-argument form looks codes up the same way, and 13002 has a fixed text in the
        // domestic table.
        DomesticWidgetUtils.handleCommonError(app, 13002);
        assertEquals("微信支付失败。(13002)", toast());
    }

    @Test
    public void domesticFallsBackForUnknownCodes() {
        DomesticWidgetUtils.handleCommonError(app, 5555, "from caller", false);
        // 5555 is in no table, so the caller's message is used.
        assertEquals("from caller(5555)", toast());
        // forced: the unknown-error text carries the code once
        DomesticWidgetUtils.handleCommonError(app, 5555);
        assertEquals("Unknown error(5555)", toast());
    }

    @Test
    public void domesticShowsNothingWithoutText() {
        DomesticWidgetUtils.handleCommonError(app, 5555, null, false);
        // Code 0 with no message shows nothing, even with the last flag true.
        DomesticWidgetUtils.handleCommonError(app, 0, null, true);
        // A null context shows nothing, even for a known code.
        DomesticWidgetUtils.handleCommonError(null, -2);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void abroadShowsTableTextElseCallerMessage() {
        AbroadWidgetUtils.handleCommonError(app, -2);
        assertEquals(app.getString(R.string.lilith_sdk_abroad_err_network) + "(-2)", toast());
        AbroadWidgetUtils.handleCommonError(app, 5555, "from caller", false);
        assertEquals("from caller(5555)", toast());
    }

    @Test
    public void abroadShowsNothingWithoutText() {
        // An empty caller message counts as no text.
        AbroadWidgetUtils.handleCommonError(app, 5555, "", true);
        AbroadWidgetUtils.handleCommonError(null, -2);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void abroadCallerTableComesFirst() {
        // This table answers only for -2 and returns null otherwise, so other codes fall through
        // to the default table.
        IComplexError table = (context, code) -> code == -2 ? "from table" : null;
        AbroadWidgetUtils.handleCommonError(app, -2, "", false, table);
        assertEquals("from table(-2)", toast());
        // nothing in the caller's table: the default one answers
        AbroadWidgetUtils.handleCommonError(app, 101, "", false, table);
        assertEquals(app.getString(R.string.lilith_sdk_server_user_not_found) + "(101)", toast());
    }
}
