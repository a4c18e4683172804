/*
 * Covers the registration step between the bike card and booking. The helper stores a bike whose
 * booking registration flag is "false", then walks from the card to BookServiceActivity and on to
 * the RegisterActivity that form starts. Calling registerService then either opens the booking
 * form and sets BIKE_REG_STATUS to "true", or shows a refusal toast and leaves the flag unchanged.
 */
package com.norroren.tvsbuddy.bookservice;

import android.widget.EditText;

import com.norroren.tvsbuddy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A bike not yet registered for booking is registered with the booking server first. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends BookServiceTestBase {

    /**
     * The form is opened from the card's launch and registration from the form's launch. The chain
     * therefore reaches RegisterActivity only if the form sends an unregistered bike there.
     */
    private RegisterActivity registerFromTheBikeCard(String vin, String name, String regNo) throws Exception {
        storedBike(vin, name, regNo, "false");
        TvsLogin card = (TvsLogin) bookAServiceFromDrawer();
        card.findViewById(R.id.bikeInfoNext).performClick();
        BookServiceActivity form = open(started(card));
        return open(started(form));
    }

    @Test
    public void anUnregisteredBikeRegistersBeforeBooking() throws Exception {
        RegisterActivity register = registerFromTheBikeCard(APACHE_VIN, "APACHE RTR 180", "KA01AB1234");
        EditText vin = (EditText) register.findViewById(R.id.vinNumber);
        assertEquals(APACHE_VIN, String.valueOf(vin.getText()));
        // The VIN comes from storage and is shown read-only.
        assertFalse(vin.isEnabled());

        register.registerService(null);

        assertOpens(BookServiceActivity.class, started(register));
        assertEquals("true", userData.getString("BIKE_REG_STATUS", null));
        assertEquals("KA01AB1234", userData.getString("VEHICLEREGNO", null));
    }

    @Test
    public void aNonTvsAnswerRefuses() throws Exception {
        // A bike stored with registration NA is refused. The answer arrives off the main thread,
        // hence the await.
        RegisterActivity register = registerFromTheBikeCard("MD621BD11H1C00003", "STAR CITY PLUS", "NA");

        register.registerService(null);

        String refusal = "Could not get details for your registration number.Service booking is available only for TVS bikes";
        await(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertEquals("false", userData.getString("BIKE_REG_STATUS", null));
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
