/*
 * Runs BuddyActivityService against simulated GPS fixes from RideFixtures and follows the ride
 * cycle. Moving fixes engage rider mode, which starts RiderModeEngaged, raises two notifications
 * and enables the call receiver. Slow fixes end the trip with TripProgressActivity and a stored
 * parked position. Ten minutes of main-looper time later, TripSummaryActivity follows. Other tests
 * cover per-trip top speed, the service outliving a dashboard restart, restarts without duplicate
 * reactions, round-trip distance, lost GPS and binding.
 */
package com.norroren.tvsbuddy.buddyService;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.RideFixtures;
import com.norroren.tvsbuddy.callRejector.CallBroadcastReceiver;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.riderMode.RiderModeEngaged;
import com.norroren.tvsbuddy.settings.SettingActivity;
import com.norroren.tvsbuddy.trip.CallLogsDAL;
import com.norroren.tvsbuddy.trip.TripProgressActivity;
import com.norroren.tvsbuddy.trip.TripSummaryActivity;
import com.norroren.tvsbuddy.utils.RideStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static com.norroren.tvsbuddy.RideFixtures.app;
import static com.norroren.tvsbuddy.RideFixtures.fix;
import static com.norroren.tvsbuddy.RideFixtures.fixes;
import static com.norroren.tvsbuddy.RideFixtures.prefs;
import static com.norroren.tvsbuddy.RideFixtures.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuddyActivityServiceTest {

    @Before
    public void setUp() throws Exception {
        RideFixtures.reset();
    }

    @After
    public void tearDown() {
        // Stopping the service after every test keeps it from reacting to the next test's fixes.
        RideFixtures.stopService();
    }

    @Test
    public void automaticRideEngagesParksAndEndsTheTripAfterTheCoolOff() throws Exception {
        // Incoming calls are turned off for this ride. The earlier trip's call-log entry must be
        // gone once the ride engages.
        prefs("flagFile").edit().putBoolean("INCOMING_CALL_CLICK_STATE", false).commit();
        CallLogsDAL.insertLog(app(), "9800000001", "Earlier trip", "1");
        RideFixtures.openDashboard();

        fixes(3, 5);
        assertEquals(1, started(RiderModeEngaged.class).size());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications are up while riding, and none remain after the trip ends.
        assertEquals(2, shadowOf(notifications).size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app(), CallBroadcastReceiver.class)));
        assertTrue(CallLogsDAL.getCallLog(app()).isEmpty());

        fixes(2, 5);
        fixes(9, 1);
        List<Intent> progress = started(TripProgressActivity.class);
        assertEquals(1, progress.size());
        // 18.0 is 5 × 3.6, from the fix speed of this trip.
        assertEquals("18.0", progress.get(0).getStringExtra("TRIP_TOP_SPEED"));
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(prefs("locationFile").getBoolean("ISPARKED", true));
        // The parked latitude is stored as the string of the last point in AppConstants.latitudes.
        List<Double> track = AppConstants.latitudes;
        assertEquals(String.valueOf(track.get(track.size() - 1)), prefs("locationFile").getString("ParkedLatitude", null));

        // Ten minutes of looper time outlast the cool-off, after which the summary opens and the
        // bike counts as parked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        List<Intent> summary = started(TripSummaryActivity.class);
        assertEquals(1, summary.size());
        assertEquals("Trip Service", summary.get(0).getStringExtra("Caller"));
        assertTrue(prefs("locationFile").getBoolean("ISPARKED", false));
    }

    @Test
    public void shortBurstsAndPoorFixesDoNotEngage() throws Exception {
        RideFixtures.openDashboard();
        fixes(2, 5);
        fixes(3, 1);
        // None of these sequences, run one after the other, may turn rider mode on.
        for (int i = 0; i < 4; i++) {
            fix(5, 16);
        }
        assertFalse(RideStateManager.IS_RIDER_ON);
        assertTrue(started(RiderModeEngaged.class).isEmpty());
    }

    @Test
    public void eachTripReportsItsOwnTopSpeed() throws Exception {
        RideFixtures.openDashboard();
        fixes(4, 10);
        fixes(9, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // 36.0 is 10 × 3.6. The second trip's 18.0 (5 × 3.6) shows the first trip's higher top
        // speed is not carried over.
        assertEquals("36.0", started(TripSummaryActivity.class).get(0).getStringExtra("TRIP_TOP_SPEED"));

        fixes(4, 5);
        fixes(9, 1);
        assertEquals("18.0", started(TripProgressActivity.class).get(0).getStringExtra("TRIP_TOP_SPEED"));
    }

    @Test
    public void settingsAndBackKeepTheServiceThatTheBackTwiceExitStops() throws Exception {
        ActivityController<MainActivity> first = RideFixtures.openDashboard(new Intent(app(), MainActivity.class));
        ((NavigationView) first.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                started(SettingActivity.class).get(0)).setup().get();
        settings.onBackPressed();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class,
                started(MainActivity.class).get(0)).setup();
        first.destroy(); // cleared from the task by the new dashboard
        // Destroying the old dashboard must not stop the service, so later fixes still engage
        // rider mode.
        assertNull(shadowOf(app()).getNextStoppedService());
        fixes(3, 16.7f);
        assertEquals(1, started(RiderModeEngaged.class).size());

        // Two back presses exit the dashboard, and its destroy is what stops the service.
        second.get().onBackPressed();
        second.get().onBackPressed();
        second.destroy();
        assertEquals(BuddyActivityService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void restartedServiceReactsOncePerEvent() throws Exception {
        RideFixtures.openDashboard();
        // Restarting between engagement and the trip's end must still give exactly one launch of
        // each screen, so a restarted service does not react twice to the same event.
        RideFixtures.stopService();
        RideFixtures.startService();
        fixes(4, 5);
        assertEquals(1, started(RiderModeEngaged.class).size());

        RideFixtures.stopService();
        RideFixtures.startService();
        fixes(9, 1);
        assertEquals(1, started(TripProgressActivity.class).size());
    }

    @Test
    public void roundTripCountsTheWayOutAndBackAndCallsRingAgainAfterIt() throws Exception {
        prefs("flagFile").edit().putBoolean("INCOMING_CALL_CLICK_STATE", false).commit();
        RideFixtures.openDashboard();
        fixes(3, 5);
        // the rider allows calls again from the settings while riding
        prefs("flagFile").edit().putBoolean("INCOMING_CALL_CLICK_STATE", true).commit();
        fixes(4, 5);
        // The distance is reported as text in metres with one decimal and an m suffix.
        for (int i = 0; i < 12; i++) {
            RideFixtures.latitude -= i < 3 ? 0.0004 : 0.0002;
            fix(i < 3 ? 5 : 1, 5);
        }
        assertEquals("132.8m", started(TripProgressActivity.class).get(0).getStringExtra("TRIP_DISTANCE"));
        // Once the trip has ended, the call receiver is disabled again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app(), CallBroadcastReceiver.class)));
    }

    @Test
    public void lostGpsEndsTheRideAndABoundClientGetsTheService() throws Exception {
        RideFixtures.openDashboard();
        fixes(5, 5);
        List<Intent> progress = started(TripProgressActivity.class);
        // No more fixes arrive, so the service must end the ride on its own. This polls for up to
        // 150 × 100 ms, 15 s in all, idling the main looper each time.
        for (int i = 0; i < 150 && progress.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            progress = started(TripProgressActivity.class);
        }
        assertEquals(1, progress.size());
        assertFalse(RideStateManager.IS_RIDER_ON);

        // A separately built service's LocalBinder returns that same instance. onDestroy is called
        // directly because no controller manages this service.
        BuddyActivityService service = Robolectric.buildService(BuddyActivityService.class).create().get();
        assertEquals(service, ((BuddyActivityService.LocalBinder) service.onBind(new Intent())).getServerInstance());
        service.onDestroy();
    }
}
