/*
 * Wraps the account web service calls for sign-up, log-in, user-data sync and profile picture
 * upload, and turns each JSON reply into a boolean or a string. Each method builds a new
 * AccountsWebService, prints the raw reply, parses it as a JSONObject and reads the success field.
 * A parse error or a missing field is caught and logged, and the method returns its default:
 * false, or an empty string for uploadPicture. syncUserData also writes into UserController's
 * static key count and may store the picture through ZenvaTecUser, which is why the Context is
 * kept.
 */
package com.zenvatec.lockapp.controller;

import android.content.Context;

import com.zenvatec.lockapp.remote.AccountsWebService;
import com.zenvatec.lockapp.remote.Codes;
import com.zenvatec.lockapp.user.ZenvaTecUser;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountController {
	
	/**
	 * Read only by syncUserData, which passes it to ZenvaTecUser.setUserPicture.
	 */
	private Context mContext;
	
	public AccountController(Context context){
		mContext = context;
	}
	
	public boolean createUser(String email, String password){
		boolean success = false;
		
		AccountsWebService accountsWS = new AccountsWebService();
		
		String response = accountsWS.createZenvaTecAccount(email, password);
		System.out.println("response: " + response);
		
		try {
			JSONObject results = new JSONObject(response);
			// getBoolean throws JSONException when the field is absent or not a boolean; the catch
			// then leaves success at false.
			success = results.getBoolean(Codes.FIELD_SUCCESS);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	public boolean accountLogIn(String email, String password){
		boolean success = false;
		
		AccountsWebService accountsWS = new AccountsWebService();
		
		String response = accountsWS.accountLogIn(email, password);
		System.out.println("response: " + response);
		
		try {
			JSONObject results = new JSONObject(response);
			success = results.getBoolean(Codes.FIELD_SUCCESS);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	public boolean socialLogIn(String user, String password){
		boolean success = false;
		
		AccountsWebService accountsWS = new AccountsWebService();
		
		String response = accountsWS.socialLogIn(user, password);
		System.out.println("response: " + response);
		
		try {
			JSONObject results = new JSONObject(response);
			success = results.getBoolean(Codes.FIELD_SUCCESS);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	public boolean syncUserData(String id, String password){
		boolean success = false;
		
		AccountsWebService accountsWS = new AccountsWebService();
		
		String response = accountsWS.getUserData(id, password);
		System.out.println("response: " + response);
		
		try {
			JSONObject results = new JSONObject(response);
			success = results.getBoolean(Codes.FIELD_SUCCESS);
			if(!success){
				success = false;
			}else{
				// This runs only after success is already true, so if the keys or picture field is
				// missing, the catch still returns true. In that case the keys may be updated
				// while the picture is not.
				int numberKeys = results.getInt(Codes.FIELD_KEYS);
				UserController.setCurrentKeys(numberKeys);
				// Only this user type keeps its profile picture from the server
				if(UserController.getCurrentUserType() == UserController.ZENVATEC_USER){
					String profile_picture = results.getString(Codes.FIELD_PROFILE_PICTURE);
					ZenvaTecUser.setUserPicture(mContext, profile_picture);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	public String uploadPicture(File file){
		String profilePicture = "";
		
		AccountsWebService accountsWS = new AccountsWebService();
		
		String response = accountsWS.uploadProfilePicture(file);
		System.out.println("response: " + response);
		
		try {
			JSONObject results = new JSONObject(response);
			boolean success = results.getBoolean(Codes.FIELD_SUCCESS);
			if(success){
				// The picture value is read only on success, so an empty return string means the
				// upload failed or the reply could not be parsed.
				profilePicture = results.getString(Codes.FIELD_PROFILE_PICTURE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return profilePicture;	
	}
	
	public boolean uploadSocialProfilePicture(String url){
		boolean success = false;
		
		AccountsWebService accountsWS = new AccountsWebService();
		
		String response = accountsWS.uploadSocialProfilePicture(url);
		System.out.println("response: " + response);
		
		try {
			JSONObject results = new JSONObject(response);
			success = results.getBoolean(Codes.FIELD_SUCCESS);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
}
