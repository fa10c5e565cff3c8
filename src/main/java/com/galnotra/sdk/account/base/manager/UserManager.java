/*
 * Keeps the signed-in user and its detail in memory and in a private SharedPreferences file, each
 * stored as a JSON string. Each public method first calls load, which reads the file again only
 * when the SDK's context exists and differs from the one last read. After that the method works on
 * the in-memory copy, and the setters write both values back through save. Every public method is
 * synchronized on the one shared instance.
 */
package com.galnotra.sdk.account.base.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.common.util.LLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current user and its detail, kept in SharedPreferences so that a restart finds them. They
 * are read from the SDK's context when it changes (first use, or a new application).
 */
public class UserManager {
    private static final String TAG = "UserManager";
    private static final String SP_NAME = "lilith_sdk_user";
    private static final String KEY_USER = "current_user";
    private static final String KEY_DETAIL = "current_user_detail";
    private static final UserManager sInstance = new UserManager();

    /**
     * This is the context the fields were last read from. It is compared by identity, so a
     * different context object makes load read the file again.
     */
    private Context mLoadedFrom;
    private User mUser;
    private UserDetail mDetail;

    public static UserManager getInstance() {
        return sInstance;
    }

    public synchronized User getCurrentUser() {
        load();
        return mUser;
    }

    /** Saves the user as current; null logs out (the detail goes with it). */
    public synchronized void setCurrentUser(User user) {
        // Loading first stops a later read from replacing this value with the stored one. It also
        // means save writes back the stored detail, not an unread null.
        load();
        mUser = user;
        if (user == null) {
            mDetail = null;
        }
        save();
    }

    public synchronized void setCurrentUserDetail(UserDetail detail) {
        load();
        mDetail = detail;
        save();
    }

    private SharedPreferences prefs() {
        Context context = SDKConfig.INSTANCE.getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private void load() {
        Context context = SDKConfig.INSTANCE.getContext();
        // With no context, nothing is read and the fields keep what they already hold.
        if (context == null || context == mLoadedFrom) {
            return;
        }
        mLoadedFrom = context;
        SharedPreferences sp = prefs();
        try {
            String user = sp.getString(KEY_USER, null);
            String detail = sp.getString(KEY_DETAIL, null);
            mUser = user == null ? null : User.fromJson(new JSONObject(user));
            mDetail = detail == null ? null : UserDetail.fromJson(new JSONObject(detail));
        } catch (JSONException | IllegalArgumentException e) {
            // A value that fails to parse drops both the user and the detail. mLoadedFrom is
            // already set by then, so the same context does not retry the read.
            LLog.w(TAG, "saved user unreadable", e);
            mUser = null;
            mDetail = null;
        }
    }

    private void save() {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        // A null value removes its key from the file, and apply writes in the background.
        sp.edit().putString(KEY_USER, mUser == null ? null : mUser.toJson().toString())
                .putString(KEY_DETAIL, mDetail == null ? null : mDetail.toJson().toString())
                .apply();
    }
}
