/*
 * Robolectric test for the responder card: it stores the rider's name, blood group and health note
 * with two important contacts, builds EmergencyServices, and checks the card's text, its contact
 * slots, and the activities that a contact tap and the first-aid action start. The asserts run
 * straight after setup, so the permission grant and every stored value must be in place before the
 * activity is built.
 */
package com.norroren.tvsbuddy.fallDetection;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.features.FirstAid;
import com.norroren.tvsbuddy.settings.ContactsDAL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmergencyServicesTest {

    /**
     * Reads a TextView's text by id; it throws ClassCastException if the id names another kind of
     * view.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void responderCardShowsTheRiderAndCallsATappedContact() {
        TestState.reset();
        Application app = RuntimeEnvironment.getApplication();
        // CALL_PHONE is granted up front, so tapping a contact is expected to start an ACTION_CALL
        // intent at once instead of asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // commit writes the profile synchronously, so it is stored before the activity is built
        // below.
        app.getSharedPreferences("TVSBuddy_User_Data", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", "Asha Rao").putString("BLOOD_GROUP", "B+ve")
                .putString("HEALTH_INFO", "Allergic to penicillin").commit();
        ContactsDAL.insertImportantContact(app, "9876543210", "Ravi Kumar");
        // Two contacts are stored, so slots one and two are expected filled and slot three hidden;
        // the second one, Meena Iyer, is the slot tapped below.
        ContactsDAL.insertImportantContact(app, "9123456780", "Meena Iyer");

        EmergencyServices card = Robolectric.buildActivity(EmergencyServices.class).setup().get();
        assertEquals("Asha Rao", text(card, R.id.personName));
        assertEquals("B+ve", text(card, R.id.personBloodGroup));
        assertEquals("Allergic to penicillin", text(card, R.id.personSymptoms));
        assertEquals(View.VISIBLE, card.findViewById(R.id.importantContactsContainer).getVisibility());
        LinearLayout second = (LinearLayout) card.findViewById(R.id.emergencyContact2);
        // Child 0 of a slot is expected to hold the first letter of the name (M for Meena Iyer),
        // and child 1 the full name.
        assertEquals("M", ((TextView) second.getChildAt(0)).getText().toString());
        assertEquals("Meena Iyer", ((TextView) second.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.emergencyContact3).getVisibility());

        // The tap must dial the second contact's number, tel:9123456780, not the first contact's.
        second.performClick();
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9123456780", call.getDataString());
        // showFirstAid is called directly with a null View, which works only while the handler
        // ignores its argument.
        card.showFirstAid(null);
        assertEquals(FirstAid.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }
}
