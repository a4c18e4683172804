/*
 * Lists the important contacts, lets the user pick more from the phone's contacts and deletes
 * them. onCreate loads the list from ContactsDAL once and hands the same List to ContactsAdapter;
 * additions and deletions change that list and the database together, then call
 * notifyDataSetChanged and setViewVisibilities. Adding runs through the system picker: addContact
 * starts it and onActivityResult reads the number and name from the returned row, strips
 * punctuation and skips numbers already listed. Deleting a row that holds the emergency tick also
 * resets the emergency preferences and shows the boxes on the other rows.
 */
package com.norroren.tvsbuddy.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.ManageWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportantContacts extends Activity {

    TextView txtMessage;
    ImageView underline;
    Button addContactsButton;

    SharedPreferences sharedPref1;
    SharedPreferences sharedPref;

    ContactsAdapter contactAdapter;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager mLayoutManager;


    /**
     * Request code matched in onActivityResult to recognise the picker's answer.
     */
    int PICK_CONTACT=1;


    /**
     * The adapter holds this same instance, so edits here are what it shows once notified.
     */
    List<Contact> importantContactList = new ArrayList<Contact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_important_contacts);
        ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(this);
        sharedPref1 = getSharedPreferences(
        "com.norroren.tvsbuddy.flagFile",Context.MODE_PRIVATE);
        importantContactList = ContactsDAL.getAllImportantContacts(this);
        contactAdapter = new ContactsAdapter(importantContactList, this);
        underline = (ImageView) findViewById(R.id.hline);
        recyclerView = (RecyclerView) findViewById(R.id.list_imp_contacts);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(contactAdapter);

        txtMessage = (TextView) findViewById(R.id.txtImpContMsg);
        addContactsButton = (Button) findViewById(R.id.btnAddContacts);
        setViewVisibilities();
    }

    /*****Set the visibilty of the views**********************/
    private void setViewVisibilities() {
        // Example: 0 contacts shows the message and the add button; 1 to 4 shows only the button;
        // 5 or more hides both, so the button is not offered once five are stored.
        if(importantContactList.size() == 0) {
            txtMessage.setVisibility(View.VISIBLE);
            addContactsButton.setVisibility(View.VISIBLE);
        } else if(importantContactList.size() > 4) {
            txtMessage.setVisibility(View.INVISIBLE);
            addContactsButton.setVisibility(View.INVISIBLE);
        } else {
            addContactsButton.setVisibility(View.VISIBLE);
            txtMessage.setVisibility(View.INVISIBLE);
        }
    }

    /*****Function to add contacts*************/
    public void addContact(View view){
        // Records that the picker was opened, as the string "true" in the TVSBuddy_User_Data
        // preferences.
        SharedPreferences userdata = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", this);
        SharedPreferences.Editor editor = userdata.edit();
        editor.putString("ACCESSED_IMP_CONTACT" ,"true");
        editor.apply();
        // Picking from phone entries makes the returned URI point at a row with NUMBER and
        // DISPLAY_NAME columns.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String contactName;
        String number;

        // A cancelled pick returns another result code, and nothing is added.
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
            cursor.moveToFirst();

            number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
            if (number != null) {
                // Removes hyphens, parentheses and spaces only; a leading "+" and other characters
                // stay.
                number = number.replaceAll("[-() ]","");
            }
            contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

            cursor.close();

            // The duplicate check uses the cleaned number, so "012 345" and "012345" count as the
            // same contact.
            if(isNewContact(number)) {
                importantContactList.add(new Contact(number, contactName));
                ContactsDAL.insertImportantContact(this, number, contactName);
                contactAdapter.notifyDataSetChanged();
                setViewVisibilities();
            }
        }
    }

    /**
     * Scans the whole list with String.equals on each stored number; any exact match means the
     * number is already present.
     */
    private boolean isNewContact(String numberBeingAdded) {
        Integer i = 0;
        String contactNumber;
        for(i=0; i<importantContactList.size(); i++) {
            contactNumber = importantContactList.get(i).getPhoneNumber();
            if( contactNumber.equals(numberBeingAdded)) {
                return false;
            }
        }
        return true;
    }

    public void goBackToDashboard(View view){
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(this, MainActivity.class);
    }

    @Override
    public void onResume(){
        super.onResume();
        underline = (ImageView) findViewById(R.id.hline);
    }

    @Override
    public void onBackPressed(){
        // Back goes to SettingActivity through ChangeIntentToDashboard, while goBackToDashboard
        // goes to MainActivity.
        super.onBackPressed();
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(this, SettingActivity.class);
    }

    /*********Clicking the delete button deletes contact****************/
    public void deleteImportantContact(View view){
        Iterator<Contact> i = importantContactList.iterator();
        LinearLayout ll,ll2;
        // The clicked view's parent is the row layout; its child 1 holds the number TextView at 1
        // and the emergency box at 2, the positions the adapter also relies on.
        ll = (LinearLayout) view.getParent();
        ll2 = (LinearLayout) ll.getChildAt(1);
        TextView tv = (TextView) ll2.getChildAt(1);

        CheckBox cb = (CheckBox)ll2.getChildAt(2);

        // Only a row holding the tick clears the stored emergency contact, writing the same marker
        // values as the adapter.
        if(cb.isChecked()){
            CheckBox cx;
            LinearLayout lcx;
            cb.setChecked(false);
            sharedPref =getSharedPreferences(
                        "com.norroren.tvsbuddy.flagFile",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("EmergencyContactName", "NOT SELECTED ");
            editor.putString("EmergencyContactNumber", "NOT SELECTED");
            editor.apply();
            // Two parents up from the row layout is the RecyclerView, matching the adapter's
            // four-step walk from the box.
            RecyclerView rc = (RecyclerView)ll.getParent().getParent();
            for(int j=0;j<rc.getChildCount();j++) {
                lcx = (LinearLayout) rc.getChildAt(j);
                LinearLayout ly = (LinearLayout)lcx.getChildAt(0);
                cx = (CheckBox)((LinearLayout)ly.getChildAt(1)).getChildAt(2);
                // Boxes hidden while this contact was selected are shown again; the cleared box
                // keeps its own state.
                if(!cx.equals(cb)) {
                    cx.setVisibility(View.VISIBLE);
                }
            }
        }
        // The number shown in the row is the key for both the list and the database.
        String clickedPhoneNumber = (String)tv.getText();
        // Iterator.remove allows removal during the loop; every entry with that number goes, with
        // one database delete per match.
        while(i.hasNext()) {
            Contact o = i.next();
            if(clickedPhoneNumber.equals(o.getPhoneNumber())) {
                i.remove();
                ContactsDAL.deleteImportantContact(this, clickedPhoneNumber);
            }

        }
        // Rebinding makes every row re-read the emergency preferences, now possibly reset.
        contactAdapter.notifyDataSetChanged();
        setViewVisibilities();
    }
}
