/*
 * Maps content URIs to the tables of LocalDB and runs queries, inserts, updates and deletes on
 * them. Every call first turns its URI into a match code; tableOf picks the table from that code,
 * and on an _id path where and whereArgs narrow the selection to the id in the URI's last segment.
 * The join path works only in query, because tableOf refuses it for writes. Each write notifies
 * its URI and each cursor watches one, so loaders re-query after changes.
 */
package com.zenvatec.lockapp.local;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Serves the Bridges, Locks and UsersLocks authorities from LocalDB. Each table is reachable as a
 * whole and by _id; UsersLocks.CONTENT_WITH_BRIDGES joins the bridges to the users locks placed on
 * them.
 */
public class LocalProvider extends ContentProvider {

    /**
     * Match codes returned by sMatcher; BRIDGE_ID, LOCK_ID and USERS_LOCK_ID are the single-row
     * paths that isIdPath checks.
     */
    private static final int BRIDGES = 1;
    private static final int BRIDGE_ID = 2;
    private static final int LOCKS = 3;
    private static final int LOCK_ID = 4;
    private static final int USERS_LOCKS = 5;
    private static final int USERS_LOCK_ID = 6;
    private static final int USERS_LOCKS_WITH_BRIDGES = 7;

    /**
     * An inner join: a bridge row pairs with each users lock whose bridge remote id equals the
     * bridge's server id, so a bridge with no locks gives no row.
     */
    private static final String JOIN_TABLES = Bridges.TABLE_NAME + " JOIN " + UsersLocks.TABLE_NAME
            + " ON " + Bridges.TABLE_NAME + "." + Bridges.COLUMN_ID_SERVER + " = "
            + UsersLocks.TABLE_NAME + "." + UsersLocks.COLUMN_BRIDGE_REMOTE_ID;

    /**
     * "#" matches only numeric segments, so a path such as "bridges/abc" gets NO_MATCH and match
     * throws.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(Bridges.AUTHORITY, "bridges", BRIDGES);
        sMatcher.addURI(Bridges.AUTHORITY, "bridges/#", BRIDGE_ID);
        sMatcher.addURI(Locks.AUTHORITY, "locks", LOCKS);
        sMatcher.addURI(Locks.AUTHORITY, "locks/#", LOCK_ID);
        sMatcher.addURI(UsersLocks.AUTHORITY, "users_locks", USERS_LOCKS);
        sMatcher.addURI(UsersLocks.AUTHORITY, "users_locks/#", USERS_LOCK_ID);
        sMatcher.addURI(UsersLocks.AUTHORITY, "users_locks_BRIDGES", USERS_LOCKS_WITH_BRIDGES);
    }

    private LocalDB mLocalDB;

    @Override
    public boolean onCreate() {
        mLocalDB = new LocalDB(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        Uri notificationUri = uri;
        // The join can repeat identical rows, so they are made distinct, and its cursor watches
        // UsersLocks.CONTENT_URI, so notifications sent for that URI refresh it.
        if (match == USERS_LOCKS_WITH_BRIDGES) {
            builder.setTables(JOIN_TABLES);
            builder.setDistinct(true);
            notificationUri = UsersLocks.CONTENT_URI;
        } else {
            builder.setTables(tableOf(match));
        }
        Cursor cursor = builder.query(mLocalDB.getReadableDatabase(), projection, where(match, selection),
                whereArgs(match, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), notificationUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int match = match(uri);
        // A LOCK_ID URI, for example, gives "vnd.android.cursor.item/vnd." followed by the locks
        // authority; any other match, the join included, gives the dir form.
        String kind = isIdPath(match) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/";
        return kind + "vnd." + uri.getAuthority();
    }

    /** Fails with an SQLException when a constraint refuses the row. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        long id = mLocalDB.getWritableDatabase().insertOrThrow(tableOf(match), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The row id SQLite returns becomes the last segment: an insert through "bridges" that
        // creates row 12 returns "bridges/12".
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        // On an _id path only that row can go; the count is 0 when the id is absent, and observers
        // are notified either way.
        int count = mLocalDB.getWritableDatabase().delete(tableOf(match), where(match, selection),
                whereArgs(match, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = mLocalDB.getWritableDatabase().update(tableOf(match), values, where(match, selection),
                whereArgs(match, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static int match(Uri uri) {
        int match = sMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /** On an _id path, the selection also asks for that _id, given as a parameter. */
    private static String where(int match, String selection) {
        // concatenateWhere keeps the caller's selection first, so "name = ?" becomes "(name = ?)
        // AND (_id = ?)" and an empty selection gives just "_id = ?"; the id placeholder is
        // therefore always last.
        return isIdPath(match) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
        // The id goes after the caller's arguments to line up with that last placeholder:
        // "bridges/7" with args {"x"} gives {"x", "7"}.
        return isIdPath(match) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[] {uri.getLastPathSegment()}) : selectionArgs;
    }

    private static boolean isIdPath(int match) {
        return match == BRIDGE_ID || match == LOCK_ID || match == USERS_LOCK_ID;
    }

    private static String tableOf(int match) {
        switch (match) {
        case BRIDGES:
        case BRIDGE_ID:
            return Bridges.TABLE_NAME;
        case LOCKS:
        case LOCK_ID:
            return Locks.TABLE_NAME;
        case USERS_LOCKS:
        case USERS_LOCK_ID:
            return UsersLocks.TABLE_NAME;
        default:
            // Only the join code reaches here, because match has already refused unknown URIs.
            throw new IllegalArgumentException("Only queries read the bridges with their locks");
        }
    }
}
