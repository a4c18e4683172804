/*
 * Shows a full-screen rider-mode screen whose controls depend on the "RIDER_MODE" flag in the
 * flagFile preferences. In automatic mode only a message is shown; in manual mode a switch lets
 * the rider end the ride. onCreate binds the views and builds a Geocoder, then setRideStartState
 * picks the layout, and onResume repeats that step so a changed flag takes effect on return.
 * Turning the switch off writes RIDE_START false and, when RideStateManager.IS_RIDER_ON is set,
 * calls RideStateManager.rideOff with the locationFile editor. onDestroy stops
 * BuddyActivityService, cancels two notifications and clears RIDE_START.
 */
package com.norroren.tvsbuddy.riderMode;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.buddyService.BuddyActivityService;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.utils.ManageWindow;
import com.norroren.tvsbuddy.utils.RideStateManager;

import java.util.Locale;

public class RiderModeEngaged extends Activity {

    /**
     * Read from "RIDER_MODE" with a default of true, so a missing key means automatic mode.
     */
    boolean isAutomatic;
    Geocoder geocoder;
    TextView engageRiderModeText;
    TextView disengagedRiderModeText;
    TextView riderModeText;
    Switch rideStop;
    SharedPreferences.Editor editor;

    SharedPreferences sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rider_mode_engaged);
        ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(this);
        rideStop = (Switch) findViewById(R.id.stopManualRide);
        assert rideStop != null;
        // The switch starts checked, so only a move to unchecked counts as disengaging.
        rideStop.setChecked(true);
        engageRiderModeText = (TextView) findViewById(R.id.tv_engage_rider_mode);
        disengagedRiderModeText = (TextView) findViewById(R.id.tv_disengaged_rider_mode);
        riderModeText = (TextView) findViewById(R.id.rider_mode_text);
        assert engageRiderModeText != null;
        // Built once here and handed to rideOff when the rider disengages.
        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        setRideStartState(rideStop);

    }

    private void setRideStartState(Switch rideStop) {
        sharedPref = getSharedPreferences(
                "com.norroren.tvsbuddy.flagFile",Context.MODE_PRIVATE);
        isAutomatic = sharedPref.getBoolean("RIDER_MODE", true);
        // In automatic mode every manual control is hidden and this screen offers no way to
        // disengage.
        if (isAutomatic){
            rideStop.setVisibility(View.GONE);
            engageRiderModeText.setVisibility(View.GONE);
            disengagedRiderModeText.setVisibility(View.GONE);
            riderModeText.setText("Stop your vehicle to disengage Rider Mode");
        }
        else {
            rideStop.setVisibility(View.VISIBLE);
            disengagedRiderModeText.setVisibility(View.GONE);
            engageRiderModeText.setVisibility(View.VISIBLE);
            riderModeText.setText("Slide the button to disengage Rider Mode");
            // The listener acts only when isChecked is false, so re-checking here, even with a
            // listener from an earlier call attached, never ends a ride.
            rideStop.setChecked( true );
            // Each call replaces the previous listener, so onResume re-running this method leaves
            // only one attached.
            rideStop.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked){
                        engageRiderModeText.setVisibility(View.GONE);
                        disengagedRiderModeText.setVisibility(View.VISIBLE);
                        sharedPref = getSharedPreferences(
                                "com.norroren.tvsbuddy.flagFile",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // commit writes synchronously, so the read below sees false; rideOff
                        // therefore runs exactly when RideStateManager.IS_RIDER_ON is true.
                        editor.putBoolean("RIDE_START", false);
                        editor.commit();
                        boolean isRideStarted = sharedPref.getBoolean("RIDE_START", false);
                        if (!isRideStarted && RideStateManager.IS_RIDER_ON) {
                            RideStateManager.rideOff(null, getSharedPreferences("com.norroren.tvsbuddy.locationFile",
                                    Context.MODE_PRIVATE).edit(), RiderModeEngaged.this, geocoder);
                        }
                    }
                }
            } );
        }
    }

    public void onResume(){
        super.onResume();
        // Resets the switch before the layout is chosen, so a rider returning to the screen sees
        // the engaged state.
        rideStop.setChecked( true );
        setRideStartState(rideStop);
    }

    @Override
    public void onBackPressed(){

    }
    @Override
    public void onStop(){

        super.onStop();
        // Re-checks the switch on leaving; the listener ignores a change to checked.
        rideStop.setChecked(true);
    }

    @Override
    public void onDestroy(){

        super.onDestroy();

        // Ending this screen also stops the background service.
        Intent intent = new Intent(RiderModeEngaged.this, BuddyActivityService.class);
        stopService(intent);

        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(AppConstants.NOTIFICATION_ID);

        // The second cancel uses a separate id constant for the settings notification.
        NotificationManager settingNm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        settingNm.cancel(AppConstants.NOTIFICATION_ID_SETTING);

        SharedPreferences sharedpref = getSharedPreferences(
                "com.norroren.tvsbuddy.flagFile",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpref.edit();
        // Clears RIDE_START as the manual path does, but without calling rideOff.
        editor.putBoolean("RIDE_START", false);
        editor.commit();
        rideStop.setChecked(true);
    }

}
