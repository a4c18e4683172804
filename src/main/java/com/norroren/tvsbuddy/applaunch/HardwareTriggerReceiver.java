package com.norroren.tvsbuddy.applaunch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.SplashActivity;

/*
    This class is used to receive various device hardware triggers such as SCREEN ON/OFF, POWER CONNECT/OFF, PHONE CALL etc.
    App Launch is triggered always ONLY when the user clicks 3 times on Power Button.
    Phone Call event is stored in a boolean variable & a check is put to see if the call is still going on.
 */


public class HardwareTriggerReceiver extends BroadcastReceiver {
    /**
     * Zero means no press sequence is in progress. These counters are instance fields, so they
     * survive only while the same receiver instance handles successive broadcasts.
     */
    private long lastTimeInMillis = 0;
    /**
     * Maximum gap in ms between consecutive screen events, measured from the previous event rather
     * than the first.
     */
    private int ALLOWED_CLICK_INTERVAL = 3500;
    /**
     * Each power press toggles the screen, producing one SCREEN_ON or SCREEN_OFF event per press.
     */
    private static int CLICK_THRESHOLD = 3;
    private int clickCounter = 0;
    private long currentTimeInMillis;
    /**
     * Boxed Booleans; the constructor sets both so that unboxing in the checks never meets null.
     */
    private Boolean phoneEngaged;
    private Boolean ignoreScreenEvent;
    MediaPlayer mMediaPlayer;
    Context context;

    public HardwareTriggerReceiver(){
        this.setPhoneEngaged(false);
        this.setIgnoreScreenEvent(false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept so that launchActivity can still use it in the completion callback, which fires
        // after onReceive has returned.
        this.context = context;
        String action = intent.getAction();
        currentTimeInMillis = System.currentTimeMillis();

        // Check if the app launch has been initiated by the User
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.norroren.tvsbuddy.flagFile",Context.MODE_PRIVATE);
        // Every event is ignored unless APP_LAUNCH is true in the flag file.
        Boolean app_launch = sharedPreferences.getBoolean("APP_LAUNCH",false);

        if(app_launch){
            if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // Only RINGING and IDLE change the flag; OFFHOOK leaves the value that RINGING
                // set, so an answered call stays engaged.
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
                    setPhoneEngaged(true);
                else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
                    setPhoneEngaged(false);
            }

            //Track when user Plugs in a cable
            if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                // Plugging or unplugging can switch the screen, so the next screen event is
                // discarded rather than counted.
                setIgnoreScreenEvent(true);
            }

            //Track when user Unplugs the cable
            if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                setIgnoreScreenEvent(true);
            }

            if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON)) {
                //Do nothing if the user is on a call
                if(!isPhoneEngaged()){

                    // If any of the Screen ON/OFF is a result of Charger Plug In/Out then ignore it.
                    if(isIgnoreScreenEvent()){
                        // The discarded event also restarts the sequence, so presses made before
                        // the cable change do not count.
                        setIgnoreScreenEvent(false);
                        clickCounter = 0;
                        lastTimeInMillis = 0L;
                    }
                    else {
                        //Increase the click counter
                        clickCounter++;

                        //If this is the first click, initialize the lastClick
                        if (lastTimeInMillis == 0L) {
                            lastTimeInMillis = currentTimeInMillis;
                        } else {
                            //Otherwise, examine the click interval
                            long timediff = currentTimeInMillis - lastTimeInMillis;
                            // Example: events at 0, 3000 and 6000 ms give gaps of 3000, each
                            // within 3500, so the third event launches. A gap of exactly 3500
                            // still counts.
                            if (timediff <= ALLOWED_CLICK_INTERVAL) {
                                // Counters reset before playback, so events during the sound start
                                // a new sequence.
                                if (clickCounter == CLICK_THRESHOLD) {
                                    //reset counter
                                    clickCounter = 0;
                                    lastTimeInMillis = 0L;

                                    //Play the launch sound, then open the app
                                    mMediaPlayer = MediaPlayer.create(context, R.raw.vroom_launch);
                                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    mMediaPlayer.start();
                                    // The activity opens only once the sound has finished, not
                                    // when playback starts.
                                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            mediaPlayer.release();

                                            // Launch TVS Buddy
                                            launchActivity();
                                        }
                                    });
                                } else {
                                    //keep waiting for next click
                                    lastTimeInMillis = currentTimeInMillis;
                                }
                            } else {
                                //too many seconds between the click and the last one
                                //reset
                                clickCounter = 1;
                                // A late event begins a new sequence and counts itself as the
                                // first press.
                                lastTimeInMillis = currentTimeInMillis;
                            }
                        }
                    }
                }
            }
        }

    }

    private void launchActivity() {

        Intent tvsIntent = new Intent(this.context, SplashActivity.class);
        // Required because the activity is started from a non-activity context.
        tvsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(tvsIntent);

    }

    protected void onActivation(Context context) {
    }

    protected void resetEvent() {
    }

    protected AppStart getappStart(Context context) {
        return new AppStart(context);
    }

    private boolean isCallActive(Context context){
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getMode() ==  AudioManager.MODE_IN_CALL;
    }

    public Boolean isPhoneEngaged() {
        return phoneEngaged;
    }

    public void setPhoneEngaged(Boolean phoneEngaged) {
        this.phoneEngaged = phoneEngaged;
    }

    public Boolean isIgnoreScreenEvent() {
        return ignoreScreenEvent;
    }

    public void setIgnoreScreenEvent(Boolean ignoreScreenEvent) {
        this.ignoreScreenEvent = ignoreScreenEvent;
    }
}
