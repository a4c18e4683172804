package com.norroren.tvsbuddy.applaunch;

import android.content.Context;
import android.os.Vibrator;

/**
 * Gives vibration feedback through the context supplied at construction.
 */
public class AppStart {
    private static final String TAG = AppStart.class.getName();
    private Context context;
    public static final int MAX_RETRIES = 10;
    public static final int LOCATION_WAIT_TIME = 1000;

    public AppStart(Context context) {
        this.context = context;
    }

    public void activate() {
        vibrateOnce();
    }

    /**
     * The string "vibrator" is the value of Context.VIBRATOR_SERVICE; vibrating also requires the
     * VIBRATE permission.
     */
    private void vibrateOnce() {
        //Using the Vibrator system service, vibrate the phone for half a second.
        ((Vibrator) context.getSystemService("vibrator")).vibrate(500L);
    }

    /**
     * Lasts four times as long as vibrateOnce (2000 ms against 500 ms).
     */
    public void vibrate() {
        //Using the Vibrator system service, vibrate the phone for two seconds.
        ((Vibrator) this.context.getSystemService("vibrator")).vibrate(2000L);

    }
}
