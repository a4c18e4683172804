/*
 * Tests the end of a ride up to the trip summary screen. A 14-point trip is built either by
 * feeding locations to BuddyActivityService or by filling RideStateManager's lists and calling
 * stopTrip, and the intent that launches TripSummaryActivity is taken from the application. open()
 * then waits for the route request and parsing to finish. The tests check the trip row in
 * TripHistoryDAL, the shown figures, the offline path when the route server is stopped, the
 * missed-call overlay, and the picture, favourite and share actions. LocalityGeocoder makes
 * reverse geocoding depend only on latitude, so start and end localities are fixed.
 */
package com.norroren.tvsbuddy.trip;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.buddyService.BuddyActivityService;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.stubs.ReplacementServers;
import com.norroren.tvsbuddy.utils.RideStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TripSummaryActivityTest.LocalityGeocoder.class)
public class TripSummaryActivityTest {

    /** The device's reverse geocoding: points south of 12.99 lie in Bengaluru, the others in Hebbal. */
    @Implements(Geocoder.class)
    public static class LocalityGeocoder {
        /**
         * Ignores longitude and maxResults and always returns one address. The helper's points
         * start at latitude 12.9716 and step by 0.004. So index 4 (12.9876) is Bengaluru, index 5
         * (12.9916) is Hebbal, and the last point, index 13 (13.0236), is Hebbal.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLocality(latitude < 12.99 ? "Bengaluru" : "Hebbal");
            return Collections.singletonList(address);
        }
    }

    private Application app;
    private TripHistoryDAL history;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // Route requests go to the server that ReplacementServers starts here. The offline test
        // stops it and starts it again in a finally block.
        ReplacementServers.start();
        app = RuntimeEnvironment.getApplication();
        // the dashboard starts its location client only with these
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ANSWER_PHONE_CALLS);
        // Reads the same application's trip store that the summary screen writes to.
        history = new TripHistoryDAL(app);
        // The ride flags and top speed are static fields of RideStateManager, which the service
        // and endTrip set, so they are cleared before each test.
        RideStateManager.IS_TRIP_ON = false;
        RideStateManager.IS_RIDER_ON = false;
        RideStateManager.maxSpeed = 0;
    }

    /** A GPS fix north of Bengaluru's centre, i steps of about 450 m along the road. */
    static Location fix(int i, float metresPerSecond) {
        // Each step adds 0.004° of latitude, about 445 m at roughly 111 km per degree. The
        // longitude shifts by 0, 0.001 or 0.002° as i % 3 cycles. Speed is in m/s, so 10 means 36
        // km/h.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.9716 + i * 0.004);
        location.setLongitude(77.5946 + (i % 3) * 0.001);
        location.setSpeed(metresPerSecond);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The points of a finished 14-fix trip as the ride engine holds them, then the end of the trip. */
    static Intent endTrip(Application app, double topSpeed) {
        // Fresh lists replace whatever an earlier test or the service left in the static fields.
        // The latitudes and longitudes mirror the 14 locations point for point.
        RideStateManager.locations = new ArrayList<>();
        RideStateManager.latitudes = new ArrayList<>();
        RideStateManager.longitudes = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            Location location = fix(i, 10);
            RideStateManager.locations.add(location);
            RideStateManager.latitudes.add(location.getLatitude());
            RideStateManager.longitudes.add(location.getLongitude());
        }
        // The top speed is set directly rather than derived from the locations' speeds. The trip
        // is flagged on before stopTrip is called.
        RideStateManager.maxSpeed = topSpeed;
        RideStateManager.IS_TRIP_ON = true;
        RideStateManager.stopTrip(app.getSharedPreferences("com.norroren.tvsbuddy.locationFile", Context.MODE_PRIVATE).edit(),
                app, new Geocoder(app));
        // The summary launch is read as the application's next started activity.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the summary and lets the route download and parse until the progress dialog is gone. */
    static TripSummaryActivity open(Intent intent) throws Exception {
        TripSummaryActivity activity = Robolectric.buildActivity(TripSummaryActivity.class, intent).setup().get();
        // At least five rounds run even while the progress dialog is not yet showing, which gives
        // the background download time to begin. After that the loop ends when the dialog hides,
        // or after 200 × 50 ms = 10 s. Each round idles the main looper so that results posted
        // back from the download are handled.
        for (int i = 0; i < 200 && (activity.progressBar.isShowing() || i < 5); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void finishedRideEndsInAPlottedSummaryWithTheRouteDistance() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BuddyActivityService service = Robolectric.buildService(BuddyActivityService.class).create().get();
        // Fourteen locations arrive 2.6 s apart at 10 m/s, except index 6 at 32 m/s. That gives 32
        // × 3.6 = 115.2 km/h, the top speed the summary shows.
        for (int i = 0; i < 14; i++) {
            shadowOf(locationManager).simulateLocation(fix(i, i == 6 ? 32 : 10));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        }
        // A reading at speed 0 at the final point starts the slow-speed countdown described below.
        shadowOf(locationManager).simulateLocation(fix(13, 0));
        // ride off after 8 s below 10 kmph, then the trip ends after the cool-off
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        Intent summary;
        // Other activities may be started first, so started intents are skipped until the
        // summary's intent appears.
        do {
            summary = shadowOf(app).getNextStartedActivity();
        } while (!summary.getComponent().getClassName().equals(TripSummaryActivity.class.getName()));
        service.onDestroy();
        assertEquals("Trip Service", summary.getStringExtra("Caller"));

        TripSummaryActivity activity = open(summary);

        // The only trip saved in this test gets id "1".
        TripData trip = history.fetchTripHistory("1");
        assertEquals("true", trip.getPlotted());
        assertEquals("false", trip.getFavourite());
        // the replacement's route through the waypoints (5.5 km), not the straight line (5.3 km)
        assertEquals("5.5", trip.getTripDistance());
        assertEquals("Bengaluru", trip.getTripStartLocation());
        assertEquals("Hebbal", trip.getTripEndLocation());
        // The screen shows the same distance with "kms" appended and the top speed with "kmph".
        assertEquals("5.5kms", ((TextView) activity.findViewById(R.id.trip_summary_distance)).getText().toString());
        assertEquals("115.2kmph", ((TextView) activity.findViewById(R.id.trip_summary_topSpeed)).getText().toString());
        assertEquals("You just earned a TURBO badge", ((TextView) activity.findViewById(R.id.badgeText)).getText().toString());
    }

    @Test
    public void unreachableRouteSavesTheTripOnceAsOfflineAndTheDashboardCountsIt() throws Exception {
        // With the route server stopped, the route request cannot succeed, which sends the summary
        // down the offline path. The finally block restarts the server even if an assertion fails.
        ReplacementServers.stop();
        try {
            Intent summary = endTrip(app, 40);
            // The first point, at latitude 12.9716, is geocoded to Bengaluru before the summary
            // opens.
            assertEquals("Bengaluru", summary.getStringExtra("TRIP_START_LOC"));
            TripSummaryActivity activity = open(summary);

            // Exactly one non-plotted trip is counted, so the offline save happens once.
            assertEquals(1, history.countNonPlottedTrips());
            TripData trip = history.fetchTripHistory("1");
            assertEquals("false", trip.getPlotted());
            assertEquals("Hebbal", trip.getTripEndLocation());
            // the path ridden through all 14 fixes, not the straight line (5.8 km)
            assertEquals("6.1kms", trip.getTripDistance());
            // After the failure the screen shows a dialog whose positive button leads to the
            // dashboard. The dashboard built from that intent puts the non-plotted count into its
            // notice.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent dashboard = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, dashboard).setup().get();
            assertEquals("You have 1 Offline Trips", ((TextView) main.findViewById(R.id.offline_notification)).getText().toString());
        } finally {
            ReplacementServers.start();
        }
    }

    @Test
    public void missedCallOverlayExpandsAndCallsBack() throws Exception {
        // Three calls at now − 120 s, − 60 s and − 30 s; the last one has its number as its name.
        // The overlay shows two at first, so the button offers "1 more ...". After expanding, row
        // 1 is expected to be the call from 5550100200.
        long now = System.currentTimeMillis();
        CallLogsDAL.insertLog(app, "5550100100", "Asha", String.valueOf(now - 120000));
        CallLogsDAL.insertLog(app, "5550100200", "Ravi", String.valueOf(now - 60000));
        CallLogsDAL.insertLog(app, "5550100300", "5550100300", String.valueOf(now - 30000));
        // CALL_PHONE is granted so that the row's button starts the ACTION_CALL intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        TripSummaryActivity activity = open(endTrip(app, 40));

        Button more = (Button) activity.findViewById(R.id.more_call_logs);
        assertEquals("1 more ...", more.getText().toString());
        more.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("View Less", ((Button) activity.findViewById(R.id.more_call_logs)).getText().toString());
        RecyclerView calls = (RecyclerView) activity.findViewById(R.id.missed_call_overlay_viewer);
        assertEquals(3, calls.getAdapter().getItemCount());
        ViewGroup row = (ViewGroup) calls.getChildAt(1);
        // The row's last child is its call button.
        row.getChildAt(row.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult call = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CALL, call.intent.getAction());
        assertEquals("tel:5550100200", call.intent.getDataString());
        // The row is dimmed to alpha 0.5 while the call is out, and restored to 1 when the call's
        // result comes back.
        assertEquals(0.5f, row.getAlpha(), 0);
        shadowOf(activity).receiveResult(call.intent, Activity.RESULT_OK, null);
        assertEquals(1f, row.getAlpha(), 0);
    }

    @Test
    public void favouritePictureAndShare() throws Exception {
        TripSummaryActivity activity = open(endTrip(app, 90));

        // The change-image button shows a choice, and the gallery option starts a pick for a
        // result. The pick is answered here with a 320 × 240 PNG written to the cache directory.
        activity.findViewById(R.id.changeImageBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.imageUploadGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
        // The picture is stored in internal storage under "trip_" plus the trip's id, 1, and that
        // name is saved on the trip row.
        assertEquals("trip_1", history.fetchTripHistory("1").getTripPicLoc());
        assertTrue(app.getFileStreamPath("trip_1").exists());

        // Marking the trip as a favourite sets the flag and writes the map image to internal
        // storage under the name kept in the trip row. The recent-trips list is then empty.
        activity.findViewById(R.id.fav_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TripData trip = history.fetchTripHistory("1");
        assertEquals("true", trip.getFavourite());
        assertTrue(app.getFileStreamPath(trip.getTripMapLoc()).exists());
        assertTrue(history.fetchAllRecentTrips().isEmpty());

        // The shared picture is a content URI from com.myfileprovider inside a chooser. Both
        // progress dialogs are closed after sharing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.shareTripSummary(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.myfileprovider", picture.getAuthority());
        assertFalse(activity.progressBar.isShowing());
        assertFalse(activity.shareProgressDialog.isShowing());

        // the share image cannot be written: a file stands where its folder goes
        File folder = new File(Environment.getExternalStorageDirectory(), "IRIDE");
        // The folder's files are deleted first, because File.delete only removes an empty
        // directory. A plain file is then created at the folder's path.
        for (File image : folder.listFiles()) {
            image.delete();
        }
        assertTrue(folder.delete() && folder.createNewFile());
        // Earlier started intents are cleared so that the null check sees only what the second
        // share starts: nothing, with its dialog closed.
        shadowOf(activity).clearNextStartedActivities();
        activity.shareTripSummary(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.shareProgressDialog.isShowing());
    }

    @Test
    public void tripWithoutPointsIsSavedOfflineAndTheDialogCloses() throws Exception {
        // Empty point lists in AppConstants and a "0.0m" distance give the summary no points to
        // route.
        AppConstants.latitudes = new ArrayList<>();
        AppConstants.longitudes = new ArrayList<>();
        TripSummaryActivity activity = open(new Intent(app, TripSummaryActivity.class).putExtra("Caller", "Trip Service")
                .putExtra("TRIP_TOP_SPEED", "40.0").putExtra("TRIP_DURATION", "3.0").putExtra("TRIP_DISTANCE", "0.0m"));

        // Even with no points, the progress dialog closes and the trip is saved once as not
        // plotted.
        assertFalse(activity.progressBar.isShowing());
        assertEquals(1, history.countNonPlottedTrips());
    }
}
