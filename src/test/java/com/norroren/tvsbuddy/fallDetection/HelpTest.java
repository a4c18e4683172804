/*
 * Robolectric tests for the nearby-places overlay that Help, FirstaidCardSlider and
 * TroubleshootingCardSlider open: each test fixes a position in static AppConstants fields, opens
 * the overlay, and checks its title, its rows and the call that a row places. setUp resets shared
 * state, starts ReplacementServers and grants CALL_PHONE before every test. A test that needs
 * another place overwrites the coordinates before it builds its activity. The list fills
 * asynchronously, so places polls the main looper until the loading message has changed and the
 * last row's number is set.
 */
package com.norroren.tvsbuddy.fallDetection;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.stubs.ReplacementServers;
import com.norroren.tvsbuddy.firstaid.FirstaidCardSlider;
import com.norroren.tvsbuddy.troubleshooting.TroubleshootingCardSlider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Runs before each test, so each one starts from reset state with ReplacementServers running
     * and calling allowed.
     */
    @Before
    public void setUp() throws Exception {
        TestState.reset();
        ReplacementServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // These static coordinates are read by every screen built afterwards; this point is
        // expected to give four hospitals, the nearest one listed first.
        AppConstants.CURRENT_LATITUDE = 12.9716;
        AppConstants.CURRENT_LONGITUDE = 77.5946;
    }

    /** Waits for the overlay's list: its message hidden and the last row's number filled in. */
    private LinearLayout places(Activity host) throws Exception {
        // Polls up to 100 times with 100 ms sleeps, about ten seconds in all; after that it
        // returns the list as it stands and the caller's asserts report the failure.
        LinearLayout list = null;
        for (int i = 0; i < 100; i++) {
            // Runs queued main-thread work, including results posted back from background loading,
            // before the views are read.
            shadowOf(Looper.getMainLooper()).idle();
            list = (LinearLayout) host.findViewById(R.id.hospitalList);
            View message = host.findViewById(R.id.hospitalListMessage);
            // The wait is done when the message view exists and is either hidden or no longer
            // starts with Looking, and the list is either empty or its last row has a non-empty
            // number. The empty case, as for a place with no hospitals, therefore ends once the
            // message changes.
            if (message != null && (message.getVisibility() == View.GONE || !text(message).startsWith("Looking"))
                    && (list.getChildCount() == 0 || !text(last(list).findViewById(R.id.txtPhoneNumber)).isEmpty())) {
                break;
            }
            Thread.sleep(100);
        }
        return list;
    }

    /**
     * Only called on a non-empty list: places checks getChildCount first, and getChildAt(-1) on an
     * empty one would give null.
     */
    private static View last(LinearLayout list) {
        return list.getChildAt(list.getChildCount() - 1);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void helpListsTheNearestHospitalsAndCallsOne() throws Exception {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        // The help alert opens the overlay, which starts loading hospitals near the coordinates
        // set in setUp.
        help.findViewById(R.id.helpAlert).performClick();
        LinearLayout list = places(help);
        assertEquals("Nearby hospitals", text(help.findViewById(R.id.hospitalListTitle)));
        assertEquals(4, list.getChildCount());
        View nearest = list.getChildAt(0);
        assertEquals("Sunrise Multispeciality Hospital", text(nearest.findViewById(R.id.hospitalName)));
        assertEquals("080 4000 0101", text(nearest.findViewById(R.id.txtPhoneNumber)));

        nearest.findViewById(R.id.hospitalCall).performClick();
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call carries the number exactly as the row shows it, spaces included.
        assertEquals("080 4000 0101", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void grantingTheCallPermissionPlacesTheTappedCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the array below builds all three hosts up front, since the sliders are set up
        // as they are built.
        AppConstants.FIRSTAID_FLAG = 1;
        AppConstants.TROUBLESHOOTING_FLAG = 1;
        AppConstants.TROUBLESHOOTING_CARD_COUNT = 1;
        for (Activity host : new Activity[]{Robolectric.buildActivity(Help.class).setup().get(),
                Robolectric.buildActivity(FirstaidCardSlider.class).setup().get(),
                Robolectric.buildActivity(TroubleshootingCardSlider.class).setup().get()}) {
            // Denied again for each host, so that host's click must ask for CALL_PHONE instead of
            // calling at once.
            shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
            // The row is inflated through the host's own inflater, so its click handler is
            // expected to reach that host for the permission request without any list being
            // loaded.
            View row = host.getLayoutInflater().inflate(R.layout.hospital_details_row, null);
            ((TextView) row.findViewById(R.id.txtPhoneNumber)).setText("080 4000 0101");
            row.findViewById(R.id.hospitalCall).performClick();
            assertEquals(Manifest.permission.CALL_PHONE, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
            // Clears the intents started so far, so the one read after the grant is the call
            // itself.
            shadowOf(host).clearNextStartedActivities();

            shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
            // The result is delivered by hand with request code 7; each host must then call the
            // number that was tapped before the request.
            host.onRequestPermissionsResult(7, new String[]{Manifest.permission.CALL_PHONE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            Intent call = shadowOf(host).getNextStartedActivity();
            // The message names the host class, so a failure shows which of the three screens did
            // not call; null is compared when nothing was started.
            assertEquals(host.getClass().getSimpleName(), "tel:080 4000 0101", call == null ? null : call.getDataString());
        }
    }

    @Test
    public void troubleshootingListsServiceCentres() throws Exception {
        // Set before the slider is built; the overlay that this slider opens is expected to list
        // service centres, not hospitals.
        AppConstants.TROUBLESHOOTING_FLAG = 1;
        AppConstants.TROUBLESHOOTING_CARD_COUNT = 1;
        TroubleshootingCardSlider slider = Robolectric.buildActivity(TroubleshootingCardSlider.class).setup().get();
        // gotToHelpSelect is called directly with a null View.
        slider.gotToHelpSelect(null);
        LinearLayout list = places(slider);
        assertEquals("Nearby service centres", text(slider.findViewById(R.id.hospitalListTitle)));
        assertEquals("Ride Right Two Wheelers", text(list.getChildAt(0).findViewById(R.id.hospitalName)));
    }

    @Test
    public void noHospitalNearbyIsSaid() throws Exception {
        // Overwrites the setUp coordinates with a point that is expected to give no hospitals.
        AppConstants.CURRENT_LATITUDE = 28.6139;
        AppConstants.CURRENT_LONGITUDE = 77.2090;
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        help.findViewById(R.id.helpAlert).performClick();
        // The empty list ends the wait in places as soon as the message no longer starts with
        // Looking.
        assertEquals(0, places(help).getChildCount());
        assertEquals("No hospitals found near you", text(help.findViewById(R.id.hospitalListMessage)));
    }
}
