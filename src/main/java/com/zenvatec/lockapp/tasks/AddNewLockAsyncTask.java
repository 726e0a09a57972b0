/*
 * Adds a lock through UsersLocksController on a background thread, passing the ten string
 * parameters in the order the class comment gives and returning the controller's result.
 */
package com.zenvatec.lockapp.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenvatec.lockapp.controller.UsersLocksController;

/**
 * Takes, in order: account name, love name, date, message, public, show author, lock id, bridge
 * id, x and y position.
 */
public class AddNewLockAsyncTask extends AsyncTask<String, Void, Boolean> {

    private Activity mActivity;

    public AddNewLockAsyncTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        UsersLocksController controller = new UsersLocksController(mActivity);
        // Fewer than ten parameters throws ArrayIndexOutOfBoundsException here, on the background
        // thread.
        return controller.addNewLock(params[0], params[1], params[2], params[3], params[4],
                params[5], params[6], params[7], params[8], params[9]);
    }
}
