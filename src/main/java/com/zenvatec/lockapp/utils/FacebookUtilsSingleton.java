/*
 * Lazily creates one shared FacebookUtils on the first getInstance call and returns that same
 * object afterwards. Callers still have to call init on it before sharing.
 */
package com.zenvatec.lockapp.utils;

public class FacebookUtilsSingleton {

    private static FacebookUtils mFacebookUtil = null;

    private FacebookUtilsSingleton() {

    }

    private static void createInstance() {
        if (mFacebookUtil == null) {
            synchronized (FacebookUtils.class) {
                if (mFacebookUtil == null) {
                    mFacebookUtil = new FacebookUtils();
                }
            }
        }
    }

    public static FacebookUtils getInstance() {
        createInstance();
        return mFacebookUtil;
    }

}
