package com.zenvatec.lockapp.local;

import android.net.Uri;

/**
 * Contract for the bridges table and its provider URIs. All members are static, and the class
 * cannot be instantiated.
 */
public final class Bridges {

    // Authority for content provider
    public final static String AUTHORITY = "com.zenvatec.lockapp.Bridges";

    // Base scheme
    private static final String SCHEME = "content://";

    // Paths of bridges
    private static final String PATH_BY_ID = "/bridges/";
    private static final String PATH_ALL = "/bridges";

    // First level content URI:
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                        + PATH_ALL);
    // Content URI for a single bridge, by Id
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY
            + PATH_BY_ID);
    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME
            + AUTHORITY + PATH_BY_ID + "/" + "#");

    // Content URI ids for filtering the WS URI
    public static final int ID_PATH_POSITION = 1;

    // Fields of the table
    public static final String COLUMN_ID = "_id";
    /**
     * Holds the server's "id". It is UNIQUE, so the same server bridge cannot be stored twice.
     */
    public static final String COLUMN_ID_SERVER = "bridges_id_server";
    public static final String COLUMN_NAME = "bridges_name";
    public static final String COLUMN_LOCATION = "bridges_location";
    public static final String COLUMN_IMAGE_URL = "bridges_image_url";
    /**
     * Unlike the other columns, this name has no "bridges_" prefix. Refer to it only through this
     * constant.
     */
    public static final String COLUMN_IMAGE_URL_FOR_LOCKS =
            "_image_path_for_locks";
    public static final String COLUMN_DESCRIPTION = "bridges_description";
    public static final String COLUMN_CREATED_AT = "bridges_created_at";
    public static final String COLUMN_UPDATED_AT = "bridges_updated_at";


    // Attributes so can be reused for local and remote environments
    public static final String REMOTE_ID_SERVER = "id";
    /**
     * These REMOTE_ names are JSON keys in the server response, and each maps to the COLUMN_ with
     * the same suffix.
     */
    public static final String REMOTE_NAME = "name";
    public static final String REMOTE_LOCATION = "location";
    public static final String REMOTE_IMAGE_URL = "image_path";
    public static final String REMOTE_IMAGE_URL_FOR_LOCKS =
            "image_path_for_locks";
    public static final String REMOTE_DESCRIPTION = "description";
    public static final String REMOTE_CREATED_AT = "created_at";
    public static final String REMOTE_UPDATED_AT = "updated_at";

    // Table name
    public static final String TABLE_NAME = "bridges";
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
                    COLUMN_NAME + " TEXT NOT NULL, " +
                    COLUMN_LOCATION + " TEXT NOT NULL, " +
                    COLUMN_IMAGE_URL + " TEXT NOT NULL, " +
                    COLUMN_IMAGE_URL_FOR_LOCKS + " TEXT NOT NULL, " +
                    COLUMN_DESCRIPTION + " INTEGER NOT NULL, " +
                    COLUMN_CREATED_AT + " TEXT NOT NULL, " +
                    COLUMN_UPDATED_AT + " TEXT NOT NULL)";

    // Doesn't instantiate
    private Bridges() {}
}
