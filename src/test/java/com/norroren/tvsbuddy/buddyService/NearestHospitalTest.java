/*
 * Runs NearestHospital's places search against the replacement servers. It checks that the nearest
 * result's coordinates end up in flagFile as NEAR_BY_HOSPITAL_LAT and NEAR_BY_HOSPITAL_LNG.
 */
package com.norroren.tvsbuddy.buddyService;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.stubs.ReplacementServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearestHospitalTest {

    @Test
    public void storesTheNearestHospitalFromThePlacesSearch() throws Exception {
        TestState.reset();
        ReplacementServers.start();
        Context app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        new NearestHospital(app).setNearByHospital(here);
        SharedPreferences flags = app.getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
        // The search answers on another thread. This waits up to 100 × 100 ms, 10 s in all, idling
        // the main looper so posted work runs, and stops as soon as the latitude key exists.
        for (int i = 0; i < 100 && !flags.contains("NEAR_BY_HOSPITAL_LAT"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The coordinates are stored as floats, hence the 0.0001 tolerance.
        assertEquals(12.976f, flags.getFloat("NEAR_BY_HOSPITAL_LAT", 0), 0.0001f);
        assertEquals(77.599f, flags.getFloat("NEAR_BY_HOSPITAL_LNG", 0), 0.0001f);
    }
}
