/*
 * Both signOut and revokeAccess only clear one SharedPreferences flag and return a completed task;
 * the library contacts Google, and revoking also withdraws the app's granted access.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's client (play-services-auth): the sign-in intent (SignInHubActivity,
 * the account chooser) and sign-out / revoke, which forget the app's signed-in account so that the
 * next sign-in asks again.
 */
public class GoogleSignInClient {
    private static final String PREFS = "google_sign_in_stand_in";
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_CLIENT_ID, options.serverClientId)
                .putExtra(SignInHubActivity.EXTRA_EMAIL, options.requestEmail)
                .putExtra(SignInHubActivity.EXTRA_PROFILE, options.requestProfile);
    }

    public Task<Void> signOut() {
        setSignedIn(context, false);
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        setSignedIn(context, false);
        return Tasks.forResult(null);
    }

    static boolean isSignedIn(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("signed_in", false);
    }

    static void setSignedIn(Context context, boolean signedIn) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("signed_in", signedIn).apply();
    }
}
