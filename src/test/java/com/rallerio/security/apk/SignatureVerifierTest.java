/*
 * Checks that SignatureVerifier.extractHashKey digests the package's signing certificate into
 * lowercase hex. Two signers are installed, and the expected value is the well-known SHA-256 of
 * "abc", the last one, so the first signer, "x", must play no part. An unknown algorithm name must
 * give an empty string rather than an exception.
 */
package com.rallerio.security.apk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    @Test
    public void digestOfLastSignerInLowercaseHex() {
        Context context = RuntimeEnvironment.getApplication();
        SigningInfo signing = new SigningInfo();
        shadowOf(signing).setSignatures(new Signature[]{new Signature("x".getBytes()), new Signature("abc".getBytes())});
        // The signers go into Robolectric's package info before the activity is built, so
        // extractHashKey finds them when it looks the package up.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signingInfo = signing;
        SignatureVerifier verifier = Robolectric.buildActivity(SignatureVerifier.class).setup().get();

        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                verifier.extractHashKey("SHA-256", context.getPackageName()));
        assertEquals("", verifier.extractHashKey("NO-SUCH-DIGEST", context.getPackageName()));
    }
}
