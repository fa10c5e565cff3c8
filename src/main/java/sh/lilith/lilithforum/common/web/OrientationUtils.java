package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/** The orientation the forum shows in. */
public class OrientationUtils {
    private static final String LAST_USER_ORIENTATION = "lilith_forum_sp_param_last_user_orientation";

    /**
     * The orientation the activity was asked for; else the last one the forum set (kept in the
     * preferences named after the activity's class); else the one it shows in now.
     */
    public static int getOrientation(Activity activity) {
        int requested = activity.getRequestedOrientation();
        if (requested != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return requested;
        }
        int last = activity.getSharedPreferences(activity.getClass().getName(), Activity.MODE_PRIVATE)
                .getInt(LAST_USER_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (last != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return last;
        }
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
