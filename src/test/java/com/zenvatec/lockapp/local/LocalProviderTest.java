/*
 * Checks the provider behind Bridges and UsersLocks through the application's ContentResolver, the
 * same way other components reach it. Robolectric gives each test a fresh application and
 * database, so row ids start again at 1, and the id-path test relies on that. The helpers insert
 * fully filled rows, and count() reports how many rows a URI reaches.
 */
package com.zenvatec.lockapp.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Returns the URI the provider answers for the new row; idPathsReachOnlyTheirRow compares it
     * with CONTENT_URI plus the row id.
     */
    private Uri insertBridge(int serverId, String name) {
        ContentValues values = new ContentValues();
        values.put(Bridges.COLUMN_ID_SERVER, serverId);
        values.put(Bridges.COLUMN_NAME, name);
        values.put(Bridges.COLUMN_LOCATION, "somewhere");
        values.put(Bridges.COLUMN_IMAGE_URL, "a.png");
        values.put(Bridges.COLUMN_IMAGE_URL_FOR_LOCKS, "b.png");
        values.put(Bridges.COLUMN_DESCRIPTION, "a bridge");
        values.put(Bridges.COLUMN_CREATED_AT, "now");
        values.put(Bridges.COLUMN_UPDATED_AT, "now");
        return resolver.insert(Bridges.CONTENT_URI, values);
    }

    /**
     * Every text column gets "x" and the flags and positions get fixed values, so rows differ only
     * in server id, bridge and user name.
     */
    private void insertUsersLock(int serverId, int bridgeId, String user) {
        ContentValues values = new ContentValues();
        values.put(UsersLocks.COLUMN_ID_SERVER, serverId);
        for (String column : new String[] {UsersLocks.COLUMN_ACCOUNT_NAME, UsersLocks.COLUMN_LOVE_NAME,
                UsersLocks.COLUMN_DATE, UsersLocks.COLUMN_MESSAGE, UsersLocks.COLUMN_LOCK_IMAGE_URL,
                UsersLocks.COLUMN_CREATED_AT, UsersLocks.COLUMN_UPDATED_AT}) {
            values.put(column, "x");
        }
        values.put(UsersLocks.COLUMN_PUBLIC, 1);
        values.put(UsersLocks.COLUMN_SHOW_AUTHOR, 1);
        values.put(UsersLocks.COLUMN_LOCK_REMOTE_ID, 1);
        values.put(UsersLocks.COLUMN_BRIDGE_REMOTE_ID, bridgeId);
        values.put(UsersLocks.COLUMN_X_POSITION, 0.5);
        values.put(UsersLocks.COLUMN_Y_POSITION, 0.5);
        values.put(UsersLocks.COLUMN_USER_NAME, user);
        resolver.insert(UsersLocks.CONTENT_URI, values);
    }

    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * The second insert with server id 7 must throw SQLException and leave a single row, so the
     * server id is unique among bridges and a refused insert writes nothing.
     */
    @Test
    public void aSecondRowWithTheSameServerIdIsRefused() {
        insertBridge(7, "First");
        assertThrows(SQLException.class, () -> insertBridge(7, "Again"));
        assertEquals(1, count(Bridges.CONTENT_URI));
    }

    @Test
    public void idPathsReachOnlyTheirRow() {
        Uri first = insertBridge(1, "First");
        insertBridge(2, "Second");
        assertEquals(ContentUris.withAppendedId(Bridges.CONTENT_URI, 1), first);
        // Built from the id base rather than taken from insert, so this checks that the provider
        // parses a bare id path; the update and the delete through it must each touch exactly one
        // of the two rows.
        Uri second = ContentUris.withAppendedId(Bridges.CONTENT_ID_URI_BASE, 2);
        assertEquals(1, count(second));

        ContentValues rename = new ContentValues();
        rename.put(Bridges.COLUMN_NAME, "Renamed");
        assertEquals(1, resolver.update(second, rename, null, null));
        try (Cursor cursor = resolver.query(Bridges.CONTENT_URI, null, Bridges.COLUMN_NAME + " = ?",
                new String[] {"Renamed"}, null)) {
            assertEquals(1, cursor.getCount());
        }
        assertEquals(1, resolver.delete(second, null, null));
        assertEquals(1, count(Bridges.CONTENT_URI));
    }

    @Test
    public void bridgesWithLocksListEachBridgeOnceForItsLocksUser() {
        insertBridge(1, "First");
        insertBridge(2, "Second");
        insertUsersLock(10, 1, "ana");
        insertUsersLock(11, 1, "ana");
        insertUsersLock(12, 2, "bob");
        // Columns are qualified by table because the query joins bridges with users_locks. The
        // user has two locks on bridge 1 and someone else has one on bridge 2, so a single row
        // named First means the bridge is listed once and the other user's bridge is left out.
        String[] projection = {"bridges._id", "bridges.bridges_name"};
        try (Cursor cursor = resolver.query(UsersLocks.CONTENT_WITH_BRIDGES, projection,
                "users_locks.users_locks_user_name = ? ", new String[] {"ana"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("First", cursor.getString(1));
        }
    }
}
