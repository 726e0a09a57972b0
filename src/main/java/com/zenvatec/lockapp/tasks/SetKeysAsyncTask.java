/*
 * Stores a new keys value in the background. The first Integer given to execute goes to
 * KeysController.setNewKeys, and the task returns that call's Boolean result.
 */
package com.zenvatec.lockapp.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenvatec.lockapp.controller.KeysController;

public class SetKeysAsyncTask extends AsyncTask<Integer, Void, Boolean>{

    private Activity mActivity;

    public SetKeysAsyncTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        KeysController keysController = new KeysController(mActivity);
        // Only params[0] is read, so executing with no arguments throws on the worker thread.
        return keysController.setNewKeys(params[0]);
    }
}
