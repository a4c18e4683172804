/*
 * Entry screen that goes fullscreen, opens the user-data preferences, starts the hardware-trigger
 * service, then sends the user to the dashboard or to onboarding depending on a stored flag.
 * userData must be assigned before isOnBoardingComplete reads it, which the order of steps inside
 * the try block ensures.
 */
package com.norroren.tvsbuddy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norroren.tvsbuddy.applaunch.HardwareTriggerService;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.onboarding.IntroCardSlider;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.ManageWindow;

public class SplashActivity extends AppCompatActivity {
    SharedPreferences userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(this);

        try {
            // Initialise the User Information Storage
            userData = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", this);

            Intent mServiceIntent = new Intent(SplashActivity.this,HardwareTriggerService.class);
            mServiceIntent.putExtra("Hello", "Hello");
            // The service is started on every launch, whether or not onboarding is done.
            startService(mServiceIntent);

            // Check if the Onboarding was previously completed
            if (isOnBoardingComplete()) {
                ChangeIntentToDashboard intentChange = new ChangeIntentToDashboard();
                intentChange.onChangeIntentToDashboard(this, MainActivity.class);
            } else {
                Intent onboard = new Intent(this, IntroCardSlider.class);
                startActivity(onboard);
            }
        } catch (Exception ex) {
            // Any failure in the steps above is only printed, so the splash screen stays open
            // without navigating anywhere.
            ex.printStackTrace();
        }
    }


    private boolean isOnBoardingComplete() {
        String onBoardingStatus = SharedPreferenceHelper.getString(userData, "ONBOARDING_COMPLETED");
        // Only the exact value COMPLETE counts; a missing key (null) or any other value sends the
        // user to onboarding.
        if (onBoardingStatus != null) {
            if (onBoardingStatus.equals("COMPLETE")) {
                return true;
            }
        }
        return false;
    }
}
