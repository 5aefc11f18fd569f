/*
 * Keeps a local SQLite table of saved recipe identifiers. The constructor only prepares the
 * helper; open() obtains the writable database that every other call uses, and close() releases
 * it. Inserts store an identifier with an optional title, isRecipeInDatabase checks whether an
 * identifier is already stored, and the delete methods remove the rows for one identifier or every
 * row.
 */
package com.calvifen.marmiton.tablet.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvifen.marmiton.tablet.datas.Recipe;

public class RecipeIdentifierDatabaseManager {
    protected static final String COL_RECIPE_ID = "ISBN";
    protected static final String COL_ID = "ID";

    protected static final String COL_TITLE = "Title";
    private static final int NUM_COL_TITLE = 2;
	private static final String NOM_BDD = "my_recipes.db";
	private static final int VERSION_BDD = 1;

    protected static final String TABLE_RECIPES_ID = "table_recipe_id";
    private static final int NUM_COL_ID = 0;
    private static final int NUM_COL_RECIPE_ID = 1;
    
    private SQLiteDatabase bdd = null;
	private RecipeIdentifierBaseSQLite maBaseSQLite = null; 

	public RecipeIdentifierDatabaseManager(Context context) {
		maBaseSQLite = new RecipeIdentifierBaseSQLite(context, NOM_BDD, null, VERSION_BDD);
	}

	/**
	 * Must be called before any other operation: until then bdd stays null, and the insert, lookup
	 * and clear methods return 0 or false without touching the database.
	 */
	public void open() {
		bdd = maBaseSQLite.getWritableDatabase();
	}

	/**
	 * Only valid after open(), since bdd starts as null.
	 */
	public void close() {
		bdd.close();
	}

	public SQLiteDatabase getBDD() {
		return bdd;
	}

    public long insertRecipeIdentifier(String rIdentifier) {
		long id = 0;
		ContentValues values = new ContentValues();
		// The title column receives an empty string, not null, when only the identifier is known.
		values.put(COL_TITLE, "");
		values.put(COL_RECIPE_ID, rIdentifier);
		if (bdd != null) {
			// insert returns the new row id, or -1 if SQLite rejects the row; the method returns 0
			// when the database is not open.
			id = bdd.insert(TABLE_RECIPES_ID, null, values);
		}
		return id;
	}

    public long insertRecipeIdentifier(Recipe recipe) {
        long id = 0;
        ContentValues values = new ContentValues();
        values.put(COL_TITLE, recipe.getTitle());
        values.put(COL_RECIPE_ID, recipe.getIdentifier());
        if (bdd != null) {
            id = bdd.insert(TABLE_RECIPES_ID, null, values);
        }
        return id;
    }

	/**
	 * Use to check the recipe status
	 * @param id of the recipe we want to check
	 * @return true if recipe is present, else return false
	 */
	public boolean isRecipeInDatabase(String id) {
		Boolean res = false;
		if (bdd != null) {
			// The identifier is used as a LIKE pattern, so in SQLite the match ignores ASCII
			// letter case; only the number of matching rows is read.
			Cursor c = bdd.query(TABLE_RECIPES_ID, new String[] {COL_ID, COL_RECIPE_ID, COL_TITLE}, COL_RECIPE_ID + " LIKE ?",
					new String[] {String.valueOf(id)}, null, null, null);
			res = c.getCount() > 0;
			c.close();
		}
		return res;
	}

    public int removeRecipeWithID(String recipeId) {
		// Unlike the other methods this one does not check bdd, so open() must have been called;
		// it returns the number of rows deleted, which exceeds one if the same identifier was
		// inserted more than once.
		return bdd.delete(TABLE_RECIPES_ID, COL_RECIPE_ID + " = ?", new String[] {String.valueOf(recipeId)});
	}

    public int clearTable() {
        int res = 0;
        if (bdd != null) {
            res = bdd.delete(TABLE_RECIPES_ID, null, null);
        }
        return res;
    }
}
