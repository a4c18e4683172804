/*
 * Tests the SMS template screen end to end. Choosing one of its radio buttons stores that text
 * under SMSTEXT in the smsfile preferences, and this is the text sent when an important contact
 * calls during a ride. Editing a template through SmsEditingActivity stores it under its own key
 * only when done is pressed. open builds SmsSettingActivity from any intent and idles the main
 * looper, so one helper serves the settings entry, a bare reopen and the editor's return.
 */
package com.norroren.tvsbuddy.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.callRejector.CallManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsSettingActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences smsFile = app.getSharedPreferences("com.norroren.tvsbuddy.smsfile", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        TestState.reset();
    }

    private static SmsSettingActivity open(Intent intent) {
        SmsSettingActivity templates = Robolectric.buildActivity(SmsSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return templates;
    }

    @Test
    public void chosenTemplateIsTheSmsSentToACaller() {
        SettingActivity settings = SettingActivityTest.open();
        settings.findViewById(R.id.settings_switch_autoSms).performClick();
        ((ViewGroup) settings.findViewById(R.id.smsSetting)).getChildAt(0).performClick();
        SmsSettingActivity templates = open(shadowOf(settings).getNextStartedActivity());
        templates.findViewById(R.id.checkBox1).performClick();
        // Ticking the second template clears the first, so the buttons act as one choice and
        // SMSTEXT holds the second template's text.
        templates.findViewById(R.id.checkBox2).performClick();
        assertFalse(((RadioButton) templates.findViewById(R.id.checkBox1)).isChecked());
        assertEquals("I am busy, call me later.", smsFile.getString("SMSTEXT", null));

        // A bare intent shows that the choice comes from storage, not from the intent the settings
        // screen sent.
        SmsSettingActivity reopened = open(new Intent());
        assertTrue(((RadioButton) reopened.findViewById(R.id.checkBox2)).isChecked());
        assertFalse(((RadioButton) reopened.findViewById(R.id.checkBox1)).isChecked());

        // a ringing call from an important contact during a ride gets that text back
        ContactsDAL.insertImportantContact(app, "9845012345", "Ravi");
        // Runs after the insert, so the number stored just above is already in place.
        CallManager.fetchImportantContacts(app);
        // A ringing phone-state broadcast with the caller's number in the incoming_number extra.
        // Idling delivers it to registered receivers before the sent SMS is checked.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra("incoming_number", "9845012345"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("I am busy, call me later.", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("9845012345", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void editedTemplateIsStoredAndShownCancelKeepsIt() {
        SmsSettingActivity templates = open(new Intent());
        // gotoEditing_two, doneFunc and goBack are click handlers, called here with a null View.
        templates.gotoEditing_two(null);
        Intent edit = shadowOf(templates).getNextStartedActivity();
        SmsEditingActivity editor = Robolectric.buildActivity(SmsEditingActivity.class, edit).setup().get();
        EditText box = (EditText) editor.findViewById(R.id.smsTextBox);
        // The editor opens filled with the template's stored text.
        assertEquals("I am busy, call me later.", box.getText().toString());
        box.setText("In a meeting, will call back.");
        editor.doneFunc(null);
        assertEquals("In a meeting, will call back.", smsFile.getString("SMS2", null));
        SmsSettingActivity shown = open(shadowOf(editor).getNextStartedActivity());
        assertEquals("In a meeting, will call back.", ((TextView) shown.findViewById(R.id.smsTextTwo)).getText().toString());

        // A second editor from the same intent is cancelled, and goBack leaves SMS2 as the done
        // step stored it.
        SmsEditingActivity cancelled = Robolectric.buildActivity(SmsEditingActivity.class, edit).setup().get();
        ((EditText) cancelled.findViewById(R.id.smsTextBox)).setText("not kept");
        cancelled.goBack(null);
        assertEquals("In a meeting, will call back.", smsFile.getString("SMS2", null));
    }
}
