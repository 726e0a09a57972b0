/*
 * Holds one billing helper for the given public key, created on first request, plus an enabled
 * flag that callers set themselves.
 */
package com.zenvatec.lockapp.inappbillings;

import android.app.Activity;

import com.zenvatec.lockapp.inappbillings.utils.IabHelper;

public class Payments {

    private IabHelper mIabHelper = null;
    private Activity mCurrentActivity;
    private boolean isTheHelperEnabled;
    private String mInAppBillingKey;

    public Payments(String inAppBillingKey) {
        mInAppBillingKey = inAppBillingKey;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }
    /**
     * Call setCurrentActivity first, since the helper is built with the stored activity. Later
     * calls do nothing, so the helper keeps the first activity, and the flag is reset to false
     * only when the helper is created.
     */
    public void setIabHelper() {
        if(mIabHelper == null) {
            String base64EncodedPublicKey = mInAppBillingKey;
            mIabHelper = new IabHelper(mCurrentActivity, base64EncodedPublicKey);
            isTheHelperEnabled = false;
        }
    }

    public IabHelper getIabHelper() {
        return mIabHelper;
    }

    public boolean isTheHelperEnabled() {
        return isTheHelperEnabled;
    }

    public void setHelperEnabled(boolean mIsTheHelperEnabled) {
        isTheHelperEnabled = mIsTheHelperEnabled;
    }
}
