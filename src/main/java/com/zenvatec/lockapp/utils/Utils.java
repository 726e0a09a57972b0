/*
 * Small helpers for network state, SHA-256 hex digests, e-mail checks and dp-to-pixel conversion.
 */
package com.zenvatec.lockapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * One-way SHA-256 digest of the text, in lower-case hex. Passwords and social ids go to the
     * server only in this form.
     */
    public static String encryptedString(String text) {
        try {
            // The 32 digest bytes become 64 hex digits; %02x prints a negative byte as unsigned,
            // so -1 becomes "ff", and pads 10 to "0a".
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmailValid(String email) {
        // A null address gives false instead of throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static float dpToPx(int dp, Context context) {
        // For example, 16 dp on a screen of density 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
