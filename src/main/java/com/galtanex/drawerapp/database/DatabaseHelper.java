/*
 * Defines the SQLite schema for the stats database: table and column names, and the CREATE and
 * DROP statements built from them, so renaming a column constant changes every statement that uses
 * it. When the database file is new, SQLiteOpenHelper calls onCreate, which builds all four
 * tables. When the stored version is lower than DATABASE_VERSION, it calls onUpgrade, which hands
 * the next version number to updateDB to choose the migration step.
 */
package com.galtanex.drawerapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {


    public static final String DATABASE_NAME = "stats_info.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored number as oldVersion, so
     * each new version needs its own case in updateDB.
     */
    public static final int DATABASE_VERSION = 3;

    private final Context mContext;

    public static final String TABLE_APP = "app_stats";
    /**
     * Shared by all four tables as their autoincrement integer key.
     */
    public static final String PRIMARY_ID = "_id";
    public static final String COLUMN_APP_NAME = "name";
    public static final String COLUMN_APP_PACKAGE = "package_name";
    public static final String COLUMN_APP_VERSION = "version";
    public static final String COLUMN_APP_FAVORITE = "favorite";


    public static final String TABLE_CONTACT = "contact_stats";
    public static final String COLUMN_CONTACT_NAME = "name";
    public static final String COLUMN_CONTACT_FAVORITE = "favorite";

    public static final String TABLE_HISTORY = "history_stats";
    /**
     * Together with COLUMN_DATA_TYPE, this column identifies the item a row refers to in the
     * history, tag content and exclusion tables.
     */
    public static final String COLUMN_DATA_ID = "data_id";
    public static final String COLUMN_DATA_TYPE = "data_type";
    public static final String COLUMN_LAST_USED = "last_used";
    public static final String COLUMN_USAGE_COUNT = "usage_count";
    public static final String COLUMN_HISTORY_VISIBLE = "history_visible";


    public static final String TABLE_EXCLUDE_ENTITY = "exclude_content";
    public static final String COLUMN_EXCLUDE_FROM_RECENT = "exclude_from_recent";
    public static final String COLUMN_EXCLUDE_FROM_SEARCH = "exclude_from_search";

    public static final String TABLE_TAG_CONTENT_ENTITY = "tag_content";
    public static final String COLUMN_TAG_ID = "tag_id";
    public static final String COLUMN_TAG_ORDER_ID = "order_id";
    public static final String COLUMN_TAG_DEFAULT_ACTION = "default_action";


    public static final String CREATE_TABLE_APP ="CREATE TABLE " + TABLE_APP + " ("
            + PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_APP_NAME + " TEXT, "
            + COLUMN_APP_PACKAGE + " TEXT, "
            + COLUMN_APP_VERSION + " TEXT, "
            + COLUMN_APP_FAVORITE + " INTEGER" + ")";
    public static final String DROP_TABLE_APP = "DROP TABLE " + TABLE_APP;

    /**
     * last_used is stored as TEXT, so any ordering on it compares strings, not numbers.
     */
    public static final String CREATE_TABLE_HISTORY = "CREATE TABLE " + TABLE_HISTORY + "(" + PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATA_ID + " INTEGER, "
            + COLUMN_DATA_TYPE + " TEXT, "
            + COLUMN_LAST_USED + " TEXT, "
            + COLUMN_USAGE_COUNT + " INTEGER,"
            + COLUMN_HISTORY_VISIBLE + " INTEGER"
            + ")";

    public static final String CREATE_TABLE_TAG_CONTENT = "CREATE TABLE " + TABLE_TAG_CONTENT_ENTITY + "(" + PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATA_ID + " INTEGER, "
            + COLUMN_DATA_TYPE + " TEXT, "
            + COLUMN_TAG_ID + " INTEGER, "
            + COLUMN_TAG_ORDER_ID + " INTEGER, "
            + COLUMN_TAG_DEFAULT_ACTION + " TEXT"
            + ")";

    public static final String CREATE_TABLE_EXCLUDE_CONTENT = "CREATE TABLE " + TABLE_EXCLUDE_ENTITY + "(" + PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATA_ID + " INTEGER, "
            + COLUMN_DATA_TYPE + " TEXT, "
            + COLUMN_EXCLUDE_FROM_RECENT + " INTEGER, "
            + COLUMN_EXCLUDE_FROM_SEARCH + " INTEGER"
            + ")";


    public static final String DROP_TABLE_HISTORY = "DROP TABLE " + TABLE_HISTORY;

    public static final String DROP_TABLE_TAG_CONTENT = "DROP TABLE " + TABLE_TAG_CONTENT_ENTITY;

    public static final String DROP_TABLE_EXCLUDE_CONTENT = "DROP TABLE " + TABLE_EXCLUDE_ENTITY;


    /**
     * The second statement adds history_visible with DEFAULT 1, so rows that exist when it runs
     * read as visible.
     */
    public static final String[] ALTER_TABLE_HISTORY = new String[] {
            CREATE_TABLE_HISTORY,
            "ALTER TABLE " + TABLE_HISTORY + " ADD " + COLUMN_HISTORY_VISIBLE + " INTEGER DEFAULT 1"
    };

    public static final String[] ALTER_TABLE_TAG_CONTENT = new String[] {
            CREATE_TABLE_TAG_CONTENT
    };

    public static final String[] ALTER_TABLE_EXCLUDE_CONTENT = new String[] {
            CREATE_TABLE_EXCLUDE_CONTENT
    };


    public DatabaseHelper(Context context) {
        // Passing a null cursor factory makes queries return the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Runs once, when the file has no tables yet. Each CREATE has no IF NOT EXISTS, so calling it
     * on a database that already has one of these tables throws SQLException.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_APP);
        db.execSQL(CREATE_TABLE_HISTORY);
        db.execSQL(CREATE_TABLE_TAG_CONTENT);
        db.execSQL(CREATE_TABLE_EXCLUDE_CONTENT);
    }


    // Case N is the step to version N; cases fall through so that each later step runs too. A step
    // that ends in onCreate has built the whole current schema, so it stops there.
    private void updateDB(SQLiteDatabase db, int version) {
        // Worked example: stored version 2 gives step 3, which runs only
        // CREATE_TABLE_EXCLUDE_CONTENT; stored version 1 gives step 2, which drops and rebuilds,
        // then breaks.
        switch (version) {
            case 1:
                onCreate(db);
                break;
            case 2:
                // Dropping app_stats and history_stats discards their rows. DROP TABLE without IF
                // EXISTS throws if either table is missing.
                db.execSQL(DROP_TABLE_APP);
                db.execSQL(DROP_TABLE_HISTORY);
               onCreate(db);
                break;
            case 3:
                // Step 3 leaves every other table and its rows untouched.
                db.execSQL(CREATE_TABLE_EXCLUDE_CONTENT);
        }
    }



      /**
       * newVersion is not read; the step depends on oldVersion alone.
       */
      @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // Starts at the step after the installed version.
        updateDB(db, oldVersion + 1);
    }
}
