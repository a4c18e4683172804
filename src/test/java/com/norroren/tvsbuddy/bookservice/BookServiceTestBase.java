/*
 * Shared setup for the booking tests. Each test starts with the preference cache and the static
 * VIN data cleared, the replacement server running, and every permission the manifest requests
 * granted. User data marks onboarding complete, with a name, phone number and email. The helpers
 * store a found bike, pick the drawer item, and open whatever each screen starts. The waits both
 * advance the main looper and sleep in real time, because server replies arrive on background
 * threads.
 */
package com.norroren.tvsbuddy.bookservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.stubs.ReplacementServers;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The booking jobs start from the dashboard's "Book a service" drawer item, after a finished
 * onboarding, with the booking replacement server running.
 */
public abstract class BookServiceTestBase {

    /**
     * Seventeen characters, the standard VIN length.
     */
    static final String APACHE_VIN = "MD626DG12H1A00001";

    Application app;
    SharedPreferences userData;
    SharedPreferences flags;

    @Before
    public void finishedOnboarding() throws Exception {
        TestState.reset();
        // These static fields outlive a test, as the preference cache does, so a VIN from an
        // earlier test would otherwise remain.
        AppConstants.VIN = null;
        AppConstants.VEHICLE_DATA = null;
        ReplacementServers.start();
        app = RuntimeEnvironment.getApplication();
        // Reads the permissions the manifest requests from PackageManager and grants them all, so
        // no prompt stops the dashboard.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        userData = app.getSharedPreferences("TVSBuddy_User_Data", Context.MODE_PRIVATE);
        flags = app.getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the values are present before any activity reads them.
        userData.edit().putString("ONBOARDING_COMPLETED", "COMPLETE").putString("USER_NAME", "Ravi Kumar")
                .putString("CONTACT_NUM", "9876543210").putString("EMAIL_ID", "ravi.kumar@example.com").commit();
    }

    /** A bike found earlier: the stored VIN and the bike card's details. */
    void storedBike(String vin, String name, String regNo, String registeredForBooking) {
        // The VIN goes into both preference files. BIKE_REG_STATUS is stored as the string given,
        // and the tests pass "true".
        userData.edit().putString("VIN_NUMBER", vin).putString("BIKE_REG_STATUS", registeredForBooking).commit();
        flags.edit().putString("BIKE_VIN", vin).putString("BIKE_NAME", name).putString("BIKE_REG_NO", regNo)
                .putString("BIKE_PURCHASE_DATE", "12-03-2016").commit();
    }

    /** Starts the dashboard and picks "Book a service" in its drawer; returns the screen opened. */
    Activity bookAServiceFromDrawer() throws Exception {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the drawer handler directly with a menu item that carries only the id, rather than
        // tapping the drawer view.
        dashboard.onNavigationItemSelected(new RoboMenuItem(R.id.book_service));
        return open(started(dashboard));
    }

    /** The next activity that the screen starts, waiting for servers and timers up to 15 s. */
    static Intent started(Activity from) throws Exception {
        // At most 300 rounds of 50 ms looper time plus 50 ms of real sleep, about 15 s of each,
        // before failing.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Takes only the next start from that screen; any later starts stay queued for the
            // next call.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing was started by " + from.getClass().getSimpleName());
    }

    /** Waits until the condition holds (server answers arrive on background threads). */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, so one that already holds costs no wait. If
        // it never holds, the method returns after 300 rounds and later assertions report the
        // failure.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Runs the tasks posted by whichever thread made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The class is loaded from the intent's component name; if it is not the T the caller
        // expects, the cast fails where the result is used.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void assertOpens(Class<? extends Activity> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }
}
