/*
 * Robolectric test that TVSTeaser puts the teaser video hash string into its youtube_view, and
 * that back starts the MainActivity dashboard with FLAG_ACTIVITY_CLEAR_TASK, so the dashboard
 * opens in a fresh task instead of on top of the teaser.
 */
package com.norroren.tvsbuddy.features;

import android.content.Intent;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TVSTeaserTest {

    @Test
    public void cuesTheTeaserAndGoesBackToTheDashboard() {
        TVSTeaser teaser = Robolectric.buildActivity(TVSTeaser.class).setup().get();
        assertEquals(teaser.getString(R.string.teaser_video_hash),
                ((TextView) teaser.findViewById(R.id.youtube_view)).getText().toString());

        // onBackPressed is called directly; the check reads the first intent that the teaser
        // started.
        teaser.onBackPressed();
        Intent dashboard = shadowOf(teaser).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
