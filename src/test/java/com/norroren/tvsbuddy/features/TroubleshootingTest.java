/*
 * Robolectric tests that walk the troubleshooting flow: a problem picked on the Troubleshooting
 * screen opens a card slider with one dot per card, and No steps forward. The last card hides the
 * Yes/No row and leads to the service-centre overlay, and Yes returns to the problem list. Card
 * texts are read from the troubleshooting properties asset, with keys ending in the card index and
 * then the topic number. Each test first marks onboarding finished with all permissions granted.
 */
package com.norroren.tvsbuddy.features;

import android.app.Activity;
import android.view.View;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TroubleshootingTest {

    private static final String CARDS = "troubleshootingcard_details.properties";

    @Before
    public void setUp() throws Exception {
        Screens.finishedOnboarding();
    }

    @Test
    public void problemFromTheDrawerStepsThroughItsCardsToTheServiceCentres() throws Exception {
        Activity troubleshooting = Screens.fromDrawer(R.id.nav_troubleshooting);
        assertEquals(troubleshooting.getString(R.string.troubleshooting_video_hash),
                text(troubleshooting, R.id.youtube_view));

        click(troubleshooting, "Engine does not start");
        Activity slider = open(started(troubleshooting));
        // There are three dots for this problem, so two No answers reach its last card, index 2.
        assertEquals(3, ((android.view.ViewGroup) slider.findViewById(R.id.dots)).getChildCount());
        assertEquals(asset(CARDS, "introcard_topic_0_2"), onCard(slider, R.id.introcard_topic));
        click(slider, "No");
        assertEquals(asset(CARDS, "introcard_desc1_1_2"), onCard(slider, R.id.introcard_desc1));
        assertEquals(View.VISIBLE, slider.findViewById(R.id.yesorno).getVisibility());
        click(slider, "No");
        assertEquals(asset(CARDS, "introcard_ques_2_2"), onCard(slider, R.id.introcard_ques));
        // On the third and last card the Yes/No row is hidden and only next is left.
        assertEquals(View.GONE, slider.findViewById(R.id.yesorno).getVisibility());

        slider.findViewById(R.id.next).performClick();
        Screens.frame(slider);
        // The slider is expected to set the static HELP_FLAG to 1 when it opens the overlay.
        assertEquals(1, AppConstants.HELP_FLAG);
        assertTrue(slider.getFragmentManager().findFragmentById(R.id.overlay_fragment_container)
                instanceof GetHospitaldetails);
    }

    @Test
    public void extraLinesShowOnlyOnTheChainAndLongRideCardsAndOneCardOffersTheServiceCentres() throws Exception {
        // Built directly, since several problems are opened from this one screen; started reads
        // their intents in order.
        Activity troubleshooting = Robolectric.buildActivity(Troubleshooting.class).setup().get();
        click(troubleshooting, "Before a long ride");
        Activity longRide = open(started(troubleshooting));
        assertEquals(asset(CARDS, "introcard_desc7_0_8"), onCard(longRide, R.id.introcard_desc7));
        // desc7 and mechContainer7 are expected filled and shown for the long-ride topic, while
        // the chain topic below keeps mechContainer5 hidden.
        assertEquals(View.VISIBLE, longRide.findViewById(R.id.mechContainer7).getVisibility());
        // a one-card topic is on its last card from the start
        assertEquals(View.GONE, longRide.findViewById(R.id.yesorno).getVisibility());
        // A positive width shows that the next button was laid out by the drawing in frame, not
        // just present in the layout.
        assertTrue(longRide.findViewById(R.id.next).getWidth() > 0);
        // The overlay can also be opened from this card's own button, not only through next.
        click(longRide, "Find service centres near me");
        assertTrue(longRide.getFragmentManager().findFragmentById(R.id.overlay_fragment_container)
                instanceof GetHospitaldetails);

        click(troubleshooting, "Loose or noisy chain");
        Activity chain = open(started(troubleshooting));
        assertEquals(asset(CARDS, "introcard_desc4_0_7"), onCard(chain, R.id.introcard_desc4));
        assertEquals(View.GONE, chain.findViewById(R.id.mechContainer5).getVisibility());

        // Yes on the chain topic shows the toast and starts Troubleshooting again.
        click(chain, "Yes");
        assertEquals("Glad we could be of help!", ShadowToast.getTextOfLatestToast());
        assertEquals(Troubleshooting.class.getName(), started(chain).getComponent().getClassName());
    }
}
