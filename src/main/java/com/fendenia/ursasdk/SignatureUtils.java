/*
 * Hashes the app's own signing certificate with SHA-256 and returns it as a hex string, giving an
 * empty string instead of throwing on any failure.
 */
package com.fendenia.ursasdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;

public class SignatureUtils {

    /**
     * SHA-256 of the app's signing certificate as lowercase hex (64 chars), "" if it cannot be
     * read.
     */
    public static String getSha256(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first entry of the signatures array is hashed; an app with no signatures
            // returns "" before this point.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to 0..255 and padded to two digits, so byte -1 becomes 255
                // and prints as "ff", and byte 10 prints as "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            Log.e("UrsaSDK", "getSha256: " + e);
            return "";
        }
    }
}
