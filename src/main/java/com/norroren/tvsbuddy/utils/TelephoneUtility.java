/*
 * vibrateRinger and restoreRinger work as a pair through the static saved mode, while endCall
 * works on its own.
 */
package com.norroren.tvsbuddy.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.Log;

/**
 * Ends the ringing call and switches the ringer to vibrate for a ride and back afterwards.
 */
public class TelephoneUtility {

    // Kept across instances: every caller makes a new TelephoneUtility.
    private static Integer savedRingerMode = null;

    private Context context;

    public TelephoneUtility(Context context) {
        this.context = context;
    }

    public void endCall() {
        // TelecomManager.endCall does not exist before API 28, so on older devices this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
            } catch (SecurityException e) {
                // This is thrown when the app lacks the permission to answer calls, and the call
                // is left as it is.
                Log.d("TelephoneUtility", "permission to end calls missing");
            }
        }
    }

    public void vibrateRinger() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only the first call of a pair saves the mode, so a second vibrateRinger does not
        // overwrite the original mode with vibrate.
        if (savedRingerMode == null) {
            savedRingerMode = audioManager.getRingerMode();
        }
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    public void restoreRinger() {
        if (savedRingerMode != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(savedRingerMode);
            // Clearing the saved mode lets the next vibrateRinger save afresh and makes a second
            // restore do nothing.
            savedRingerMode = null;
        }
    }
}
