/*
 * Shows a full-screen troubleshooting screen with one embedded video and eight topics, each
 * opening the card slider. Player setup, the recovery dialog with its retry in onActivityResult,
 * and the routes back to MainActivity follow the same steps as the first-aid screen. Each topic
 * handler writes two shared static fields before starting TroubleshootingCardSlider with a bare
 * Intent: TROUBLESHOOTING_FLAG gets the topic number and TROUBLESHOOTING_CARD_COUNT a fixed count
 * from 1 to 3.
 */
package com.norroren.tvsbuddy.features;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.troubleshooting.TroubleshootingCardSlider;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.ManageWindow;

public class Troubleshooting extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener{

    /**
     * Request code passed to the recovery dialog; onActivityResult matches it to retry
     * initialization.
     */
    private static final int RECOVERY_REQUEST = 1;
    /**
     * Kept so getYouTubePlayerProvider can re-initialize the same view after recovery.
     */
    private YouTubePlayerView youTubeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_troubleshooting);
        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // Initialization runs asynchronously and reports back to onInitializationSuccess or
        // onInitializationFailure on this activity.
        youTubeView.initialize(getString(R.string.youtube_key), this);

        /*Set the screen to full screen*/
        ManageWindow manageWindow = new ManageWindow();
        // Full-screen is applied here, after the content view is set, rather than through window
        // flags before super.onCreate as on the first-aid screen.
        manageWindow.setFullscreenWindow(Troubleshooting.this);
    }

    public void cancelFun(View view){
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(Troubleshooting.this, MainActivity.class);
    }

    //On Back pressed, go to the dashboard, through intent change
    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity; MainActivity is then started so back
        // always returns to the dashboard.
        super.onBackPressed();
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(Troubleshooting.this,MainActivity.class);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        // Cueing is skipped when the player restored its own state, so a restored video is not
        // reset; cueVideo loads without autoplay.
        if (!wasRestored) {
            player.cueVideo(getString(R.string.troubleshooting_video_hash));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Recoverable errors show the library's dialog with RECOVERY_REQUEST; other errors only
        // show a toast and leave the player empty.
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
    public void troubleShoot1(View view){
        // Both static fields must be set before startActivity because the Intent carries no
        // extras; they keep these values until another topic is tapped.
        AppConstants.TROUBLESHOOTING_FLAG=1;
        AppConstants.TROUBLESHOOTING_CARD_COUNT=1;
        Intent ts = new Intent(this, TroubleshootingCardSlider.class);
        startActivity(ts);
    }

    public void troubleShoot2(View view){
        // Counts are fixed per handler: topics 1, 6 and 8 use 1, topics 3, 5 and 7 use 2, topics 2
        // and 4 use 3, so changing a topic's count means editing its handler.
        AppConstants.TROUBLESHOOTING_FLAG=2;
        AppConstants.TROUBLESHOOTING_CARD_COUNT=3;
        Intent ts = new Intent(this, TroubleshootingCardSlider.class);
        startActivity(ts);
    }

    public void troubleShoot3(View view){
        AppConstants.TROUBLESHOOTING_FLAG=3;
        AppConstants.TROUBLESHOOTING_CARD_COUNT=2;
        Intent ts = new Intent(this, TroubleshootingCardSlider.class);
        startActivity(ts);
    }

    public void troubleShoot4(View view){
        AppConstants.TROUBLESHOOTING_FLAG=4;
        AppConstants.TROUBLESHOOTING_CARD_COUNT=3;
        Intent ts = new Intent(this, TroubleshootingCardSlider.class);
        startActivity(ts);
    }

    public void troubleShoot5(View view){
        AppConstants.TROUBLESHOOTING_FLAG=5;
        AppConstants.TROUBLESHOOTING_CARD_COUNT=2;
        Intent ts = new Intent(this, TroubleshootingCardSlider.class);
        startActivity(ts);
    }

    public void troubleShoot6(View view){
        AppConstants.TROUBLESHOOTING_FLAG=6;
        AppConstants.TROUBLESHOOTING_CARD_COUNT=1;
        Intent ts = new Intent(this, TroubleshootingCardSlider.class);
        startActivity(ts);
    }

    public void troubleShoot7(View view){
        AppConstants.TROUBLESHOOTING_FLAG=7;
        AppConstants.TROUBLESHOOTING_CARD_COUNT=2;
        Intent ts = new Intent(this, TroubleshootingCardSlider.class);
        startActivity(ts);
    }

    public void troubleShoot8(View view){
        AppConstants.TROUBLESHOOTING_FLAG=8;
        AppConstants.TROUBLESHOOTING_CARD_COUNT=1;
        Intent ts = new Intent(this, TroubleshootingCardSlider.class);
        startActivity(ts);
    }

    public void goBackToDashboard(View view)
    {
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(Troubleshooting.this, MainActivity.class);
    }
}
