/*
 * Opens or creates the fingerprints database at version 1; onCreate makes the User table, one
 * integer id and one blob per row, when the database is first created.
 */
package com.lordevo.router.ui.activity.finger_prints.wirelessFingerPrint.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Bluetooth fingerprint reader's local store: the "User" table of enrolled templates.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "fingerprints.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE User (userId INTEGER, userEnrol1 BLOB)");
    }

    /**
     * Upgrades do nothing, so raising DB_VERSION leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
