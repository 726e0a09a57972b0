/*
 * Fetches every bridge for the current user in a given language by posting the stored credentials
 * and the locale code to "bridges/all".
 */
package com.zenvatec.lockapp.remote;

import com.zenvatec.lockapp.controller.UserController;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BridgesWebService extends WebService
{
	public String getAllBridges(String localeISOLangugeCode)
	{
		String webService = "bridges/all";
		
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>(2);
		
		// These literal keys carry the same text as Codes.POST_FIELD_ID and POST_FIELD_PASSWORD.
		// The list simply grows past its initial capacity of 2 when the third pair is added.
		postData.add(new BasicNameValuePair("userName", UserController.getCurrentUserId()));
		postData.add(new BasicNameValuePair("password", UserController.getCurrentPassword()));
		postData.add(new BasicNameValuePair("locale", localeISOLangugeCode));
		
		return (super.doHttpPost(postData, webService));
	}

}
