/*
 * Robolectric tests for the Locator map screen. setUp feeds a GPS fix to the shadow
 * LocationManager; each test then builds Locator, waits for its map and reads back the markers it
 * added. With a parked position stored in the location preferences, the map is expected to hold
 * two markers, the rider's and then the parked bike's in blue; without one, only the rider's. The
 * markers are read from GoogleMap's private markers field by reflection, so the read throws if the
 * GoogleMap class on the test classpath has no such field.
 */
package com.norroren.tvsbuddy.locate;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norroren.tvsbuddy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocatorTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9750);
        here.setLongitude(77.6000);
        // The fix is set before Locator is built, so its first location read is expected to return
        // this point, which the first marker must match.
        shadowOf(locationManager).simulateLocation(here);
    }

    /** The markers that the Locator put on its map, in the order it added them. */
    @SuppressWarnings("unchecked")
    private static List<MarkerOptions> markers() throws Exception {
        Locator locator = Robolectric.buildActivity(Locator.class).setup().get();
        // Idles the looper so that map and location work queued during setup runs before the map
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the anonymous callback hand the map out, since a captured local
        // must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) locator.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // The map callback may be posted, so the looper is idled again; if it never ran, map[0]
        // stays null and the field read throws.
        shadowOf(Looper.getMainLooper()).idle();
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        // Unchecked cast: the field is taken to hold MarkerOptions in the order they were added.
        return (List<MarkerOptions>) markers.get(map[0]);
    }

    @Test
    public void showsTheRiderAndTheParkedBike() throws Exception {
        // The parked position is stored as strings under ParkedLatitude and ParkedLongitude, with
        // ISPARKED true, and committed before Locator is built.
        app.getSharedPreferences("com.norroren.tvsbuddy.locationFile", Context.MODE_PRIVATE).edit()
                .putBoolean("ISPARKED", true).putString("ParkedLatitude", "12.9716")
                .putString("ParkedLongitude", "77.5946").commit();
        List<MarkerOptions> markers = markers();
        assertEquals(2, markers.size());
        // Index 0 is the rider at the simulated fix and index 1 is the parked bike; the 1e-9
        // tolerance makes this a near-exact comparison.
        assertEquals(12.9750, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(77.6000, markers.get(0).getPosition().longitude, 1e-9);
        assertEquals(12.9716, markers.get(1).getPosition().latitude, 1e-9);
        assertEquals(77.5946, markers.get(1).getPosition().longitude, 1e-9);
        // The parked marker's hue must equal HUE_BLUE exactly, delta 0.
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, markers.get(1).getHue(), 0);
    }

    @Test
    public void withoutAParkedBikeShowsOnlyTheRider() throws Exception {
        // Nothing is stored in the location file here, so only the rider's marker is expected.
        assertEquals(1, markers().size());
    }
}
