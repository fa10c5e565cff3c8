/*
 * Checks when scan login may start and what its screen does with a scanned code. scanCodeLogin
 * puts the text in front of the camera before anything starts and opens a fresh game activity. It
 * returns null when ScanLoginManager says scan login is not valid; otherwise it builds the scan
 * screen from the intent the SDK started. confirm presses the confirm button and waits until the
 * message view shows the expected text, which is how the tests read results.
 */
package com.galnotra.sdk.base.scanlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.base.model.User;
import com.galnotra.server.StandInServer;
import com.galnotra.stubs.camera.QrScannerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scan login, SDK side: scan login is valid only with the config's switch and a user; scan, confirm, the ticket is logged in. */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest {

    /** As LLHSDKBridge.scanCodeLogin, with the camera pointed at qrText: the scan screen, or null when not valid. */
    private static ScanLoginActivity scanCodeLogin(String qrText) {
        // Set first so that the screen sees this text as soon as it starts scanning.
        QrScannerStandIn.setCodeInView(qrText);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        if (!ScanLoginManager.scanLoginValid()) {
            return null;
        }
        LilithSDK.getInstance().startScanLogin(game);
        ScanLoginActivity screen = Robolectric.buildActivity(ScanLoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Runs the queued scan work so the screen's message reflects the code.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.lilith_sdk_scan_message)).getText().toString();
    }

    /** Confirms on the screen and waits for the result it shows. */
    private static void confirm(Activity screen, String expected) {
        screen.findViewById(R.id.lilith_sdk_scan_confirm).performClick();
        // The confirm goes through the server, so the message changes later and the test polls.
        TestSDK.waitFor(() -> expected.equals(message(screen)));
    }

    @Test
    public void validOnlyWithTheSwitchOnAndAUser() {
        TestSDK.up();
        // No user is logged in yet, so no screen opens.
        assertNull(scanCodeLogin("any"));
        TestSDK.loginByGoogle();
        assertTrue(ScanLoginManager.scanLoginValid());
        // Configuring with qc_global_test succeeds, which returns null, and after that the check
        // fails.
        assertNull(TestSDK.upAndConfigure("qc_global_test"));
        assertFalse(ScanLoginManager.scanLoginValid());
    }

    @Test
    public void scanConfirmLogsTheTicketIn_aUsedTicketFails_anotherCodeIsNoLoginCode() {
        TestSDK.up();
        User user = TestSDK.loginByGoogle();
        String ticket = StandInServer.get().newScanTicket();
        // The code carries the server's ticket in the form the screen accepts, and the same text
        // is scanned again below.
        String qr = "lilithsdk://scanlogin?ticket=" + ticket;
        ScanLoginActivity screen = scanCodeLogin(qr);
        assertEquals(screen.getString(R.string.lilith_sdk_scan_login_confirm_tips), message(screen));
        confirm(screen, screen.getString(R.string.lilith_sdk_scan_login_success));
        // The server has recorded the logged-in user's uid against the ticket.
        assertEquals(Long.valueOf(user.getAppUid()), StandInServer.get().scanTicketUid(ticket));

        screen = scanCodeLogin(qr);
        // The ticket has been used by now, so the second confirm shows the fail text with code
        // 10050002.
        confirm(screen, screen.getString(R.string.lilith_sdk_scan_login_fail, 10050002));

        // For a URL that is not a scan-login code, the screen says that no code was found and
        // hides confirm, leaving only cancel.
        screen = scanCodeLogin("https://example.com/");
        assertEquals(screen.getString(R.string.lilith_sdk_scan_login_no_qrcode_detected), message(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.lilith_sdk_scan_confirm).getVisibility());
        screen.findViewById(R.id.lilith_sdk_scan_cancel).performClick();
        assertTrue(screen.isFinishing());
    }
}
