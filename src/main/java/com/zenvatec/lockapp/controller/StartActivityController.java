/*
 * Drives the start screen's sign-in. It collects an identity from Facebook, Google+, Twitter or an
 * email/password form into the shared mUser record and tags it with mLoginType. It then sends the
 * identity to the server through an AsyncTask whose onPostExecute calls onPostLogin. onPostLogin
 * reads mLoginType to choose which user store gets the data, or which error to show, and on
 * success hands over to the activity's main screen. Google and Twitter work is delegated to
 * GooglePlusLoginController and TwitterLoginController, which call back into this object. Because
 * mUser and mLoginType are shared, each path must set both before its task starts, and they must
 * not change until that task returns.
 */
package com.zenvatec.lockapp.controller;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.tasks.BaseUserAccountAsyncTask;
import com.zenvatec.lockapp.tasks.CreateAccountAsyncTask;
import com.zenvatec.lockapp.tasks.LogInAccountAsyncTask;
import com.zenvatec.lockapp.tasks.SocialLogInAccountAsyncTask;
import com.zenvatec.lockapp.ui.NoConnectionFragment;
import com.zenvatec.lockapp.ui.ShowMessageFragment;
import com.zenvatec.lockapp.ui.StartActivity;
import com.zenvatec.lockapp.ui.UserAccountFragment;
import com.zenvatec.lockapp.user.FacebookUser;
import com.zenvatec.lockapp.user.GoogleUser;
import com.zenvatec.lockapp.user.ZenvaTecUser;
import com.zenvatec.lockapp.user.TwitterUser;
import com.zenvatec.lockapp.utils.UIUtils;
import com.zenvatec.lockapp.utils.Utils;

/**
 * Implements the Facebook login-button callback, the Google API connection callbacks and the
 * people-load callback, so one object receives every provider's result.
 */
public class StartActivityController implements
		LoginButton.UserInfoChangedCallback, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {

	/**
	 * These four labels are inserted into the progress message by getCurrentSocial.
	 */
	public final String FACEBOOK = "Facebook";
	public final String TWITTER = "Twitter";
	public final String ZENVATEC = "ZenvaTec";
	public final String GOOGLE = "Google";
	/**
	 * Tag under which showNoConnection adds its fragment.
	 */
	private final String NO_CONNECTION = "noConnection";

	private StartActivity mActivity;
	private FragmentManager mFragmentManager;

	private UserAccountFragment mUserAccountFragment;
	private ShowMessageFragment mShowMessageFragment;

	/**
	 * Starts as NO_USER and is overwritten by every entry path. showLoginIn and onPostLogin read
	 * it when a task starts and when it finishes.
	 */
	private LoginType mLoginType;
	private User mUser;
	/**
	 * Mutable holder for the identity being signed in, filled piecemeal by each provider.
	 * callSocialLogin, connectWithZenvaTecAccount, onPostLogin and showSuccessfullyLogin read it.
	 * Email logins do not set picture.
	 */
	private static class User {
		String id;
		String name;
		String password;
		String picture;
	}

	private SocialLogInAccountAsyncTask mSocialLogInAccountAsyncTask;

	private GooglePlusLoginController mGoogleController;

	public StartActivityController(StartActivity activity, FragmentManager fm) {
		mActivity = activity;
		mFragmentManager = fm;

		mLoginType = LoginType.NO_USER;

		// The Google controller receives this object as its callback target.
		mGoogleController = new GooglePlusLoginController(activity, this);
		mUser = new User();
	}

	@Override
	public void onUserInfoFetched(GraphUser user) {
		if (user != null) {
			if(!Utils.isOnline(mActivity)){
				showNoConnection();
			} else {
				mLoginType = LoginType.FACEBOOK_LOGIN;
				mUser.id = user.getId();
				mUser.name = user.getName();
				mUser.password = Utils.encryptedString(mUser.id);
				// The picture address is built from the Facebook id and asks for the large size.
				mUser.picture = "http://graph.facebook.com/" + mUser.id
						+ "/picture?type=large";
				callSocialLogin();
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mGoogleController.setSignInClicked(false);
		Plus.PeopleApi.load(mActivity.getGoogleApiClient(), "me").setResultCallback(this);
	}

	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
		try {
			mUser.name = peopleData.getPersonBuffer().get(0).getDisplayName();
			mUser.id = peopleData.getPersonBuffer().get(0).getId();
			mUser.password = Utils.encryptedString(mUser.id);
			mUser.picture = peopleData.getPersonBuffer().get(0).getImage()
					.getUrl().replace("sz=50", "sz=250");
			
			mLoginType = LoginType.GOOGLE_LOGIN;
			callSocialLogin();
		} catch (NullPointerException e) {
			e.printStackTrace();
			showErrorSocialLogin();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mGoogleController.onConnectionFailed(result);
	}

	/**
	 * Entry point for the Google button: marks the sign-in as user-initiated and asks the Google
	 * controller to resolve the pending connection error. A successful connection later arrives in
	 * onConnected.
	 */
	public void googleSingIn(){
		mGoogleController.setActivity(mActivity);
		mGoogleController.setSignInClicked(true);
		mGoogleController.resolveSignInError();
	}
	
	/**
	 * Called with the result of the Google resolution activity. Any result other than RESULT_OK
	 * clears the clicked flag; the in-progress flag is cleared in every case.
	 */
	public void googleOnActivityResult(int resultCode){
		if (resultCode != Activity.RESULT_OK) {
			mGoogleController.setSignInClicked(false);
		}

		mGoogleController.setIntentInProgress(false);
	}
	
	/**
	 * Common completion for every server task, run from onPostExecute on the UI thread. Failure
	 * shows the message matching mLoginType; NO_USER has no case, so nothing is shown. Success
	 * stores mUser in the matching provider store (sign-up and login both go to ZenvaTecUser),
	 * then greets the user and leaves.
	 */
	private void onPostLogin(boolean success){
		if (!success) {
			switch (mLoginType) {
			case ZENVATEC_SINGUP:
				showErrorCreatingZenvaTecAccount();
				break;
			case ZENVATEC_LOGIN:
				showErrorLogin();
				break;
			case FACEBOOK_LOGIN:
			case TWITTER_LOGIN:
			case GOOGLE_LOGIN:
				showErrorSocialLogin();
				break;
			}
		} else {
			switch (mLoginType) {
			case FACEBOOK_LOGIN:
				FacebookUser.setUserData(mUser.id, mUser.name,
					mUser.password, mUser.picture);
				break;
			case TWITTER_LOGIN:
				TwitterUser.setUserData(mActivity, mUser.id, mUser.name,
					mUser.password, mUser.picture);
				break;
			case ZENVATEC_LOGIN:
			case ZENVATEC_SINGUP:
				ZenvaTecUser.setUserData(mActivity, mUser.id, mUser.name,
						mUser.password);
				break;
			case GOOGLE_LOGIN:
				// This controller is unregistered from the client's connection callbacks before
				// the client is handed to GoogleUser, so later connections of that client do not
				// reach onConnected and start another login.
				GoogleApiClient gc = mActivity.getGoogleApiClient();
				gc.unregisterConnectionCallbacks(this);
				GoogleUser.setUserData(mUser.id, mUser.name,
						mUser.password, mUser.picture, gc);
				break;
			}
			
			showSuccessfullyLogin();
		}
	}
	
	/**
	 * Shows the progress message, then runs SocialLogInAccountAsyncTask with id and password on
	 * the thread-pool executor instead of AsyncTask's serial default. The result returns through
	 * onPostLogin, so mUser and mLoginType must be set before the call.
	 */
	private void callSocialLogin(){
		showLoginIn();
		
		mSocialLogInAccountAsyncTask = new SocialLogInAccountAsyncTask(mActivity) {
			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				
				StartActivityController.this.onPostLogin(success);
			}
		};
		mSocialLogInAccountAsyncTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				mUser.id, mUser.password);
	}

	/**
	 * Offline, only the no-connection fragment is shown. The three checks are independent, not
	 * else-if. An open Facebook session only counts as a user and starts no login here. A saved
	 * email account starts a ZenvaTec login, and a saved Twitter account starts a social login.
	 */
	public void checkSavedAccount() {
		boolean noUser = true;
		
		if(!Utils.isOnline(mActivity)){
			showNoConnection();
		} else {
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				noUser = false;
			}
	
			if (ZenvaTecUser.existsSavedUser(mActivity)) {
				mLoginType = LoginType.ZENVATEC_LOGIN;
				
				mUser.id = UserController.getCurrentUserId();
				mUser.name = UserController.getCurrentUserId();
				mUser.password = UserController.getCurrentPassword();
				
				connectWithZenvaTecAccount(mUser.id, mUser.password);
				noUser = false;
			}
	
			if (TwitterUser.existsSavedUser(mActivity)) {
				mLoginType = LoginType.TWITTER_LOGIN;
				
				mUser.id = TwitterUser.getUserId();
				mUser.name = TwitterUser.getUserName();
				mUser.password = UserController.getCurrentPassword();
				mUser.picture = TwitterUser.getProfilePicture();
				
				callSocialLogin();
				noUser = false;
			}
	
			if (noUser) {
				// When no saved account of any kind was found, the top back-stack entry is popped.
				mFragmentManager.popBackStack();
			}
	
		}
	}

	/**
	 * Wires the static TwitterLoginController to this activity and controller before handing it
	 * the intent, because its tasks call back through those static fields. mLoginType changes only
	 * when the intent really was the Twitter callback.
	 */
	public void checkTwitterCallback(Intent in) {
		TwitterLoginController.setActivity(mActivity);
		TwitterLoginController.setMainController(this);
		
		if (TwitterLoginController.checkTwitterCallback(in)) {
			mLoginType = LoginType.TWITTER_LOGIN;
		}
	}

	/**
	 * Called from the Twitter callback task's doInBackground, before doTwitterLoginOnServer runs
	 * on the UI thread.
	 */
	public void setTwitterUserData(String id, String name, String password,
			String picture) {
		mUser.id = id;
		mUser.name = name;
		mUser.password = password;
		mUser.picture = picture;
	}

	private void showCheckingAccountSaved() {
		// Like every show* method, this lazily creates the single shared ShowMessageFragment and
		// reuses it for all messages.
		if (mShowMessageFragment == null) {
			mShowMessageFragment = new ShowMessageFragment();
		}
		
		String message = "Checking saved accounts...";
		mShowMessageFragment.setAutoClose(false);
		mShowMessageFragment.setMessage(message);
		
		UIUtils.addMessageFragment(mFragmentManager, mShowMessageFragment);
	}
	
	/**
	 * Adds a new NoConnectionFragment over R.id.root without a back-stack entry.
	 * commitAllowingStateLoss lets the commit run even after the activity's state has been saved,
	 * as can happen from async callbacks.
	 */
	public void showNoConnection(){
		
		mFragmentManager
			.beginTransaction()
			.setCustomAnimations(R.animator.fragment_show_message_anim_in, 0, 0,
					R.animator.fragment_show_message_anim_out)
			.add(R.id.root, new NoConnectionFragment(), NO_CONNECTION)
			.commitAllowingStateLoss();
	}
	
	/**
	 * Only sets the type and delegates. The request token and the browser step happen in
	 * TwitterLoginController, and the returning redirect is handled by checkTwitterCallback.
	 */
	public void loginToTwitter() {
		mLoginType = LoginType.TWITTER_LOGIN;

		TwitterLoginController.setActivity(mActivity);
		TwitterLoginController.setMainController(this);
		
		TwitterLoginController.loginToTwitter();
	}

	/**
	 * Invoked by TwitterLoginController once setTwitterUserData has filled mUser.
	 */
	public void doTwitterLoginOnServer() {
		callSocialLogin();
	}

	/**
	 * Both form fragments use the tag and back-stack name "login". The isLogin flag later decides
	 * whether onOkButtonClick logs in or signs up.
	 */
	public void showUserAccountSingUpFragment() {
		mUserAccountFragment = new UserAccountFragment();
		mUserAccountFragment.setIsLogin(false);
		mFragmentManager
				.beginTransaction()
				.add(R.id.root, mUserAccountFragment, "login")
				.addToBackStack("login")
				.commitAllowingStateLoss();
	}

	public void showUserAccountLoginFragment() {
		mUserAccountFragment = new UserAccountFragment();
		mUserAccountFragment.setIsLogin(true);
		mFragmentManager
				.beginTransaction()
				.add(R.id.root, mUserAccountFragment, "login")
				.addToBackStack("login")
				.commitAllowingStateLoss();
	}

	/**
	 * Requires one of the form fragments to have been shown, since it reads mUserAccountFragment.
	 * The password needs at least 4 characters: "abc" is rejected, "abcd" accepted. It is passed
	 * through Utils.encryptedString before being stored or sent, and the email also serves as the
	 * display name.
	 */
	public void onOkButtonClick() {
		String id = mUserAccountFragment.getTxtEmail().getText()
				.toString();
		String password = mUserAccountFragment.getTxtPassword().getText()
				.toString();

		if (!Utils.isEmailValid(id)) {
			showEmailNotValid();
		} else if (password.length() < 4) {
			showPasswordNotValid();
		} else {
			password = Utils.encryptedString(password);
			
			mUser.id = id;
			mUser.name = id;
			mUser.password = password;
			
			mLoginType = 
					mUserAccountFragment.isLogin() ? 
							LoginType.ZENVATEC_LOGIN : LoginType.ZENVATEC_SINGUP;
			
			connectWithZenvaTecAccount(id, password);
		}
	}
	
	/**
	 * Only ZENVATEC_LOGIN selects the login task; any other type selects account creation. The
	 * task is built before the online check, and when offline it is never executed. Both variants
	 * report back through onPostLogin.
	 */
	private void connectWithZenvaTecAccount(String email, String password){
		BaseUserAccountAsyncTask asyncTaskObject;
		if (mLoginType == LoginType.ZENVATEC_LOGIN) {
			asyncTaskObject = new LogInAccountAsyncTask(mActivity) {
				@Override
				protected void onPostExecute(Boolean success) {
					super.onPostExecute(success);
					
					StartActivityController.this.onPostLogin(success);
				}
			};
		} else {
			asyncTaskObject = new CreateAccountAsyncTask(mActivity) {
				@Override
				protected void onPostExecute(Boolean success) {
					super.onPostExecute(success);
					
					StartActivityController.this.onPostLogin(success);
				}
			};
		}
		
		if(!Utils.isOnline(mActivity)){
			showNoConnection();
		} else {
			showLoginIn();
			asyncTaskObject.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, email, password);
		}
	}

	/**
	 * Progress message that stays up (autoClose false), unlike the outcome messages below.
	 * Example: GOOGLE_LOGIN gives "Login with your Google account...".
	 */
	public void showLoginIn(){
		if (mShowMessageFragment == null) {
			mShowMessageFragment = new ShowMessageFragment();
		}
		
		String message = "Login with your " + getCurrentSocial() + " account...";
		mShowMessageFragment.setAutoClose(false);
		mShowMessageFragment.setMessage(message);
		
		UIUtils.addMessageFragment(mFragmentManager, mShowMessageFragment);
	}
	
	public void showEmailNotValid() {
		if (mShowMessageFragment == null) {
			mShowMessageFragment = new ShowMessageFragment();
		}
		
		String message = "Please enter a valid email account";
		mShowMessageFragment.setAutoClose(true);
		mShowMessageFragment.setMessage(message);
		
		UIUtils.addMessageFragment(mFragmentManager, mShowMessageFragment);
	}

	public void showPasswordNotValid() {
		if (mShowMessageFragment == null) {
			mShowMessageFragment = new ShowMessageFragment();
		}
		
		String message = "Min password length: 4 letters";
		mShowMessageFragment.setAutoClose(true);
		mShowMessageFragment.setMessage(message);
		
		UIUtils.addMessageFragment(mFragmentManager, mShowMessageFragment);
	}

	/**
	 * Greets with mUser.name in an auto-closing message, then switches to the main screen at once.
	 */
	public void showSuccessfullyLogin() {
		if (mShowMessageFragment == null) {
			mShowMessageFragment = new ShowMessageFragment();
		}
		
		String message = "Hello " + mUser.name + "!";
		mShowMessageFragment.setAutoClose(true);
		mShowMessageFragment.setMessage(message);
		
		UIUtils.addMessageFragment(mFragmentManager, mShowMessageFragment);
		
		mActivity.goToMain();
	}

	public void showErrorLogin() {
		if (mShowMessageFragment == null) {
			mShowMessageFragment = new ShowMessageFragment();
		}
		
		String message = "User or password is wrong";
		mShowMessageFragment.setAutoClose(true);
		mShowMessageFragment.setMessage(message);
		
		UIUtils.addMessageFragment(mFragmentManager, mShowMessageFragment);
	}

	/**
	 * Unlike the other messages, this text comes from string resources.
	 */
	private void showErrorSocialLogin() {
		if (mShowMessageFragment == null) {
			mShowMessageFragment = new ShowMessageFragment();
		}
		
		String message = mActivity.getString(R.string.global_remote_error);
		mShowMessageFragment.setAutoClose(true);
		mShowMessageFragment.setMessage(message);
		
		UIUtils.addMessageFragment(mFragmentManager, mShowMessageFragment);
	}

	/**
	 * Shown for every failed sign-up task.
	 */
	public void showErrorCreatingZenvaTecAccount() {
		if (mShowMessageFragment == null) {
			mShowMessageFragment = new ShowMessageFragment();
		}
		
		String message = "The user is already taken!!!";
		mShowMessageFragment.setAutoClose(true);
		mShowMessageFragment.setMessage(message);
		
		UIUtils.addMessageFragment(mFragmentManager, mShowMessageFragment);
	}

	/**
	 * Maps mLoginType to a provider label. Types without a case (ZENVATEC_SINGUP, NO_USER) give
	 * the empty string.
	 */
	private String getCurrentSocial(){
		String social = "";
		
		switch (mLoginType) {
		case ZENVATEC_LOGIN:
			social = ZENVATEC;
			break;
		case FACEBOOK_LOGIN:
			social = FACEBOOK;
			break;
		case TWITTER_LOGIN:
			social = TWITTER;
			break;
		case GOOGLE_LOGIN:
			social = GOOGLE;
			break;
		}
		
		return social;
	}
	
	/**
	 * True from loginToTwitter until the next checkTwitterCallback.
	 */
	public boolean isBackFromTwitter(){
		return TwitterLoginController.isBackFromTwitter();
	}
	
	/**
	 * Constant names are used as spelled, including SINGUP.
	 */
	private enum LoginType {
		FACEBOOK_LOGIN, TWITTER_LOGIN, GOOGLE_LOGIN, ZENVATEC_SINGUP, ZENVATEC_LOGIN, NO_USER
	}
}
