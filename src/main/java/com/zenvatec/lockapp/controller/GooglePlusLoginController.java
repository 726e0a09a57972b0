/*
 * Handles failed Google API client connections during sign-in by launching the resolution that the
 * failure offers. onConnectionFailed records the latest failure and, if sign-in was clicked and no
 * resolution is running, calls resolveSignInError. That method starts the resolution activity with
 * RC_SIGN_IN as its request code. The activity drives the two flags through the setters, and
 * setActivity must run before a resolution can fail to send, because that path reconnects through
 * the client it fetches.
 */
package com.zenvatec.lockapp.controller;

import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zenvatec.lockapp.ui.StartActivity;

public class GooglePlusLoginController implements GoogleApiClient.OnConnectionFailedListener{

	private StartActivity mActivity;
	
	private StartActivityController mMainController;
	
	private GoogleApiClient mGoogleApiClient;
	private ConnectionResult mConnectionResult;
	
	private boolean mIntentInProgress;
	private boolean mSignInClicked;
	
	/**
	 * The activity's result callback sees this request code when the resolution screen returns.
	 */
	private static final int RC_SIGN_IN = 0;
	
	public GooglePlusLoginController(StartActivity activity, StartActivityController mainController){
		mActivity = activity;
		mMainController = mainController;
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// While a resolution is running, later failures are not recorded, so only one resolution
		// screen is launched at a time.
		if (!mIntentInProgress) {
			
			mConnectionResult = result;
			if (mSignInClicked) {
				resolveSignInError();
			}
			
		}
		System.out.println("Error login plus" + result.getErrorCode());
	}
	
	public void resolveSignInError() {
		
		// Before a failure is reported there is nothing to resolve.
		if (mConnectionResult == null) {
			return;
		}
		if (mConnectionResult.hasResolution()) {
			try {
				// Set before starting so failures that arrive during the resolution are ignored.
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(mActivity, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// If the intent cannot be sent, the flag is cleared and the client reconnects,
				// which can report a new failure and retry.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}else{
			System.out.println(String.valueOf(mConnectionResult.getResolution()));
		}
		
	}

	public void setSignInClicked(boolean signInClicked) {
		this.mSignInClicked = signInClicked;
	}

	public void setIntentInProgress(boolean signInInProgress) {
		this.mIntentInProgress = signInInProgress;
	}
	
	public void setActivity(StartActivity activity){
		this.mActivity = activity;
		this.mGoogleApiClient = activity.getGoogleApiClient();
	}
}
