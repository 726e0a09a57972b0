/*
 * Keeps the Google+ user's id, name and picture in static fields, together with the
 * GoogleApiClient used at sign-in, and hands the password to UserController. existsUser checks
 * only the three stored fields and, unlike the Facebook variant, ignores the client's connection
 * state. deleteUserData reads the client stored by setUserData, so it must run after that call.
 */
package com.zenvatec.lockapp.user;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.zenvatec.lockapp.controller.UserController;

public class GoogleUser {

    private static String mUserId = null;

    private static String mUserName = null;

    private static String mProfilePicture = null;

    private static GoogleApiClient mGoogleApiClient;

    private static boolean mShouldDisconnect = false;

    public static void setUserData(String id, String name, String currentPassword, String profilePicture,
            GoogleApiClient googleApiClient) {
        mUserId = id;
        mUserName = name;
        mProfilePicture = profilePicture;
        mGoogleApiClient = googleApiClient;
        UserController.setCurrentPassword(currentPassword);
    }

    public static boolean existsUser() {
        return ((mUserId != null) && (mUserName != null) && (mProfilePicture != null));
    }

    public static void deleteUserData() {
        mUserId = null;
        mUserName = null;
        mProfilePicture = null;
        // Revoking needs a connected client; afterwards connect is issued again on the same client
        // object.
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
            mGoogleApiClient.connect();
        }
    }

    public static String getUserId() {
        return mUserId;
    }

    public static String getUserName() {
        return mUserName;
    }

    public static String getProfilePicture() {
        return mProfilePicture;
    }

}
