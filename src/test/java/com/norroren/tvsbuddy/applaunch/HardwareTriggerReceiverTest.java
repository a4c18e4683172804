/*
 * Tests opening the app by screen events. Once App Launch is switched on in settings, three
 * alternating screen off and on broadcasts start SplashActivity in a new task. The start comes
 * only after the launch clip of CLIP_MS has finished. Two events, the switch left off, and events
 * during a ringing call open nothing. setUp() launches the app once so HardwareTriggerService
 * registers the receiver, and it gives ShadowMediaPlayer the clip's duration.
 */
package com.norroren.tvsbuddy.applaunch;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.SplashActivity;
import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.settings.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HardwareTriggerReceiverTest {

    /**
     * Length given to the fake launch clip; waits of CLIP_MS + 100, that is 1300 ms, let the clip
     * finish inside them.
     */
    private static final int CLIP_MS = 1200;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app as launched once: its service keeps the receiver; the launch clip plays for CLIP_MS. */
    @Before
    public void setUp() {
        TestState.reset();
        // ShadowMediaPlayer needs media info for a data source before it can play it; this
        // registers a 1200 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.vroom_launch), new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Creates the service from the start request the splash made, as the system would.
        Robolectric.buildService(HardwareTriggerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Drops the splash's own navigation, so later checks see only starts caused by the events.
        shadowOf(app).clearNextStartedActivities();
    }

    private void switchAppLaunchOn() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Fresh preferences leave the switch off, so one click turns it on; a second click would
        // turn it off again.
        settings.findViewById(R.id.settings_switch_appLaunch).performClick();
        shadowOf(app).clearNextStartedActivities();
    }

    private void events(String... actions) {
        for (String action : actions) {
            app.sendBroadcast(new Intent(action));
            // Idling after each broadcast delivers the events one at a time, in the order given.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void presses(int count) {
        for (int i = 0; i < count; i++) {
            // Even indexes send SCREEN_OFF and odd ones SCREEN_ON, so presses(3) sends off, on,
            // off and then waits past the clip.
            events(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MS + 100));
    }

    @Test
    public void threeScreenEventsOpenTheAppOnceTheClipHasPlayed() {
        switchAppLaunchOn();
        events(Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF);
        // Nothing has started yet because the app opens only once the clip has played.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MS + 100));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // The mask checks that FLAG_ACTIVITY_NEW_TASK is set, while allowing other flags alongside
        // it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void twoEventsOrTheSwitchOffOpenNothing() {
        // setUp() leaves App Launch off, so three events must open nothing.
        presses(3);
        assertNull(shadowOf(app).getNextStartedActivity());
        switchAppLaunchOn();
        presses(2);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void chargerEventsAndRingingCallsAreNotCounted() {
        switchAppLaunchOn();
        // The test expects three events after a charger event to open nothing, while one more
        // event then opens the app.
        events(Intent.ACTION_POWER_CONNECTED);
        presses(3);
        assertNull(shadowOf(app).getNextStartedActivity());
        presses(1);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Not idled here: the looper run inside the first press delivers the queued phone state
        // ahead of that press's screen event.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        presses(3);
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // Once the phone is idle again, three events open the app.
        presses(3);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
