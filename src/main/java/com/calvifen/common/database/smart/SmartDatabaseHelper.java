/*
 * Opens the SQLite file smarttable.db at schema version 1 and delegates table creation and
 * upgrades to SmartTable, so the schema is defined in one class; raising the version runs
 * SmartTable's drop-and-recreate.
 */
package com.calvifen.common.database.smart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SmartDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "smarttable.db";
    private static final int DATABASE_VERSION = 1;

    public SmartDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        SmartTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SmartTable.onUpgrade(db, oldVersion, newVersion);
    }
}
