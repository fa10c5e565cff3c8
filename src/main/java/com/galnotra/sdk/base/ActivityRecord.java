/*
 * Keeps weak references to live SDK activities, so finishAll can close them without keeping them
 * from being collected. add and remove are synchronized. finishAll copies and clears the list
 * under the lock, then finishes the activities outside it.
 */
package com.galnotra.sdk.base;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The SDK's open activities (BaseActivity and the SDK's web page record themselves), so that the SDK can close its UI. */
public class ActivityRecord {
    private static final ActivityRecord sInstance = new ActivityRecord();
    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    public static ActivityRecord getInstance() {
        return sInstance;
    }

    public synchronized void add(Activity activity) {
        mActivities.add(new WeakReference<>(activity));
    }

    public synchronized void remove(Activity activity) {
        // Walks backwards so removing an index doesn't skip the next entry; it also drops cleared
        // references and every entry of an activity added twice.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity a = mActivities.get(i).get();
            if (a == null || a == activity) {
                mActivities.remove(i);
            }
        }
    }

    /** Finishes every recorded activity. */
    public void finishAll() {
        List<WeakReference<Activity>> activities;
        synchronized (this) {
            activities = new ArrayList<>(mActivities);
            mActivities.clear();
        }
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            // Skips collected activities and ones already finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
