/*
 * Opens the SQLite database through ORMLite, using the raw config resource for table definitions.
 * onCreate makes any missing table for each model class. onUpgrade drops every table and then
 * calls onCreate, so an upgrade discards all stored rows.
 */
package com.calvifen.marmiton.tablet.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.model.Deal;
import com.calvifen.marmiton.tablet.model.Picture;
import com.calvifen.marmiton.tablet.model.Sharing;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Creates and upgrades database.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // Database
    private static final String DATABASE_NAME = "beautiful.db";
    /**
     * Raising this makes existing installs run onUpgrade, which wipes all tables.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared by onCreate and onUpgrade so both act on the same tables.
     */
    private final Class<?>[] modelClass = {Deal.class, Picture.class, Sharing.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            for (Class className : modelClass) {
                TableUtils.createTableIfNotExists(connectionSource, className);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class className : modelClass) {
                // Passing true ignores drop errors, so a table that never existed does not stop
                // the loop.
                TableUtils.dropTable(connectionSource, className, true);
            }
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
