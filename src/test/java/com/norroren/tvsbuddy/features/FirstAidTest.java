/*
 * Robolectric tests that walk the first-aid flow: a topic picked on the FirstAid screen opens a
 * card slider, No moves on through the cards, Yes or back on the first card return to FirstAid,
 * and the last card leads to the nearby-hospitals overlay. Each test starts from a finished
 * onboarding with all permissions granted. The expected card texts are read from the app's
 * properties asset, with keys ending in the card index and then the topic number: for Burns,
 * introcard_topic_0_4 becomes introcard_topic_1_4 after one No.
 */
package com.norroren.tvsbuddy.features;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.hospitalContacts.GetHospitaldetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.norroren.tvsbuddy.features.Screens.asset;
import static com.norroren.tvsbuddy.features.Screens.click;
import static com.norroren.tvsbuddy.features.Screens.onCard;
import static com.norroren.tvsbuddy.features.Screens.open;
import static com.norroren.tvsbuddy.features.Screens.started;
import static com.norroren.tvsbuddy.features.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstAidTest {

    private static final String CARDS = "firstcard_details.properties";

    @Before
    public void setUp() throws Exception {
        Screens.finishedOnboarding();
    }

    @Test
    public void topicFromTheDrawerShowsItsCardsAndNoLeadsToTheNearbyHospitals() throws Exception {
        Activity firstAid = Screens.fromDrawer(R.id.nav_firstaid);
        // The screen is expected to put its video hash string into youtube_view.
        assertEquals(firstAid.getString(R.string.firstaid_video_hash), text(firstAid, R.id.youtube_view));

        click(firstAid, "Burns");
        // started pops the intent that FirstAid fired; open builds that activity and draws it so
        // the pager settles.
        Activity slider = open(started(firstAid));
        assertEquals(asset(CARDS, "introcard_topic_0_4"), onCard(slider, R.id.introcard_topic));
        assertEquals(asset(CARDS, "introcard_ques_0_4"), onCard(slider, R.id.introcard_ques));

        // For Burns the second card is the last one, so after this No the Yes/No row is hidden and
        // only next is left.
        click(slider, "No");
        assertEquals(asset(CARDS, "introcard_topic_1_4"), onCard(slider, R.id.introcard_topic));
        assertEquals(asset(CARDS, "introcard_desc2_1_4"), onCard(slider, R.id.introcard_desc2));
        assertEquals(View.GONE, slider.findViewById(R.id.yesorno).getVisibility());

        // On the last card, next opens the hospitals overlay; frame lets the fragment transaction
        // run before the container is checked.
        slider.findViewById(R.id.next).performClick();
        Screens.frame(slider);
        assertTrue(slider.getFragmentManager().findFragmentById(R.id.overlay_fragment_container)
                instanceof GetHospitaldetails);
        assertEquals(View.GONE, slider.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void yesThanksAndBackOnTheFirstCardReturnToTheFirstAidScreen() throws Exception {
        // Built directly instead of from the drawer; setUp has already marked onboarding finished.
        Activity firstAid = Robolectric.buildActivity(FirstAid.class).setup().get();
        click(firstAid, "Bleeding");
        Activity slider = open(started(firstAid));

        // Yes ends the flow with a toast and restarts FirstAid with CLEAR_TASK, which clears the
        // back stack.
        click(slider, "Yes");
        assertEquals("Glad we could be of help!", ShadowToast.getTextOfLatestToast());
        Intent landing = started(slider);
        assertEquals(FirstAid.class.getName(), landing.getComponent().getClassName());
        assertTrue((landing.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The same slider is driven on after Yes; No moves to the second card, so back has a card
        // to return to.
        click(slider, "No");
        slider.findViewById(R.id.intro_card_back).performClick();
        Screens.frame(slider);
        assertEquals(asset(CARDS, "introcard_topic_0_1"), onCard(slider, R.id.introcard_topic));
        // Back on the first card leaves the slider by starting FirstAid.
        slider.findViewById(R.id.intro_card_back).performClick();
        assertEquals(FirstAid.class.getName(), started(slider).getComponent().getClassName());
    }

    @Test
    public void videoButtonOpensTheTopicVideoOnlyForTopicsOneToFive() throws Exception {
        Activity firstAid = Robolectric.buildActivity(FirstAid.class).setup().get();
        // Head injury is expected to have a video; for Sprain, below, the Video tap must start
        // nothing.
        click(firstAid, "Head injury");
        Activity slider = open(started(firstAid));
        click(slider, "Video");
        Intent video = started(slider);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=owXhSD7XwUk", video.getDataString());

        // started pops each intent as it reads it, so this second read from FirstAid is the Sprain
        // slider.
        click(firstAid, "Sprain");
        Activity sprain = open(started(firstAid));
        click(sprain, "Video");
        assertNull(shadowOf(sprain).getNextStartedActivity());
    }
}
