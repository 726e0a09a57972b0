/*
 * Stand-in for Google Play Services' ConnectionResult. A failed sign-in is resolved by the system's
 * account chooser for "com.google" accounts; picking one there lifts a revoked access.
 */
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final Context mContext;
    private final int mErrorCode;

    public ConnectionResult(Context context, int errorCode) {
        mContext = context;
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mErrorCode == SIGN_IN_REQUIRED;
    }

    public PendingIntent getResolution() {
        return hasResolution()
                ? PendingIntent.getActivity(mContext, 0, chooserIntent(), PendingIntent.FLAG_IMMUTABLE)
                : null;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            throw new IntentSender.SendIntentException("No resolution for error " + mErrorCode);
        }
        // Play Services sends the resolution's PendingIntent instead. Here access is un-revoked
        // before the chooser returns, so even a cancelled choice lets the next connect succeed
        // while an account exists.
        GoogleApiClient.setAccessRevoked(false);
        activity.startActivityForResult(chooserIntent(), requestCode);
    }

    private static Intent chooserIntent() {
        return AccountManager.newChooseAccountIntent(null, null,
                new String[] {GoogleApiClient.ACCOUNT_TYPE}, null, null, null, null);
    }
}
