/*
 * Replaces the locally stored locks with the server's full list. syncData deletes every row,
 * fetches all locks as a JSON array and passes it to saveData. saveData inserts one row per lock
 * with its server id, icon path, price, availability flag and timestamps. Because the delete runs
 * first, a failed fetch or parse leaves the table empty and returns false.
 */
package com.zenvatec.lockapp.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;

import com.zenvatec.lockapp.local.Locks;
import com.zenvatec.lockapp.remote.LocksWebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocksController {
	private Context mContext;
	
	public LocksController(Context context){
		mContext = context;
	}
	
	public boolean syncData(){
		boolean success = false;
		
		// Clear all stored locks before reloading them from the server
		String whereRaw = "_id > 0";
		// "_id > 0" matches every row with a positive id, clearing the table.
		mContext.getContentResolver().delete(Locks.CONTENT_URI, whereRaw, null);
		
		try {
			LocksWebService locksWS = new LocksWebService();
			String response = locksWS.getAllLocks();
			System.out.println("response: " + response);
			JSONArray result = new JSONArray(response);
			success = saveData(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	private boolean saveData(JSONArray results){
		boolean success = false;
		
		try {
			for (int i = 0; i < results.length(); i++) {
				JSONObject lock = results.getJSONObject(i);
				
				ContentValues values = new ContentValues();
				values.put("locks_id_server", lock.getInt("id"));
				values.put("locks_image_url", lock.getString("icon_path"));
				// getInt throws if price or is_available is missing or not numeric, which ends the
				// loop with the earlier rows still inserted and returns false.
				values.put("locks_price", lock.getInt("price"));
				values.put("locks_is_available", lock.getInt("is_available"));
				values.put("locks_created_at", lock.getString("created_at"));
				values.put("locks_updated_at", lock.getString("updated_at"));
				
				// A failed insert is logged and skipped so the other locks still load.
				try{
					mContext.getContentResolver().insert(Locks.CONTENT_URI, values);
				}catch (SQLException exception){
					exception.printStackTrace();
				}
			}
			
			// An empty array reaches this point with no rows inserted and returns true.
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
}
