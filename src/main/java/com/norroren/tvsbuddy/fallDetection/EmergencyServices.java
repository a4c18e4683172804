/*
 * Shows the rider's emergency card: profile picture, name, blood group and health info from the
 * TVSBuddy_User_Data preferences, plus the important contacts loaded through ContactsDAL. Contact
 * i is written by index into row i already present in emergencyContactsContainer, showing the name
 * and its first letter. Tapping a row reads the shown name back, matches it to the loaded list to
 * find the number, and dials it. Other handlers open hospital navigation, first aid or
 * MainActivity, and the back key is ignored.
 */
package com.norroren.tvsbuddy.fallDetection;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.ImageUploader;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.features.FirstAid;
import com.norroren.tvsbuddy.settings.Contact;
import com.norroren.tvsbuddy.settings.ContactsDAL;
import com.norroren.tvsbuddy.utils.ManageWindow;

import java.util.ArrayList;
import java.util.List;

public class EmergencyServices extends Activity {
    ImageView profilePicView;
    /**
     * Filled in onCreate and searched by callEmergencyContact(View); row i of the contacts
     * container shows item i.
     */
    List<Contact> importantContactList = new ArrayList<>();
    SharedPreferences userdata = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_services);
        ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(this);

        Button emergencyServiceDismissBtn = (Button) findViewById(R.id.emergencyServiceDismissBtn);
        assert emergencyServiceDismissBtn != null;
        profilePicView = (ImageView) findViewById(R.id.person_profile_pic);
        userdata = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", this);
        setProfilePic(profilePicView, SharedPreferenceHelper.getString(userdata, "PROFILE_PIC_LOC"));
        TextView usernameView = (TextView) findViewById(R.id.personName);
        TextView bloodGroupView = (TextView) findViewById(R.id.personBloodGroup);
        TextView healthInfoViewTv = (TextView) findViewById(R.id.personSymptoms);
        String username = SharedPreferenceHelper.getString(userdata, "USER_NAME");
        // Name and health info keep the layout's text when the stored value is null; blood group
        // is set whenever its view exists.
        if (username != null) {
            usernameView.setText(username);
        }
        String bloodGroup = SharedPreferenceHelper.getString(userdata, "BLOOD_GROUP");
        if (bloodGroupView != null) {
            bloodGroupView.setText(bloodGroup);
        }
        String healthInfo = SharedPreferenceHelper.getString(userdata, "HEALTH_INFO");
        if (healthInfo != null) {
            healthInfoViewTv.setText(healthInfo);
        }

        emergencyServiceDismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EmergencyServices.this, com.norroren.tvsbuddy.MainActivity.class));

            }
        });
        final View lineSeperator = findViewById(R.id.lineSeperatorForimportantContacts);
        TextView importantContactsHeaderTv = (TextView) findViewById(R.id.importantContactsHeader);
        LinearLayout importantContactsContainerLayout = (LinearLayout) findViewById(R.id.importantContactsContainer);
        importantContactList = ContactsDAL.getAllImportantContacts(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.emergencyContactsContainer);
        assert layout != null;
        // Row i shows contact i: child 0 gets the initial and child 1 the full name, which
        // callEmergencyContact(View) later reads back. With an empty list, the header, separator
        // and container keep the visibility they already have.
        for (int i = 0; i < importantContactList.size(); i++) {
            ViewGroup v = (ViewGroup) layout.getChildAt(i);
            View name = v.getChildAt(1);
            View nameInitial = v.getChildAt(0);
            v.setVisibility(View.VISIBLE);
            // Each of these three views is switched to VISIBLE only if it is currently INVISIBLE;
            // a view in any other state is left unchanged.
            if (lineSeperator.getVisibility() == View.INVISIBLE) {
                lineSeperator.setVisibility(View.VISIBLE);
            }
            if (importantContactsHeaderTv.getVisibility() == View.INVISIBLE) {
                importantContactsHeaderTv.setVisibility(View.VISIBLE);
            }
            if (importantContactsContainerLayout.getVisibility() == View.INVISIBLE) {
                importantContactsContainerLayout.setVisibility(View.VISIBLE);
            }
            // Example: display name "Dad" gives the initial "D".
            char intialCharacterOfName = String.valueOf(importantContactList.get(i).getDisplayName()).charAt(0);
            ((TextView) nameInitial).setText(String.valueOf(intialCharacterOfName));
            ((TextView) name).setText(String.valueOf(importantContactList.get(i).getDisplayName()));
        }


    }

    /**
     * Shows the rounded picture from ImageUploader when it returns a bitmap; otherwise shows the
     * default drawable on a transparent background.
     */
    private void setProfilePic(ImageView view, String localFilePath) {
        profilePicView.setVisibility(View.VISIBLE);
        Bitmap bm = new ImageUploader().getRoundedProfilePic(this);
        if (bm != null) {
            view.setImageBitmap(new ImageUploader().getRoundedProfilePic(this));
        } else {
            profilePicView.setBackgroundColor(Color.TRANSPARENT);
            Drawable drawable = getResources().getDrawable(R.drawable.default_profile_picture);
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Looks up the tapped row by its id and reads the name in child 1. It takes the phone number
     * of the first contact whose display name matches exactly, so with duplicate names the earlier
     * contact wins. With no match the number stays empty and the dial uses a bare tel: URI.
     */
    public void callEmergencyContact(View view) {
        String phonenumber = "";
        LinearLayout wholeContainerLayout = (LinearLayout) findViewById(view.getId());
        View n = wholeContainerLayout.getChildAt(1);
        String name = String.valueOf(((TextView) n).getText());
        for (int i = 0; i < importantContactList.size(); i++) {
            if (name.equals(importantContactList.get(i).getDisplayName())) {
                phonenumber = importantContactList.get(i).getPhoneNumber();
                break;
            }
        }
        callEmergencyContact(phonenumber);
    }

    /**
     * Dials straight away with ACTION_CALL when CALL_PHONE is granted; otherwise it does nothing
     * and requests no permission.
     */
    private void callEmergencyContact(String phonenumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phonenumber));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }

    /**
     * Opens Google Maps driving navigation to the stored nearby-hospital coordinates. If either is
     * 0, also the default for a missing key, no intent is sent; e.g. 10.5 and 20.25 give
     * google.navigation:q=10.5,20.25&mode=d.
     */
    public void directToHospital(View view) {
        SharedPreferences sharedPrefFlagFile = getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
        float lat = sharedPrefFlagFile.getFloat("NEAR_BY_HOSPITAL_LAT", 0);
        float lng = sharedPrefFlagFile.getFloat("NEAR_BY_HOSPITAL_LNG", 0);

        sharedPrefFlagFile.edit();

        if (lat != 0 && lng != 0) {
            // Create a Uri from an intent string. Use the result to create an Intent.
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lng + "&mode=d");

            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
// Make the Intent explicit by setting the Google Maps package
            mapIntent.setPackage("com.google.android.apps.maps");
            // Attempt to start an activity that can handle the Intent
            startActivity(mapIntent);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Left empty, so the back key is ignored; the dismiss button leads to MainActivity instead.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Opens FirstAid without flags, so this screen stays beneath it.
     */
    public void showFirstAid(View view) {
        startActivity(new Intent(EmergencyServices.this, FirstAid.class));
    }
}
