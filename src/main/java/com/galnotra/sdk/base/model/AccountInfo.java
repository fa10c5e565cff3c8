/*
 * Keeps an account's bound login types, each with its own info map, beside its bound contacts,
 * ids, token, region and extras. The bind queries check the map against two fixed type lists.
 * toJson and fromJson turn the whole object into JSON and back, and User uses them to store its
 * userInfo. Absent or null values come back as null rather than empty text, so a saved and
 * reloaded object matches the one written.
 */
package com.galnotra.sdk.base.model;

import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An account's bindings and details (User.userInfo): the login types bound to it with their
 * info (e.g. "bound_id"), the bound e-mail, phone and PGS name, the lilith id and token, the
 * extra values of the last bind, and whether it still needs binding.
 */
public class AccountInfo {
    /** The login types an abroad account can bind. */
    private static final List<LoginType> ABROAD_TYPES = Arrays.asList(LoginType.TYPE_EMAIL_LOGIN,
            LoginType.TYPE_LILITH_LOGIN, LoginType.TYPE_GOOGLE_LOGIN, LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
    /** The login types a domestic account can bind (type 1 is the phone there). */
    private static final List<LoginType> DOMESTIC_TYPES = Arrays.asList(LoginType.TYPE_EMAIL_LOGIN,
            LoginType.TYPE_QQ_LOGIN, LoginType.TYPE_WECHAT_LOGIN, LoginType.TYPE_WEIBO_LOGIN);

    /**
     * Insertion-ordered, so toJson writes the types in the order they were first bound.
     */
    private final Map<LoginType, Map<String, String>> mBound = new LinkedHashMap<>();
    /**
     * Holds the last bind's extra values, already turned into strings by putUserExtra.
     */
    private final Map<String, String> mExtra = new HashMap<>();
    private String mBindEmail;
    private String mBindPhone;
    private String mBindPGSName;
    private String mLilithId;
    private String mLilithToken;
    private String mSdkServerRegion;
    private String mGmOpenId;
    private boolean mNeedBindAccount;

    public void addBoundLoginType(LoginType type, Map<String, String> boundInfo) {
        if (type != null) {
            // The info map is copied, so later changes to the caller's map do not reach this
            // account. A null map is stored as an empty one. Binding a type again replaces its
            // info but keeps its first position in the order.
            mBound.put(type, boundInfo == null ? new HashMap<>() : new HashMap<>(boundInfo));
        }
    }

    public void addBoundLoginType(LoginType type) {
        addBoundLoginType(type, null);
    }

    public void removeBoundLoginType(LoginType type) {
        mBound.remove(type);
    }

    public boolean containsLoginType(LoginType type) {
        return mBound.containsKey(type);
    }

    /**
     * True as soon as any one of the four abroad types (e-mail, lilith, Google, Play Games) is
     * bound.
     */
    public boolean aboradHasBindAnyOne() {
        return hasAny(ABROAD_TYPES);
    }

    public boolean domesticHasBindAnyOne() {
        return hasAny(DOMESTIC_TYPES);
    }

    /**
     * Stops at the first list entry found in the map; an empty map gives false.
     */
    private boolean hasAny(List<LoginType> types) {
        for (LoginType type : types) {
            if (mBound.containsKey(type)) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the bundle's values as strings. */
    public void putUserExtra(Bundle extra) {
        if (extra != null) {
            for (String key : extra.keySet()) {
                // Each value goes through String.valueOf, so an int 5 is stored as "5" and a null
                // value as "null". A key already present is overwritten.
                mExtra.put(key, String.valueOf(extra.get(key)));
            }
        }
    }

    public String getBindEmail() {
        return mBindEmail;
    }

    public void setBindEmail(String bindEmail) {
        mBindEmail = bindEmail;
    }

    public void setBindPhone(String bindPhone) {
        mBindPhone = bindPhone;
    }

    public String getBindPGSName() {
        return mBindPGSName;
    }

    public void setBindPGSName(String bindPGSName) {
        mBindPGSName = bindPGSName;
    }

    public String getLilithId() {
        return mLilithId;
    }

    public void setLilithId(String lilithId) {
        mLilithId = lilithId;
    }

    public void setLilithToken(String lilithToken) {
        mLilithToken = lilithToken;
    }

    /** The region of the SDK server that keeps the account. */
    public String getSdkServerRegion() {
        return mSdkServerRegion;
    }

    public void setSdkServerRegion(String sdkServerRegion) {
        mSdkServerRegion = sdkServerRegion;
    }

    /** The account's open id for the game's servers. */
    public String getGmOpenId() {
        return mGmOpenId;
    }

    public void setGmOpenId(String gmOpenId) {
        mGmOpenId = gmOpenId;
    }

    public void setNeedBindAccount(boolean needBindAccount) {
        mNeedBindAccount = needBindAccount;
    }

    /**
     * Writes every field under a snake_case key. org.json drops a key whose value is null, so
     * unset strings are left out of the JSON, and opt reads them back as null.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray bound = new JSONArray();
            for (Map.Entry<LoginType, Map<String, String>> e : mBound.entrySet()) {
                // The type is written by its enum name, which is the form fromJson reads back with
                // valueOf.
                bound.put(new JSONObject().put("type", e.getKey().name()).put("info", new JSONObject(e.getValue())));
            }
            json.put("bound", bound).put("extra", new JSONObject(mExtra))
                    .put("bind_email", mBindEmail).put("bind_phone", mBindPhone).put("bind_pgs_name", mBindPGSName)
                    .put("lilith_id", mLilithId).put("lilith_token", mLilithToken).put("need_bind", mNeedBindAccount)
                    .put("sdk_region", mSdkServerRegion).put("gm_open_id", mGmOpenId);
        } catch (org.json.JSONException e) {
            // Turns the checked exception into an unchecked one, so callers need no catch.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Reads what toJson wrote. A missing "bound" array gives no bound types, and a missing "extra"
     * gives no extras.
     */
    static AccountInfo fromJson(JSONObject json) {
        AccountInfo info = new AccountInfo();
        JSONArray bound = json.optJSONArray("bound");
        for (int i = 0; bound != null && i < bound.length(); i++) {
            JSONObject item = bound.optJSONObject(i);
            // Enum valueOf throws IllegalArgumentException for any name that matches no LoginType
            // constant, including an empty one.
            info.addBoundLoginType(LoginType.valueOf(item.optString("type")), toMap(item.optJSONObject("info")));
        }
        info.mExtra.putAll(toMap(json.optJSONObject("extra")));
        info.mBindEmail = opt(json, "bind_email");
        info.mBindPhone = opt(json, "bind_phone");
        info.mBindPGSName = opt(json, "bind_pgs_name");
        info.mLilithId = opt(json, "lilith_id");
        info.mLilithToken = opt(json, "lilith_token");
        // A missing flag reads as false.
        info.mNeedBindAccount = json.optBoolean("need_bind");
        info.mSdkServerRegion = opt(json, "sdk_region");
        info.mGmOpenId = opt(json, "gm_open_id");
        return info;
    }

    /**
     * isNull is true both for an absent key and for JSON null, so both give null here, where
     * optString alone would give an empty string.
     */
    static String opt(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        // A null object gives an empty map. optString turns each value into text, so a number 3 is
        // stored as "3".
        for (Iterator<String> it = json == null ? null : json.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            map.put(key, json.optString(key));
        }
        return map;
    }
}
