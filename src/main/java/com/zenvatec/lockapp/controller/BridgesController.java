/*
 * Replaces the locally stored bridges with the server's list for one locale. syncData deletes
 * every row through the content resolver, fetches a JSON array and hands it to saveData, which
 * maps each object to columns and inserts one row per bridge. The delete runs before the network
 * call, so a failed fetch or parse leaves the table empty and returns false.
 */
package com.zenvatec.lockapp.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;

import com.zenvatec.lockapp.local.Bridges;
import com.zenvatec.lockapp.remote.BridgesWebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgesController {
	
	private Context mContext;
	
	public BridgesController(Context context){
		mContext = context;
	}
	
	public boolean syncData(String locale){
		boolean success = false;
		
		// Clear all stored bridges before reloading them from the server
		String whereRaw = "_id > 0";
		// "_id > 0" matches every row with a positive id, which clears the table.
		mContext.getContentResolver().delete(Bridges.CONTENT_URI, whereRaw, null);
		
		try {
			BridgesWebService bridgesWS = new BridgesWebService();
			
			String response = bridgesWS.getAllBridges(locale);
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
			// An empty array inserts nothing and still returns true.
			for (int i = 0; i < results.length(); i++) {
				JSONObject bridge = results.getJSONObject(i);
				
				ContentValues values = new ContentValues();
				
				values.put("bridges_id_server", bridge.getInt("id"));
				values.put("bridges_name", bridge.getString("name"));
				values.put("bridges_description", bridge.getString("description"));
				values.put("bridges_image_url", bridge.getString("image_path"));
				values.put("_image_path_for_locks", bridge.getString("image_path_for_locks"));
				values.put("bridges_location", bridge.getString("location"));
				values.put("bridges_created_at", bridge.getString("created_at"));
				values.put("bridges_updated_at", bridge.getString("updated_at"));
				
				// A failed insert is logged and skipped, so the remaining bridges still load.
				try{
					mContext.getContentResolver().insert(Bridges.CONTENT_URI, values);
				}catch (SQLException exception){
					exception.printStackTrace();
				}
			}
			// This is reached only if every element parsed. A missing field stops the loop
			// partway, keeps the rows already inserted and returns false.
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
}
