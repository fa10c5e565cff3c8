/*
 * Base for observers that react to one activity class. onUpdate filters SDK messages by the exact
 * class name of the activity in the first argument. It turns result and destroy messages into two
 * hooks that do nothing by default.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;

/**
 * Gets the activity results and the destruction of one activity class, as the SDK reports them.
 */
public abstract class ActivityLifeCycleObserver extends BaseObserver {
    private final String mActivityClassName;

    protected ActivityLifeCycleObserver(String activityClassName) {
        mActivityClassName = activityClassName;
    }

    @Override
    public void onUpdate(int msgId, Object[] args) {
        // Exact name match, so subclasses of the watched activity are ignored.
        if (args == null || args.length == 0 || !(args[0] instanceof Activity)
                || !args[0].getClass().getName().equals(mActivityClassName)) {
            return;
        }
        if (msgId == Observables.MSG_ACTIVITY_RESULT) {
            // Arguments follow BaseActivity's notify order: activity, request code, result code,
            // intent.
            onActivityResult((Integer) args[1], (Integer) args[2], (Intent) args[3]);
        } else if (msgId == Observables.MSG_ACTIVITY_DESTROYED) {
            onDestroy();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onDestroy() {
    }
}
