/*
 * Loads the user's locks in the background through UsersLocksController, using the Activity held
 * by BaseUserAccountAsyncTask. The execute parameters are ignored, and the controller's Boolean is
 * returned.
 */
package com.zenvatec.lockapp.tasks;

import android.app.Activity;

import com.zenvatec.lockapp.controller.UsersLocksController;

public class GetUsersLocksAsyncTask extends BaseUserAccountAsyncTask {

    public GetUsersLocksAsyncTask(Activity activity) {
        super(activity);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        UsersLocksController locksController = new UsersLocksController(mActivity);
        return locksController.getLocks();
    }
}
