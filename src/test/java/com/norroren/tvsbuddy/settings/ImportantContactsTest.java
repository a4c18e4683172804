/*
 * Tests the important-contacts screen the way a user reaches and uses it. setUp opens it through
 * the settings screen's contact row. pick plays the contact picker, returning a phone URI whose
 * last segment indexes Phonebook.PEOPLE. row, box, delete and shown act on the list's laid-out
 * children by position. Phonebook is registered under the contacts authority, so the screen's
 * lookup of a picked URI gets one name and number from that table. Results are checked three ways:
 * stored rows through ContactsDAL, the numbers the list shows, and the emergency-contact keys in
 * the flagFile preferences.
 */
package com.norroren.tvsbuddy.settings;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * row(i) uses RecyclerView.getChildAt, which only covers laid-out views, so the tall screen is
 * what makes child i the same as list item i for all five contacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // every row on screen
public class ImportantContactsTest {

    /** The phone's contacts, as the picker hands back one of them: content://com.android.contacts/.../ID. */
    public static class Phonebook extends ContentProvider {
        /**
         * Each entry is a name then a number, indexed by the picked URI's last segment. The
         * assertions expect numbers shown with spaces, dashes and brackets dropped, e.g. "(080)
         * 4000 0101" appears as 08040000101 and "+91 99000 11122" as +919900011122.
         */
        static final String[][] PEOPLE = {{"Ravi Kumar", "98450-12345"}, {"Meena Rao", "(080) 4000 0101"},
                {"Arjun", "+91 99000 11122"}, {"Divya", "9876543210"}, {"Kiran", "9000000001"}, {"Latha", "9000000002"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.NUMBER, Phone.DISPLAY_NAME});
            // Projection, selection and order are ignored. A last segment that is not a number
            // throws NumberFormatException, and one above 5 runs past the table.
            String[] person = PEOPLE[Integer.parseInt(uri.getLastPathSegment())];
            // Values go in column order, number first, so they are swapped from the name-first
            // table.
            cursor.addRow(new Object[] {person[1], person[0]});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The preferences file where the tests read EmergencyContactName and EmergencyContactNumber
     * after a checkbox is ticked or a contact is deleted.
     */
    private final SharedPreferences flags = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
    private ImportantContacts contacts;

    @Before
    public void setUp() {
        TestState.reset();
        // Phone.CONTENT_URI lives under this authority, so the URIs built in pick resolve to
        // Phonebook.
        Robolectric.setupContentProvider(Phonebook.class, "com.android.contacts");
        SettingActivity settings = SettingActivityTest.open();
        ((View) settings.findViewById(R.id.smalltext).getParent()).performClick();
        // The start recorded on the settings screen's shadow is replayed, so ImportantContacts
        // gets the same intent a tap would give it.
        contacts = Robolectric.buildActivity(ImportantContacts.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private void pick(int person) {
        contacts.findViewById(R.id.btnAddContacts).performClick();
        Intent picker = shadowOf(contacts).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(contacts).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, String.valueOf(person))));
        // the list redraws at the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View row(int i) {
        return ((RecyclerView) contacts.findViewById(R.id.list_imp_contacts)).getChildAt(i);
    }

    private CheckBox box(int i) {
        return (CheckBox) row(i).findViewById(R.id.checkBoxEmergency);
    }

    /**
     * Clicks the first child of the row's first child, the control the tests use to remove that
     * row, then waits out the redraw.
     */
    private void delete(int i) {
        ((ViewGroup) ((ViewGroup) row(i)).getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private List<String> shown() {
        List<String> shown = new ArrayList<>();
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.list_imp_contacts);
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) row(i).findViewById(R.id.txtPhoneNumber)).getText().toString());
        }
        return shown;
    }

    @Test
    public void pickedContactsAreStoredAndListedUpToFiveWithoutDuplicates() {
        pick(0);
        pick(1);
        // Picking Ravi Kumar a second time adds nothing, so the count stays 2 and the order of
        // first picks is kept.
        pick(0);
        assertEquals(2, ContactsDAL.numberOfImportantContacts(contacts));
        assertEquals("[9845012345, 08040000101]", shown().toString());
        assertEquals("Meena Rao", ContactsDAL.getAllImportantContacts(contacts).get(1).getDisplayName());
        pick(2);
        pick(3);
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.btnAddContacts).getVisibility());
        pick(4);
        assertEquals(5, ContactsDAL.numberOfImportantContacts(contacts));
        // no sixth: the add button goes
        assertEquals(View.INVISIBLE, contacts.findViewById(R.id.btnAddContacts).getVisibility());
        // A freshly opened settings screen reads the stored count, so its summary text confirms
        // that all five were saved.
        assertEquals("5 Contacts added", ((TextView) SettingActivityTest.open().findViewById(R.id.smalltext)).getText().toString());
    }

    @Test
    public void theTickedContactIsTheEmergencyContactUntilUnticked() {
        pick(0);
        pick(1);
        pick(2);
        box(1).performClick();
        // The number is kept in its shown form, without the brackets and spaces of Phonebook's
        // entry.
        assertEquals("Meena Rao", flags.getString("EmergencyContactName", null));
        assertEquals("08040000101", flags.getString("EmergencyContactNumber", null));
        // While one contact is ticked the other checkboxes are hidden, so only one can be the
        // emergency contact at a time.
        assertEquals(View.INVISIBLE, box(0).getVisibility());
        assertEquals(View.INVISIBLE, box(2).getVisibility());
        box(1).performClick();
        // Unticking stores the literal NOT SELECTED rather than removing the key.
        assertEquals("NOT SELECTED", flags.getString("EmergencyContactNumber", null));
        assertEquals(View.VISIBLE, box(0).getVisibility());
    }

    @Test
    public void deletingAContactAboveTheTickedOneKeepsTheEmergencyContact() {
        pick(0);
        pick(1);
        pick(2);
        pick(3);
        // box(2) ticks Arjun. Deleting Ravi moves him to row 1, and the tick must follow him
        // rather than stay on row 2, which is now Divya.
        box(2).performClick();
        delete(0);
        assertEquals("[08040000101, +919900011122, 9876543210]", shown().toString());
        assertEquals(0, ContactsDAL.getAllImportantContacts(contacts).size() - 3);
        assertTrue(box(1).isChecked());
        assertEquals(View.VISIBLE, box(1).getVisibility());
        assertFalse(box(2).isChecked());
        // Removing Divya, below the ticked row, leaves the emergency number unchanged. Removing
        // Arjun himself then resets it.
        delete(2);
        assertEquals("+919900011122", flags.getString("EmergencyContactNumber", null));
        delete(1);
        assertEquals("NOT SELECTED", flags.getString("EmergencyContactNumber", null));
        assertEquals("[08040000101]", shown().toString());
        assertEquals(View.VISIBLE, box(0).getVisibility());
    }
}
