package com.galnotra.sdk.base.strategy;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A login or pay plug-in: the activity it works in (held weakly), its type and the listener of
 * its results.
 *
 * @param <L> the listener type
 * @param <T> the type enum
 */
public abstract class BaseStrategy<L, T> {
    private final WeakReference<Activity> mActivity;
    protected T mType;
    protected L mListener;

    protected BaseStrategy(Activity activity, T type, L listener) {
        mActivity = new WeakReference<>(activity);
        mType = type;
        mListener = listener;
    }

    /** The activity, or null once it is gone. */
    public Activity getActivity() {
        return mActivity.get();
    }

    public T getType() {
        return mType;
    }
}
