/*
 * Computes a hex digest of this app's own signing certificate, reading signers through the API
 * that matches the running SDK level. The digest bytes are then hex-encoded by a helper.
 */
package com.rallerio.security.apk;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes a hex digest of the apk signing certificate.
 */
public class SignatureVerifier extends UnityPlayerActivity {

    /**
     * The type parameter names a MessageDigest algorithm. If the algorithm is unknown or the
     * package lookup fails, the hash stays empty and an empty string is returned.
     */
    public String extractHashKey(String type, String pkg) {
        byte[] hash = new byte[0];
        try {
            PackageManager pm = this.getPackageManager();
            //noinspection deprecation
            Signature[] sigs = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures
                    : pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
            // The digest of the last signer is kept
            for (Signature sig : sigs) {
                byte[] certData = sig.toByteArray();
                MessageDigest messageDigest = MessageDigest.getInstance(type);
                messageDigest.update(certData);
                hash = messageDigest.digest();
            }
        } catch (NoSuchAlgorithmException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return bytesToHex(hash);
    }

    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so it prints "ff"
            // rather than a sign-extended "ffffffff".
            String s = Integer.toHexString(b & 0xff);
            // A value like 10 gives "a", so the padding zero keeps each byte two characters wide,
            // e.g. "0a".
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
