/*
 * Checks AccidentDetected, the screen opened after a fall. When its countdown runs out, it texts a
 * maps link of the AppConstants position to the emergency contact in flagFile, calls that contact
 * and opens EmergencyServices. Closing the screen or switching engageAlert off stops this. A
 * cleared contact skips the text and the call. directToHospital navigates only when a hospital
 * position is stored.
 */
package com.norroren.tvsbuddy.fallDetection;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.Switch;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.settings.ContactsDAL;
import com.norroren.tvsbuddy.settings.ImportantContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccidentDetectedTest {

    private Application app;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        flags().edit().putString("EmergencyContactName", "Ravi Kumar")
                .putString("EmergencyContactNumber", "9876543210").commit();
        // The activity reads the current position from these static fields, so the expected link
        // contains exactly these values.
        AppConstants.CURRENT_LATITUDE = 12.9716;
        AppConstants.CURRENT_LONGITUDE = 77.5946;
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    private android.content.SharedPreferences flags() {
        return app.getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
    }

    private AccidentDetected alert() {
        return Robolectric.buildActivity(AccidentDetected.class).setup().get();
    }

    private void countdownRunsOut() {
        // Three minutes of main-looper time let the countdown finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
    }

    private ShadowSmsManager.TextSmsParams sms() {
        // Null when no text has been sent since setUp cleared it.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        // Drains every launch the activity recorded, oldest first, stopping at the first null.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            intents.add(i);
        }
        return intents;
    }

    @Test
    public void countdownEndTextsThePositionCallsTheContactAndOpensEmergencyServices() {
        AccidentDetected alert = alert();
        countdownRunsOut();
        assertEquals("9876543210", sms().getDestinationAddress());
        assertTrue(sms().getText().contains("http://maps.google.com?q=12.9716,77.5946"));
        List<Intent> intents = started(alert);
        assertEquals(2, intents.size());
        // The call is an implicit ACTION_CALL intent with no component, while EmergencyServices is
        // an explicit one. The test accepts either order, so it finds the call's index by the
        // missing component and takes the other as 1 - callAt.
        int callAt = intents.get(0).getComponent() == null ? 0 : 1;
        assertEquals(Intent.ACTION_CALL, intents.get(callAt).getAction());
        assertEquals("tel:9876543210", intents.get(callAt).getDataString());
        assertEquals(EmergencyServices.class.getName(), intents.get(1 - callAt).getComponent().getClassName());
    }

    @Test
    public void disengagingAfterAPauseOpensHelpAndSendsNothing() throws Exception {
        ActivityController<AccidentDetected> controller = Robolectric.buildActivity(AccidentDetected.class).setup();
        // The switch is clicked after a pause and resume. Help opens asynchronously, so it is
        // polled for up to 100 × 100 ms.
        controller.pause().resume();
        ((Switch) controller.get().findViewById(R.id.engageAlert)).performClick();
        Intent help = null;
        for (int i = 0; i < 100 && help == null; i++) {
            Thread.sleep(100);
            help = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
        // Even after the full countdown time, nothing is texted.
        countdownRunsOut();
        assertNull(sms());
    }

    @Test
    public void anEmergencyContactClearedInImportantContactsGetsNoSmsAndNoCall() {
        ContactsDAL.insertImportantContact(app, "9876543210", "Ravi Kumar");
        ImportantContacts contacts = Robolectric.buildActivity(ImportantContacts.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.list_imp_contacts);
        // The only row holds the current emergency contact. Clicking its emergency checkbox clears
        // the contact and stores NOT SELECTED.
        list.getChildAt(0).findViewById(R.id.checkBoxEmergency).performClick();
        assertEquals("NOT SELECTED", flags().getString("EmergencyContactNumber", null));

        AccidentDetected alert = alert();
        countdownRunsOut();
        // With NOT SELECTED stored there is no text and no call, only EmergencyServices and a
        // toast asking for a contact.
        assertNull(sms());
        List<Intent> intents = started(alert);
        assertEquals(1, intents.size());
        assertEquals(EmergencyServices.class.getName(), intents.get(0).getComponent().getClassName());
        assertEquals("Invalid number\n Set Emergency Contact", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingGoesToTheDashboardAndStopsTheCountdown() {
        AccidentDetected alert = alert();
        // Closing opens only the dashboard, and the countdown time that follows sends nothing.
        alert.findViewById(R.id.fallAlertClose).performClick();
        countdownRunsOut();
        assertNull(sms());
        List<Intent> intents = started(alert);
        assertEquals(1, intents.size());
        assertEquals(MainActivity.class.getName(), intents.get(0).getComponent().getClassName());
    }

    @Test
    public void directToHospitalNavigatesOnlyToAStoredHospital() {
        AccidentDetected alert = alert();
        alert.directToHospital(null);
        // With no NEAR_BY_HOSPITAL_LAT and NEAR_BY_HOSPITAL_LNG in flagFile, nothing is launched.
        assertNull(shadowOf(alert).getNextStartedActivity());
        flags().edit().putFloat("NEAR_BY_HOSPITAL_LAT", 12.976f).putFloat("NEAR_BY_HOSPITAL_LNG", 77.599f).commit();
        alert.directToHospital(null);
        Intent navigation = shadowOf(alert).getNextStartedActivity();
        // The floats print as 12.976 and 77.599 in the navigation URI, mode d asks for driving
        // directions, and the intent is pinned to the Google Maps package.
        assertEquals("google.navigation:q=12.976,77.599&mode=d", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
    }
}
