/*
 * Talks to the keys web service about the user's key count. setNewKeys sends the new count and
 * copies it into UserController's static state only when the reply reports success.
 */
package com.zenvatec.lockapp.controller;

import android.content.Context;

import com.zenvatec.lockapp.remote.Codes;
import com.zenvatec.lockapp.remote.KeysWebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeysController {
	
	private Context context;
	
	public KeysController(Context context){
		this.context = context;
	}
	
	public int getKeys(){
		
		try {
			KeysWebService keysWS = new KeysWebService();
			
			String response = keysWS.getKeys();
			System.out.println("response: " + response);
			
			new JSONArray(response);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public boolean setNewKeys(int newKeys){
		boolean success = false;
		
		KeysWebService keysWS = new KeysWebService();
		
		String response = keysWS.setKeys(newKeys);
		System.out.println("response: " + response);
		
		try {
			JSONObject results = new JSONObject(response);
			success = results.getBoolean(Codes.FIELD_SUCCESS);
			
			if(success){
				// The local count changes only after the server confirms, so a refusal or a parse
				// failure keeps the old value.
				UserController.setCurrentKeys(newKeys);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
			
}
