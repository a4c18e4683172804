/*
 * Drives the GetStart lookup screen through Robolectric. Each test opens it from the drawer, fills
 * the VIN and contact number fields and clicks sign-up through lookUp. It then checks which
 * activity started and what was written to the userData and flags preferences. A successful lookup
 * opens TvsLogin. A rejected input or failed lookup leaves the button reading RETRY, shows the
 * input error view and starts nothing.
 */
package com.norroren.tvsbuddy.bookservice;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.feedback.Feedback;
import com.norroren.tvsbuddy.onboarding.GetStart;
import com.norroren.tvsbuddy.stubs.ReplacementServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With no stored VIN the drawer item opens GetStart, which looks the bike up. */
@RunWith(RobolectricTestRunner.class)
public class GetStartTest extends BookServiceTestBase {

    /**
     * Always writes both fields, so an empty string clears the one not under test. The same
     * GetStart is returned so a test can run a second lookup on the screen it already holds.
     */
    private GetStart lookUp(GetStart getStart, String vin, String contactNumber) {
        ((EditText) getStart.findViewById(R.id.vehicleRegNo)).setText(vin);
        ((EditText) getStart.findViewById(R.id.contactNumber)).setText(contactNumber);
        getStart.findViewById(R.id.getStartSignUp).performClick();
        return getStart;
    }

    /**
     * The screen switches this label to RETRY when a check or lookup fails. String.valueOf turns
     * the CharSequence into a String that assertEquals can compare.
     */
    private static String signUpText(GetStart getStart) {
        return String.valueOf(((Button) getStart.findViewById(R.id.getStartSignUp)).getText());
    }

    @Test
    public void vinLookupStoresTheBikeAndOpensTheBikeCard() throws Exception {
        // VIN alone with an empty contact number: the VIN goes to both preference files, and the
        // bike's name, registration and purchase date go to flags.
        GetStart getStart = lookUp((GetStart) bookAServiceFromDrawer(), APACHE_VIN, "");

        assertOpens(TvsLogin.class, started(getStart));
        assertEquals(APACHE_VIN, userData.getString("VIN_NUMBER", null));
        assertEquals(APACHE_VIN, flags.getString("BIKE_VIN", null));
        assertEquals("APACHE RTR 180", flags.getString("BIKE_NAME", null));
        assertEquals("KA01AB1234", flags.getString("BIKE_REG_NO", null));
        assertEquals("12-03-2016", flags.getString("BIKE_PURCHASE_DATE", null));
    }

    @Test
    public void contactNumberLookupStoresTheVinItFound() throws Exception {
        // The VIN is never typed here, so the VIN asserted below can only have come from the
        // lookup answer.
        GetStart getStart = lookUp((GetStart) bookAServiceFromDrawer(), "", "9845012345");

        assertOpens(TvsLogin.class, started(getStart));
        assertEquals("MD625NF14H1B00002", userData.getString("VIN_NUMBER", null));
        assertEquals("MD625NF14H1B00002", flags.getString("BIKE_VIN", null));
        assertEquals("JUPITER", flags.getString("BIKE_NAME", null));
    }

    @Test
    public void aSecondLookupOnTheSameScreenStoresTheSecondBike() throws Exception {
        GetStart getStart = lookUp((GetStart) bookAServiceFromDrawer(), APACHE_VIN, "");
        // The first launch is read here, so the check after the second lookup concerns the launch
        // that lookup caused. The stored details must then be the second bike's.
        started(getStart);

        lookUp(getStart, "MD634KE15H1D00004", "");

        assertOpens(TvsLogin.class, started(getStart));
        assertEquals("WEGO", flags.getString("BIKE_NAME", null));
        assertEquals("KA03HX7788", flags.getString("BIKE_REG_NO", null));
        assertEquals("02-01-2017", flags.getString("BIKE_PURCHASE_DATE", null));
    }

    @Test
    public void aVehicleSoldButNotRegisteredGetsNA() throws Exception {
        GetStart getStart = lookUp((GetStart) bookAServiceFromDrawer(), "MD621BD11H1C00003", "");

        assertOpens(TvsLogin.class, started(getStart));
        assertEquals("STAR CITY PLUS", flags.getString("BIKE_NAME", null));
        assertEquals("NA", flags.getString("BIKE_REG_NO", null));
    }

    @Test
    public void anUnknownVehicleMarksTheFieldAndIsReported() throws Exception {
        // The mail count is taken first so the await can tell a new report arrived, and the newest
        // mail is then this lookup's report.
        final int mailsBefore = ReplacementServers.receivedMail().length;
        final GetStart getStart = lookUp((GetStart) bookAServiceFromDrawer(), "MD999ZZ99H9Z99999", "");

        // The lookup answers off the main thread, so the label change is awaited before the other
        // checks.
        await(() -> "RETRY".equals(signUpText(getStart)));
        assertEquals("RETRY", signUpText(getStart));
        assertEquals(View.VISIBLE, getStart.findViewById(R.id.inputErrorMessage).getVisibility());
        assertEquals("This Chassis Number is not registered with TVS", ShadowToast.getTextOfLatestToast());
        await(() -> ReplacementServers.receivedMail().length > mailsBefore);
        MimeMessage report = ReplacementServers.receivedMail()[ReplacementServers.receivedMail().length - 1];
        assertTrue(report.getSubject().contains("MD999ZZ99H9Z99999"));
        assertEquals("feedback@mail.example", report.getAllRecipients()[0].toString());
        assertNull(shadowOf(getStart).getNextStartedActivity());

        // On the same screen, an unknown contact number raises its own toast text.
        lookUp(getStart, "", "9000000000");
        await(() -> "This contact number is not registered with TVS".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("This contact number is not registered with TVS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputChecksMarkTheFieldsWithoutALookup() throws Exception {
        GetStart getStart = (GetStart) bookAServiceFromDrawer();
        // Each pair is off from a good input in one way. The first VIN has 16 characters against
        // 17 elsewhere. The number has 5 digits against 10. Both fields are filled at once. The
        // last VIN starts XX where the others start MD.
        String[][] wrong = {{"MD626DG12H1A0000", ""}, {"", "98765"}, {APACHE_VIN, "9876543210"},
                {"XX626DG12H1A00001", ""}};
        for (String[] input : wrong) {
            // Clicking retry first resets the screen that the previous pair left in its RETRY
            // state.
            getStart.findViewById(R.id.getStartRetry).performClick();
            lookUp(getStart, input[0], input[1]);
            assertEquals(View.VISIBLE, getStart.findViewById(R.id.inputErrorMessage).getVisibility());
            assertEquals("RETRY", signUpText(getStart));
        }
        // Waits so that a late launch from background work would still show up in the null check.
        Thread.sleep(500);
        assertNull(shadowOf(getStart).getNextStartedActivity());

        getStart.showFeedback(null);
        Intent feedback = shadowOf(getStart).getNextStartedActivity();
        assertOpens(Feedback.class, feedback);
        assertEquals("Issue with the Login", feedback.getStringExtra("Topic"));
        getStart.goBackToDashboard(null);
        Intent dashboard = shadowOf(getStart).getNextStartedActivity();
        assertOpens(MainActivity.class, dashboard);
        // The dashboard intent must carry FLAG_ACTIVITY_CLEAR_TASK so that the lookup screens are
        // dropped from the task.
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
