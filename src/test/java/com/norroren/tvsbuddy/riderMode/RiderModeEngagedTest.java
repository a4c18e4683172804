/*
 * Tests the rider-mode screen and the manual ride it shows. Ride state lives in static fields and
 * preference files that outlast any activity, so RideFixtures resets it before each test and
 * tearDown calls its stopService. In manual mode (RIDER_MODE false in flagFile), the dashboard
 * switch starts the ride and this screen. The screen's slider ends the ride, opens the trip
 * summary and records the parked latitude.
 */
package com.norroren.tvsbuddy.riderMode;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.RideFixtures;
import com.norroren.tvsbuddy.callRejector.CallBroadcastReceiver;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.trip.TripSummaryActivity;
import com.norroren.tvsbuddy.utils.RideStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.norroren.tvsbuddy.RideFixtures.app;
import static com.norroren.tvsbuddy.RideFixtures.fixes;
import static com.norroren.tvsbuddy.RideFixtures.prefs;
import static com.norroren.tvsbuddy.RideFixtures.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RiderModeEngagedTest {

    @Before
    public void setUp() throws Exception {
        RideFixtures.reset();
    }

    @After
    public void tearDown() {
        RideFixtures.stopService();
    }

    @Test
    public void manualRideStartsOnTheDashboardAndEndsWithTheSlider() throws Exception {
        // RIDER_MODE false selects manual mode. ISPARKED true marks the bike as parked, which
        // starting the ride must clear.
        prefs("flagFile").edit().putBoolean("RIDER_MODE", false).commit();
        prefs("locationFile").edit().putBoolean("ISPARKED", true).commit();
        MainActivity main = RideFixtures.openDashboard();

        ((Switch) main.findViewById(R.id.manualRideMode)).performClick();
        // The loop only sleeps and never idles the looper, so the static IS_RIDER_ON flag must be
        // set by another thread. It polls up to 50 × 100 ms, 5 s in all.
        for (int i = 0; i < 50 && !RideStateManager.IS_RIDER_ON; i++) {
            Thread.sleep(100);
        }
        List<Intent> engaged = started(RiderModeEngaged.class);
        assertEquals(1, engaged.size());
        assertTrue(prefs("flagFile").getBoolean("RIDE_START", false));
        assertFalse(prefs("locationFile").getBoolean("ISPARKED", true));
        // An engaged ride must leave the call receiver component disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app(), CallBroadcastReceiver.class)));

        RiderModeEngaged screen = Robolectric.buildActivity(RiderModeEngaged.class, engaged.get(0)).setup().get();
        // fixes(3, 4) runs before the slide so its effect is in the ride the slide ends. The track
        // is then expected to hold three latitudes.
        fixes(3, 4);
        ((Switch) screen.findViewById(R.id.stopManualRide)).performClick();

        assertEquals(1, started(TripSummaryActivity.class).size());
        assertFalse(prefs("flagFile").getBoolean("RIDE_START", true));
        assertTrue(prefs("locationFile").getBoolean("ISPARKED", false));
        List<Double> track = AppConstants.latitudes;
        assertEquals(3, track.size());
        // The parked latitude must equal the track's last entry as String.valueOf writes it, and
        // it is stored only in locationFile.
        assertEquals(String.valueOf(track.get(2)), prefs("locationFile").getString("ParkedLatitude", null));
        assertFalse(prefs("flagFile").contains("ParkedLatitude"));
    }

    @Test
    public void theSliderShowsOnlyInManualMode() {
        // Without RIDER_MODE set to false, the slider must be gone and the text must ask the rider
        // to stop the vehicle.
        RiderModeEngaged automatic = Robolectric.buildActivity(RiderModeEngaged.class).setup().get();
        assertEquals(View.GONE, automatic.findViewById(R.id.stopManualRide).getVisibility());
        assertEquals("Stop your vehicle to disengage Rider Mode",
                ((TextView) automatic.findViewById(R.id.rider_mode_text)).getText().toString());

        prefs("flagFile").edit().putBoolean("RIDER_MODE", false).commit();
        RiderModeEngaged manual = Robolectric.buildActivity(RiderModeEngaged.class).setup().get();
        assertEquals(View.VISIBLE, manual.findViewById(R.id.stopManualRide).getVisibility());
        assertEquals(View.VISIBLE, manual.findViewById(R.id.tv_engage_rider_mode).getVisibility());
        assertEquals("Slide the button to disengage Rider Mode",
                ((TextView) manual.findViewById(R.id.rider_mode_text)).getText().toString());
    }
}
