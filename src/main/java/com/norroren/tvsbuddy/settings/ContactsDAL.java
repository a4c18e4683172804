/*
 * Static helpers that store important contacts, a number and a name, in the "importantContacts"
 * table through SQLLiteHelper, building a new helper from the given Context on each call. Reading
 * turns each row into a Contact in query order, and deletion passes a "number = ?" clause with the
 * number as its argument.
 */
package com.norroren.tvsbuddy.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norroren.tvsbuddy.db.SQLLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactsDAL {

    public static boolean insertImportantContact(Context context, String number, String name){
        SQLLiteHelper db = new SQLLiteHelper(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("number", number);
        contentValues.put("name", name);
        // The insertRecord result is not checked; the method returns true whatever it does.
        db.insertRecord("importantContacts", contentValues);
        return true;
    }

    /**
     * Returns whatever deleteRecord reports.
     */
    public static Integer deleteImportantContact(Context context, String number) {
        SQLLiteHelper db = new SQLLiteHelper(context);
        return db.deleteRecord("importantContacts",
                "number = ?",
                new String[] { number });
    }

    public static List<Contact> getAllImportantContacts(Context context){
        List<Contact> array_list = new ArrayList<Contact>();
        SQLLiteHelper db = new SQLLiteHelper(context);
        Cursor cursor = db.executeQuery("select * from importantContacts", null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
            // Columns are looked up by name, so their order in the table does not matter.
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            Contact contact = new Contact(number, name);
            array_list.add(contact);
            cursor.moveToNext();
        }
        // The cursor is closed before the helper that produced it.
        cursor.close();
        db.close();
        return array_list;
    }

    public static int numberOfImportantContacts(Context context){
        SQLLiteHelper db = new SQLLiteHelper(context);
        return db.numberOfRecords("importantContacts");
    }

}
