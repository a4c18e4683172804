/*
 * Covers which fragment ProfileInfo shows in its details container. The Facebook login tab shows
 * first, and the sign-up form and bike details show on demand. After a Facebook login the form
 * must be pre-filled. shown idles the main looper before each lookup so pending transactions are
 * committed.
 */
package com.norroren.tvsbuddy.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.common.ImageUploader;
import com.norroren.tvsbuddy.stubs.ReplacementServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileInfoTest {

    @Test
    public void facebookLogInPreFillsThePersonalDetails() throws Exception {
        TestState.reset();
        ReplacementServers.start();
        ProfileInfo profileInfo = Robolectric.buildActivity(ProfileInfo.class).setup().get();
        // The login intent is given to a FacebookActivity built from it. That activity's result
        // code and data are fed back, so the two screens exchange the result as they would on a
        // device.
        profileInfo.loginToFacebook(null);
        Intent logIn = shadowOf(profileInfo).getNextStartedActivityForResult().intent;
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, logIn).setup().get();
        shadowOf(profileInfo).receiveResult(logIn, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());

        // Up to 200 rounds of 50 ms looper time plus 50 ms real sleep let the profile fetch finish
        // and the form appear, about 10 s real at most.
        for (int i = 0; i < 200 && !(shown(profileInfo) instanceof PersonalDetails); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(shown(profileInfo) instanceof PersonalDetails);
        assertEquals("Asha Rao", text(profileInfo, R.id.nameEdit));
        assertEquals("asha.rao@example.com", text(profileInfo, R.id.emailIdEnter));
        assertEquals("Bengaluru, India", text(profileInfo, R.id.placeOfBirth));
        // A profile picture must have been stored as part of the same login.
        assertNotNull(new ImageUploader().getRoundedProfilePic(profileInfo));
    }

    @Test
    public void tabsSwapTheDetailsShown() {
        TestState.reset();
        ProfileInfo profileInfo = Robolectric.buildActivity(ProfileInfo.class).setup().get();
        assertTrue(shown(profileInfo) instanceof FacebookDataFetch);
        profileInfo.signUp(null);
        assertTrue(shown(profileInfo) instanceof PersonalDetails);
        profileInfo.showBikeDetails(null);
        assertTrue(shown(profileInfo) instanceof BikeDetail);
        // Back from bike details returns to the Facebook tab, not to the form shown before it.
        profileInfo.onBackPressed();
        assertTrue(shown(profileInfo) instanceof FacebookDataFetch);
    }

    private static Fragment shown(ProfileInfo profileInfo) {
        shadowOf(Looper.getMainLooper()).idle();
        return profileInfo.getSupportFragmentManager().findFragmentById(R.id.detailsContainer);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
