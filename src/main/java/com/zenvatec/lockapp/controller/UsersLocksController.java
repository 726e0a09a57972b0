/*
 * Sends a user's new or edited lock to the remote web service and reports whether the server's
 * JSON reply marked it a success. It also rebuilds the local users_locks table from the server.
 * getLocks first deletes every local row through the content resolver, then fetches the list and
 * takes the array under the combined users-locks key. It hands that array to saveData, which
 * copies each element's REMOTE_ keys into the matching UsersLocks columns and inserts one row per
 * element. Each public method returns only after its web service call returns a response string.
 */
package com.zenvatec.lockapp.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;

import com.zenvatec.lockapp.local.UsersLocks;
import com.zenvatec.lockapp.remote.Codes;
import com.zenvatec.lockapp.remote.UserLocksWebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersLocksController {

	/**
	 * Used only to reach the content resolver in getLocks and saveData; addNewLock and editLock
	 * never touch it.
	 */
	private Context mContext;

	public UsersLocksController(Context context) {
		mContext = context;
	}

	/**
	 * Returns the server's success flag. It is false when the reply is not a JSON object or has no
	 * boolean under the success key, because the JSONException is printed and swallowed. The
	 * positions travel as strings here, while saveData later reads them back as doubles.
	 */
	public boolean addNewLock(
					String accountName, String loveName, 
					String date, String message, 
					String publicLock, String showAuthor, 
					String lockId, String bridgeId, 
					String xPos, String yPos) {
		
		boolean success = false;
		UserLocksWebService ulService = 
				new UserLocksWebService();
		
		// Result allways is a json string, must be parsed
		String response = ulService.addNewLock(
				accountName, loveName, 
				date, message, 
				publicLock, showAuthor, 
				lockId, bridgeId, 
				xPos, yPos);

		System.out.println("response: " + response);
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			success = jsonObject.getBoolean(Codes.FIELD_SUCCESS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return success;
	}
	
	/**
	 * Follows the same flow as addNewLock, but names the existing entry by userLockId and sends no
	 * position.
	 */
	public boolean editLock(
			String accountName, String loveName, 
			String date, String message, 
			String publicLock, String showAuthor, 
			String lockId, String bridgeId, 
			String userLockId) {

		boolean success = false;
		UserLocksWebService ulService = 
				new UserLocksWebService();
		
		// Result allways is a json string, must be parsed
		String response = ulService.editLock(
				accountName, loveName, 
				date, message, 
				publicLock, showAuthor, 
				lockId, bridgeId, 
				userLockId);

		System.out.println("response: " + response);
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			success = jsonObject.getBoolean(Codes.FIELD_SUCCESS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return success;
	}
	
	public boolean getLocks() {
		boolean success = false;

        // AUTOINCREMENT keys start at 1, so "_id > 0" matches every row and clears the whole local
        // table.
        String where = UsersLocks.COLUMN_ID + " > " + "0";

        // Clearing first keeps re-fetched rows from clashing with the UNIQUE server-id column. If
        // the request or the parsing then fails, the table stays empty and false is returned.
        mContext.getContentResolver().
                  delete(UsersLocks.CONTENT_URI, where, null);

        UserLocksWebService ulService = new UserLocksWebService();

        // Result allways is a json string, must be parsed
        String response = ulService.getLocks();

        System.out.println("response: " + response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            // getJSONArray throws when the key is missing or not an array; the catch below then
            // leaves success false.
            JSONArray jsonArray =
                jsonObject.getJSONArray(Codes.FIELD_USERS_LOCKS_AND_PUBLIC);

            success = saveData(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Returns true only if every element was read; failed inserts do not count against it.
     */
    private boolean saveData(JSONArray jsonArray) {
        boolean success = false;

        try {
            // An empty array inserts nothing and still returns true.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                // Gather data for insertion
                ContentValues values = new ContentValues();
                // Each value is read with the getter that matches its column type: getInt for
                // INTEGER, getDouble for REAL and getString for TEXT. A missing key or a value
                // that can't be converted throws JSONException and ends the loop.
                values.put(UsersLocks.COLUMN_ID_SERVER,
                        jsonObj.getInt(UsersLocks.REMOTE_ID_SERVER));
                values.put(UsersLocks.COLUMN_ACCOUNT_NAME,
                        jsonObj.getString(UsersLocks.REMOTE_ACCOUNT_NAME));
                values.put(UsersLocks.COLUMN_LOVE_NAME,
                        jsonObj.getString(UsersLocks.REMOTE_LOVE_NAME));
                values.put(UsersLocks.COLUMN_DATE,
                        jsonObj.getString(UsersLocks.REMOTE_DATE));
                values.put(UsersLocks.COLUMN_MESSAGE,
                        jsonObj.getString(UsersLocks.REMOTE_MESSAGE));
                values.put(UsersLocks.COLUMN_PUBLIC,
                        jsonObj.getInt(UsersLocks.REMOTE_PUBLIC));
                values.put(UsersLocks.COLUMN_SHOW_AUTHOR,
                        jsonObj.getInt(UsersLocks.REMOTE_SHOW_AUTHOR));
                values.put(UsersLocks.COLUMN_LOCK_REMOTE_ID,
                        jsonObj.getInt(UsersLocks.REMOTE_LOCK_REMOTE_ID));
                values.put(UsersLocks.COLUMN_BRIDGE_REMOTE_ID,
                        jsonObj.getInt(UsersLocks.REMOTE_BRIDGE_REMOTE_ID));
                values.put(UsersLocks.COLUMN_X_POSITION,
                        jsonObj.getDouble(UsersLocks.REMOTE_X_POSITION));
                values.put(UsersLocks.COLUMN_Y_POSITION,
                        jsonObj.getDouble(UsersLocks.REMOTE_Y_POSITION));
                values.put(UsersLocks.COLUMN_USER_NAME,
                        jsonObj.getString(UsersLocks.REMOTE_USER_NAME));
                values.put(UsersLocks.COLUMN_LOCK_IMAGE_URL,
                        jsonObj.getString(UsersLocks.REMOTE_LOCK_IMAGE_URL));
                values.put(UsersLocks.COLUMN_PROFILE_IMAGE,
                        jsonObj.getString(UsersLocks.REMOTE_PROFILE_IMAGE));
                values.put(UsersLocks.COLUMN_CREATED_AT,
                        jsonObj.getString(UsersLocks.REMOTE_CREATED_AT));
                values.put(UsersLocks.COLUMN_UPDATED_AT,
                        jsonObj.getString(UsersLocks.REMOTE_UPDATED_AT));

                // A SQLException from one insert is printed and the loop moves to the next
                // element, so that row is skipped.
                try {
                    // And insert the data
                    mContext.getContentResolver().
                              insert(UsersLocks.CONTENT_URI, values);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
            // If everything went all right, update success and proceed
            success = true;

        } catch (JSONException e) {
            // Rows inserted before the failing element stay in the table, while false is returned.
            e.printStackTrace();
        }

        return success;
    }
}
