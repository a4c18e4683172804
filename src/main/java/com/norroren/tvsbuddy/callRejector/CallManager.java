/*
 * Switches call rejection on and off by enabling or disabling CallBroadcastReceiver in the package
 * manager. Each switch is paired with a ringer change through TelephoneUtility. Enabling also
 * loads the important contacts into the static AppConstants.importantContacts field, which the
 * receiver reads. getContactName resolves a number to a display name through the contacts phone
 * lookup.
 */
package com.norroren.tvsbuddy.callRejector;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.settings.ContactsDAL;
import com.norroren.tvsbuddy.utils.TelephoneUtility;

public class CallManager {

    public static void enableReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, CallBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the running process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        TelephoneUtility tu = new TelephoneUtility(context);
        tu.vibrateRinger();
        // Runs after the receiver is enabled, so a call arriving in between may find the list
        // null; the receiver then loads it itself.
        fetchImportantContacts(context);
    }



    public static void disableReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, CallBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);


        TelephoneUtility tu= new TelephoneUtility(context);
        tu.restoreRinger();
        Log.d("debug","All is well hehe");
    }
    public static void fetchImportantContacts(Context context)
    {
        AppConstants.importantContacts= ContactsDAL.getAllImportantContacts(context);
    }


    /**
     * Returns the first matching row's DISPLAY_NAME. When the lookup finds no row, returns null
     * from the resolver, or throws, the input number is returned unchanged.
     */
    public static String getContactName(final Context context, final String phoneNumber)
    {
        String contactName = phoneNumber;

        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{
                    ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID,
            };
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

            Cursor cursor = cr.query(uri, projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                }
                cursor.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return contactName;
    }

}
