/*
 * Helpers that store, delete, list and count rows of the callLogs table through SQLLiteHelper,
 * building a new helper for every call. Each row holds a number, a name and a timestamp as
 * strings. getCallLog turns each row into a CallLog and parses its timestamp as a long, so stored
 * timestamps must be numeric. All methods are static except numberOfCalls, which needs an
 * instance.
 */
package com.norroren.tvsbuddy.trip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norroren.tvsbuddy.db.SQLLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class CallLogsDAL {
	  
    /**
     * The result of insertRecord is not checked, so this returns true whenever no exception is
     * thrown.
     */
    public static boolean insertLog(Context context, String number, String name, String timestamp) {

    	
    	SQLLiteHelper db = new SQLLiteHelper(context);
    	ContentValues contentValues = new ContentValues();
    	contentValues.put("number", number);
        contentValues.put("name", name);
        contentValues.put("timestamp", timestamp);
        
        db.insertRecord("callLogs", contentValues);
        return true;
    }

    /**
     * Deletes every row whose timestamp equals the given string, so rows that share that timestamp
     * go together; the return value comes from deleteRecord.
     */
    public static Integer deleteLog (Context context, String timeStamp) {

        SQLLiteHelper db = new SQLLiteHelper(context);
        return db.deleteRecord("callLogs", "timestamp = ?", new String[]{timeStamp});

    }

    public static Integer deleteAllLogs (Context context) {

        SQLLiteHelper db = new SQLLiteHelper(context);
        // The where clause "1" matches every row, so the whole table is cleared.
        return db.deleteRecord("callLogs", "1", null);

    }
 
    public static List<CallLog> getCallLog(Context context) {

        List<CallLog> callLogs = new ArrayList<CallLog>();
        SQLLiteHelper db = new SQLLiteHelper(context);
        Cursor cursor = db.executeQuery("select * from callLogs", null);
        // On an empty table, moveToFirst leaves the cursor past the end, so the loop is skipped
        // and an empty list comes back.
        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
        	
        	String phoneNumber = cursor.getString(cursor.getColumnIndex("number"));
        	String displayName = cursor.getString(cursor.getColumnIndex("name"));
        	String timeStamp = cursor.getString(cursor.getColumnIndex("timestamp"));
        	
        	CallLog log = new CallLog();
            log.setCallerNumber(phoneNumber);
            log.setCallerId(displayName);
            // A timestamp that isn't numeric throws NumberFormatException here, before the cursor
            // and helper are closed.
            log.setCallerTime(Long.parseLong(timeStamp));
            callLogs.add(log);
            
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return callLogs;
    }

    public int numberOfCalls(Context context){

        SQLLiteHelper db = new SQLLiteHelper(context);
        return db.numberOfRecords("callLogs");

    }
}
