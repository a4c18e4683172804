/*
 * Tests the ride-picker screen. It holds a pager of bike cards loaded from an assets properties
 * file plus a final OTHERS card, and chevrons that page it. Its Done button stores the centred
 * ride and the contact number, then opens vehicle registration. setUp seeds the user's name and
 * number, builds the screen and calls Screens.frame. The tests call Screens.frame again after each
 * chevron click, before reading the pager.
 */
package com.norroren.tvsbuddy.profileLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norroren.tvsbuddy.features.Screens;
import com.norroren.tvsbuddy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import static com.norroren.tvsbuddy.features.Screens.click;
import static com.norroren.tvsbuddy.features.Screens.started;
import static com.norroren.tvsbuddy.features.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileLoginTest {

    private SharedPreferences userData;
    private Activity screen;
    private ViewPager rides;

    @Before
    public void setUp() throws Exception {
        Screens.finishedOnboarding();
        userData = RuntimeEnvironment.getApplication()
                .getSharedPreferences("TVSBuddy_User_Data", Context.MODE_PRIVATE);
        userData.edit().putString("USER_NAME", "Ravi Kumar").putString("CONTACT_NUM", "9876543210").commit();
        screen = Robolectric.buildActivity(ProfileLogin.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileLogin.class)).setup().get();
        Screens.frame(screen);
        rides = (ViewPager) screen.findViewById(R.id.rides_pager);
    }

    /** The ride name on the card that the carousel centres. */
    private String centredRide() {
        // ViewPager pages by scrolling, so the card in view is the child whose left edge equals
        // scrollX. If a scroll stops between pages, no child matches and this throws.
        for (int i = 0; i < rides.getChildCount(); i++) {
            View card = rides.getChildAt(i);
            if (card.getLeft() == rides.getScrollX()) {
                return ((TextView) card.findViewById(R.id.bike_model_name)).getText().toString();
            }
        }
        throw new AssertionError("no card centred");
    }

    @Test
    public void centredRideIsStoredAsTheVehicleNameAndOpensVehicleRegistration() throws Exception {
        assertEquals("Ravi Kumar", text(screen, R.id.username));
        assertEquals("9876543210", text(screen, R.id.contactnumber));
        Properties bikes = new Properties();
        // The path is relative to the working directory, so the test must run from the module
        // directory for this file to open.
        try (InputStream in = new FileInputStream("src/main/assets/bikenames.properties")) {
            bikes.load(in);
        }
        // There is one card per properties entry plus one extra card, which the other test shows
        // is OTHERS.
        assertEquals(bikes.size() + 1, rides.getAdapter().getCount());
        // The left chevron is hidden on the first card because there is nothing before it.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.leftSwipeCheveron).getVisibility());

        screen.findViewById(R.id.rightSwipeCheveron).performClick();
        Screens.frame(screen);
        screen.findViewById(R.id.rightSwipeCheveron).performClick();
        Screens.frame(screen);
        // Two clicks from item 0 land on item 2, the third card.
        assertEquals(2, rides.getCurrentItem());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.leftSwipeCheveron).getVisibility());
        String ride = centredRide();
        // selectedRide is a static field that must follow the centred card.
        assertEquals(ride, ProfileLogin.selectedRide);

        ((EditText) screen.findViewById(R.id.contactnumber)).setText("9000000001");
        // The edited number must be stored together with the ride name.
        click(screen, "Done");
        assertEquals(ride, userData.getString("VEHICLE_NAME", null));
        assertEquals("9000000001", userData.getString("CONTACT_NUM", null));
        assertEquals(VehicleReg.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void lastCardIsOthersAndAnEmptyNumberStoresNothing() {
        // count − 1 clicks from item 0 reach the last card; with 5 cards, 4 clicks land on item 4.
        for (int i = 1; i < rides.getAdapter().getCount(); i++) {
            screen.findViewById(R.id.rightSwipeCheveron).performClick();
            Screens.frame(screen);
        }
        assertEquals("OTHERS", centredRide());
        assertEquals("OTHERS", ProfileLogin.selectedRide);
        // The right chevron is hidden on the last card.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.rightSwipeCheveron).getVisibility());

        ((EditText) screen.findViewById(R.id.contactnumber)).setText("");
        // With an empty contact number, Done stores no ride and starts no activity.
        click(screen, "Done");
        assertNull(userData.getString("VEHICLE_NAME", null));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
