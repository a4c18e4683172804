package com.norroren.tvsbuddy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Thin wrapper over one SQLite file; every method opens the connection through the helper and
 * leaves it open, and table and column names come from the caller.
 */
public class SQLLiteHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "TVS_BUDDY_DB";
    private static final int DB_VERSION = 1;


    public static final String IMPORTANT_CONTACTS_TABLE_NAME = "importantContacts";
    public static final String IMPORTANT_CONTACTS_COLUMN_NAME = "name";
    public static final String IMPORTANT_CONTACTS_COLUMN_NUMBER = "number";

    public static final String CALL_LOGS_TABLE_NAME = "callLogs";
    public static final String CALL_LOGS_COLUMN_NAME = "name";
    public static final String CALL_LOGS_COLUMN_NUMBER = "number";
    public static final String CALL_LOGS_COLUMN_TIMESTAMP = "timestamp";

    /**
     * All trip columns except the id and date are VARCHAR, so numbers such as distance and speed
     * are stored and read back as text.
     */
    private static final String CREATE_TRIP_HISTORY = "CREATE TABLE IF NOT EXISTS TRIP_HISTORY(TRIP_ID INTEGER PRIMARY KEY AUTOINCREMENT,TRIP_START_LOC VARCHAR,TRIP_END_LOC VARCHAR, TRIP_DISTANCE VARCHAR,TRIP_DURATION VARCHAR, TRIP_TOP_SPEED VARCHAR, TRIP_PIC_LOC VARCHAR,TRIP_MAP_LOC VARCHAR,TRIP_DATE DATETIME,FAVOURITE VARCHAR,PLOTTED VARCHAR,TRIP_LATITUDES VARCHAR,TRIP_LONGITUDES VARCHAR)";
    private static final String CREATE_SERVICE_BOOKING = "CREATE TABLE IF NOT EXISTS SERVICE_BOOKING(SERVICE_ID INTEGER PRIMARY KEY AUTOINCREMENT,SERVICE_CENTER_NAME VARCHAR,SERVICE_CENTER_ADDRESS VARCHAR, SERVICE_CENTER_CITY VARCHAR, SERVICE_DATE DATE, SERVICE_HOUR VARCHAR, SERVICE_MIN VARCHAR,SERVICE_TOD VARCHAR,SERVICE_STATUS VARCHAR,SERVICE_TYPE VARCHAR)";
    /**
     * instantiate
     *
     * @param context
     */
    public SQLLiteHelper(Context context) {
        // No cursor factory is passed, so the default cursor is used; raising DB_VERSION triggers
        // onUpgrade on existing installs.
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only runs when the database file does not exist yet; tables added here later never reach
        // devices that already have version 1.
        db.execSQL(
                "create table " + IMPORTANT_CONTACTS_TABLE_NAME + " (" + IMPORTANT_CONTACTS_COLUMN_NUMBER + " text," + IMPORTANT_CONTACTS_COLUMN_NAME + " text)"
        );
        db.execSQL("create table " + CALL_LOGS_TABLE_NAME + " (" + CALL_LOGS_COLUMN_NUMBER + " text," + CALL_LOGS_COLUMN_NAME + " text," + CALL_LOGS_COLUMN_TIMESTAMP + " text)"
        );
        db.execSQL(CREATE_TRIP_HISTORY);
        db.execSQL(CREATE_SERVICE_BOOKING);
    }

    /**
     * Schema changes are not migrated here: bumping the version only logs the new number and
     * leaves the old tables as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("TAGGING", Integer.toString(newVersion));
    }
    /**
     * database handler method
     * @param tableName
     * @param values
     */
    public void insertRecord(String tableName, ContentValues values) {
        //use the connection to write to the database
        SQLiteDatabase db = this.getWritableDatabase();


        //use the DAL method to insert a record
        db.insert(tableName, null, values);
    }

    /**
     * The caller owns the returned cursor and must close it; the query text is run as given, so
     * values belong in selectionArgs.
     */
    public Cursor executeQuery(String query, String[] selectionArgs) {
        //use the connection to read from the database
        SQLiteDatabase db = this.getReadableDatabase();

        //use the DAL method to select records
        return db.rawQuery(query, selectionArgs);
    }
    /**
     * Removes every row but keeps the table; tableName is concatenated into the SQL, so it must be
     * one of the fixed table names.
     */
    public void deleteRecords(String tableName) {
        //use the connection to write to the database
        SQLiteDatabase db = this.getWritableDatabase();


        //use the DAL method to delete all records
        db.execSQL("DELETE FROM " + tableName);
    }

    /**
     * Passing a null whereClause deletes all rows; the return value is the number of rows removed.
     */
    public Integer deleteRecord(String tableName, String whereClause, String[] whereArgs) {
        //use the connection to write to the database
        SQLiteDatabase db = this.getWritableDatabase();

        //use the DAL method to delete record
        return db.delete(tableName, whereClause, whereArgs);
    }
    /** Database update method
     * @param tableName
     * @param contentValues
     * @param whereClause
     * @param whereArgs
     */
    public void updateRecord(String tableName, ContentValues contentValues,
                               String whereClause, String[] whereArgs) {
        //use the connection to write to the database
        SQLiteDatabase db = this.getWritableDatabase();

        //use the DAL method to update records
        db.update(tableName, contentValues,whereClause,whereArgs);

    }

    /** Returns the number of rows in a table
     * @param tableName
     * @return
     */
    public int numberOfRecords(String tableName) {
        //use the connection to read from the database
        SQLiteDatabase db = this.getReadableDatabase();

        //use the DAL method to get total records
        int count = (int) DatabaseUtils.queryNumEntries(db, tableName);

        // queryNumEntries returns a long, which is narrowed to int here.
        return count;
    }
}
