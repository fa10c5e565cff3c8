/*
 * Checks notch detection in two ways. NotchUtils reads the display cutout from the launched
 * player's window insets. Each vendor NotchBase subclass must report no notch under Robolectric.
 * The cutout is put into the window's insets state, and init is then called again so it reads the
 * new state.
 */
package com.fendenia.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;
import com.fendenia.UrsaApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game asks NotchUtils once the player shows; the vendors' own checks on a device without them. */
@RunWith(RobolectricTestRunner.class)
public class NotchUtilsTest {

    // the window manager reports an 80 px cutout at the top in the window's insets
    private static void giveCutout(Activity act) {
        // The view root's insets controller holds the state that the decor view's insets come
        // from; a copy of it is edited and passed back through onStateChanged.
        ViewRootImpl root = act.getWindow().getDecorView().getViewRootImpl();
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        // The safe inset is 80 px at the top and the bounding rect spans x 500 to 580 and y 0 to
        // 80, so the expected notch height is 80.
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(500, 0, 580, 80), null, null));
        root.getInsetsController().onStateChanged(state);
        // Idling the main looper lets the insets change be dispatched before init reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void init_thenNotchFromTheWindowCutout() {
        Activity player = UrsaApp.launch();
        NotchUtils.init();
        // Before any cutout the window reports none, so hasNotch is false and the height is 0.
        assertFalse(NotchUtils.hasNotch());
        assertEquals(0, NotchUtils.getNotchHeight());

        giveCutout(player);
        NotchUtils.init();
        assertTrue(NotchUtils.hasNotch());
        assertEquals(80, NotchUtils.getNotchHeight());
    }

    @Test
    public void vendorChecks_noNotchOnADeviceWithoutThem() {
        Activity act = UrsaApp.launch();
        // All four vendor checks are built on the same activity; each assertion uses the class's
        // simple name as its message, so a failure names the vendor.
        for (NotchBase n : new NotchBase[] {new NotchHuaWei(act), new NotchXiaoMi(act), new NotchOppo(act), new NotchVivo(act)}) {
            assertFalse(n.getClass().getSimpleName(), n.hasNotch());
            assertEquals(n.getClass().getSimpleName(), 0, n.getNotchHeight());
        }
    }
}
