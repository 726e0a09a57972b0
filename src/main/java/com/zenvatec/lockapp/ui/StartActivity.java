/*
 * Shows the start screen, where the user can sign up, log in, or sign in with Facebook, Google or
 * Twitter, above a three-page swipeable intro with position dots. Each button click comes to
 * onClick, which checks connectivity and then hands the work to StartActivityController. The
 * controller also receives the Google client's connection callbacks and Facebook's user-info
 * callbacks. The lifecycle methods forward to the Facebook helper and connect or disconnect the
 * Google client. Two flags record whether a sign-up or login fragment is open so that back closes
 * it, and goToMain moves on to MainActivity after a delay.
 */
package com.zenvatec.lockapp.ui;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.facebook.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.controller.StartActivityController;
import com.zenvatec.lockapp.utils.FacebookUtils;
import com.zenvatec.lockapp.utils.FacebookUtilsSingleton;
import com.zenvatec.lockapp.utils.Utils;

public class StartActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Set in onClick when the sign-up form is shown; onBackPressed clears it and mIsLoginUser
	 * together after popping the back stack.
	 */
	private boolean mIsCreateUser = false;
	private boolean mIsLoginUser = false;
	private String mZenvaTecId = null;
	private String mZenvaTecPassword = null;

	/**
	 * Request code that onActivityResult matches to send a result to the controller's Google
	 * sign-in handling.
	 */
	private static final int RC_SIGN_IN = 0;

	private Button mBtnSingUp;
	private Button mBtnLogIn;
	private LoginButton mBtnFacebook;
	private SignInButton mBtnGoogle;
	private Button mBtnTwitter;

	private FacebookUtils mFacebookUtils;
	private StartActivityController mController;

	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	private View mImgPosition1;
	private View mImgPosition2;
	private View mImgPosition3;

	/**
	 * Page indices shared by getItem and onPageSelected; each page's PAGER_NUMBER is its index
	 * plus one.
	 */
	private final int FIRST_POSITION = 0;
	private final int SECOND_POSITION = 1;
	private final int THIRD_POSITION = 2;

	/**
	 * Returned by getCount, so getItem's switch must have a case for each index below it or it
	 * returns null for that index.
	 */
	private final int NUM_PAGES = 3;

	private GoogleApiClient mGoogleApiClient;
	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		mFragmentManager = getFragmentManager();
		// The controller gets the framework FragmentManager, the same one whose back stack
		// onBackPressed pops.
		mController = new StartActivityController(this, mFragmentManager);

		mFacebookUtils = FacebookUtilsSingleton.getInstance();
		mFacebookUtils.init(this);

		// The controller is registered both as connection callback and as failure listener; the
		// client is only built here and is connected in onStart.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(mController)
				.addOnConnectionFailedListener(mController).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(Plus.SCOPE_PLUS_PROFILE).build();

		mBtnFacebook = (LoginButton) findViewById(R.id.btnFacebook);
		mBtnGoogle = (SignInButton) findViewById(R.id.btnGoogle);
		mBtnTwitter = (Button) findViewById(R.id.btnTwitter);
		mBtnSingUp = (Button) findViewById(R.id.btnSingUp);
		mBtnLogIn = (Button) findViewById(R.id.btnLogIn);

		// Facebook user-info changes go to the controller; the click listener set on this button
		// below only checks connectivity.
		mBtnFacebook.setUserInfoChangedCallback(mController);

		mBtnFacebook.setOnClickListener(this);
		mBtnGoogle.setOnClickListener(this);
		mBtnTwitter.setOnClickListener(this);
		mBtnSingUp.setOnClickListener(this);
		mBtnLogIn.setOnClickListener(this);


		// Either completes a Twitter login from the launching intent or restores a saved account,
		// never both.
		if (mController.isBackFromTwitter()) {
			mController.checkTwitterCallback(getIntent());
		} else {
			mController.checkSavedAccount();
		}

		// initiate the viewPager
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The pager uses the support fragment manager, which is separate from mFragmentManager
		// used for the account forms.
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);

		// initiate the small page position indicators
		mImgPosition1 = findViewById(R.id.viewPosition1);
		mImgPosition2 = findViewById(R.id.viewPosition2);
		mImgPosition3 = findViewById(R.id.viewPosition3);
	}

	/*
	 * while a sign up or login fragment is shown, back only pops it
	 */
	@Override
	public void onBackPressed() {

		// Pops one back-stack entry and resets both flags, so the next back press finishes the
		// activity normally.
		if (mIsCreateUser || mIsLoginUser) {
			mFragmentManager.popBackStack();
			mIsCreateUser = false;
			mIsLoginUser = false;
		} else
			super.onBackPressed();
	}

	@Override
	protected void onStart() {

		super.onStart();
		// connect to Google API connection
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// disconnect from Google API connection
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFacebookUtils.getHelper().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFacebookUtils.getHelper().onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFacebookUtils.getHelper().onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The Facebook helper sees every result, whatever its request code, before the Google case
		// is checked.
		mFacebookUtils.getHelper().onActivityResult(requestCode, resultCode,
				data);

		switch (requestCode) {

		case RC_SIGN_IN:
			mController.googleOnActivityResult(resultCode);

			// After the sign-in result is handled, the client is reconnected unless a connect is
			// already in progress.
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
			break;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mFacebookUtils.getHelper().onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {

		// Each sign-in path first calls Utils.isOnline; when offline the controller shows its
		// no-connection message instead of going on.
		switch (v.getId()) {
		case R.id.btnFacebook: {
			if (!Utils.isOnline(this)) {
				mController.showNoConnection();
			}
			break;
		}

		case R.id.btnGoogle: {

			if (!Utils.isOnline(this)) {
				mController.showNoConnection();
			} else {
				// A click while the client is still connecting is ignored.
				if (!mGoogleApiClient.isConnecting()) {
					mController.googleSingIn();
				}
			}
			break;
		}

		case R.id.btnTwitter: {

			if (!Utils.isOnline(this)) {
				mController.showNoConnection();
			} else {
				mController.loginToTwitter();
			}
			break;
		}

		case R.id.btnSingUp: {

			if (!Utils.isOnline(this)) {
				mController.showNoConnection();
			} else {
				// The flag is set before the form is shown so that a back press pops it rather
				// than closing the activity.
				mIsCreateUser = true;
				mController.showUserAccountSingUpFragment();
			}
			break;
		}

		case R.id.btnLogIn: {

			if (!Utils.isOnline(this)) {
				mController.showNoConnection();
			} else {
				mIsLoginUser = true;
				mController.showUserAccountLoginFragment();
			}
			break;
		}

		// btnOk is in UserAccountFragment's layout, and that fragment makes this activity its
		// click listener.
		case R.id.btnOk: {
			mController.onOkButtonClick();
			break;
		}
		}

	}

	/**
	 * goToMain
	 * 
	 * sets the screen to Main once the message duration has passed
	 */
	public void goToMain() {

		Resources resources = this.getResources();
		// Delay in milliseconds from a resource, posted on a view's handler so the jump to
		// MainActivity runs on the UI thread.
		int fragmentTotalDuration = resources
				.getInteger(R.integer.fragment_show_message_total_duration);
		mBtnFacebook.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(StartActivity.this, MainActivity.class));
				// Finishing removes the start screen from the task, so back from MainActivity does
				// not return here.
				finish();
			}
		}, fragmentTotalDuration);
	}

	/**
	 * nested class for setting the adapter of the fragement pager
	 * 
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		public ScreenSlidePagerAdapter(android.support.v4.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Each index yields a new PagerStartFragment whose PAGER_NUMBER is index plus one,
			// e.g. index 2 gives 3; any other index gives null.
			Fragment fragment = null;

			switch (position) {

			case FIRST_POSITION: {

				fragment = new PagerStartFragment();
				Bundle args = new Bundle();
				args.putInt(PagerStartFragment.PAGER_NUMBER, 1);
				fragment.setArguments(args);

				break;
			}

			case SECOND_POSITION: {

				fragment = new PagerStartFragment();
				Bundle args = new Bundle();
				args.putInt(PagerStartFragment.PAGER_NUMBER, 2);
				fragment.setArguments(args);
				break;
			}

			case THIRD_POSITION: {

				fragment = new PagerStartFragment();
				Bundle args = new Bundle();
				args.putInt(PagerStartFragment.PAGER_NUMBER, 3);
				fragment.setArguments(args);
				break;
			}
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {

		// Exactly one of the three dots gets the selected background, and the other two get the
		// unselected one.
		switch (position) {

		case FIRST_POSITION: {
			mImgPosition1.setBackgroundResource(R.drawable.bg_position_selected);
			mImgPosition2
					.setBackgroundResource(R.drawable.bg_position_unselected);
			mImgPosition3
					.setBackgroundResource(R.drawable.bg_position_unselected);
			break;
		}

		case SECOND_POSITION: {
			mImgPosition1
					.setBackgroundResource(R.drawable.bg_position_unselected);
			mImgPosition2.setBackgroundResource(R.drawable.bg_position_selected);
			mImgPosition3
					.setBackgroundResource(R.drawable.bg_position_unselected);
			break;
		}

		case THIRD_POSITION: {

			mImgPosition1
					.setBackgroundResource(R.drawable.bg_position_unselected);
			mImgPosition2
					.setBackgroundResource(R.drawable.bg_position_unselected);
			mImgPosition3.setBackgroundResource(R.drawable.bg_position_selected);
			break;
		}

		}

	}

	/**
	 * Returns the client built in onCreate and connected in onStart.
	 */
	public GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}
}
