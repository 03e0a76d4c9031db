/*
 * Stand-in for AlienDroid's DatabaseUpgrade event (com.alienlabz.activerecord.event), which is not
 * available to this build. Written from the app's use only: tells an observer the database is being
 * upgraded, from which version to which, and hands it the open database.
 */
package com.alienlabz.activerecord.event;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseUpgrade {

    private final SQLiteDatabase database;
    private final int oldVersion;
    private final int newVersion;

    public DatabaseUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        this.database = database;
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public int getOldVersion() {
        return oldVersion;
    }

    public int getNewVersion() {
        return newVersion;
    }
}
