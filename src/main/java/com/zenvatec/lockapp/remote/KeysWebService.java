/*
 * Reads and sets the current user's key count on the backend. Both calls authenticate with the id
 * and password held by UserController.
 */
package com.zenvatec.lockapp.remote;

import com.zenvatec.lockapp.controller.UserController;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class KeysWebService extends WebService
{
    /** Web service for obtaining the users keys
     * @return the http response string
     */
	public String getKeys()
	{
		String webService = "users/get-keys";
		
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>(2);
		
		postData.add(new BasicNameValuePair("userName", UserController.getCurrentUserId()));
		postData.add(new BasicNameValuePair("password", UserController.getCurrentPassword()));
		// The locale is always "us" here, whatever the device language is.
		postData.add(new BasicNameValuePair("locale", "us"));
		
		return (super.doHttpPost(postData, webService));
	}

    /** Web service for setting keys
     * @param qty quantity of keys
     * @return the http response string
     */
	public String setKeys(int qty)
	{
		String webService = "users/set-keys";
		
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>(3);
		
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_ID, UserController.getCurrentUserId()));
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_PASSWORD, UserController.getCurrentPassword()));
		// The count is sent as decimal text, so 12 becomes "12". Nothing here checks the value for
		// negatives.
		postData.add(new BasicNameValuePair(Codes.POST_FIELD_KEYS, String.valueOf(qty)));
		
		return (super.doHttpPost(postData, webService));
	}
}
