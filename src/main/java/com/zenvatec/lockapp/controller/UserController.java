/*
 * Answers which user is signed in by asking each provider's user class in a fixed order: Facebook,
 * ZenvaTec, Twitter, Google. The first provider that reports a user wins. Every getter walks the
 * same order, so type, id, name and picture come from the same provider. Session-wide values
 * (current password, blurred profile picture, keys) live only in static fields.
 */
package com.zenvatec.lockapp.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenvatec.lockapp.user.FacebookUser;
import com.zenvatec.lockapp.user.GoogleUser;
import com.zenvatec.lockapp.user.ZenvaTecUser;
import com.zenvatec.lockapp.user.TwitterUser;

public class UserController {
	/**
	 * Values returned by getCurrentUserType; NO_USER (-1) means no provider reports a user.
	 */
	public static final int NO_USER = -1;
	public static final int FACEBOOK_USER = 1;
	public static final int TWITTER_USER = 2;
	public static final int GOOGLE_USER = 3;
	public static final int ZENVATEC_USER = 4;
	
	/**
	 * mCurrentKeys starts at this value of 0 and is reset to it by deleteCurrentUserData.
	 */
	private static int DEFAULT_KEYS = 0;
	private static int mCurrentKeys = DEFAULT_KEYS;
	private static String mCurrentPassword = null;
	private static Bitmap mBlurredProfilePicture = null;
	
	/**
	 * Clears the static session values first. It then deletes data only for the first provider
	 * that reports a user, in the getters' order.
	 */
	public static void deleteCurrentUserData(Context context){
		mCurrentPassword = null;
		mBlurredProfilePicture = null;
		mCurrentKeys = DEFAULT_KEYS;
		
		if(FacebookUser.existsUser()){
			FacebookUser.deleteUserData();
		} else if(ZenvaTecUser.existsUser()){
			ZenvaTecUser.deleteUserData(context);
		} else if(TwitterUser.existsUser()){
			TwitterUser.deleteUserData(context);
		} else if(GoogleUser.existsUser()){
			GoogleUser.deleteUserData();
		}
	}
	
	/**
	 * Example: when both a ZenvaTec and a Twitter user exist, ZENVATEC_USER (4) is returned,
	 * because ZenvaTec is checked before Twitter.
	 */
	public static int getCurrentUserType() {
		return FacebookUser.existsUser() ? FACEBOOK_USER
				: (ZenvaTecUser.existsUser() ? ZENVATEC_USER
						: (TwitterUser.existsUser() ? TWITTER_USER
								: (GoogleUser.existsUser() ? GOOGLE_USER
										: NO_USER)));
	}

	/**
	 * Returns null when no provider reports a user; the same holds for the id and name getters.
	 */
	public static String getCurrentProfilePicture() {
		return FacebookUser.existsUser() ? FacebookUser
				.getProfilePicture()
				: (ZenvaTecUser.existsUser() ? ZenvaTecUser
								.getProfilePicture()
						: (TwitterUser.existsUser() ? TwitterUser
								.getProfilePicture()
								: (GoogleUser.existsUser() ? GoogleUser
										.getProfilePicture() : null)));
	}
	
	public static String getCurrentUserId() {
		return FacebookUser.existsUser() ? FacebookUser
				.getUserId()
				: (ZenvaTecUser.existsUser() ? ZenvaTecUser
								.getUserId()
						: (TwitterUser.existsUser() ? TwitterUser
								.getUserId()
								: (GoogleUser.existsUser() ? GoogleUser
										.getUserId() : null)));
	}
	
	public static String getCurrentUserName() {
		return FacebookUser.existsUser() ? FacebookUser
				.getUserName()
				: (ZenvaTecUser.existsUser() ? ZenvaTecUser
								.getUserName()
						: (TwitterUser.existsUser() ? TwitterUser
								.getUserName()
								: (GoogleUser.existsUser() ? GoogleUser
										.getUserName() : null)));
	}

	/**
	 * Held only in memory. It is null until setCurrentPassword is called and again after
	 * deleteCurrentUserData. StartActivityController reads it when restoring saved accounts.
	 */
	public static String getCurrentPassword() {
		return mCurrentPassword;
	}

	public static void setCurrentPassword(String mCurrentPassword) {
		UserController.mCurrentPassword = mCurrentPassword;
	}

	public static void setBlurredProfilePicture(Bitmap blurredProfilePicture) {
		UserController.mBlurredProfilePicture = blurredProfilePicture;
	}

	public static Bitmap getBlurredProfilePicture() {
		return mBlurredProfilePicture;
	}

	public static int getCurrentKeys() {
		return mCurrentKeys;
	}

	public static void setCurrentKeys(int mCurrentKeys) {
		UserController.mCurrentKeys = mCurrentKeys;
	}
}
