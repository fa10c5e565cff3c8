package sh.lilith.lilithforum.common;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** The forum's state: the forum activity on screen, from its onCreate to its onDestroy. */
public class LilithForumInternal {
    private static final LilithForumInternal sInstance = new LilithForumInternal();
    private WeakReference<Activity> mActivityRef;

    public static LilithForumInternal getInstance() {
        return sInstance;
    }

    public void attachActivity(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    public void detachActivity(Activity activity) {
        if (mActivityRef != null && mActivityRef.get() == activity) {
            mActivityRef = null;
        }
    }
}
