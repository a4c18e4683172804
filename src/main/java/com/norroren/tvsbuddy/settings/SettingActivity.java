/*
 * Runs the settings screen: onCreate restores every switch, the rider-mode display and the
 * contacts summary from the "flagFile" preferences, and attaches listeners that write each change
 * back at once. A mode change goes through changeMode, which builds two 200 ms rotation animators,
 * and then animateView, whose listeners chain the two animators so that one image turns edge-on
 * before the other turns in, and which persist RIDER_MODE. Leaving the screen, by back press or
 * the dashboard button, goes through closeSettings. During an active ride it posts the ride
 * notifications and sets the call-rejection receiver from the incoming-calls toggle before
 * returning to MainActivity. The remaining handlers open the important-contacts and SMS settings
 * screens.
 */
package com.norroren.tvsbuddy.settings;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.callRejector.CallManager;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.ManageWindow;
import com.norroren.tvsbuddy.utils.RideStateManager;

/**
 * Settings screen. Every toggle is persisted to the "com.norroren.tvsbuddy.flagFile" preferences
 * file as soon as it changes, so there is no save step and leaving the screen by any route keeps
 * the choices.
 */
public class SettingActivity extends Activity {
    /**
     * Each switch is set in onCreate from the flagFile key it restores from, and it writes back to
     * that same key.
     */
    Switch appLaunchSwitch, fallDetectionSwitch, smsSwitch, incomingCallsSwitch;
    TextView smallText, modeText;
    View smssetting;
    SharedPreferences sharedPref;
    ImageButton showAuto,showManual;
    /**
     * Rebuilt on every changeMode call and read by the listeners that animateView attaches, so
     * both must be set before animateView runs.
     */
    ObjectAnimator autoAnim, manualAnim;
    ImageView modeRiderAuto, modeRiderManual, showModeAuto, showModeManual;
    ScrollView settingScreenScroll;
    /**
     * Number of important contacts, read once in onCreate to choose the label under the contacts
     * entry.
     */
    int contactsCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(this);
        contactsCount = ContactsDAL.numberOfImportantContacts(this);

        appLaunchSwitch = (Switch) findViewById(R.id.settings_switch_appLaunch);
        fallDetectionSwitch = (Switch) findViewById(R.id.settings_switch_fallDetection);
        smsSwitch = (Switch) findViewById(R.id.settings_switch_autoSms);
        incomingCallsSwitch = (Switch) findViewById(R.id.settings_switch_incomingCalls);
        modeRiderAuto = (ImageView) findViewById(R.id.modeImageAuto);
        modeRiderManual = (ImageView) findViewById(R.id.modeImageManual);
        modeText = (TextView) findViewById(R.id.modeText);
        smallText = (TextView) findViewById(R.id.smalltext);
        smssetting = findViewById(R.id.smsSetting);
        showAuto = (ImageButton) findViewById(R.id.showAuto);
        showManual = (ImageButton) findViewById(R.id.showManual);
        showModeAuto = (ImageView) findViewById(R.id.modeImageManual);
        showModeManual = (ImageView) findViewById(R.id.modeImageAuto);
        settingScreenScroll = (ScrollView) findViewById(R.id.settingScreenScroll);


        // Every flag on this screen lives in one private preferences file, and changeMode, the
        // animator listeners and closeSettings reopen that same name.
        sharedPref = getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        final TextView badgeCounterTv = (TextView) findViewById(R.id.settingsBadgeCounter);
        // A missing key counts as a first visit, so on a fresh install the badge shows once; the
        // flag is cleared with apply straight away, so the next onCreate hides the badge.
        boolean isSettingsPageVisitedFirstTime = sharedPref.getBoolean("SETTINGS_FIRST_TIME",true);
        if(isSettingsPageVisitedFirstTime == true){
            badgeCounterTv.setVisibility(View.VISIBLE);
            // Show the badge only on the first visit of the settings page
            sharedPref = getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
            editor.putBoolean("SETTINGS_FIRST_TIME", false);
            editor.apply();
        }
        else{
            badgeCounterTv.setVisibility(View.INVISIBLE);
        }


        // Displays the current mode, automatic or manual
        Boolean rider_mode = sharedPref.getBoolean("RIDER_MODE", true);
        if (rider_mode) {
            showAuto.setVisibility(View.INVISIBLE);
            showManual.setVisibility(View.VISIBLE);
            modeText.setText("AUTOMATIC");
            modeRiderAuto.setVisibility(View.VISIBLE);
            modeRiderManual.setVisibility(View.GONE);
            // The auto image rests at 180 degrees, as after a switch to automatic.
            modeRiderAuto.setRotationY(180);
        } else {
            showManual.setVisibility(View.INVISIBLE);
            showAuto.setVisibility(View.VISIBLE);
            modeText.setText("MANUAL");
            modeRiderManual.setVisibility(View.VISIBLE);
            modeRiderAuto.setVisibility(View.GONE);
            // This matches the angle the manual animation ends on when it turns from 90 to 0.
            modeRiderManual.setRotationY(0);
        }

        // Update the small text under Add important contacts
        if(contactsCount == 0){
            smallText.setText("No Contacts selected");
        }
        else if(contactsCount == 1){
            smallText.setText(contactsCount + " Contact added");
        }
        else{
            smallText.setText(contactsCount + " Contacts added");
        }

        // shared prefernce toggle switch
        // Toggle for app launch
        Boolean app_click_state = sharedPref.getBoolean("APP_CLICK_STATE", false);
        appLaunchSwitch.setChecked(app_click_state);
        appLaunchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(getApplicationContext(), "ON", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("APP_CLICK_STATE", true);
                    editor.putBoolean("APP_LAUNCH", true);
                    editor.apply();
                } else {
                    Toast.makeText(getApplicationContext(), "OFF", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("APP_CLICK_STATE", false);
                    editor.putBoolean("APP_LAUNCH", false);
                    editor.apply();
                }
            }
        });


        // Toggle for fall detection
        Boolean fall_click_state = sharedPref.getBoolean("FALL_CLICK_STATE", false);
        fallDetectionSwitch.setChecked(fall_click_state);
        fallDetectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(getApplicationContext(), "ON", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("FALL_CLICK_STATE", true);
                    editor.putBoolean("FALL_ALERT", true);
                    editor.apply();
                } else {
                    Toast.makeText(getApplicationContext(), "OFF", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("FALL_CLICK_STATE", false);
                    editor.putBoolean("FALL_ALERT", false);
                    editor.apply();
                }
            }
        });

        // toggle for sms
        Boolean sms_click_state = sharedPref.getBoolean("SMS_CLICK_STATE", false);
        if (sms_click_state) {
            smssetting.setVisibility(View.VISIBLE);
        }
        smsSwitch.setChecked(sms_click_state);
        smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(getApplicationContext(), "ON", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("SMS_CLICK_STATE", true);
                    editor.putBoolean("SMS_ALERT", true);
                    editor.apply();
                    smssetting.setVisibility(View.VISIBLE);
                    // Scrolls after making the section visible so that its options come into view
                    // under the switch.
                    focusOnView(settingScreenScroll, smssetting);
                } else {
                    Toast.makeText(getApplicationContext(), "OFF", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("SMS_CLICK_STATE", false);
                    editor.putBoolean("SMS_ALERT", false);
                    editor.apply();
                    smssetting.setVisibility(View.GONE);
                }
            }
        });


        // toggle for incoming calls
        Boolean incomingCall_click_state = sharedPref.getBoolean("INCOMING_CALL_CLICK_STATE", true);
        incomingCallsSwitch.setChecked(incomingCall_click_state);
        incomingCallsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(getApplicationContext(), "ON", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("INCOMING_CALL_CLICK_STATE", true);
                    editor.apply();
                } else {
                    Toast.makeText(getApplicationContext(), "OFF", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("INCOMING_CALL_CLICK_STATE", false);
                    editor.apply();
                }
            }
        });
    }

    // Scrolls to the SMS section below if the SMS Toggle Switch is on
    private final void focusOnView(final ScrollView scrollView, final View viewToBeScrolledTo) {
        // Posting defers the scroll until the current callback has returned, instead of reading
        // getBottom in the same pass that just made the section visible; the section's bottom edge
        // is the scroll target.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, viewToBeScrolledTo.getBottom());
            }
        });
    }

    // Switching between modes
    public void changeMode(View view) {
        // The view is compared by identity with the mode buttons and images; a view that matches
        // none of them builds no animators and changes nothing.
        sharedPref = getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
        Boolean rider_mode = sharedPref.getBoolean("RIDER_MODE", true);

        // Switching to automatic: the manual image turns first from 0 to -90 (edge-on), and its
        // end listener then starts the auto image turning from 90 to 180, so the whole flip takes
        // about 400 ms.
        if (view == showAuto || view == showModeAuto) {
            autoAnim = ObjectAnimator.ofFloat(modeRiderAuto,"rotationY",90f, 180f);
            manualAnim = ObjectAnimator.ofFloat(modeRiderManual,"rotationY",0,-90f);
            autoAnim.setDuration(200);
            manualAnim.setDuration(200);
            // Listeners are attached before the first animator starts, so its end handler can
            // start the second one.
            animateView(view);
            manualAnim.start();
        }
        else if(view == showManual || view == showModeManual){
            // Switching to manual runs in the reverse order: the auto image turns from 180 to 270,
            // then the manual image turns from 90 to 0, started from autoAnim's end listener.
            autoAnim = ObjectAnimator.ofFloat(modeRiderAuto,"rotationY",180f,270f);
            manualAnim = ObjectAnimator.ofFloat(modeRiderManual,"rotationY",90f,0);
            autoAnim.setDuration(200);
            manualAnim.setDuration(200);
            animateView(view);
            autoAnim.start();
        }
    }

    /*
         Animates the view to change mode
     */
    public void animateView(final View view){
        // Rotation of the automatic mode image
        autoAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The auto image is GONE while manual mode is shown, so it is made visible as it
                // starts turning.
                modeRiderAuto.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // When switching to automatic, this handler runs second, after manualAnim's
                // handler has already updated the screen and the flag, so it only reapplies the
                // same state and detaches itself.
                sharedPref = getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
                // Switch to automatic mode
                if (view == showAuto || view == showModeAuto) {
                    // Change the icon
                    showAuto.setVisibility(View.INVISIBLE);
                    showManual.setVisibility(View.VISIBLE);
                    modeText.setText("AUTOMATIC");
                    modeRiderAuto.setRotationY(180);
                    modeRiderAuto.setVisibility(View.VISIBLE);
                    modeRiderManual.setVisibility(View.GONE);
                    // Update the flag
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("RIDER_MODE", true);
                    editor.apply();
                    autoAnim.removeAllListeners();
                }
                // Switch to manual mode
                else if(view == showManual || view == showModeManual){
                    // Change the icon
                    showManual.setVisibility(View.INVISIBLE);
                    showAuto.setVisibility(View.VISIBLE);
                    modeText.setText("MANUAL");

                    modeRiderManual.setRotationY(0);
                    modeRiderManual.setVisibility(View.VISIBLE);
                    modeRiderAuto.setVisibility(View.GONE);
                    // Update the flag
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("RIDER_MODE", false);
                    editor.apply();
                    autoAnim.removeAllListeners();
                    // Second stage of the switch to manual: the manual image turns in only after
                    // the auto image has gone edge-on at 270, and RIDER_MODE has already been
                    // saved at this point.
                    manualAnim.start();
                }

            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });


        // Rotation of the manual mode image
        manualAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The manual image is GONE while automatic mode is shown, so it is made visible as
                // it starts turning.
                modeRiderManual.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // When switching to automatic, this handler runs first: it updates the screen and
                // saves RIDER_MODE before the auto image has turned in, then starts autoAnim.
                sharedPref = getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
                // Switch to automatic mode
                if (view == showAuto || view == showModeAuto) {
                    // Change the icon
                    showAuto.setVisibility(View.INVISIBLE);
                    showManual.setVisibility(View.VISIBLE);
                    modeText.setText("AUTOMATIC");
                    modeRiderAuto.setVisibility(View.VISIBLE);
                    modeRiderManual.setVisibility(View.GONE);
                    modeRiderAuto.setRotationY(180);
                    // Update the flag
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("RIDER_MODE", true);
                    editor.apply();
                    manualAnim.removeAllListeners();
                    autoAnim.start();

                }
                // Switch to manual mode
                else if(view == showManual || view == showModeManual){
                    // Change the icon
                    showManual.setVisibility(View.INVISIBLE);
                    showAuto.setVisibility(View.VISIBLE);
                    modeText.setText("MANUAL");
                    modeRiderManual.setVisibility(View.VISIBLE);
                    modeRiderAuto.setVisibility(View.GONE);
                    modeRiderManual.setRotationY(0);
                    // Update the flag
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("RIDER_MODE", false);
                    editor.apply();
                    // When switching to manual, this handler runs last and only repeats the state
                    // that autoAnim's handler already set.
                    manualAnim.removeAllListeners();
                }

            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    // Starts the "Add important Contacts' activity"
    public void AddImportantContacts(View view){
        Intent impContactSettings = new Intent(this, ImportantContacts.class);
        startActivity(impContactSettings);
    }

    /**
     * Called only from closeSettings during an active ride, and it relies on sharedPref having
     * been assigned in onCreate.
     */
    private void showRideNotification(Context ctx)
    {
        // Check if the incoming call is diverted or not
        boolean isIncomingCallsAllowed = sharedPref.getBoolean("INCOMING_CALL_CLICK_STATE", true);
        String  incomingCallsNotification;
        // When calls are allowed, the call-rejection receiver is turned off; when they are not, it
        // is turned on. The matching sentence becomes the title of the second notification.
        if(isIncomingCallsAllowed)
        {
            incomingCallsNotification = "Calls will not be rejected automatically.";
            CallManager.disableReceiver(this);
        }
        else
        {
            incomingCallsNotification = "Calls will be rejected automatically.";
            CallManager.enableReceiver(this);
        }

        Notification noti = new Notification.Builder(ctx)
                .setContentTitle("Rider mode engaged!")
                .setSmallIcon(R.drawable.red_horse).build();

        NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_ONGOING_EVENT keeps this first notification from being swiped away; it has no tap
        // action.
        noti.flags |= Notification.FLAG_ONGOING_EVENT;
        // keep the notification as an ongoing event
        notificationManager.notify(AppConstants.NOTIFICATION_ID, noti);

        Intent settingsIntent = new Intent(ctx, SettingActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a SettingActivity already at the top of the task
        // instead of stacking another copy.
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Masking the time with 0xfffffff keeps its low 28 bits, which gives a non-negative int
        // that changes between calls, so each PendingIntent gets its own request code.
        int uniqueInt = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, uniqueInt, settingsIntent,PendingIntent.FLAG_UPDATE_CURRENT);


        // build notification
        Notification notification = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.drawable.red_horse)
                .setContentTitle(incomingCallsNotification)
                .setContentText("Touch to change settings.")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // Posted under a separate ID so it sits beside the ongoing notification; auto-cancel
        // removes only this one when it is tapped.
        NotificationManager notificationManager2 = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager2.notify(AppConstants.NOTIFICATION_ID_SETTING, notification);
    }

    // Shows the ride notification if a ride is on, then returns to the dashboard
    public void closeSettings()
    {
        // The notifications need both the stored RIDE_START flag and the in-memory
        // RideStateManager.IS_RIDER_ON to be true; if either is false, the user goes back through
        // ChangeIntentToDashboard, with no notification and no receiver change.
        SharedPreferences prefs = getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
        boolean  isRideStarted= prefs.getBoolean("RIDE_START", false);
        
        if(isRideStarted && RideStateManager.IS_RIDER_ON)
        {
            showRideNotification(this);
            // During a ride, MainActivity is started directly rather than through the dashboard
            // helper.
            Intent main = new Intent(this, MainActivity.class);
            startActivity(main);
        }
        else
        {
            ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
            intentchange.onChangeIntentToDashboard(this, MainActivity.class);
        }
    }

    // Closes the settings and returns to the Main Activity
    public void goBackToDashboard(View view) {
       closeSettings();
    }


    // shifts the activity to SMS settings page
    public void smsSetting(View view) {
        Intent sms = new Intent(this, SmsSettingActivity.class);
        startActivity(sms);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first, and closeSettings then still runs and
        // sends the user toward MainActivity.
        super.onBackPressed();
        closeSettings();
    }
}
