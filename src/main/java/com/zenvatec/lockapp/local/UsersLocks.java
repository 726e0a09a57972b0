/*
 * Defines the users_locks table: content-provider URIs, local column names, the server's JSON keys
 * for the same fields, and the CREATE statement that LocalDB runs. Each REMOTE_ key pairs with the
 * COLUMN_ of the same suffix, and UsersLocksController.saveData copies values across by these
 * pairs. Renaming either side means changing both the table and that mapping.
 */
package com.zenvatec.lockapp.local;

import android.net.Uri;

public final class UsersLocks {

    // Authority for content provider
    public final static String AUTHORITY = "com.zenvatec.lockapp.UsersLocks";

    // Base scheme
    private static final String SCHEME = "content://";

    // Paths of users locks
    private static final String PATH_BY_ID = "/users_locks/";
    /**
     * With ID_PATH_POSITION of 1, a single-row URI ending in /users_locks/5 splits into the path
     * segments "users_locks" and "5", so segment 1 is the row id.
     */
    private static final String PATH_ALL = "/users_locks";
    /**
     * A separate path under the same authority, distinct from the plain table path; the rows it
     * yields depend on the provider that matches it.
     */
    private static final String PATH_WITH_BRIDGES = "/users_locks_BRIDGES";

    // First level content URI:
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
            + PATH_ALL);
    public static final Uri CONTENT_WITH_BRIDGES = Uri.parse(SCHEME + AUTHORITY
            + PATH_WITH_BRIDGES);
    // Content URI for a single object, by Id
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY
            + PATH_BY_ID);
    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME
            + AUTHORITY + PATH_BY_ID + "/" + "#");

    // Content URI ids for filtering the WS URI
    public static final int ID_PATH_POSITION = 1;

    // Fields of the table
    public static final String COLUMN_ID = "_id";
    /**
     * Declared INTEGER UNIQUE NOT NULL, so a second row with the same server id is refused. The
     * controller empties the table before each refresh, so re-fetched rows don't clash.
     */
    public static final String COLUMN_ID_SERVER = "users_locks_id_server";
    public static final String COLUMN_ACCOUNT_NAME =
                                            "users_locks_account_name";
    public static final String COLUMN_LOVE_NAME = "users_locks_love_name";
    public static final String COLUMN_DATE = "users_locks_date";
    public static final String COLUMN_MESSAGE = "users_locks_message";
    /**
     * Stored as INTEGER and filled with getInt, though addNewLock and editLock send it to the
     * server as a string.
     */
    public static final String COLUMN_PUBLIC = "users_locks_public";
    public static final String COLUMN_SHOW_AUTHOR =
                                            "users_locks_show_author";
    /**
     * Holds the server ids of a lock and a bridge, not local _id values from the locks or bridges
     * tables.
     */
    public static final String COLUMN_LOCK_REMOTE_ID = "users_locks_lock_id";
    public static final String COLUMN_BRIDGE_REMOTE_ID =
                                            "users_locks_bridge_id";
    /**
     * A REAL column, filled by getDouble from the JSON.
     */
    public static final String COLUMN_X_POSITION = "users_locks_x_position";
    public static final String COLUMN_Y_POSITION = "users_locks_y_position";
    public static final String COLUMN_USER_NAME = "users_locks_user_name";
    public static final String COLUMN_LOCK_IMAGE_URL =
                                            "users_locks_lock_image_url";
    /**
     * The only data column without NOT NULL, so a row may have no profile image.
     */
    public static final String COLUMN_PROFILE_IMAGE =
    	                                    "users_locks_profile_image";
    public static final String COLUMN_CREATED_AT =
                                            "users_locks_created_at";
    public static final String COLUMN_UPDATED_AT =
                                            "users_locks_updated_at";


    // Attributes so can be reused for local and remote environments
    public static final String REMOTE_ID_SERVER = "id";
    /**
     * These keys name fields in the server's JSON. The generic ones, such as "id", "created_at"
     * and "updated_at", are the same keys that Locks and Bridges use.
     */
    public static final String REMOTE_ACCOUNT_NAME = "account_name";
    public static final String REMOTE_LOVE_NAME = "love_name";
    public static final String REMOTE_DATE = "date";
    public static final String REMOTE_MESSAGE = "message";
    public static final String REMOTE_PUBLIC = "public";
    public static final String REMOTE_SHOW_AUTHOR = "show_author";
    public static final String REMOTE_LOCK_REMOTE_ID = "lock_id";
    public static final String REMOTE_BRIDGE_REMOTE_ID = "bridge_id";
    public static final String REMOTE_X_POSITION = "x_position";
    public static final String REMOTE_Y_POSITION = "y_position";
    public static final String REMOTE_USER_NAME = "user_name";
    /**
     * The lock image arrives under "icon_path", the same key Locks uses for its image, and is
     * stored in COLUMN_LOCK_IMAGE_URL.
     */
    public static final String REMOTE_LOCK_IMAGE_URL = "icon_path";
    public static final String REMOTE_PROFILE_IMAGE = "profile_image";
    public static final String REMOTE_CREATED_AT = "created_at";
    public static final String REMOTE_UPDATED_AT = "updated_at";

    // Table name
    public static final String TABLE_NAME = "users_locks";
    // Sort order used when request is made without the order being specified
    public static final String DEFAULT_SORT_ORDER = COLUMN_ID + " ASC";

    /**
     * Kept as a String so it can be passed as a query's limit text. The default sort orders rows
     * by local _id, which follows the order in which saveData inserted them.
     */
    public static final String DEFAULT_LIMIT = "100";

    // Statement to create the database table
    static final String CREATE_SENTENCE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID_SERVER + " INTEGER UNIQUE NOT NULL, " +
                    COLUMN_ACCOUNT_NAME + " TEXT NOT NULL, " +
                    COLUMN_LOVE_NAME + " TEXT NOT NULL, " +
                    COLUMN_DATE + " TEXT NOT NULL, " +
                    COLUMN_MESSAGE + " TEXT NOT NULL, " +
                    COLUMN_PUBLIC + " INTEGER NOT NULL, " +
                    COLUMN_SHOW_AUTHOR + " INTEGER NOT NULL, " +
                    COLUMN_LOCK_REMOTE_ID + " INTEGER NOT NULL, " +
                    COLUMN_BRIDGE_REMOTE_ID + " INTEGER NOT NULL, " +
                    COLUMN_X_POSITION + " REAL NOT NULL, " +
                    COLUMN_Y_POSITION + " REAL NOT NULL, " +
                    COLUMN_USER_NAME + " TEXT NOT NULL, " +
                    COLUMN_LOCK_IMAGE_URL + " TEXT NOT NULL, " +
                    COLUMN_PROFILE_IMAGE + " TEXT, " +
                    COLUMN_CREATED_AT + " TEXT NOT NULL, " +
                    COLUMN_UPDATED_AT + " TEXT NOT NULL)";


    // Doesn't instantiate
    private UsersLocks() {}

}
