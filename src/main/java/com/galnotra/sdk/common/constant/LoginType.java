package com.galnotra.sdk.common.constant;

/**
 * An account's login kind: the server's login type and auth type. -1 means unset.
 */
public enum LoginType {
    TYPE_NONE(-1, -1),
    TYPE_EMAIL_LOGIN(1, 0),
    TYPE_LILITH_LOGIN(1, 1),
    TYPE_QQ_LOGIN(3, 0),
    TYPE_WECHAT_LOGIN(4, 0),
    TYPE_WEIBO_LOGIN(5, 0),
    TYPE_GOOGLE_LOGIN(7, 0),
    TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN(7, 1);

    private final int mLoginType;
    private final int mAuthType;

    LoginType(int loginType, int authType) {
        mLoginType = loginType;
        mAuthType = authType;
    }

    public int getLoginType() {
        return mLoginType;
    }

    public int getAuthType() {
        return mAuthType;
    }

    /**
     * The type for a login type and auth type; an auth type of -1 matches on the login type alone.
     * Null when none matches.
     */
    public static LoginType parseValue(int loginType, int authType) {
        for (LoginType type : values()) {
            if (type.mLoginType == loginType && (authType == -1 || type.mAuthType == authType)) {
                return type;
            }
        }
        return null;
    }
}
