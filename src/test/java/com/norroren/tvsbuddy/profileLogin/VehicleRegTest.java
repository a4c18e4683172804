/*
 * Tests the last onboarding step, where a registration number and a VIN are submitted and a found
 * vehicle completes onboarding. register types both values, clicks Done and waits for the outcome,
 * and stored reads keys back from TVSBuddy_User_Data. Success is checked by the dashboard starting
 * and by a fresh splash screen routing to it. Failure is checked by no start, a not-found message
 * and no ONBOARDING_COMPLETED key.
 */
package com.norroren.tvsbuddy.profileLogin;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.SplashActivity;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.stubs.ReplacementServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VehicleRegTest {

    private VehicleReg vehicleReg;

    @Before
    public void openTheLastStep() {
        TestState.reset();
        vehicleReg = Robolectric.buildActivity(VehicleReg.class).setup().get();
    }

    @Test
    public void registeringTheVehicleCompletesOnboarding() throws Exception {
        ReplacementServers.start();
        // Lower-case input must be stored upper-cased, so ka01ab1234 becomes KA01AB1234. The
        // vehicle name is expected to come from the VIN lookup.
        Intent dashboard = register("ka01ab1234", KNOWN_VIN);
        assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("KA01AB1234", stored("VEHICLEREGNO"));
        assertEquals(KNOWN_VIN, stored("VIN_NUMBER"));
        assertEquals(KNOWN_MODEL, stored("VEHICLE_NAME"));

        // Once onboarding is complete, a new splash screen must route straight to the dashboard.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownVehicleOrABadVinLeavesOnboardingOpen() throws Exception {
        ReplacementServers.start();
        // Three VINs are refused in turn: two of 17 characters and one of 3. The message is read
        // after the last attempt.
        assertNull(register("KA01AB1234", "XX626AG1234567890"));
        assertNull(register("KA01AB1234", "MD6"));
        assertNull(register("KA01AB1234", "MD6ZZZ99999999999"));
        assertEquals(vehicleReg.getString(R.string.vehicle_reg_not_found),
                ((TextView) vehicleReg.findViewById(R.id.vehicleRegMessage)).getText().toString());
        assertNull(stored("ONBOARDING_COMPLETED"));
    }

    private Intent register(String regNo, String vin) throws Exception {
        ((EditText) vehicleReg.findViewById(R.id.vehicleRegNo)).setText(regNo);
        ((EditText) vehicleReg.findViewById(R.id.vinNumber)).setText(vin);
        vehicleReg.findViewById(R.id.vehicleRegDone).performClick();
        // Waits while Done is disabled and nothing has started, for up to 200 rounds of 50 ms
        // looper time and 50 ms real sleep. Either an enabled button or a queued start ends the
        // wait. Returns the started intent, removing it from the queue, or null.
        for (int i = 0; i < 200 && !vehicleReg.findViewById(R.id.vehicleRegDone).isEnabled()
                && shadowOf(vehicleReg).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return shadowOf(vehicleReg).getNextStartedActivity();
    }

    private String stored(String key) {
        return SharedPreferenceHelper.getString(SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", vehicleReg), key);
    }

    /**
     * The success test expects this VIN to look up as KNOWN_MODEL, so the two must change
     * together.
     */
    private static final String KNOWN_VIN = "MD626DG12H1A00001";
    private static final String KNOWN_MODEL = "APACHE RTR 180";
}
