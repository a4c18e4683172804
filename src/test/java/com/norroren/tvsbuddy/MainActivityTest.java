/*
 * The dashboard is tested the way the app reaches it: setUp marks onboarding as complete,
 * dashboard() starts SplashActivity and follows its intent, and each test then drives the activity
 * with simulated fixes, permission results, clicks and callbacks. After that it reads views,
 * toasts, dialogs and the shared AppConstants. The Geocoder is shadowed so it returns a fixed
 * address. The main looper is idled after each step so that posted work runs before any assertion.
 */
package com.norroren.tvsbuddy;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.norroren.tvsbuddy.bookservice.ServiceBookingModel;
import com.norroren.tvsbuddy.buddyService.BuddyActivityService;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.db.SQLLiteHelper;
import com.norroren.tvsbuddy.features.FirstAid;
import com.norroren.tvsbuddy.features.TVSTeaser;
import com.norroren.tvsbuddy.features.Troubleshooting;
import com.norroren.tvsbuddy.feedback.FeedbackLanding;
import com.norroren.tvsbuddy.locate.Locator;
import com.norroren.tvsbuddy.onboarding.GetStart;
import com.norroren.tvsbuddy.settings.SettingActivity;
import com.norroren.tvsbuddy.stubs.ReplacementServers;
import com.norroren.tvsbuddy.trip.ServiceBookingDAL;
import com.norroren.tvsbuddy.trip.TripHistory;
import com.norroren.tvsbuddy.trip.TripProgressActivity;
import com.norroren.tvsbuddy.utils.RideStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard as the app opens it after onboarding: SplashActivity's intent to MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.KnownAddress.class)
public class MainActivityTest {

    /**
     * This is the order the dashboard is expected to request the permissions in, and the result
     * arrays below depend on it: indices 4 and 5 are the call-log and call-answering permissions.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS};
    /**
     * park() puts the bike here, and moved fixes keep this longitude and only add latitude.
     */
    static final double PARKED_LAT = 12.9716;
    static final double PARKED_LNG = 77.5946;
    /** Metres per degree of latitude near the parked position. */
    static final double METRES_PER_DEGREE = 110_630;

    /** The platform Geocoder names every place with one Bengaluru street address. */
    @Implements(Geocoder.class)
    public static class KnownAddress {
        /**
         * The line is static and mutable so a test can shorten the address; that test restores it
         * in a finally block, or the value would carry into later tests.
         */
        static String line = "12 MG Road, Bengaluru, Karnataka 560001, India";

        /**
         * The shadow ignores the coordinates and the limit and returns one address holding the
         * current line.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, line);
            return Collections.singletonList(address);
        }
    }

    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is on by default; the location-services test turns it off to get the enable dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Onboarding is marked complete so SplashActivity sends to the dashboard, and the name and
        // vehicle are what the drawer test expects to see.
        prefs("TVSBuddy_User_Data").edit().putString("ONBOARDING_COMPLETED", "COMPLETE")
                .putString("USER_NAME", "Asha Rao").putString("VEHICLE_NAME", "Apache RTR 160").commit();
        // The coordinates are zeroed so a position left by an earlier test is not taken as the
        // current one.
        AppConstants.CURRENT_LATITUDE = 0;
        AppConstants.CURRENT_LONGITUDE = 0;
    }

    @After
    public void tearDown() {
        // Weather, trip and location statics live on across tests in one process, so each test's
        // changes are undone here.
        AppConstants.CURRENT_TEMP = 25;
        AppConstants.CURRENT_WARNING = "Cloudy";
        AppConstants.CURRENT_WARNING_SECONDARY = "Put your sweatshirt on";
        AppConstants.CURRENT_WEATHER_TIP = "Do not brake hard while riding on slippery roads";
        AppConstants.CURRENT_WEATHER_TYPE = "";
        RideStateManager.IS_TRIP_ON = false;
        AppConstants.locations = null;
    }

    private android.content.SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void idle() {
        // This runs every task posted to the main looper up to the current fake time, without
        // moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location fix(double latitude, double longitude) {
        // Provider, accuracy, wall time and elapsed time are all set so the fix is a complete
        // Location.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Starts the app from its launcher and opens the dashboard that SplashActivity sends to. */
    private MainActivity dashboard() {
        // Idling after setup lets the splash post its start of the dashboard.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // The dashboard is built with the splash's own intent, so any extras on it reach
        // MainActivity as they do in the app.
        Intent toDashboard = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toDashboard).setup().get();
        idle();
        // Draining the started-activity queue means later getNextStartedActivity calls see only
        // what the test itself triggers.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the permission request and the dashboard itself
        }
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        // android.R.id.message is the message view of the most recent AlertDialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void park() {
        // The parked flag and coordinates are stored as strings in the location preferences file
        // before the dashboard starts, so it finds a parked bike.
        prefs("com.norroren.tvsbuddy.locationFile").edit().putBoolean("ISPARKED", true)
                .putString("ParkedLatitude", String.valueOf(PARKED_LAT))
                .putString("ParkedLongitude", String.valueOf(PARKED_LNG)).commit();
    }

    private void moveNorthOfTheBike(double metres) {
        // The dashboard asks for a fix every 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // For example, 400 m adds 400 / 110630, about 0.00362 degrees, for a latitude of about
        // 12.97522; each move is measured from the parked position, not from the last fix.
        shadowOf(locationManager).simulateLocation(fix(PARKED_LAT + metres / METRES_PER_DEGREE, PARKED_LNG));
        idle();
    }

    @Test
    public void locationServicesOffAskToEnableThem() {
        // With both GPS and the network provider off, the plain enable dialog is expected; with
        // only the network provider on, the high-accuracy one is expected.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        dashboard();
        assertEquals("Please Enable Location Services.",
                dialogMessage());

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        dashboard();
        assertEquals("Enable High Accuracy Mode in Location Services.",
                dialogMessage());
    }

    @Test
    public void grantedPermissionsStartTheRideServiceAndFollowTheLocation() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        park();
        MainActivity main = dashboard();
        List<String> services = new ArrayList<>();
        // Every started service is drained, because the ride service need not be the first one
        // started.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.contains(BuddyActivityService.class.getName()));

        // 400 m is under one kilometre, so the distance reads in metres with the nearby message.
        moveNorthOfTheBike(400);
        assertEquals("METERS AWAY", text(main, R.id.textViewKm));
        assertEquals("Your bike is nearby", text(main, R.id.bikeDistanceMessage));
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_view_parking).getVisibility());
    }

    @Test
    public void refusedPermissionsAskAgainOrCloseTheDashboard() {
        MainActivity main = dashboard();
        assertEquals(Arrays.asList(PERMISSIONS),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // The array starts as all zeros, which is PERMISSION_GRANTED, and is filled with refusals
        // only after the partial case.
        int[] refused = new int[PERMISSIONS.length];
        // call rejection's two refused alone: the dashboard and its ride service start as before
        shadowOf(app).clearStartedServices();
        main.onRequestPermissionsResult(MainActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, PERMISSIONS,
                new int[]{0, 0, 0, 0, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(BuddyActivityService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);

        // When a rationale should be shown for SMS, the explanation dialog appears and the
        // dashboard stays open.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, true);
        main.onRequestPermissionsResult(MainActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, PERMISSIONS, refused);
        assertEquals("Phone, SMS, Contacts and Location permissions are required for this app",
                dialogMessage());
        assertFalse(main.isFinishing());

        // With no rationale left the refusal is final: a toast points the user to settings and the
        // dashboard finishes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, false);
        main.onRequestPermissionsResult(MainActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, PERMISSIONS, refused);
        assertEquals("Please go to settings and enable phone, sms and locations permissions to use this feature",
                ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void weatherCardShowsTheObservationAtTheCurrentPlace() throws Exception {
        ReplacementServers.start();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The fix exists before the dashboard starts, so the first weather request has a place.
        shadowOf(locationManager).simulateLocation(fix(12.9750, 77.5946));
        MainActivity main = dashboard();
        // Polls up to 100 times at 100 ms, about 10 s in all, idling the main looper each time so
        // results posted from background threads reach the views.
        for (int i = 0; i < 100 && AppConstants.CURRENT_TEMP != 27; i++) {
            Thread.sleep(100);
            idle();
        }
        // The nearest station of the weather replacement: Bengaluru City, 27 °C, Partly Cloudy.
        assertEquals("27", text(main, R.id.text_point));
        assertEquals("Cloudy", text(main, R.id.weather_tipsPrimary));
        assertEquals("Put your sweatshirt on", text(main, R.id.weather_tipsSecondary));
        assertEquals("Use turn indicators as hazard lights", text(main, R.id.text_warnings));
        assertEquals("Clouds", AppConstants.CURRENT_WEATHER_TYPE);
    }

    /**
     * Counts live threads whose name or class name starts with the prefix; java.util.Timer names
     * its threads Timer- followed by a number.
     */
    private static int threads(String prefix) {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.isAlive() && (thread.getName().startsWith(prefix)
                    || thread.getClass().getName().startsWith(prefix)) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void resumesFetchOnOneTimerAndQueueAlsoForAShortAddress() throws Exception {
        ReplacementServers.start();
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(locationManager).simulateLocation(fix(12.9750, 77.5946));
        // These counts are taken before the dashboard exists and are the baseline the end of the
        // test compares against.
        int timers = threads("Timer-");
        int volley = threads("com.android.volley");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // The short address line has no street part and is set after the first start, so the
        // resumes below see it.
        KnownAddress.line = "Bengaluru, India";
        try {
            for (int i = 0; i < 3; i++) {
                // The temperature is reset each round so the wait below ends only on a value
                // fetched after this resume.
                AppConstants.CURRENT_TEMP = 0;
                main.pause().resume();
                for (int wait = 0; wait < 100 && AppConstants.CURRENT_TEMP != 27; wait++) {
                    Thread.sleep(100);
                    idle();
                }
                assertEquals("27", text(main.get(), R.id.text_point));
            }
        } finally {
            KnownAddress.line = "12 MG Road, Bengaluru, Karnataka 560001, India";
        }
        // The pause gives finished threads time to end before they are counted.
        Thread.sleep(500);
        // Three resumes may leave at most one extra timer thread and a few extra Volley threads,
        // so a resume must not keep adding timers of its own.
        assertTrue(threads("Timer-") <= timers + 1);
        assertTrue(threads("com.android.volley") <= volley + 5);
        main.pause();
    }

    @Test
    public void unknownConditionKeepsTheCachedWeather() {
        MainActivity main = dashboard();
        // Heavy Snow maps to the Snowy warning and the Snow weather type.
        main.onTemperatureChange(31, "Heavy Snow");
        assertEquals("Snowy", AppConstants.CURRENT_WARNING);
        // An unrecognised condition leaves temperature and type as they were: 31 and Snow, not 40.
        main.onTemperatureChange(40, "Unknown");
        assertEquals(31, AppConstants.CURRENT_TEMP);
        assertEquals("Snow", AppConstants.CURRENT_WEATHER_TYPE);

        // A fresh dashboard reads the cached statics, so it shows 31 and the snow tip without any
        // fetch.
        MainActivity next = dashboard();
        assertEquals("31", text(next, R.id.text_point));
        assertEquals("Wear gloves", text(next, R.id.weather_tipsSecondary));
    }

    @Test
    public void bikeDistanceReadsKilometresFromOneAndFaraway() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        park();
        MainActivity main = dashboard();
        // 995 m stays under one kilometre; 1005 m reads as 1.0 km with the neighbourhood message,
        // 1995 m is still the neighbourhood, and 2005 m reads 2.0 km and faraway, which puts the
        // boundaries at 1000 m and 2000 m.
        moveNorthOfTheBike(995);
        assertEquals("METERS AWAY", text(main, R.id.textViewKm));
        assertEquals("Your bike is nearby", text(main, R.id.bikeDistanceMessage));
        moveNorthOfTheBike(1005);
        assertEquals("1.0", text(main, R.id.textView2));
        assertEquals("KILOMETERS AWAY", text(main, R.id.textViewKm));
        assertEquals("Your bike is in the neighbourhood", text(main, R.id.bikeDistanceMessage));
        moveNorthOfTheBike(1995);
        assertEquals("Your bike is in the neighbourhood", text(main, R.id.bikeDistanceMessage));
        moveNorthOfTheBike(2005);
        assertEquals("2.0", text(main, R.id.textView2));
        assertEquals("Your bike is faraway", text(main, R.id.bikeDistanceMessage));
    }

    @Test
    public void parkingCardsOpenWalkingNavigationOrTheTripProgress() {
        park();
        MainActivity main = dashboard();
        // The parked card starts navigation to the stored coordinates in the maps app, and mode=w
        // asks for walking directions.
        main.findViewById(R.id.card_view_parking).performClick();
        Intent walk = shadowOf(main).getNextStartedActivity();
        assertEquals("google.navigation:q=12.9716,77.5946&mode=w", walk.getData().toString());
        assertEquals("com.google.android.apps.maps", walk.getPackage());

        // Before any ride, the onboarding card only shows a toast and starts nothing.
        main.findViewById(R.id.card_view_parking_onboarding).performClick();
        assertEquals("Parking location works after your first ride", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        RideStateManager.IS_TRIP_ON = true;
        // With a trip running and two recorded fixes about 930 m apart, the same card opens the
        // trip progress screen.
        AppConstants.locations = new ArrayList<>(Arrays.asList(fix(PARKED_LAT, PARKED_LNG), fix(12.98, PARKED_LNG)));
        main.findViewById(R.id.card_view_parking_onboarding).performClick();
        assertEquals(TripProgressActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerShowsTheRiderAndOpensEachScreen() {
        MainActivity main = dashboard();
        main.findViewById(R.id.hamburgerMenu).performClick();
        idle();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        assertEquals("Asha Rao", text(main, R.id.navUsername));
        assertEquals("Apache RTR 160", text(main, R.id.navVehicleName));
        // The eighth item, settings, shows its action view while settings have not yet been marked
        // as seen.
        assertEquals(View.VISIBLE, nav.getMenu().getItem(7).getActionView().getVisibility());

        int[] items = {R.id.book_service, R.id.nav_locateme, R.id.trip_history, R.id.nav_youtubeteaser,
                R.id.nav_troubleshooting, R.id.nav_firstaid, R.id.nav_feedback, R.id.nav_settings};
        Class<?>[] screens = {GetStart.class, Locator.class, TripHistory.class, TVSTeaser.class,
                Troubleshooting.class, FirstAid.class, FeedbackLanding.class, SettingActivity.class};
        // items and screens pair up by index, and each menu action must start its screen.
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Once settings are marked as seen, refreshing the drawer hides that marker.
        prefs("com.norroren.tvsbuddy.flagFile").edit().putBoolean("SETTINGS_FIRST_TIME", false).commit();
        main.setDrawerLayoutValues();
        assertEquals(View.GONE, nav.getMenu().getItem(7).getActionView().getVisibility());
    }

    @Test
    public void backTwiceLeavesTheDashboard() {
        MainActivity main = dashboard();
        // The first back press only warns, and the second one finishes the dashboard.
        main.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void acceptedDisclaimerStaysAway() {
        MainActivity main = dashboard();
        assertEquals(View.VISIBLE, main.findViewById(R.id.disclaimer_alert).getVisibility());
        // Accepting hides the alert at once, and the acceptance persists, so a new dashboard
        // starts with the alert gone.
        main.setDisclaimer(main.findViewById(R.id.disclaimer_alert));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.disclaimer_alert).getVisibility());
        assertEquals(View.GONE, dashboard().findViewById(R.id.disclaimer_alert).getVisibility());
    }

    @Test
    public void noticesShowOfflineTripsAndTheEmergencyContactHint() {
        ContentValues trip = new ContentValues();
        // A trip that is not yet plotted counts as an offline trip.
        trip.put("PLOTTED", "false");
        new SQLLiteHelper(app).insertRecord("TRIP_HISTORY", trip);
        MainActivity main = dashboard();
        assertEquals("You have 1 Offline Trips", text(main, R.id.offline_notification));
        assertEquals(View.VISIBLE, main.findViewById(R.id.offlineNotificationOverlay).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.impContOverlay).getVisibility());

        // Once the important contacts have been opened, the hint overlay stays hidden.
        prefs("TVSBuddy_User_Data").edit().putString("ACCESSED_IMP_CONTACT", "true").commit();
        assertEquals(View.INVISIBLE, dashboard().findViewById(R.id.impContOverlay).getVisibility());
    }

    @Test
    public void startClosesOnlyBookingsBeforeToday() {
        // One booking is dated yesterday and the other the first of this month one year later,
        // which is always after today.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        book(day);
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.YEAR, 1);
        day.set(Calendar.DAY_OF_MONTH, 1);
        ServiceBookingModel nextYear = book(day);
        // Starting the dashboard is expected to close the past booking, which leaves the future
        // one as the open service.
        dashboard();
        ServiceBookingModel open = new ServiceBookingDAL(app).fetchOpenService();
        assertEquals(nextYear.getServiceDate(), open.getServiceDate());
    }

    private ServiceBookingModel book(Calendar day) {
        ServiceBookingModel booking = new ServiceBookingModel();
        // Dates are stored as day-month-year text in the default locale.
        booking.setServiceDate(new SimpleDateFormat("dd-MM-yyyy").format(day.getTime()));
        new ServiceBookingDAL(app).saveServiceBooking(booking);
        return booking;
    }
}
