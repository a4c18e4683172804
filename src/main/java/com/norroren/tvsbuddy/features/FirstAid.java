/*
 * Shows a full-screen first-aid screen with one embedded video and six cards that each open the
 * card slider. onCreate starts the YouTube player view with the API key, and the library then
 * calls back into onInitializationSuccess or onInitializationFailure. A recoverable failure shows
 * an error dialog whose result returns through onActivityResult, which retries initialization.
 * Each card handler writes its number into the shared static AppConstants.FIRSTAID_FLAG before
 * starting FirstaidCardSlider, so that field, not an Intent extra, carries the chosen card.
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
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.firstaid.FirstaidCardSlider;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;

public class FirstAid extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    /**
     * Request code handed to the recovery dialog so onActivityResult can recognise its result and
     * run initialization again.
     */
    private static final int RECOVERY_REQUEST = 1;
    /**
     * Kept so getYouTubePlayerProvider can re-initialize the same view after a recovery action.
     */
    private YouTubePlayerView youTubeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView, so the screen is
        // full-screen from the first layout pass.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_firstaid);
        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // Initialization is asynchronous; this activity receives the outcome as the listener.
        youTubeView.initialize(getString(R.string.youtube_key), this);
    }

    public void cancelFun(View view){
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(FirstAid.this, MainActivity.class);
    }

    //On Back pressed, go to the dashboard, through intent change
    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity; the dashboard is then started
        // explicitly so back always leads to MainActivity.
        super.onBackPressed();
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(FirstAid.this,MainActivity.class);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        // When the player restored its own state, for example after a configuration change, cueing
        // again would reset it, so the video is cued only on a fresh start.
        if (!wasRestored) {
            // cueVideo loads the video without starting playback; the user starts it.
            player.cueVideo(getString(R.string.firstaid_video_hash));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Recoverable errors get the library's dialog launched with RECOVERY_REQUEST; any other
        // error only shows a toast and the player stays empty.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            Toast.makeText(this, "ERROR", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The retry runs whatever resultCode the dialog returned.
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(getString(R.string.youtube_key), this);
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }



    //First aid cards
    public void firstaidCard1(View view){
        // The slider receives the card number only through this static field, and it must be set
        // before startActivity; tapping card 3 leaves FIRSTAID_FLAG at 3 until another card is
        // tapped.
        AppConstants.FIRSTAID_FLAG=1;
        Intent ts = new Intent(this, FirstaidCardSlider.class);
        startActivity(ts);
    }

    public void firstaidCard2(View view){
        AppConstants.FIRSTAID_FLAG=2;
        Intent ts = new Intent(this, FirstaidCardSlider.class);
        startActivity(ts);
    }

    public void firstaidCard3(View view){
        AppConstants.FIRSTAID_FLAG=3;
        Intent ts = new Intent(this, FirstaidCardSlider.class);
        startActivity(ts);
    }

    public void firstaidCard4(View view){
        AppConstants.FIRSTAID_FLAG=4;
        Intent ts = new Intent(this, FirstaidCardSlider.class);
        startActivity(ts);
    }

    public void firstaidCard5(View view){
        AppConstants.FIRSTAID_FLAG=5;
        Intent ts = new Intent(this, FirstaidCardSlider.class);
        startActivity(ts);
    }

    public void firstaidCard6(View view){
        AppConstants.FIRSTAID_FLAG=6;
        Intent ts = new Intent(this, FirstaidCardSlider.class);
        startActivity(ts);
    }

    public void goBackToDashboard(View view)
    {
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(FirstAid.this, MainActivity.class);
    }
}
