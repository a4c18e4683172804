/*
 * Robolectric tests of the trip progress screen, which is opened with string extras for the
 * average speed, top speed and duration. The first test seeds a ride through RideStateManager and
 * four missed calls through CallLogsDAL. It then checks the shown figures, the collapsible call
 * list, the call-back intent, and ending the trip with the switch. The second test opens the
 * screen with no calls and checks the empty note. Each test seeds its own state after
 * RideFixtures.reset.
 */
package com.norroren.tvsbuddy.trip;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.RideFixtures;
import com.norroren.tvsbuddy.utils.RideStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.norroren.tvsbuddy.RideFixtures.app;
import static com.norroren.tvsbuddy.RideFixtures.prefs;
import static com.norroren.tvsbuddy.RideFixtures.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripProgressActivityTest {

    @Before
    public void setUp() throws Exception {
        RideFixtures.reset();
    }

    private static TripProgressActivity open() {
        // The figures arrive as strings and the screen shows them with units added, so "21.6" must
        // read "21.6 kmph" and "12.5" must read "12.5 mins".
        Intent intent = new Intent(app(), TripProgressActivity.class)
                .putExtra("Caller", "Trip Service").putExtra("AVERAGE_SPEED", "21.6")
                .putExtra("TRIP_TOP_SPEED", "43.2").putExtra("TRIP_DURATION", "12.5");
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs the work it posted, so the views hold their final text before any assertion.
        TripProgressActivity screen = Robolectric.buildActivity(TripProgressActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void progressShowsTheFiguresAndCallsAndEndsTheTrip() throws Exception {
        // One location, index 0 at 5 m/s, serves as both the place the rider gets on and the place
        // they get off. The end-trip step below waits on IS_TRIP_ON.
        Location parked = RideFixtures.fix(0, 5);
        RideStateManager.rideOn(parked, app(), prefs("locationFile").edit(), null);
        RideStateManager.locations.add(parked);
        RideStateManager.rideOff(parked, prefs("locationFile").edit(), app(), null);
        // Four calls, numbered 9800000001 to 9800000004. The collapsed list shows two, so the
        // button counts 4 − 2 = 2 more.
        for (int i = 1; i <= 4; i++) {
            CallLogsDAL.insertLog(app(), "980000000" + i, "Caller " + i, String.valueOf(System.currentTimeMillis()));
        }
        TripProgressActivity screen = open();
        View root = screen.getWindow().getDecorView();
        assertEquals("21.6 kmph", text(root, R.id.trip_progress_avgspeed));
        assertEquals("12.5 mins", text(root, R.id.trip_progress_duration));
        assertEquals("43.2 kmph", text(root, R.id.trip_progress_topspeed));
        RecyclerView calls = screen.findViewById(R.id.missed_call_logger);
        Button more = screen.findViewById(R.id.more_call_logs);
        assertEquals(2, calls.getAdapter().getItemCount());
        assertEquals("2  more...", more.getText().toString());

        // The button toggles: one click shows all four rows and reads "View less", and the next
        // click goes back to two rows.
        more.performClick();
        assertEquals(4, calls.getAdapter().getItemCount());
        assertEquals("View less", more.getText().toString());
        more.performClick();
        assertEquals(2, calls.getAdapter().getItemCount());

        // The number is read from the row itself, so the check holds whatever order the list uses.
        // Clicking each Button in the row reaches its call button.
        View row = calls.getChildAt(1);
        String number = text(row, R.id.callerNumber);
        for (View touchable : row.getTouchables()) {
            if (touchable instanceof Button) {
                touchable.performClick();
            }
        }
        // The call is started for a result, with ACTION_CALL and a tel: URI built from the row's
        // number.
        Intent call = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());

        ((Switch) screen.findViewById(R.id.switch_end_trip)).setChecked(true);
        // After the switch flips, the test polls IS_TRIP_ON for at most 50 × 100 ms = 5 s of real
        // time. Only then does it check the summary launch and the stored ISPARKED flag.
        for (int i = 0; i < 50 && RideStateManager.IS_TRIP_ON; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, started(TripSummaryActivity.class).size());
        assertTrue(prefs("locationFile").getBoolean("ISPARKED", false));
    }

    @Test
    public void withoutMissedCallsTheEmptyNoteTakesAQuarterOfTheScreen() {
        TripProgressActivity screen = open();
        View empty = screen.findViewById(R.id.no_missed_call);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.call_log_layout).getVisibility());
        // The empty note is sized to a quarter of the display height by integer division, so a
        // 1920 px display gives 480 px. Meanwhile the call list stays gone.
        assertEquals(screen.getResources().getDisplayMetrics().heightPixels / 4, empty.getHeight());
    }
}
