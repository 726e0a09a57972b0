/*
 * Fetches the full lock list from "locks/all", posting only the current user's stored id and
 * password.
 */
package com.zenvatec.lockapp.remote;

import com.zenvatec.lockapp.controller.UserController;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LocksWebService extends WebService
{
	public String getAllLocks()
	{
		String webService = "locks/all";
		
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>(2);
		
		postData.add(new BasicNameValuePair("userName", UserController.getCurrentUserId()));
		postData.add(new BasicNameValuePair("password", UserController.getCurrentPassword()));
		
		return (super.doHttpPost(postData, webService));
	}
}
