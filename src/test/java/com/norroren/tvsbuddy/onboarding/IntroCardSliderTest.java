/*
 * Drives the first-run path in Robolectric. On a reset state, the splash screen starts the intro
 * slider. The test then pages through its five cards with the next button. It expects the skip
 * button, relabelled on the last card, to start profile setup as a cleared task. Page changes are
 * smooth scrolls, so showFrames advances the main looper and redraws the window after each click.
 * topicOfPage reads a card's heading by the position argument its fragment carries.
 */
package com.norroren.tvsbuddy.onboarding;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IntroCardSliderTest {

    @Test
    public void walkthroughFromTheLauncherReachesProfileSetUp() {
        // Reset comes first so that state left by another test cannot change where the splash
        // screen routes.
        TestState.reset();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intro = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroCardSlider.class.getName(), intro.getComponent().getClassName());

        IntroCardSlider slider = Robolectric.buildActivity(IntroCardSlider.class, intro).setup().get();
        ViewPager pager = (ViewPager) slider.findViewById(R.id.intro_pager);
        Button skip = (Button) slider.findViewById(R.id.skip);
        assertEquals("Your riding buddy", topicOfPage(slider, 0));
        // Four clicks land on pages 1 to 4, and each must settle before the next, so frames are
        // shown per click. Page 4, the fifth card, is where the skip button must read GET STARTED.
        for (int page = 1; page < 5; page++) {
            slider.findViewById(R.id.intro_next).performClick();
            showFrames(slider);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Service and help", topicOfPage(slider, 4));
        assertEquals("GET STARTED", skip.getText().toString());

        skip.performClick();
        Intent next = shadowOf(slider).getNextStartedActivity();
        assertEquals(ProfileInfo.class.getName(), next.getComponent().getClassName());
        // The clear-task flag means back from profile setup cannot return to the slider or the
        // splash screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** Robolectric draws no frames by itself; the pager's smooth scroll advances as it is drawn. */
    private static void showFrames(IntroCardSlider slider) {
        // 720×1280 px matches the 360×640 dp qualifier at xhdpi's 2× density. 50 frames of 20 ms
        // give each scroll one simulated second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            slider.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Returns null when no fragment has that position, which fails the caller's equals check.
     * Every fragment in the manager must carry arguments, or getArguments() is null and this
     * throws.
     */
    private static String topicOfPage(IntroCardSlider slider, int page) {
        for (Fragment fragment : slider.getSupportFragmentManager().getFragments()) {
            if (String.valueOf(page).equals(fragment.getArguments().getString("position"))) {
                return ((TextView) fragment.getView().findViewById(R.id.introcard_topic)).getText().toString();
            }
        }
        return null;
    }
}
