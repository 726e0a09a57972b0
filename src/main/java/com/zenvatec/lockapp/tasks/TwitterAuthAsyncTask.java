/*
 * Background task typed to take a Twitter client and yield a RequestToken. Its doInBackground
 * returns null for every input.
 */
package com.zenvatec.lockapp.tasks;

import android.os.AsyncTask;

import twitter4j.Twitter;
import twitter4j.auth.RequestToken;

public class TwitterAuthAsyncTask extends AsyncTask<Twitter, Void, RequestToken> {

    @Override
    protected RequestToken doInBackground(Twitter... params) {
        return null;
    }
}
