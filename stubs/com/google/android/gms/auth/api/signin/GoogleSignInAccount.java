package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Google Sign-In's account (play-services-auth): the signed-in Google account's id,
 * e-mail, name and id token, carried in the sign-in result intent.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    Intent toIntent() {
        return new Intent().putExtra("account_id", id).putExtra("account_email", email)
                .putExtra("account_name", displayName).putExtra("account_id_token", idToken);
    }

    /** The account a result intent carries, or null. */
    static GoogleSignInAccount fromIntent(Intent data) {
        String id = data.getStringExtra("account_id");
        return id == null ? null : new GoogleSignInAccount(id, data.getStringExtra("account_email"),
                data.getStringExtra("account_name"), data.getStringExtra("account_id_token"));
    }
}
