/*
 * Base background task for account operations. It keeps the launching Activity for its subclasses,
 * and their doInBackground overrides replace its default false result.
 */
package com.zenvatec.lockapp.tasks;

import android.app.Activity;
import android.os.AsyncTask;

public class BaseUserAccountAsyncTask extends AsyncTask<String, Void, Boolean> {
    protected Activity mActivity;

    public BaseUserAccountAsyncTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return false;
    }
}
