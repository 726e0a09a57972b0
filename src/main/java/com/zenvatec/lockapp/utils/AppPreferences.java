/*
 * Wraps the app's default SharedPreferences with typed getters and setters for the app account,
 * the Twitter account, the Twitter OAuth tokens and a first-share flag. It also holds constant
 * keys and loader ids used elsewhere. Every instance opens the same default preferences file, so
 * instances created by different callers see the same values. Every save commits synchronously,
 * and every string getter returns null when its key is absent.
 */
package com.zenvatec.lockapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
    public static final String APP_PACKAGE = "com.zenvatec.lockapp";
    /**
     * Private key names. The Twitter fields use their own keys, so the app account and the Twitter
     * account are stored side by side.
     */
    private final String PREFERENCE_USER_ID = "PREFERENCE_USER_ID";
    private final String PREFERENCE_USER_NAME = "PREFERENCE_USER_NAME";
    private final String PREFERENCE_USER_PASSWORD = "PREFERENCE_USER_PASSWORD";
    private final String PREFERENCE_USER_PICTURE = "PREFERENCE_USER_PICTURE";
    private final String PREFERENCE_TWITTER_ID = "PREFERENCE_TWITTER_ID";
    private final String PREFERENCE_TWITTER_NAME = "PREFERENCE_TWITTER_NAME";
    private final String PREFERENCE_TWITTER_PASSWORD = "PREFERENCE_TWITTER_PASSWORD";
    /**
     * The Twitter picture is stored under this key, not under a Twitter-prefixed one. It must stay
     * distinct from PREFERENCE_USER_PICTURE, or the two accounts' pictures would overwrite each
     * other.
     */
    private final String PREFERENCE_PICTURE = "PREFERENCE_PICTURE";
    private final String PREFERENCE_TWITTER_OAUTH = "PREFERENCE_TWITTER_OAUTH";
    private final String PREFERENCE_TWITTER_OAUTH_SECRET = "PREFERENCE_TWITTER_OAUTH_SECRET";
    /**
     * Read by isFirstSharing with a default of true, so a fresh install counts as first sharing
     * until setIsFirstSharing(false) is saved.
     */
    private final String IS_FIRST_SHARING = "IS_FIRST_SHARING";
    /**
     * Has the same string as the private PREFERENCE_USER_PICTURE, so outside code reading this key
     * gets the app account's saved picture.
     */
    public static final String PREFERENCE_USER_PICTURE_PUBLIC = "PREFERENCE_USER_PICTURE";
    /**
     * These public keys are only string constants here; nothing in this class reads or writes
     * them.
     */
    public static final String KEY_LOVE_NAME = "KEY_LOVE_NAME";
    public static final String KEY_MESSAGE = "KEY_MESSAGE";
    public static final String KEY_DATE = "KEY_DATE";
    public static final String KEY_ACCOUNT_NAME = "KEY_ACCOUNT_NAME";
    public static final String KEY_SHOW_AUTHOR = "KEY_SHOW_AUTHOR";
    public static final String KEY_USER_LOCK_SERVER_ID = "KEY_USER_LOCK_SERVER_ID";
    public static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";
    public static final String KEY_X_POSITION = "KEY_X_POSITION";
    public static final String KEY_Y_POSITION = "KEY_Y_POSITION";
    public static final String KEY_USER_ID = "KEY_USER_ID";
    public static final String KEY_IS_EDIT = "KEY_IS_EDIT";
    public static final String KEY_LOCK_ID_FOR_EDIT = "KEY_LOCK_ID_FOR_EDIT";
    public static final int KEY_IMAGE_GALLERY = 151;
    public static final String KEY_IS_PUBLIC = "KEY_IS_PUBLIC";
    public static final String KEY_LAYOUT_HEIGHT = "KEY_LAYOUT_HEIGHT";

    public static final String KEY_BRIDGE_SERVER_ID = "KEY_BRIDGE_SERVER_ID";
    public static final String KEY_BRIDGE_ID = "KEY_BRIDGE_ID";
    public static final String KEY_ONLY_USER_LOCKS = "KEY_ONLY_USER_LOCKS";

    // Loaders
    public static final int LOADER_BRIDGE_LIST_USER_LOCKS = 1001;
    /**
     * Loader ids must stay distinct from each other, because a loader is looked up by its id.
     */
    public static final int LOADER_BRIDGE_LIST = 1002;
    public static final int LOADER_BRIDGE_DETAIL_BRIDGE_DATA = 2001;
    public static final int LOADER_BRIDGE_DETAIL_LOCK_DATA = 2002;
    
    private Context mContext;

    private SharedPreferences mSharedPrefs;

    /**
     * One editor is created per instance and reused by every save. Each put is committed at once,
     * so no change waits for a later call.
     */
    private SharedPreferences.Editor mPrefsEditor;

    //ONLY INAPP-------------------------------------------
    public static final String KEY_INAPP_KEYS_PRICE = "KEY_INAPP_KEYS_PRICE";
    public static final String KEY_INAPP_KEYS_BOUGHT = "KEY_INAPP_KEYS_BOUGHT";
    public static final String KEY_INAPP_PRODUCT_ID = "KEY_INAPP_PRODUCT_ID";
    //-----------------------------------------------------
    public AppPreferences(Context context) {
        mContext = context;
        // The application context is used, so the preference store is not tied to the lifetime of
        // the Context passed in, although mContext still holds that original object.
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        mPrefsEditor = mSharedPrefs.edit();
    }

    public void setIsFirstSharing(boolean value) {
        mPrefsEditor.putBoolean(IS_FIRST_SHARING, value);
        // commit writes to disk before returning, so a read right afterwards sees the new value.
        // It blocks the calling thread while it writes.
        mPrefsEditor.commit();
    }
    public boolean isFirstSharing() {
        return mSharedPrefs.getBoolean(IS_FIRST_SHARING, true);
    }
    //====================ZENVATEC USER==================//
    public void saveZenvaTecUserId(String userId) {
        // Passing null removes the key; this is how the user classes clear stored data.
        mPrefsEditor.putString(PREFERENCE_USER_ID, userId);
        mPrefsEditor.commit();
    }

    public String getZenvatecUserId() {
        // Returns null if nothing was saved, which ZenvaTecUser treats as no saved account.
        return mSharedPrefs.getString(PREFERENCE_USER_ID, null);
    }

    public void saveZenvaTecUserName(String userName) {
        mPrefsEditor.putString(PREFERENCE_USER_NAME, userName);
        mPrefsEditor.commit();
    }

    public String getZenvaTecUserName() {
        return mSharedPrefs.getString(PREFERENCE_USER_NAME, null);
    }

    public void saveZenvaTecUserPassword(String userPassword) {
        mPrefsEditor.putString(PREFERENCE_USER_PASSWORD, userPassword);
        mPrefsEditor.commit();
    }

    public String getZenvaTecUserPassword() {
        return mSharedPrefs.getString(PREFERENCE_USER_PASSWORD, null);
    }

    public void saveZenvaTecUserPicture(String picture) {
        mPrefsEditor.putString(PREFERENCE_USER_PICTURE, picture);
        mPrefsEditor.commit();
    }

    public String getZenvaTecUserPicture() {
        return mSharedPrefs.getString(PREFERENCE_USER_PICTURE, null);
    }

    //====================TWITTER USER==================//
    public void saveTwitterId(String userId) {
        mPrefsEditor.putString(PREFERENCE_TWITTER_ID, userId);
        mPrefsEditor.commit();
    }

    public String getTwitterId() {
        return mSharedPrefs.getString(PREFERENCE_TWITTER_ID, null);
    }

    public void saveTwitterName(String userName) {
        mPrefsEditor.putString(PREFERENCE_TWITTER_NAME, userName);
        mPrefsEditor.commit();
    }

    public String getTwitterName() {
        return mSharedPrefs.getString(PREFERENCE_TWITTER_NAME, null);
    }

    public void saveTwitterPassword(String userPassword) {
        mPrefsEditor.putString(PREFERENCE_TWITTER_PASSWORD, userPassword);
        mPrefsEditor.commit();
    }

    public String getTwitterPassword() {
        return mSharedPrefs.getString(PREFERENCE_TWITTER_PASSWORD, null);
    }

    public void saveTwitterPicture(String picture) {
        mPrefsEditor.putString(PREFERENCE_PICTURE, picture);
        mPrefsEditor.commit();
    }

    public String getTwitterPicture() {
        return mSharedPrefs.getString(PREFERENCE_PICTURE, null);
    }

    /**
     * The token and the secret are separate keys, written by separate commits.
     */
    public void saveTwitterOAuth(String oauth) {
        mPrefsEditor.putString(PREFERENCE_TWITTER_OAUTH, oauth);
        mPrefsEditor.commit();
    }

    public String getTwitterOAuth() {
        return mSharedPrefs.getString(PREFERENCE_TWITTER_OAUTH, null);
    }

    public void saveTwitterOAuthSecret(String oauthSecret) {
        mPrefsEditor.putString(PREFERENCE_TWITTER_OAUTH_SECRET, oauthSecret);
        mPrefsEditor.commit();
    }

    public String getTwitterOAuthSecret() {
        return mSharedPrefs.getString(PREFERENCE_TWITTER_OAUTH_SECRET, null);
    }

}
