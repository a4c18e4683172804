/*
 * Plays the teaser video through the YouTube Android Player API in a full-screen activity.
 * onCreate initializes the player view with the key from resources. On success the video id from
 * resources is cued; on a recoverable failure the library's dialog is shown, and its result
 * re-runs the initialization. The close button and the back key both lead to the dashboard.
 */
package com.norroren.tvsbuddy.features;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;

/**
 * Screen with the teaser video.
 */
public class TVSTeaser extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private static final int RECOVERY_REQUEST = 1;
    private YouTubePlayerView youTubeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is set before setContentView, so the first layout already fills the
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvsteaser);
        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize(getString(R.string.youtube_key), this);
    }

    public void cancelFun(View view) {
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(TVSTeaser.this, MainActivity.class);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and the dashboard is then started, so back
        // ends on the dashboard rather than the previous screen.
        super.onBackPressed();
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(TVSTeaser.this, MainActivity.class);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        // A restored player keeps its own video and position; cueVideo loads the video without
        // starting playback.
        if (!wasRestored) {
            player.cueVideo(getString(R.string.teaser_video_hash));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            Toast.makeText(this, "ERROR", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            // Initialization is retried whatever result the recovery dialog returns.
            youTubeView.initialize(getString(R.string.youtube_key), this);
        }
    }
}
