package com.zenvatec.lockapp.local;

import android.net.Uri;

/**
 * Contract for the locks table and its provider URIs. All members are static, and the class cannot
 * be instantiated.
 */
public final class Locks {

	// Authority for content provider
	public final static String AUTHORITY = "com.zenvatec.lockapp.Locks";

	// Base scheme
	private static final String SCHEME = "content://";

	// Paths of locks
	private static final String PATH_BY_ID = "/locks/";
	private static final String PATH_ALL = "/locks";

	// First level content URI:
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
			+ PATH_ALL);
	// Content URI for a single object, by Id
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY
			+ PATH_BY_ID);
	/**
	 * Single-lock URIs append the id to CONTENT_ID_URI_BASE. For ".../locks/3" the id is path
	 * segment 1.
	 */
	public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME
			+ AUTHORITY + PATH_BY_ID + "/" + "#");

	// Content URI ids for filtering the WS URI
	public static final int ID_PATH_POSITION = 1;

	// Fields of the table
	public static final String COLUMN_ID = "_id";
	/**
	 * Holds the server's "id". The column is UNIQUE NOT NULL, so each server lock is stored at
	 * most once.
	 */
	public static final String COLUMN_ID_SERVER = "locks_id_server";
	public static final String COLUMN_IMAGE_URL = "locks_image_url";
	/**
	 * Stored as INTEGER, so availability is kept as a number rather than a boolean type.
	 */
	public static final String COLUMN_AVAILABLE = "locks_is_available";
	/**
	 * Stored as INTEGER NOT NULL, so a price with a fractional part cannot be kept exactly.
	 */
	public static final String COLUMN_PRICE = "locks_price";
	public static final String COLUMN_CREATED_AT = "locks_created_at";
	public static final String COLUMN_UPDATED_AT = "locks_updated_at";

	// Attributes so can be reused for local and remote environments
	public static final String REMOTE_ID_SERVER = "id";
	/**
	 * Same JSON key as UsersLocks.REMOTE_LOCK_IMAGE_URL, but here it is stored in locks_image_url.
	 */
	public static final String REMOTE_IMAGE_URL = "icon_path";
	public static final String REMOTE_AVAILABLE = "is_available";
	public static final String REMOTE_PRICE = "price";
	public static final String REMOTE_CREATED_AT = "created_at";
	public static final String REMOTE_UPDATED_AT = "updated_at";

	// Table name
	public static final String TABLE_NAME = "locks";
	// Sort order used when request is made without the order being specified
	public static final String DEFAULT_SORT_ORDER = COLUMN_ID + " ASC";

	/**
	 * Kept as a String, matching the text form that query limits take.
	 */
	public static final String DEFAULT_LIMIT = "100";

	// Statement to create the database table
	static final String CREATE_SENTENCE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID_SERVER + " INTEGER UNIQUE NOT NULL, " +
                    COLUMN_IMAGE_URL + " TEXT NOT NULL, " +
                    COLUMN_AVAILABLE + " INTEGER NOT NULL, " +
                    COLUMN_PRICE + " INTEGER NOT NULL, " +
                    COLUMN_CREATED_AT + " TEXT NOT NULL, " +
                    COLUMN_UPDATED_AT + " TEXT NOT NULL)";

	// Doesn't instantiate
	private Locks() {
	}
}
