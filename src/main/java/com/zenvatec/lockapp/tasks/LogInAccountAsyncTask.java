/*
 * Logs in through AccountController on a background thread with the first two parameters and
 * returns the controller's result; mActivity comes from BaseUserAccountAsyncTask.
 */
package com.zenvatec.lockapp.tasks;

import android.app.Activity;

import com.zenvatec.lockapp.controller.AccountController;

public class LogInAccountAsyncTask extends BaseUserAccountAsyncTask {

    public LogInAccountAsyncTask(Activity activity) {
        super(activity);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        AccountController accountController = new AccountController(mActivity);
        return accountController.accountLogIn(params[0], params[1]);
    }
}
