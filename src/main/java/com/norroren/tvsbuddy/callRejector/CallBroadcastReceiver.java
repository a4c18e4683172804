/*
 * Handles phone-state broadcasts. When the phone rings, the caller's number is matched against the
 * important-contact list held in AppConstants. A non-matching call is ended through
 * TelephoneUtility. If the SMS_ALERT flag is set, an SMS reply goes out, and the call is passed to
 * CallLogsDAL.insertLog with caller name and time. The list is filled by
 * CallManager.fetchImportantContacts, and this receiver refills it when the field is null. Any
 * exception is printed and the rest of the handler is skipped.
 */
package com.norroren.tvsbuddy.callRejector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.settings.Contact;
import com.norroren.tvsbuddy.trip.CallLogsDAL;
import com.norroren.tvsbuddy.utils.TelephoneUtility;

import java.util.Date;
import java.util.List;

public class CallBroadcastReceiver extends BroadcastReceiver {
    /**
     * Reassigned on every receive: first to the flag file, then to the SMS-text file.
     */
    SharedPreferences sharedPref;

    public void onReceive(Context context, Intent intent) {
        sharedPref = context.getSharedPreferences("com.norroren.tvsbuddy.flagFile",Context.MODE_PRIVATE);
        // Defaults to false, so no reply is sent until the flag has been stored as true.
        Boolean smsalert = sharedPref.getBoolean("SMS_ALERT", false);
        String smsMessage;
        try {

            String incomingNumber = intent.getExtras().getString("incoming_number");

            Log.d("debug",incomingNumber);
            // Only the RINGING state is acted on; a null state throws at the equals call and ends
            // in the catch.
            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // If phone state "Ringing"
            if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                // The list lives in memory only; after a restart of the app it is loaded again here.
                if (AppConstants.importantContacts == null) {
                    CallManager.fetchImportantContacts(context);
                }
                if (isImportant(incomingNumber)) {
                    Toast.makeText(context, "Important contact"
                                    + incomingNumber,
                            Toast.LENGTH_LONG).show();
                    // Both branches read the same SMSTEXT key and fall back to AppConstants.SMS1
                    // when none is saved.
                    sharedPref = context.getSharedPreferences("com.norroren.tvsbuddy.smsfile", Context.MODE_PRIVATE);
                    smsMessage = sharedPref.getString("SMSTEXT", AppConstants.SMS1);

                }else{
                    Log.d("debug","not imp -cutting");

                    TelephoneUtility tu = new TelephoneUtility(context);
                    // Non-matching callers are hung up before any SMS is sent or the call is
                    // logged.
                    tu.endCall();
                    sharedPref = context.getSharedPreferences("com.norroren.tvsbuddy.smsfile", Context.MODE_PRIVATE);
                    smsMessage = sharedPref.getString("SMSTEXT", AppConstants.SMS1);
                }
                // smsMessage is set in both branches, so important and non-important callers get
                // the same reply.
                if(smsalert) {
                    SmsManager smsManager = SmsManager.getDefault();
                    smsManager.sendTextMessage(incomingNumber, null, smsMessage, null, null);

                }
                // Milliseconds since the epoch, passed on as a decimal string.
                long timeStamp = new java.util.Date().getTime();
                // Falls back to the number itself when no contact name is found.
                String callerName = CallManager.getContactName(context, incomingNumber);
                CallLogsDAL.insertLog(context,incomingNumber,callerName,Long.toString(timeStamp));

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Compares numbers after stripping every '+' from both sides, so "+15550100" matches a saved
     * "15550100". Any other formatting difference, such as spaces or a leading zero, makes them
     * unequal. Any exception, including a null list, yields false, so the caller ends the call.
     */
    private boolean isImportant(String incomingNumber) {
        try {
            // The list is loaded by CallManager.fetchImportantContacts; a failure below returns
            // false and the call is ended.
            List<Contact> contacts = AppConstants.importantContacts;
            incomingNumber = incomingNumber.replace("+","");
            for (Integer i = 0; i < contacts.size(); i++) {
                String contactNumber = contacts.get(i).getPhoneNumber();
                contactNumber = contactNumber.replace("+","");
                if (incomingNumber != null && incomingNumber.equals(contactNumber)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return false;
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return false;
        }
    }




}
