/*
 * Defines the schema of the single smart table: the column name constants, the create statement, a
 * destructive upgrade and the projection used to read rows. SmartDatabaseHelper calls onCreate and
 * onUpgrade from its open-helper callbacks, and getColumnSmart supplies the column list for
 * queries. Every integer column is not null with default 0, so inserts may omit them, while the
 * four text columns may be null.
 */
package com.calvifen.common.database.smart;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SmartTable {
    // tables Smart
    public static final String TABLE_SMART = "smart";
    /**
     * Local autoincrement primary key, distinct from COLUMN_SMART_FROM_ID, whose column is
     * literally named id and defaults to 0.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SMART_FROM_ID = "id";
    public static final String COLUMN_SMART_NAME = "name";
    public static final String COLUMN_SMART_TARGET = "target";
    public static final String COLUMN_SMART_PAGEID = "pageid";
    public static final String COLUMN_SMART_PAGEIDWAKEUP = "pageidwakeup";
    public static final String COLUMN_SMART_SITE_ID = "site_id";
    public static final String COLUMN_SMART_NETWORK_ID = "network_id";
    public static final String COLUMN_SMART_CAPPING = "capping";
    public static final String COLUMN_SMART_FORMAT_PREROLL = "format_preroll";
    public static final String COLUMN_SMART_FORMAT_POSTROLL = "format_postroll";
    public static final String COLUMN_SMART_FORMAT_TOP = "format_top";
    public static final String COLUMN_SMART_FORMAT_SWIPE = "format_swipe";
    public static final String COLUMN_SMART_FORMAT_INTERSTITIAL = "format_interstitial";
    public static final String COLUMN_SMART_FORMAT_CENTER = "format_center";
    public static final String COLUMN_SMART_FORMAT_BOTTOM = "format_bottom";
    public static final String COLUMN_SMART_FORMAT_PAP = "format_pap";
    public static final String COLUMN_SMART_FORMAT_ANALYTICS = "format_analytics";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_SMART
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_SMART_FROM_ID + " integer not null default 0, "
            + COLUMN_SMART_SITE_ID + " integer not null default 0, "
            + COLUMN_SMART_NETWORK_ID + " integer not null default 0, "
            + COLUMN_SMART_CAPPING + " integer not null default 0, "
            + COLUMN_SMART_FORMAT_PREROLL + " integer not null default 0, "
            + COLUMN_SMART_FORMAT_POSTROLL + " integer not null default 0, "
            + COLUMN_SMART_FORMAT_TOP + " integer not null default 0, "
            + COLUMN_SMART_FORMAT_SWIPE + " integer not null default 0, "
            + COLUMN_SMART_FORMAT_INTERSTITIAL + " integer not null default 0, "
            + COLUMN_SMART_FORMAT_CENTER + " integer not null default 0, "
            + COLUMN_SMART_FORMAT_BOTTOM + " integer not null default 0, "
            + COLUMN_SMART_FORMAT_PAP + " integer not null default 0, "
            + COLUMN_SMART_FORMAT_ANALYTICS + " integer not null default 0, "
            + COLUMN_SMART_NAME + " text, "
            + COLUMN_SMART_TARGET + " text, "
            + COLUMN_SMART_PAGEIDWAKEUP + " text, "
            + COLUMN_SMART_PAGEID + " text "
            + ");";

    /**
     * The statement has no IF NOT EXISTS, so running it on a database that already holds the table
     * makes execSQL throw; that is why onUpgrade drops the table first.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(SmartTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Dropping before onCreate keeps the create from failing on an existing table; every row
        // is lost for any version pair, e.g. going from 1 to 2 leaves an empty table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SMART);
        onCreate(database);
    }

    /**
     * Projection for queries, in an order that differs from the create statement: _id, id, the
     * four text columns, then site, network, capping and the format columns. Code that reads
     * cursor columns by fixed position must follow this order, not the table's.
     */
    public static String[] getColumnSmart() {
        return new String[]{COLUMN_ID, COLUMN_SMART_FROM_ID, COLUMN_SMART_NAME,
                COLUMN_SMART_TARGET, COLUMN_SMART_PAGEIDWAKEUP,
                COLUMN_SMART_PAGEID, COLUMN_SMART_SITE_ID,
                COLUMN_SMART_NETWORK_ID, COLUMN_SMART_CAPPING,
                COLUMN_SMART_FORMAT_PREROLL,
                COLUMN_SMART_FORMAT_POSTROLL,
                COLUMN_SMART_FORMAT_TOP,
                COLUMN_SMART_FORMAT_SWIPE,
                COLUMN_SMART_FORMAT_INTERSTITIAL,
                COLUMN_SMART_FORMAT_CENTER,
                COLUMN_SMART_FORMAT_BOTTOM,
                COLUMN_SMART_FORMAT_PAP,
                COLUMN_SMART_FORMAT_ANALYTICS,
        };
    }
}
