/*
 * Implements pre-login through Google Sign-In. The constructor builds a sign-in client from the
 * configured client id and registers a lifecycle observer whose onActivityResult routes the
 * sign-in result to handleActivityResult. doPreLogin copies the parameter map into mLocalLoginInfo
 * and starts the sign-in intent. handleActivityResult turns the account's id and ID token into
 * player_id and pass entries, copies them into mExtraInfo, and reports through
 * notifyPreLoginFinish, which is overridden to unregister the observer before delegating to the
 * base class.
 */
package com.galnotra.sdk.base.strategy.login.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.i18n.R;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

public class GoogleLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "GoogleLoginStrategy";
    /**
     * The sign-in intent is started with this request code, and onActivityResult only handles
     * results carrying it.
     */
    private static final int REQUEST_LOGIN_GOOGLE = 20001;
    private static final int REQUEST_GOOGLE_RESOLUTION = 20002;

    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInOptions mGoogleSignInOptions;
    /**
     * Holds the merged parameters plus the Google credentials; it is never cleared, so entries
     * from earlier runs persist unless overwritten.
     */
    private final Map<String,String> mLocalLoginInfo = new HashMap<String,String>();

    /**
     * Only the three-argument constructor exists, so createStrategy reaches it through its
     * fallback and mSDKContext stays null.
     */
    protected GoogleLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        super(activity, type, listener);
        // With no activity or an empty client id, the client and observer stay null, and
        // doPreLogin later reports failure code 10026000.
        if (activity == null) {
            return;
        }
        String clientId = SDKConfig.INSTANCE.getConfigParams().getGoogleClientId();
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        // The observer is built with the activity's class name and registered right away; preLogin
        // registers the same object again at the start of each run.
        mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                LLog.reportTraceLog(TAG,"onActivityResult requestCode = " + requestCode);
                switch (requestCode) {
                    case REQUEST_LOGIN_GOOGLE:
                        handleActivityResult(requestCode, resultCode, data);
                        break;
                }
            }

            @Override
            protected void onDestroy() {
                // When the activity is destroyed, the Google session is signed out and access
                // revoked, then the observer removes itself.
                if (mGoogleSignInClient != null) {
                    try {
                        mGoogleSignInClient.signOut();
                        mGoogleSignInClient.revokeAccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mActivityLifeCycleObserver != null) {
                    Observables.getInternal().deleteObserver(mActivityLifeCycleObserver);
                }
            }
        };
        Observables.getInternal().addObserver(mActivityLifeCycleObserver, 1);
        try {
            // The ID token is requested for the configured client id; it later becomes the pass
            // entry. If building throws, mGoogleSignInClient stays null and doPreLogin fails.
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(clientId).requestEmail();
            builder.requestProfile();
            mGoogleSignInOptions = builder.build();
            mGoogleSignInClient = GoogleSignIn.getClient(activity, mGoogleSignInOptions);
        } catch (Exception e) {
            LLog.e(TAG, "GoogleLoginStrategy: " + e.getMessage(), e);
        }
    }

    @Override
    public String getLoginName() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getResources().getString(R.string.lilith_sdk_google_login_name);
        }
        return super.getLoginName();
    }

    @Override
    public Map<String,String> getLoginInfo() {
        return mLocalLoginInfo;
    }

    @Override
    protected void doPreLogin(final Map<String,String> loginInfo) {
        if(loginInfo != null){
            // The base field mLoginInfo isn't read here, because the map from the start method
            // already includes it.
            mLocalLoginInfo.putAll(loginInfo);
        }
        final Activity activity = getActivity();
        if (activity == null || mGoogleSignInClient == null) {
            notifyPreLoginFinish(false, 10026000, mLocalLoginInfo);
            return;
        }
        doConnect(activity);
    }

    private void doConnect(final Activity activity) {
        try {
            // The intent is started in the completion listener whatever the revocation task's
            // outcome, and started directly if revokeAccess itself throws.
            mGoogleSignInClient.revokeAccess().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Intent intent = mGoogleSignInClient.getSignInIntent();
                    activity.startActivityForResult(intent, REQUEST_LOGIN_GOOGLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = mGoogleSignInClient.getSignInIntent();
            activity.startActivityForResult(intent, REQUEST_LOGIN_GOOGLE);
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // getResult throws ApiException when sign-in failed or was cancelled, and the catch turns
        // that into a failure report.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account == null) {
                notifyPreLoginFinish(false, 10026001, mLocalLoginInfo);
                return;
            }
            String openId = account.getId();
            String token = account.getIdToken();
            // A successful sign-in stores player_id = account id and pass = ID token in the map,
            // and the same two values under third_party_open_id and third_party_access_token in
            // mExtraInfo, which the base class then passes on to the login handler.
            mLocalLoginInfo.put("player_id", openId);
            mLocalLoginInfo.put("pass", token);
            mExtraInfo.putString("third_party_open_id", openId);
            mExtraInfo.putString("third_party_access_token", token);
            notifyPreLoginFinish(true, 0,mLocalLoginInfo);
        } catch (ApiException e) {
            int errCode = e.getStatusCode();
            // Only status 12501 is remapped; every other status code is reported unchanged, and
            // the log always records the raw status.
            if (errCode == 12501) {
                //自定义用户取消
                errCode = -20;
            }
            notifyPreLoginFinish(false, errCode,mLocalLoginInfo);
            LLog.reportThirdErrorLog("login_google",String.valueOf(e.getStatusCode()),e.getMessage());
        }
    }

    @Override
    protected void notifyPreLoginFinish(final boolean isSuccess, final int errCode, final Map<String,String> loginInfo) {
        // Runs for success and failure alike, including the early failure in doPreLogin, so later
        // activity results no longer reach handleActivityResult once a run has finished.
        Observables.getInternal().deleteObserver(mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(isSuccess, errCode, loginInfo);
    }
}
