/*
 * Opens the SQLite database of recipe identifiers and creates its single table: an autoincrement
 * id, a required recipe id stored as text and an optional title, with every name taken from
 * RecipeIdentifierDatabaseManager.
 */
package com.calvifen.marmiton.tablet.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the table of the recipes that the user's cookbook holds.
 */
public class RecipeIdentifierBaseSQLite extends SQLiteOpenHelper {

    private static final String CREATE_TABLE = "CREATE TABLE " + RecipeIdentifierDatabaseManager.TABLE_RECIPES_ID + " ("
            + RecipeIdentifierDatabaseManager.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RecipeIdentifierDatabaseManager.COL_RECIPE_ID + " TEXT NOT NULL, "
            + RecipeIdentifierDatabaseManager.COL_TITLE + " TEXT);";

    public RecipeIdentifierBaseSQLite(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, up or down the count, drops the table and recreates it empty, so
        // every stored recipe id is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + RecipeIdentifierDatabaseManager.TABLE_RECIPES_ID + ";");
        onCreate(db);
    }
}
