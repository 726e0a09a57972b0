/*
 * Posts content to the signed-in Facebook user's photos through the Graph API "me/photos" path and
 * reports the result with a toast. init must run first: it stores the Activity used for dialogs,
 * strings and toasts, and it creates the UiLifecycleHelper, whose status callback only logs
 * session opening and closing. Each share method builds the request parameters, shows a progress
 * dialog, runs the request on a RequestAsyncTask and dismisses the dialog in the completion
 * callback.
 */
package com.zenvatec.lockapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.zenvatec.lockapp.R;

public class FacebookUtils {

    private Activity mActivity;

    // Facebook session lifecycle helper
    private UiLifecycleHelper mHelper;

    // Progress dialog shown while posting
    private ProgressDialog mProgressDialog;

    /**
     * Registered with the helper in init. It reacts only to the opened and closed states and
     * changes no app state.
     */
    Session.StatusCallback mCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (state.isOpened()) {
                System.out.println("FacebookSampleActivity Facebook session opened");
            }
            else if (state.isClosed()) {
                System.out.println("FacebookSampleActivity Facebook session closed");
            }
        }
    };

    /**
     * Returns null until init has run. UiLifecycleHelper tracks the session only when the owning
     * Activity forwards its lifecycle calls to it, which is why callers need this getter.
     */
    public UiLifecycleHelper getHelper() {
        return mHelper;
    }

    public void init(Activity activity) {
        mActivity = activity;
        // A new helper replaces any earlier one, so calling init again with a different Activity
        // rebinds all later shares to it.
        mHelper = new UiLifecycleHelper(mActivity, mCallback);
    }

    public void shareBridge(String bridge, String appLink, String bridgeImagePath) {
        Bundle params = new Bundle();
        // The picture is passed as a path or URL string here, while shareLock sends a Bitmap under
        // the same key.
        params.putString("picture", bridgeImagePath);
        params.putString("message", bridge);
        params.putString("link", appLink);

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.post_bridge));
        mProgressDialog.show();

        Request request = new Request(Session.getActiveSession(), "me/photos", params, HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                // Every kind of error maps to the same error toast, and the dialog is dismissed on
                // both paths.
                if (response.getError() == null) {
                    Toast.makeText(mActivity, mActivity.getResources()
                            .getString(R.string.success_sharing), Toast.LENGTH_SHORT)
                            .show();
                }
                else {
                    Toast.makeText(mActivity, mActivity.getResources()
                            .getString(R.string.error_sharing), Toast.LENGTH_SHORT)
                            .show();
                }
                mProgressDialog.dismiss();
            }
        });

        RequestAsyncTask task = new RequestAsyncTask(request);
        // The request runs off the main thread, and onCompleted is delivered back on the main
        // thread, which allows the toast and dismiss calls.
        task.execute();
    }

    public void shareLock(String loveNames, String appLink, Bitmap userLockScreenshot) {
        Bundle params = new Bundle();
        // Same flow as shareBridge, except that the picture is the screenshot Bitmap itself rather
        // than a path.
        params.putParcelable("picture", userLockScreenshot);
        params.putString("message", loveNames);
        params.putString("link", appLink);

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.post_bridge));
        mProgressDialog.show();

        Request request = new Request(Session.getActiveSession(), "me/photos", params, HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (response.getError() == null) {
                    Toast.makeText(mActivity, mActivity.getResources()
                            .getString(R.string.success_sharing), Toast.LENGTH_SHORT)
                            .show();
                }
                else {
                    Toast.makeText(mActivity, mActivity.getResources()
                            .getString(R.string.error_sharing), Toast.LENGTH_SHORT)
                            .show();
                }
                mProgressDialog.dismiss();
            }
        });

        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }

}
