/*
 * Keeps the Twitter user in static fields and mirrors them to AppPreferences so the login survives
 * a restart. setUserData writes both memory and preferences, and deleteUserData nulls both.
 * existsSavedUser reloads the in-memory fields from preferences when all four stored values are
 * present. The password is not held in a field here but is forwarded to UserController on every
 * load.
 */
package com.zenvatec.lockapp.user;

import android.content.Context;

import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.utils.AppPreferences;

public class TwitterUser {

    private static String mUserId = null;

    private static String mUserName = null;

    private static String mProfilePicture = null;

    public static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";

    public static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    public static final String TWITTER_CALLBACK_URL = "oauth://zenvatecTwitter";

    /** Query parameter carrying the Twitter OAuth verifier */
    public static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

    public static void setUserData(Context context, String id, String userName, String password, String profilePicture) {
        setCurrentUserData(id, userName, password, profilePicture);
        AppPreferences appPreferences = new AppPreferences(context.getApplicationContext());
        appPreferences.saveTwitterId(id);
        appPreferences.saveTwitterName(userName);
        appPreferences.saveTwitterPassword(password);
        appPreferences.saveTwitterPicture(profilePicture);
    }

    /**
     * Shared by setUserData and existsSavedUser, so both paths fill the same fields and update
     * UserController's password the same way.
     */
    private static void setCurrentUserData(String id, String userName, String password, String picture) {
        mUserId = id;
        mUserName = userName;
        mProfilePicture = picture;
        UserController.setCurrentPassword(password);
    }

    /**
     * Checks memory only, so after a process restart it returns false until existsSavedUser has
     * reloaded the fields.
     */
    public static boolean existsUser() {
        return ((mUserId != null) && (mUserName != null) && (mProfilePicture != null));
    }

    public static void deleteUserData(Context context) {
        mUserId = null;
        mUserName = null;
        mProfilePicture = null;
        AppPreferences appPreferences = new AppPreferences(context.getApplicationContext());
        // Saving null removes each key, so the getters used by existsSavedUser fall back to their
        // null default and report no saved user.
        appPreferences.saveTwitterId(null);
        appPreferences.saveTwitterName(null);
        appPreferences.saveTwitterPassword(null);
        appPreferences.saveTwitterPicture(null);
    }

    public static boolean existsSavedUser(Context context) {
        AppPreferences appPreferences = new AppPreferences(context.getApplicationContext());
        String userId = appPreferences.getTwitterId();
        String userName = appPreferences.getTwitterName();
        String password = appPreferences.getTwitterPassword();
        String picture = appPreferences.getTwitterPicture();
        // All four values must be present. A partial record, for example a stored id and name with
        // no picture, is ignored and leaves the in-memory fields untouched.
        if (userId != null && userName != null && password != null && picture != null) {
            TwitterUser.setCurrentUserData(userId, userName, password, picture);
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
