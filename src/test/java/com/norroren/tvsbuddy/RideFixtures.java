/*
 * Resets the ride engine's static state and drives the app through Robolectric for ride tests.
 * openDashboard() opens the dashboard, keeps the BuddyActivityService start request it made and
 * creates that service. fix() then feeds simulated GPS fixes one simulated second apart. reset()
 * sets the shared latitude and clears the service controller, so it comes first in each test.
 * started() drains the queue of started activities, so each call sees only the starts made since
 * the previous one.
 */
package com.norroren.tvsbuddy;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.norroren.tvsbuddy.buddyService.BuddyActivityService;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.utils.RideStateManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ride engine keeps its state in statics that outlive a Robolectric test; reset() puts it
 * back as at a fresh start. The rest drives the app as a rider would: the dashboard, the service
 * it starts and GPS fixes fed to the platform LocationManager, one a second.
 */
public final class RideFixtures {

    /**
     * Latitude of the last fix. reset() sets it to 12.9716 and each fix adds 0.0002 degrees, so
     * consecutive fixes lie about 22 m apart heading north.
     */
    public static double latitude;
    /**
     * Kept across stopService() so startService() can create the service again from the same
     * request.
     */
    private static Intent serviceIntent;
    /**
     * Null when no service has been created since reset() or stopService(); stopService() relies
     * on this.
     */
    private static ServiceController<BuddyActivityService> service;

    private RideFixtures() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The name gets the package prefix: prefs("flagFile") opens the same file that
     * BookServiceTestBase writes as flags.
     */
    public static SharedPreferences prefs(String file) {
        return app().getSharedPreferences("com.norroren.tvsbuddy." + file, Context.MODE_PRIVATE);
    }

    public static void reset() throws Exception {
        TestState.reset();
        // Nulling EventBus's lazily built default instance makes the next getDefault() create a
        // fresh bus, so subscribers from an earlier test receive nothing.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        RideStateManager.IS_TRIP_ON = false;
        RideStateManager.IS_RIDER_ON = false;
        RideStateManager.maxSpeed = 0;
        RideStateManager.locations = null;
        // A null token removes every pending callback and message, so timers posted in a previous
        // test cannot fire in this one.
        RideStateManager.mHandler.removeCallbacksAndMessages(null);
        RideStateManager.mHandlerRideOn.removeCallbacksAndMessages(null);
        RideStateManager.mHandlerRideOff.removeCallbacksAndMessages(null);
        AppConstants.importantContacts = null;
        latitude = 12.9716;
        service = null;
        // Granted up front so the dashboard goes on to start the service without a permission
        // prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS);
    }

    /** Opens the dashboard, which starts BuddyActivityService once the permissions are granted. */
    public static MainActivity openDashboard() {
        return openDashboard(new Intent(app(), MainActivity.class)).get();
    }

    public static ActivityController<MainActivity> openDashboard(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs the work the dashboard posted to the main looper, so its service start request is
        // queued before the queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Drains every started service request; the last BuddyActivityService request wins and all
        // others are discarded.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(BuddyActivityService.class.getName())) {
                serviceIntent = started;
            }
        }
        startService();
        return main;
    }

    /** Creates the service as the system does for the dashboard's start request. */
    public static void startService() {
        // Creates the service, then delivers one start command with flags 0 and start id 1.
        service = Robolectric.buildService(BuddyActivityService.class, serviceIntent).create().startCommand(0, 1);
        // The result is ignored: this drains the activities started while the service came up, so
        // later started() calls see only what the test causes.
        started();
    }

    public static void stopService() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /** One GPS fix at the given speed (m/s), then a second passes. */
    public static Location fix(float speed, float accuracy) {
        // The latitude is incremented before use, so the first fix after reset() is at 12.9718.
        latitude += 0.0002;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(77.5946);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        // Robolectric's elapsed clock moves with idleFor(), so each fix carries a later elapsed
        // time than the previous one.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Advancing the looper one second runs whatever falls due in that time; n fixes therefore
        // span n simulated seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return location;
    }

    /**
     * Sends count fixes with 5 m accuracy; a count of zero or less sends none.
     */
    public static void fixes(int count, float speed) {
        for (int i = 0; i < count; i++) {
            fix(speed, 5);
        }
    }

    /** The activities started since the last call. */
    public static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity() removes each intent it returns, which empties the queue.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    public static List<Intent> started(Class<?> type) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent : started()) {
            // Intents without a component, such as implicit ones, are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                intents.add(intent);
            }
        }
        return intents;
    }
}
