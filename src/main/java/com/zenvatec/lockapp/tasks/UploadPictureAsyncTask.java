/*
 * Uploads a picture file in the background via AccountController.uploadPicture and returns the
 * resulting String, which onPostExecute receives as the image name.
 */
package com.zenvatec.lockapp.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenvatec.lockapp.controller.AccountController;

import java.io.File;

public class UploadPictureAsyncTask extends AsyncTask<File, Void, String>{

    private Activity mActivity;

    public UploadPictureAsyncTask(Activity activity){
        mActivity = activity;
    }


    @Override
    protected String doInBackground(File... params) {
        AccountController accountController = new AccountController(mActivity);
        // Only the first File is uploaded, and any further arguments are ignored.
        return accountController.uploadPicture(params[0]);
    }

    /**
     * Hands the name straight to the superclass, with no UI update here.
     */
    @Override
    protected void onPostExecute(String imageName) {
        super.onPostExecute(imageName);
    }
}
