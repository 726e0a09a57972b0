/*
 * Creates an account through AccountController on a background thread from the first two
 * parameters; mActivity comes from BaseUserAccountAsyncTask.
 */
package com.zenvatec.lockapp.tasks;

import android.app.Activity;

import com.zenvatec.lockapp.controller.AccountController;

public class CreateAccountAsyncTask extends BaseUserAccountAsyncTask {

    public CreateAccountAsyncTask(Activity activity) {
        super(activity);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        AccountController accountController = new AccountController(mActivity);
        return accountController.createUser(params[0], params[1]);
    }
}
