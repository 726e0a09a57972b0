/*
 * Background task typed to yield a Boolean. Its doInBackground returns null.
 */
package com.zenvatec.lockapp.tasks;

import android.os.AsyncTask;

public class TwitterCallbackAsyncTask extends AsyncTask<Void, Void, Boolean>{
    @Override
    protected Boolean doInBackground(Void... params) {
        return null;
    }
}
