/*
 * Runs a full-screen two-minute countdown once an accident is detected. If the rider never turns
 * on the switch, onFinish texts the stored emergency number a maps link to the current position,
 * dials it when call permission is granted, and opens EmergencyServices. Turning the switch on
 * cancels the countdown and opens Help five seconds later, unless the screen is paused or stopped
 * first. onCreate reads the emergency number once from the flag-file preferences, and the
 * countdown, the SMS and the call all use it; any value of one character or less counts as unset.
 */
package com.norroren.tvsbuddy.fallDetection;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.utils.ManageWindow;

import java.util.Timer;
import java.util.TimerTask;

public class AccidentDetected extends Activity {
    Switch engageAccidentAlert = null;
    TextView disengageText;
    /**
     * Replaced by the switch listener on each use and cancelled in both onPause and onStop.
     */
    Timer helpActivityTimer = null;
    /**
     * Created in onCreate and cancelled in onStop; no task is scheduled on it in this class.
     */
    Timer emergencyServicesTimer = null;
    /**
     * Assigned in emergencyCall, which onCreate calls last; the close button and the switch
     * listener both cancel it.
     */
    CountDownTimer countDownTimer;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    /**
     * Every check on this value uses length() > 1, so a single space, or any one-character value,
     * means no contact is set.
     */
    String phonenumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accident_detected);
        ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(this);

        engageAccidentAlert = (Switch) findViewById(R.id.engageAlert);
        assert engageAccidentAlert != null;
        disengageText = (TextView) findViewById(R.id.fall_alert_disengage_text);
        assert disengageText != null;
        Button disengage = (Button) findViewById(R.id.disengageAlertButton);
        assert disengage != null;
        TextView accidentAlertMessage = (TextView) findViewById(R.id.accidentAlertText);
        assert accidentAlertMessage != null;
        TextView callDismissAlert = (TextView) findViewById(R.id.callDuartionText);
        assert callDismissAlert != null;
        TextView callingText = (TextView) findViewById(R.id.callingText);
        assert callingText != null;
        final TextView emergencyContactPersonTv = (TextView) findViewById(R.id.emergencyContactPerson);
        assert emergencyContactPersonTv != null;
        final LinearLayout callingEmergencyContactText = (LinearLayout) findViewById(R.id.callingEmergencyContactText);
        sharedPref = this.getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
        sharedPref.edit();
        // The default of a single space makes a missing key read as unset under the length() > 1
        // checks.
        phonenumber = sharedPref.getString("EmergencyContactNumber", " ");
        // A contact cleared in ImportantContacts is stored as "NOT SELECTED"; it is unset too.
        if (phonenumber.equals("NOT SELECTED")) {
            phonenumber = " ";
        }
        // Defaults to a single space and is displayed with one extra space on each side.
        String emergencyContactPerson = sharedPref.getString("EmergencyContactName", " ");
        emergencyContactPersonTv.setText(" " + emergencyContactPerson + " ");
        // Example: an unset key gives " ", length 1, so the calling line is hidden; a real number
        // has length greater than 1 and is shown.
        if (phonenumber.length() > 1) {
            // The calling line stays laid out even when hidden.
            callingEmergencyContactText.setVisibility(View.VISIBLE);
        } else {
            callingEmergencyContactText.setVisibility(View.INVISIBLE);
        }
        helpActivityTimer = new Timer();
        emergencyServicesTimer = new Timer();

        ImageButton closeScreen = (ImageButton) findViewById(R.id.fallAlertClose);
        assert closeScreen != null;
        closeScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling before leaving stops onFinish, so no SMS, call or EmergencyServices
                // screen follows once the user has closed the alert.
                countDownTimer.cancel();
                startActivity(new Intent(AccidentDetected.this, com.norroren.tvsbuddy.MainActivity.class));
            }
        });
        if (engageAccidentAlert != null) {
            engageAccidentAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the on state acts; the switch is then hidden with GONE, so the user
                    // cannot turn it back off.
                    if (isChecked) {

                        buttonView.setVisibility(View.GONE);
                        disengageText.setVisibility(View.GONE);
                        disengage.setVisibility(View.VISIBLE);

                        accidentAlertMessage.setText("Fall Alert call disengaged");

                        callDismissAlert.setText("dismissed");
                        // Once cancelled, onFinish never runs, so disengaging suppresses the SMS,
                        // the call and the EmergencyServices screen.
                        countDownTimer.cancel();
                        // The Help screen opens after 5000 ms; onPause and onStop cancel this
                        // timer, so leaving the screen before then stops it. A pause may have cancelled
                        // the earlier timer, so a new one is made here.
                        helpActivityTimer = new Timer();
                        helpActivityTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // A TimerTask runs on the Timer's own background thread, not on
                                // the UI thread.
                                startActivity(new Intent(AccidentDetected.this, Help.class));
                            }
                        }, 5000);
                    }
                }
            });
        }
        // Builds and starts the countdown and assigns countDownTimer, which the close button and
        // the switch listener cancel.
        emergencyCall(callDismissAlert, accidentAlertMessage, engageAccidentAlert, callingText);
    }

    /**
     * Builds and starts a 120000 ms countdown that shows minutes, seconds and a two-digit
     * fraction. The views passed in are the ones onFinish rewrites when time runs out.
     */
    private void emergencyCall(final TextView callDismissAlert, final TextView accidentAlertMessage, final Switch engageAccidentAlert, final TextView callingText) {
        final TextView milliSeconds = (TextView) findViewById(R.id.milliSecondsDisplay);
        assert milliSeconds != null;
        final TextView seconds = (TextView) findViewById(R.id.secondsDisplay);
        assert seconds != null;
        final TextView minutes = (TextView) findViewById(R.id.minutesDisplay);
        assert minutes != null;
        final TextView timerSeperator1 = (TextView) findViewById(R.id.timerSeperator1);
        assert timerSeperator1 != null;
        final TextView timerSeperator2 = (TextView) findViewById(R.id.timerSeperator2);
        assert timerSeperator2 != null;


        // 120000 ms is two minutes; a 1 ms interval asks for ticks as often as the platform will
        // deliver them.
        countDownTimer = new CountDownTimer(120000, 1) {
            long mSec;
            long sec;
            long secS;
            long min;

            public void onTick(long millisUntilFinished) {
                mSec = millisUntilFinished;
                // Example: millisUntilFinished 83045 gives sec 83, secS 23, min 1 and a fraction
                // of 45 (the last two digits of the millisecond count), so the display reads
                // 01:23:45. A count of 83007 gives a fraction of 7, which is padded to 07.
                sec = mSec / 1000;
                secS = sec % 60;
                min = (sec / 60) % 60;
                if ((mSec % 100) < 10) {
                    milliSeconds.setText("0".concat(String.valueOf(mSec % 100)));
                } else {
                    milliSeconds.setText(String.valueOf(mSec % 100));
                }
                if (secS < 10) {

                    seconds.setText("0".concat(String.valueOf(secS)));
                } else {

                    seconds.setText(String.valueOf(secS));
                }
                // At most 120 seconds remain, so min is only ever 0, 1 or 2 and always takes the
                // padded branch.
                if (min < 10) {

                    minutes.setText("0".concat(String.valueOf(min)));
                }
                // Example: 850 ms left gives min 0 and secS 0, so the fraction is forced to 00
                // instead of showing 50.
                if (min == 0 && secS == 0) {
                    milliSeconds.setText("00");
                }
            }

            // Runs only if neither the close button nor the switch cancelled the countdown. The
            // SMS is sent before the call; sendLocationSMS skips an unset number, and
            // callEmergencyContact shows a toast for one.
            public void onFinish() {

                sendLocationSMS(phonenumber);
                callEmergencyContact();
                milliSeconds.setVisibility(View.INVISIBLE);
                seconds.setVisibility(View.INVISIBLE);
                minutes.setVisibility(View.INVISIBLE);
                timerSeperator1.setVisibility(View.INVISIBLE);
                timerSeperator2.setVisibility(View.INVISIBLE);
                callingText.setVisibility(View.GONE);
                callDismissAlert.setText("has been informed");
                accidentAlertMessage.setText("Hang on!\nHelp is on the way");
                engageAccidentAlert.setVisibility(View.GONE);
                disengageText.setVisibility(View.GONE);
                startActivity(new Intent(AccidentDetected.this, EmergencyServices.class));

            }
        };
        countDownTimer.start();

    }

    public void sendLocationSMS(String phoneNumber) {
        SmsManager smsManager = SmsManager.getDefault();
        StringBuffer smsBody = new StringBuffer();

        smsBody.append("From this location  ");
        smsBody.append("http://maps.google.com?q=");
        smsBody.append(AppConstants.CURRENT_LATITUDE);
        smsBody.append(",");
        smsBody.append(AppConstants.CURRENT_LONGITUDE);
        smsBody.append("  I might require medical assistance. Please respond immediately.");
        if (phoneNumber.length() > 1) {
            smsManager.sendTextMessage(phoneNumber, null, smsBody.toString(), null, null);
        }
    }

    /**
     * Dials phonenumber directly with ACTION_CALL. If CALL_PHONE has not been granted, nothing
     * happens and no permission is requested; an unset number shows a toast instead.
     */
    private void callEmergencyContact() {
        if (phonenumber.length() > 1) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phonenumber));
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                startActivity(intent);
            }
        } else {
            Toast.makeText(AccidentDetected.this, "Invalid number\n Set Emergency Contact", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts driving navigation in Google Maps to the hospital coordinates stored under
     * NEAR_BY_HOSPITAL_LAT and NEAR_BY_HOSPITAL_LNG. If either value is 0, which is also the
     * default when a key is missing, nothing happens. Example: 10.5 and 20.25 give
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


    /**
     * Left empty, so the back key cannot leave the alert while the countdown runs.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The switch's listener hides the switch through its own argument, not this field.
        engageAccidentAlert = null;
        // Timer.cancel cannot be undone; the switch makes a new timer for the Help screen.
        helpActivityTimer.cancel();
        // Timer.cancel also ends the timer's background thread.
        emergencyServicesTimer.cancel();


    }

    /**
     * Cancels only the pending Help launch; the two-minute countdown keeps running while the
     * screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        engageAccidentAlert = null;
        helpActivityTimer.cancel();
    }
}
