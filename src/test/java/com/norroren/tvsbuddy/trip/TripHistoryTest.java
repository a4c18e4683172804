/*
 * Tests the trip history screen and its way back into trip summaries. saveTrip writes rows through
 * TripHistoryDAL in the shape a finished trip is saved. openHistory starts TripHistory as the
 * dashboard does, and list finds a tab page's RecyclerView by fragment position: 0 for recent, 1
 * for favourites. The trip-summary tests' endTrip and open build real summaries, and that class's
 * LocalityGeocoder shadow applies here too. setUp resets state, starts ReplacementServers, grants
 * the app's permissions and clears the static IS_TRIP_ON flag.
 */
package com.norroren.tvsbuddy.trip;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.stubs.ReplacementServers;
import com.norroren.tvsbuddy.utils.RideStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TripSummaryActivityTest.LocalityGeocoder.class)
public class TripHistoryTest {

    private Application app;
    private TripHistoryDAL history;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        ReplacementServers.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ANSWER_PHONE_CALLS);
        history = new TripHistoryDAL(app);
        // Static, so it is cleared before each test in case an earlier one left a trip running.
        RideStateManager.IS_TRIP_ON = false;
    }

    /** A trip row as TripSummaryActivity saves it, along the points of TripSummaryActivityTest.endTrip. */
    private String saveTrip(String start, boolean plotted, boolean favourite) {
        StringBuilder latitudes = new StringBuilder();
        StringBuilder longitudes = new StringBuilder();
        // Fourteen points: latitude rises by 0.004 per point from 12.9716, reaching about 13.0236
        // at i = 13, while longitude cycles through 77.5946, 77.5956 and 77.5966.
        for (int i = 0; i < 14; i++) {
            latitudes.append(i == 0 ? "" : ",").append(12.9716 + i * 0.004);
            longitudes.append(i == 0 ? "" : ",").append(77.5946 + (i % 3) * 0.001);
        }
        ContentValues trip = new ContentValues();
        trip.put("TRIP_START_LOC", start);
        trip.put("TRIP_END_LOC", "Hebbal");
        // A plotted row stores the distance as a bare number, an unplotted one with kms attached.
        trip.put("TRIP_DISTANCE", plotted ? "5.5" : "5.8kms");
        trip.put("TRIP_DURATION", "21.0mins");
        trip.put("TRIP_TOP_SPEED", "40.0");
        trip.put("TRIP_DATE", "18-Dec-2026");
        trip.put("TRIP_PIC_LOC", "");
        trip.put("TRIP_MAP_LOC", "");
        trip.put("FAVOURITE", String.valueOf(favourite));
        trip.put("PLOTTED", String.valueOf(plotted));
        // Each coordinate list is stored as a JSON object holding one array, as
        // {"latitudes":[...]}.
        trip.put("TRIP_LATITUDES", "{\"latitudes\":[" + latitudes + "]}");
        trip.put("TRIP_LONGITUDES", "{\"longitudes\":[" + longitudes + "]}");
        // The returned id is what fetchTripHistory and the TRIP_ID extra use to find this row.
        return history.saveTripSummary(trip, plotted, favourite);
    }

    /** The trip history as the dashboard's launchTripHistory opens it. */
    private TripHistory openHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // launchTripHistory is a click handler, so it takes a null View here.
        main.launchTripHistory(null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        TripHistory tripHistory = Robolectric.buildActivity(TripHistory.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tripHistory;
    }

    private static RecyclerView list(TripHistory tripHistory, int page) {
        // Fragments are taken in the order the pager added them, which the tests treat as the tab
        // order.
        Fragment fragment = tripHistory.getSupportFragmentManager().getFragments().get(page);
        return (RecyclerView) fragment.getView().findViewById(R.id.trip_history_view);
    }

    @Test
    public void historyListsRecentAndFavouriteTripsAndGoesBackToTheDashboard() {
        saveTrip("Bengaluru", true, false);
        saveTrip("Jayanagar", true, true);
        TripHistory tripHistory = openHistory();

        TabLayout tabs = (TabLayout) tripHistory.findViewById(R.id.trip_history_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Recent trips", tabs.getTabAt(0).getText().toString());
        assertEquals("Favourite trips", tabs.getTabAt(1).getText().toString());
        RecyclerView recent = list(tripHistory, 0);
        // Only the non-favourite Bengaluru trip is counted under recent; Jayanagar appears under
        // favourites.
        assertEquals(1, recent.getAdapter().getItemCount());
        assertEquals("Bengaluru -Hebbal", ((TextView) recent.findViewById(R.id.trip_hist_start_end)).getText().toString());
        ((ViewPager) tripHistory.findViewById(R.id.trip_history_pager)).setCurrentItem(1);
        // The pager was moved to the second page first, so that page's list is read.
        RecyclerView favourites = list(tripHistory, 1);
        assertEquals("Jayanagar -Hebbal", ((TextView) favourites.findViewById(R.id.trip_hist_start_end)).getText().toString());

        tripHistory.onBackPressed();
        Intent dashboard = shadowOf(tripHistory).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());
        // Back goes to the dashboard with CLEAR_TASK set, so the history does not stay beneath it.
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void emptyFavouritesShowTheirOwnMessage() {
        saveTrip("Bengaluru", true, false);
        TripHistory tripHistory = openHistory();

        Fragment favourites = tripHistory.getSupportFragmentManager().getFragments().get(1);
        TextView noData = (TextView) favourites.getView().findViewById(R.id.no_data);
        assertEquals(android.view.View.VISIBLE, noData.getVisibility());
        // With no favourites saved, the favourites page shows its no_data text instead of a list.
        assertEquals("Trips you mark as favourite are kept here", noData.getText().toString());
    }

    @Test
    public void unplottedTripMadeFavouriteReopensFromItsTabWithOneUnit() throws Exception {
        // The servers are down while the summary opens, so the trip is saved unplotted. They
        // restart in finally, so a failure here cannot leave later tests without them.
        ReplacementServers.stop();
        TripSummaryActivity summary;
        try {
            summary = TripSummaryActivityTest.open(TripSummaryActivityTest.endTrip(app, 40));
        } finally {
            ReplacementServers.start();
        }
        // Back dismisses the dialog the summary left open.
        ShadowAlertDialog.getLatestDialog().onBackPressed();
        summary.findViewById(R.id.fav_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TripHistory tripHistory = openHistory();
        ((ViewPager) tripHistory.findViewById(R.id.trip_history_pager)).setCurrentItem(1);
        RecyclerView favourites = list(tripHistory, 1);
        // The favourite keeps its distance with a single kms suffix, both in the list and again
        // once its summary reopens.
        assertEquals("6.1kms", ((TextView) favourites.findViewById(R.id.trip_hist_dist)).getText().toString());

        favourites.getChildAt(0).performClick();
        TripSummaryActivity again = TripSummaryActivityTest.open(shadowOf(tripHistory).getNextStartedActivity());
        assertEquals("6.1kms", ((TextView) again.findViewById(R.id.trip_summary_distance)).getText().toString());
    }

    @Test
    public void favouriteRemovedAndMarkedAgainKeepsItsTrip() throws Exception {
        String id = saveTrip("Jayanagar", true, true);
        TripHistory tripHistory = openHistory();
        ((ViewPager) tripHistory.findViewById(R.id.trip_history_pager)).setCurrentItem(1);
        list(tripHistory, 1).getChildAt(0).performClick();
        TripSummaryActivity summary = TripSummaryActivityTest.open(shadowOf(tripHistory).getNextStartedActivity());

        // Removing a favourite asks for confirmation, answered with the positive button; marking
        // it again takes a click alone.
        summary.findViewById(R.id.fav_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", history.fetchTripHistory(id).getFavourite());
        summary.findViewById(R.id.fav_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", history.fetchTripHistory(id).getFavourite());
    }

    @Test
    public void offlineRowRetrievesItsSummaryAndMarksItPlotted() throws Exception {
        // An empty start and plotted false give the row an unplotted offline trip.
        String id = saveTrip("", false, false);
        TripHistory tripHistory = openHistory();
        RecyclerView recent = list(tripHistory, 0);
        assertEquals("Offline Trip", ((TextView) recent.findViewById(R.id.trip_hist_dist)).getText().toString());

        recent.getChildAt(0).performClick();
        Intent open = shadowOf(tripHistory).getNextStartedActivity();
        // The row's click names its caller and passes the id of the saved row.
        assertEquals("TripHistory", open.getStringExtra("Caller"));
        assertEquals(id, open.getStringExtra("TRIP_ID"));
        TripSummaryActivityTest.open(open);

        TripData trip = history.fetchTripHistory(id);
        assertNotNull(trip);
        assertEquals("true", trip.getPlotted());
        // Opening the summary with the servers running rewrites the row: plotted is true, the
        // distance and start are filled in, and no unplotted trips are left.
        assertEquals("5.9", trip.getTripDistance());
        assertEquals("Bengaluru", trip.getTripStartLocation());
        assertEquals(0, history.countNonPlottedTrips());
    }
}
