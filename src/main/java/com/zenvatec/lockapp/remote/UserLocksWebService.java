/*
 * Creates, edits and lists the current user's locks. Each call starts the form with the stored id
 * and password from UserController, adds its own fields under the Codes keys, and posts to its
 * "users-locks/" path, returning the raw reply text. Every lock attribute, including the flags and
 * positions, travels as a string, so callers must format values before calling.
 */
package com.zenvatec.lockapp.remote;

import com.zenvatec.lockapp.controller.UserController;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserLocksWebService extends WebService
{
	public String addNewLock(String userName, String loveName, String date, String message, String publicLock, String showAuthor, String lockId, String bridgeId, String xPos, String yPos)
	{
		String webService = "users-locks/create";
		
		// Writes the positions to standard output before sending; the request does not depend on
		// these prints.
		System.out.println("xPos: " + xPos);
		System.out.println("yPos: " + yPos);
		
		// No capacity is given, so the list grows to hold the twelve fields added below.
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_ID, UserController.getCurrentUserId()));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_PASSWORD, UserController.getCurrentPassword()));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_USER_NAME, userName));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_LOVE_NAME, loveName));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_DATE, date));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_MESSAGE, message));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_PUBLIC, publicLock));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_SHOW_AUTHOR, showAuthor));
		// lockId, bridgeId and the two positions pass through unchanged, with no parsing or range
		// check here.
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_LOCK_ID, lockId));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_BRIDGE_ID, bridgeId));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_X_POSITION, xPos));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_Y_POSITION, yPos));
		
		return (super.doHttpPost(postData, webService));
	}
	
	/**
	 * Takes the same fields as addNewLock minus the positions, plus userLockId, which names the
	 * existing record to change. Positions cannot be changed through this call.
	 */
	public String editLock(String userName, String loveName, String date, String message, String publicLock, String showAuthor, String lockId, String bridgeId, String userLockId)
	{
		String webService = "users-locks/edit";
		
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_ID, UserController.getCurrentUserId()));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_PASSWORD, UserController.getCurrentPassword()));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_USER_NAME, userName));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_LOVE_NAME, loveName));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_DATE, date));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_MESSAGE, message));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_PUBLIC, publicLock));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_SHOW_AUTHOR, showAuthor));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_LOCK_ID, lockId));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_BRIDGE_ID, bridgeId));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_USER_LOCK_ID, userLockId));
		
		return (super.doHttpPost(postData, webService));
	}
	
	public String getLocks()
	{
		// Only credentials are sent, so the backend identifies the user by them alone.
		String webService = "users-locks/get-user-locks-and-publics";
		
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_ID, UserController.getCurrentUserId()));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_PASSWORD, UserController.getCurrentPassword()));
		
		return (super.doHttpPost(postData, webService));
	}
}
