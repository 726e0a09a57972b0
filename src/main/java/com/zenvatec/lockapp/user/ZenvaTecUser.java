/*
 * Keeps the app's own account in static fields and in AppPreferences, handling the picture
 * separately from the id, name and password. setUserData saves the three credentials.
 * setUserPicture saves the picture and resets UserController's blurred picture. existsSavedUser
 * restores everything after a restart.
 */
package com.zenvatec.lockapp.user;

import android.content.Context;

import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.utils.AppPreferences;

public class ZenvaTecUser {

    private static String mUserId = null;

    private static String mUserName = null;

    private static String mProfilePicture = null;

    public static void setUserData(Context context, String id, String userName, String password) {
        setCurrentUserData(id, userName, password);
        AppPreferences appPreferences = new AppPreferences(context.getApplicationContext());
        appPreferences.saveZenvaTecUserId(id);
        appPreferences.saveZenvaTecUserName(userName);
        appPreferences.saveZenvaTecUserPassword(password);
    }

    /**
     * Used when restoring from preferences, so the picture is loaded too and may be null if none
     * was ever saved.
     */
    private static void setCurrentUserData(String id, String userName, String password, String picture) {
        mUserId = id;
        mUserName = userName;
        mProfilePicture = picture;
        UserController.setCurrentPassword(password);
    }

    /**
     * Leaves mProfilePicture as it was, so a login does not replace a picture already set by
     * setUserPicture.
     */
    private static void setCurrentUserData(String id, String userName, String password) {
        mUserId = id;
        mUserName = userName;
        UserController.setCurrentPassword(password);
    }

    public static void setUserPicture(Context context, String profilePicture) {
        mProfilePicture = profilePicture;
        // The blurred picture kept by UserController is reset to null on every picture change.
        UserController.setBlurredProfilePicture(null);
        AppPreferences appPreferences = new AppPreferences(context.getApplicationContext());
        appPreferences.saveZenvaTecUserPicture(profilePicture);
    }

    /**
     * Unlike the other user classes, the picture is optional here, so a user with only an id and a
     * name counts as present.
     */
    public static boolean existsUser() {
        return ((mUserId != null) && (mUserName != null));
    }

    public static void deleteUserData(Context context) {
        mUserId = null;
        mUserName = null;
        mProfilePicture = null;
        AppPreferences appPreferences = new AppPreferences(context.getApplicationContext());
        appPreferences.saveZenvaTecUserId(null);
        appPreferences.saveZenvaTecUserName(null);
        appPreferences.saveZenvaTecUserPassword(null);
        appPreferences.saveZenvaTecUserPicture(null);
    }

    public static boolean existsSavedUser(Context context) {
        AppPreferences appPreferences = new AppPreferences(context.getApplicationContext());
        String userId = appPreferences.getZenvatecUserId();
        String userName = appPreferences.getZenvaTecUserName();
        String password = appPreferences.getZenvaTecUserPassword();
        String picture = appPreferences.getZenvaTecUserPicture();
        // The picture is not required. For example, a saved id, name and password with no picture
        // still restores the user, with a null picture.
        if (userId != null && userName != null && password != null) {
            ZenvaTecUser.setCurrentUserData(userId, userName, password, picture);
            return true;
        }
        return false;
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
