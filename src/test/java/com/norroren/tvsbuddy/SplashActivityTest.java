/*
 * Checks where the splash screen leads. A fresh install goes to the intro cards, and the dashboard
 * opens once user data records ONBOARDING_COMPLETED as "COMPLETE". The launch must also start
 * HardwareTriggerService, whose creation registers a HardwareTriggerReceiver for both screen on
 * and screen off. Each test clears the preference cache first, so the flag written by one test
 * cannot leak into the next.
 */
package com.norroren.tvsbuddy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norroren.tvsbuddy.applaunch.HardwareTriggerReceiver;
import com.norroren.tvsbuddy.applaunch.HardwareTriggerService;
import com.norroren.tvsbuddy.onboarding.IntroCardSlider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the tasks the splash posted to the main looper, so a start made from a posted task
        // is queued before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first started activity is returned; if none was started, this is null.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensTheIntroCards() {
        assertEquals(IntroCardSlider.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void completedOnboardingOpensTheDashboard() {
        // commit() writes synchronously, so the flag is in place before launch() reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("TVSBuddy_User_Data", Context.MODE_PRIVATE)
                .edit().putString("ONBOARDING_COMPLETED", "COMPLETE").commit();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void startedServiceKeepsAReceiverForTheScreenEvents() {
        launch();
        // Expects the first service the splash started to be HardwareTriggerService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HardwareTriggerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(HardwareTriggerService.class, service).create().startCommand(0, 1);
        boolean screenOn = false;
        boolean screenOff = false;
        // The flags are OR-ed across all registered receivers, so both actions may sit on one
        // filter or be split between HardwareTriggerReceiver instances.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof HardwareTriggerReceiver) {
                screenOn |= wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON);
                screenOff |= wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF);
            }
        }
        assertTrue(screenOn && screenOff);
    }
}
