/*
 * Fetches keys off the UI thread. doInBackground builds a KeysController around the stored
 * Activity and returns the Integer from getKeys, which onPostExecute then receives.
 */
package com.zenvatec.lockapp.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenvatec.lockapp.controller.KeysController;

public class GetKeysAsyncTask extends AsyncTask<Void, Void, Integer>{

    private Activity mActivity;

    public GetKeysAsyncTask(Activity activity){
        mActivity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        KeysController keysController = new KeysController(mActivity);
       return keysController.getKeys();
    }

    /**
     * Both callback overrides only call the superclass, so the fetched value is not used or shown
     * here.
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer keys) {
        super.onPostExecute(keys);
    }
}
