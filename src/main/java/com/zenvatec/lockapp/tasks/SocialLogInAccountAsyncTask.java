/*
 * Logs in with a social account off the UI thread. doInBackground records the id and password from
 * its first two parameters, then passes them to AccountController.socialLogIn and returns its
 * Boolean.
 */
package com.zenvatec.lockapp.tasks;

import android.app.Activity;

import com.zenvatec.lockapp.controller.AccountController;

public class SocialLogInAccountAsyncTask extends BaseUserAccountAsyncTask {

    String mId;
    String mPassword;

    public SocialLogInAccountAsyncTask(Activity activity) {
        super(activity);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // These are kept in fields so getmId and getmPassword can report them after the task runs.
        // Before doInBackground sets them, both getters return null.
        mId = params[0];
        mPassword = params[1];
        AccountController accountController = new AccountController(mActivity);
        return accountController.socialLogIn(mId, mPassword);
    }

    /**
     * These overrides add nothing beyond the superclass behaviour.
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

    public String getmId() {
        return mId;
    }

    public String getmPassword() {
        return mPassword;
    }
}
