/*
 * Syncs user data in the background by passing the first two string parameters to
 * AccountController.syncUserData and returning its Boolean outcome.
 */
package com.zenvatec.lockapp.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenvatec.lockapp.controller.AccountController;

public class GetUserDataAsyncTask extends AsyncTask<String, Void, Boolean>{

    private Activity mActivity;

    public GetUserDataAsyncTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        AccountController accountController = new AccountController(mActivity);
        // Callers must pass at least two strings to execute. With fewer, indexing throws
        // ArrayIndexOutOfBoundsException on the worker thread.
        return accountController.syncUserData(params[0], params[1]);
    }
}
