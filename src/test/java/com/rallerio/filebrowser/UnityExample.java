/*
 * Runs as a JUnit test but asserts nothing; a person reads the printed output. After the launch it
 * prints the storage paths and then, for each comma-separated path in the "audio" system property,
 * the title, artist and artwork result. When the "cert" property names a certificate file, that
 * certificate becomes the package's only signer, and its digest is printed using the "algo"
 * property, SHA-256 by default.
 */
package com.rallerio.filebrowser;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.rallerio.security.apk.SignatureVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** Plays the Unity game's part: starts the plug-in and prints what its helpers return. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Robolectric.buildActivity(ExtendedActivity.class, pm.getLaunchIntentForPackage(pkg)).setup();

        System.out.println("storage paths: " + Arrays.toString(ExtendedActivity.getStoragePaths()));
        // With "audio" unset, splitting "" yields one empty string; the isEmpty check skips it, as
        // it does empty entries such as those in "a,,b".
        for (String audio : System.getProperty("audio", "").split(",")) {
            if (!audio.isEmpty()) {
                String artwork = ExtendedActivity.extracArtwork(audio);
                System.out.println(audio + ": title " + ExtendedActivity.getTitle(audio) + ", artist " + ExtendedActivity.getArtist(audio)
                        + ", artwork " + artwork + (new File(artwork).exists() ? " (written)" : " (none)"));
            }
        }

        if (System.getProperty("cert") != null) {
            SigningInfo signing = new SigningInfo();
            shadowOf(signing).setSignatures(new Signature[]{new Signature(Files.readAllBytes(Paths.get(System.getProperty("cert"))))});
            // Robolectric's package info is changed in place, so the verifier built next sees this
            // signer.
            shadowOf(pm).getInternalMutablePackageInfo(pkg).signingInfo = signing;
            String algo = System.getProperty("algo", "SHA-256");
            SignatureVerifier verifier = Robolectric.buildActivity(SignatureVerifier.class).setup().get();
            System.out.println("certificate " + algo + ": " + verifier.extractHashKey(algo, pkg));
        }
    }
}
