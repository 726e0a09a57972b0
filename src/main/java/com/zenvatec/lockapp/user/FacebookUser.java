/*
 * Holds the signed-in Facebook user's id, name and picture in static fields shared across the app,
 * and passes the password on to UserController. A user counts as present only while all three
 * fields are set and the active Facebook session is open. Deleting clears the fields and closes
 * that session.
 */
package com.zenvatec.lockapp.user;

import com.facebook.Session;
import com.zenvatec.lockapp.controller.UserController;

public class FacebookUser {

    private static String mUserId = null;

    private static String mUserName = null;

    private static String mProfilePicture = null;

    public static void setUserData(String id, String name, String currentPassword, String profilePicture) {
        mUserId = id;
        mUserName = name;
        mProfilePicture = profilePicture;
        UserController.setCurrentPassword(currentPassword);
    }

    public static boolean existsUser() {
        Session session = Session.getActiveSession();
        return ((mUserId != null) && (mUserName != null) && (mProfilePicture != null) && (session != null)
                && (session.isOpened()));
    }

    public static void deleteUserData() {
        mUserId = null;
        mUserName = null;
        mProfilePicture = null;
        Session session = Session.getActiveSession();
        // Closing clears the token, so the recursive call below finds the session no longer opened
        // and stops after clearing the already null fields again.
        if ((session != null) && (session.isOpened())) {
            session.closeAndClearTokenInformation();
            deleteUserData();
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
