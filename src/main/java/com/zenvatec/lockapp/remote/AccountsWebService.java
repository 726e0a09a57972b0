/*
 * Wraps the backend's account endpoints. Each method fills a form with the fields that endpoint
 * expects and passes it, with its relative path, to the inherited POST helper, returning the raw
 * reply text. Creation and the two logins take credentials as arguments. The two picture uploads
 * read the current credentials from UserController, so a user must already be stored there before
 * they are called.
 */
package com.zenvatec.lockapp.remote;

import com.zenvatec.lockapp.controller.UserController;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountsWebService extends WebService
{
    /** Web service for account creation
     * @param id id of the new user
     * @param password created password
     * @return the http response string
     */
	public String createZenvaTecAccount(String id, String password)
	{		
		// This is a relative path, and WebService appends it directly to its base URL.
		String webService = "users/create";
		
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>(3);

		postData.add(new BasicNameValuePair(Codes.POST_FIELD_ID, id));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_PASSWORD, password));
		// Account creation through this method is always flagged as non-social; socialLogIn sends
		// "true" under the same key.
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_IS_SOCIAL, "false"));
		
		return (super.doHttpPost(postData, webService));
	}

    /** Web Service for account login
     * @param id id of the current user
     * @param password password of the current user
     * @return the http response string
     */
	public String accountLogIn(String id, String password)
	{		
		String webService = "users/login";
		
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>(3);
		
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_ID, id));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_PASSWORD, password));
		
		// Only id and password are sent, with no isSocial field, unlike the create and social
		// calls.
		return (super.doHttpPost(postData, webService));
	}

    /** Web service for social login
     * @param id id of the current user
     * @param email value sent as the password of the current user
     * @return the http response string
     */
	public String socialLogIn(String id, String email)
	{		
		String webService = "users-social/login";
		
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>(3);
		
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_ID, id));
		// The email is placed under the password key, so the backend receives it as this social
		// user's password.
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_PASSWORD, email));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_IS_SOCIAL, "true"));
		
		return (super.doHttpPost(postData, webService));
	}

    /** Web service for obtaining the users data
     * @param id id of the current user
     * @param password password of the current user
     * @return the http response string
     */
	public String getUserData(String id, String password)
	{
		String webService = "users/get-user-data";
		
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>(3);
		
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_ID, id));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_PASSWORD, password));
		
		// Sends the same two fields as accountLogIn, so the backend tells the two requests apart
		// only by path.
		return (super.doHttpPost(postData, webService));	
	}

    /**
     * Web service for uploading the profile picture to the backend
     * @param file the file to send via http
     * @return the http response string
     */
	public String uploadProfilePicture(File file)
	{
		String webService = "users/upload-picture";

		// The file travels as a multipart part. doHttpPostWithFile adds the current user's id and
		// password itself, which is why none are passed here.
		return super.doHttpPostWithFile(webService, file);
	}

    /**
     * Web service for uploading a social profile picture to the backend
     * @param uri the uri of the picture
     * @return the http response string
     */
	public String uploadSocialProfilePicture(String uri)
	{
		String webService = "users/save-social-profile-image-path";
		
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>(3);
		
		// Credentials are read from UserController when the call is made, not passed in by the
		// caller.
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_ID, UserController.getCurrentUserId()));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_PASSWORD, UserController.getCurrentPassword()));
		// Only the picture's uri string is sent, under "profileImagePath", and no image bytes are
		// uploaded.
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_SOCIAL_PROFILE_PICTURE, uri));

		return super.doHttpPost(postData, webService);
	}
}
