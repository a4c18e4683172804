/*
 * Checks the bike card that TvsLogin builds from a stored bike: its text fields, model image, and
 * the NA notice being shown or hidden. It also checks the click through to BookServiceActivity. A
 * model with no image gets a toast and a feedback mail through the replacement mail server.
 */
package com.norroren.tvsbuddy.bookservice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.stubs.ReplacementServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With a stored VIN the drawer item opens the bike card. */
@RunWith(RobolectricTestRunner.class)
public class TvsLoginTest extends BookServiceTestBase {

    /**
     * Reads a TextView on the card as a String so assertEquals can compare it.
     */
    private static String text(TvsLogin card, int id) {
        return String.valueOf(((TextView) card.findViewById(id)).getText());
    }

    @Test
    public void bikeCardShowsTheStoredBikeAndOpensTheBookingForm() throws Exception {
        storedBike(APACHE_VIN, "APACHE RTR 180", "KA01AB1234", "true");

        TvsLogin card = (TvsLogin) bookAServiceFromDrawer();

        // The stored name is shown over two lines, with APACHE above RTR 180.
        assertEquals("APACHE\nRTR 180", text(card, R.id.bikeName));
        assertEquals("KA01AB1234", text(card, R.id.bikeRegNo));
        assertEquals(View.GONE, card.findViewById(R.id.bikeRegNoNAMsg).getVisibility());
        assertEquals(APACHE_VIN, text(card, R.id.bikeIdNo));
        assertEquals("12-03-2016", text(card, R.id.bikePurchaseDate));
        // The image is identified by the drawable resource it was created from, which is chosen
        // for this model.
        assertEquals(R.drawable.bike_apache_180,
                shadowOf(((ImageView) card.findViewById(R.id.bikeImage)).getDrawable()).getCreatedFromResId());
        // Opening the card also copies the name into userData as VEHICLE_NAME.
        assertEquals("APACHE RTR 180", userData.getString("VEHICLE_NAME", null));

        card.findViewById(R.id.bikeInfoNext).performClick();
        assertOpens(BookServiceActivity.class, started(card));
    }

    @Test
    public void aModelWithNoImageIsReportedAfterARestart() throws Exception {
        // Counting mail first lets the await detect the new report and pick it as the last one
        // received.
        final int mailsBefore = ReplacementServers.receivedMail().length;
        storedBike("MD621BD11H1C00003", "NEW MODEL", "NA", "true");

        TvsLogin card = (TvsLogin) bookAServiceFromDrawer();

        // With registration NA the notice appears; it stays hidden when a real number is stored.
        assertEquals(View.VISIBLE, card.findViewById(R.id.bikeRegNoNAMsg).getVisibility());
        assertEquals("Image not found for your vehicle registration number. Feedback has been sent to TVS",
                ShadowToast.getTextOfLatestToast());
        await(() -> ReplacementServers.receivedMail().length > mailsBefore);
        MimeMessage report = ReplacementServers.receivedMail()[ReplacementServers.receivedMail().length - 1];
        // the subject's line break arrives folded into a space
        assertEquals("Vehicle Registration Number NA Vehicle Identification number is MD621BD11H1C00003",
                report.getSubject());
        // The body names the problem, while the subject carries the registration and VIN.
        assertTrue(String.valueOf(report.getContent()).contains("Image not found for my bike model"));
    }
}
