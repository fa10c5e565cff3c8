package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Google Sign-In's account chooser (play-services-auth): shows the device's Google
 * account; choosing it returns the account built from the request (its id, the e-mail and name if
 * asked, an id token for the requested client id); back cancels. An app still signed in gets the
 * account back at once. The id token is "header.claims.signature" (base64url, HMAC-SHA256), which
 * the server stand-in checks with idToken().
 */
public class SignInHubActivity extends Activity {
    static final String EXTRA_CLIENT_ID = "client_id";
    static final String EXTRA_EMAIL = "request_email";
    static final String EXTRA_PROFILE = "request_profile";
    /** The Google account on this device. */
    public static final String DEVICE_EMAIL = "player.one@gmail.com";
    public static final String DEVICE_NAME = "Player One";
    private static final byte[] KEY = "stand-in google id token key".getBytes(StandardCharsets.UTF_8);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GoogleSignInClient.isSignedIn(this)) {
            choose();
            return;
        }
        Button account = new Button(this);
        account.setText(DEVICE_NAME + "\n" + DEVICE_EMAIL);
        account.setOnClickListener(v -> choose());
        setContentView(account);
    }

    private void choose() {
        Intent request = getIntent();
        String id = accountId(DEVICE_EMAIL);
        String email = request.getBooleanExtra(EXTRA_EMAIL, false) ? DEVICE_EMAIL : null;
        String clientId = request.getStringExtra(EXTRA_CLIENT_ID);
        GoogleSignInAccount account = new GoogleSignInAccount(id, email,
                request.getBooleanExtra(EXTRA_PROFILE, false) ? DEVICE_NAME : null,
                clientId == null ? null : idToken(id, email, clientId));
        GoogleSignInClient.setSignedIn(this, true);
        setResult(RESULT_OK, account.toIntent());
        finish();
    }

    /** The Google account id of an e-mail: 21 digits. */
    public static String accountId(String email) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(email.getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder("1");
            for (int i = 0; id.length() < 21; i++) {
                id.append((hash[i] & 0xff) % 10);
            }
            return id.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signed id token of an account (email may be null) for a client id. */
    public static String idToken(String id, String email, String clientId) {
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "https://accounts.google.com");
        claims.addProperty("aud", clientId);
        claims.addProperty("sub", id);
        if (email != null) {
            claims.addProperty("email", email);
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
