/*
 * Robolectric tests for the Feedback screen. The drawer's feedback entry leads to a landing screen
 * whose The app choice opens Feedback; Send with an empty box shows a toast and starts nothing,
 * and Send with text opens a mailto intent that carries the address, subject and text. The header
 * is expected to follow the Topic extra of the starting intent, and the login-issue topic also
 * hides the close button.
 */
package com.norroren.tvsbuddy.feedback;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.features.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.norroren.tvsbuddy.features.Screens.click;
import static com.norroren.tvsbuddy.features.Screens.open;
import static com.norroren.tvsbuddy.features.Screens.started;
import static com.norroren.tvsbuddy.features.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() throws Exception {
        Screens.finishedOnboarding();
    }

    @Test
    public void feedbackOnTheAppRefusesAnEmptyTextAndOpensTheMailApp() throws Exception {
        Activity landing = Screens.fromDrawer(R.id.nav_feedback);
        click(landing, "The app");
        Activity feedback = open(started(landing));
        // The header for the app topic names the app; the empty Topic in the other test gives the
        // plain header.
        assertEquals("Let us know your thoughts about IRIDE", text(feedback, R.id.textView14));

        click(feedback, "Send");
        assertEquals("Please type your Feedback", ShadowToast.getTextOfLatestToast());
        // Nothing may be started while the box is empty.
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.feedbackTextBox)).setText("Ride detection works well.");
        click(feedback, "Send");
        Intent mail = started(feedback);
        // The address is read from the string resource, so the test holds for whatever value it
        // has.
        String address = feedback.getString(R.string.feedback_email_id);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        // The address must appear both in the mailto data and in EXTRA_EMAIL.
        assertEquals(address, mail.getData().getSchemeSpecificPart());
        assertArrayEquals(new String[]{address}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback on IRIDE", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Ride detection works well.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void headerFollowsTheTopicAndALoginIssueHidesClose() {
        Activity general = Robolectric.buildActivity(Feedback.class,
                new Intent().putExtra("Topic", "")).setup().get();
        assertEquals("Let us know your thoughts", text(general, R.id.textView14));

        // The exact topic string Issue with the Login switches the header and hides the close
        // button.
        Activity login = Robolectric.buildActivity(Feedback.class,
                new Intent().putExtra("Topic", "Issue with the Login")).setup().get();
        assertEquals("Login issue", text(login, R.id.textView14));
        assertEquals(View.GONE, login.findViewById(R.id.feedback_img_Btn_Close).getVisibility());
    }
}
