/*
 * Holds the platform account id and token tied to one app uid. The public constructor takes only
 * the uid from a User, and the id and token are filled in by setters. toJson and fromJson turn it
 * into JSON and back.
 */
package com.galnotra.sdk.base.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The platform (lilith) account behind a user: its id and token. */
public class UserDetail {
    private final long mAppUid;
    private long mPlatformID;
    private String mPlatformToken;

    /**
     * Only the uid is taken from the user. The platform id stays 0 and the token stays null until
     * they are set.
     */
    public UserDetail(User user) {
        mAppUid = user.getAppUid();
    }

    private UserDetail(long appUid) {
        mAppUid = appUid;
    }

    public void setPlatformID(long platformID) {
        mPlatformID = platformID;
    }

    public void setPlatformToken(String platformToken) {
        mPlatformToken = platformToken;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("app_uid", mAppUid).put("platform_id", mPlatformID)
                    .put("platform_token", mPlatformToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static UserDetail fromJson(JSONObject json) {
        UserDetail detail = new UserDetail(json.optLong("app_uid"));
        // A missing id reads as 0 and a missing token as null, which matches what toJson writes
        // for an unset detail.
        detail.mPlatformID = json.optLong("platform_id");
        detail.mPlatformToken = AccountInfo.opt(json, "platform_token");
        return detail;
    }
}
