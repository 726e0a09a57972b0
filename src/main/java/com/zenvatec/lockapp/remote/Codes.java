/*
 * Holds the string keys shared by the request classes. The POST_FIELD_ constants name the form
 * fields sent to the backend, and the FIELD_ constants form a separate group kept alongside them.
 */
package com.zenvatec.lockapp.remote;

public class Codes
{
	/**
	 * FIELD_KEYS and POST_FIELD_KEYS hold the same text, as do FIELD_PROFILE_PICTURE and
	 * POST_FIELD_SOCIAL_PROFILE_PICTURE. Changing one of a pair does not change the other.
	 */
	public static String FIELD_SUCCESS             = "success";
	public static String FIELD_KEYS                = "keys";
	public static String FIELD_PROFILE_PICTURE     = "profileImagePath";
	public static String FIELD_USERS_LOCKS_AND_PUBLIC = "userLocksAndPublics";

	/**
	 * These fields are public static but not final, so reassigning one changes the key used by
	 * every request built afterwards.
	 */
	public static String POST_FIELD_ID                    = "userName";
	public static String POST_FIELD_PASSWORD              = "password";
	public static String POST_FIELD_IS_SOCIAL             = "isSocial";
	/**
	 * WebService.doHttpPostWithFile uses this as the multipart part name for the uploaded file.
	 */
	public static String POST_FIELD_PROFILE_PICTURE       = "profilePicture";
	public static String POST_FIELD_SOCIAL_PROFILE_PICTURE= "profileImagePath";
	public static String POST_FIELD_KEYS                  = "keys";
	public static String POST_FIELD_USER_NAME             = "accountName";
	public static String POST_FIELD_LOVE_NAME             = "loveName";
	public static String POST_FIELD_DATE                  = "date";
	public static String POST_FIELD_MESSAGE               = "message";
	public static String POST_FIELD_PUBLIC                = "public";
	public static String POST_FIELD_SHOW_AUTHOR           = "showAuthor";
	public static String POST_FIELD_LOCK_ID               = "lockId";
	public static String POST_FIELD_BRIDGE_ID             = "bridgeId";
	public static String POST_FIELD_X_POSITION            = "xPosition";
	public static String POST_FIELD_Y_POSITION            = "yPosition";
	public static String POST_FIELD_USER_LOCK_ID          = "userLockId";
}
