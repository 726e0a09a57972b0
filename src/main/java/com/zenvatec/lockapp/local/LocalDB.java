/*
 * Creates the local SQLite file and runs the CREATE statements of the bridges, locks and
 * users_locks contract classes.
 */
package com.zenvatec.lockapp.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDB extends SQLiteOpenHelper {
    // Database information
    private static String DATABASE_NAME = "database.db";
    private static int DATABASE_VERSION = 1;

    public LocalDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Create table bridges
        db.execSQL(Bridges.CREATE_SENTENCE);

        // Create table locks
        db.execSQL(Locks.CREATE_SENTENCE);

        // Create table users locks
        db.execSQL(UsersLocks.CREATE_SENTENCE);
    }

    /**
     * Any version change drops all three tables and rebuilds them empty, with no row migration.
     * Cached server data is lost and has to be fetched again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop tables if they exist
        db.execSQL("DROP TABLE IF EXISTS " + Bridges.TABLE_NAME);

        db.execSQL("DROP TABLE IF EXISTS " + Locks.TABLE_NAME);

        db.execSQL("DROP TABLE IF EXISTS " + UsersLocks.TABLE_NAME);

        // Recreate the database
        onCreate(db);
    }
}
