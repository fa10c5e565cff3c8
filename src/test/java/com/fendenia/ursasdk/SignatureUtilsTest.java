/*
 * Checks that SignatureUtils.getSha256 returns the lowercase hex SHA-256 of the package's signing
 * certificate bytes, and an empty string while the package has no signature.
 */
package com.fendenia.ursasdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilsTest {
    @Test
    public void getSha256_hexOfTheSigningCertificate() {
        Application app = RuntimeEnvironment.getApplication();
        // With no signatures set on the package info, the result is empty.
        assertEquals("", SignatureUtils.getSha256(app));
        // The signature is set directly on the package manager's stored package info, so the three
        // ASCII bytes of abc are what get hashed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("abc".getBytes(StandardCharsets.US_ASCII))};
        // the SHA-256 test vector of "abc" (FIPS 180-2)
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                SignatureUtils.getSha256(app));
    }
}
