/*
 * Uploads a social profile picture in the background. The first string parameter goes to
 * AccountController.uploadSocialProfilePicture, using the Activity kept by
 * BaseUserAccountAsyncTask, and that call's Boolean result is returned.
 */
package com.zenvatec.lockapp.tasks;

import android.app.Activity;

import com.zenvatec.lockapp.controller.AccountController;

public class UploadSocialProfilePictureAsyncTask extends BaseUserAccountAsyncTask{

    public UploadSocialProfilePictureAsyncTask(Activity activity) {
        super(activity);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        AccountController accountController = new AccountController(mActivity);
        return accountController.uploadSocialProfilePicture(params[0]);
    }
}
