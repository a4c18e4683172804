/*
 * Records up to seven seconds of microphone audio to a file on external storage, then switches to
 * a playback screen where the clip plays through a Visualizer and an equalizer preset. While
 * recording, a Timer task polls the recorder's peak amplitude every 50 ms and feeds it to
 * VisualizerView. During playback, the Visualizer's waveform callback feeds a mean-square level
 * instead. recordButtonClick toggles between startRecording and resetRecording, and the delayed
 * stopRecording hands over to setupPlayer, which builds the player, Visualizer and equalizer on
 * one audio session. goBackToRecord and onPause tear these down, and shareVroom offers a generated
 * video to a share chooser.
 */
package com.norroren.tvsbuddy.vroom;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class recordAudio extends AppCompatActivity {
    private VisualizerView mVisualizerView;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * Built in onCreate from the external storage path and a string resource; used as both the
     * recorder's output and the player's source.
     */
    private static String mFileName = null;
    ImageView cdots;
    private MediaRecorder mRecorder = null;

    private MediaPlayer mp = null;

    /**
     * True means the next tap on the record button starts a recording; false means it resets one.
     */
    boolean mStartRecording = true;
    ImageButton recordButton = null;
    ImageButton playButton = null;
    ImageButton shareButton = null;
    ImageButton backButton = null;
    Timer timer = null;
    /**
     * Set only in the onPrepared callback; it guards stop, pause and the choice between
     * prepareAsync and start.
     */
    boolean isPlayerPrepare = false;
    Visualizer mVisualizer = null;
    TextView recordText = null;
    FrameLayout visualizerFrame = null;
    LinearLayout visualizerLinear = null;
    RelativeLayout relativeVroomImage = null;
    RelativeLayout relativeEffects = null;
    /**
     * Holds the pending 7-second auto-stop; resetRecording clears it.
     */
    Handler mHandler = new Handler();
    EqualizerPresets ep = null;
    /**
     * View id of the selected effect image, or 0 when no effect is selected.
     */
    int currentEffectId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);

        cdots = (ImageView) findViewById(R.id.circulardots);
        mVisualizerView = (VisualizerView) findViewById(R.id.myvisualizerview);
        // External storage root plus the file name resource gives the full path.
        mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFileName += getString(R.string.vroom_audio_file_name);
        recordButton = (ImageButton)findViewById(R.id.imgBtnRecord);
        playButton = (ImageButton)findViewById(R.id.imgBtnPlay);
        shareButton = (ImageButton)findViewById(R.id.imgShareVroom);
        recordText  = (TextView)findViewById(R.id.textViewRecord);
        visualizerFrame = (FrameLayout)findViewById(R.id.vroom_frame_layout);
        visualizerLinear = (LinearLayout)findViewById(R.id.vroom_linear_layout);
        relativeVroomImage = (RelativeLayout)findViewById(R.id.relative_vroom_image);
        relativeEffects = (RelativeLayout)findViewById(R.id.relative_effects);
        backButton = (ImageButton)findViewById(R.id.imgBtnBackToRecording);

        ep = new EqualizerPresets();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The result arrives asynchronously in onRequestPermissionsResult.
        checkAndRequestPermissions();
    }

    /**
     * Returns true only when both permissions are already granted; otherwise it requests just the
     * missing ones and returns false.
     */
    private boolean checkAndRequestPermissions() {
        int permissionRecordAudio = ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO);
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionRecordAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Both buttons share one listener, which branches on the button code it receives.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ask again", okListener)
                .setNegativeButton("I'm sure", okListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                // Pre-filling both entries as granted means a permission absent from the result
                // arrays counts as granted. For example, if storage was already granted and only
                // RECORD_AUDIO was requested, storage keeps GRANTED.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for both permissions
                    if (perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    } else {
                        // The rationale check returns true when a permission was denied but can
                        // still be asked for, so the dialog offers a new request. Otherwise the
                        // user is sent back to the dashboard.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showDialogOK("Recording and Storage Permission required for this feature",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    navigateAway();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        else {
                            navigateAway();
                        }
                    }
                }
                break;
        }
    }

    /**
     * The dots image shows the coloured drawable while recording and the plain one after a reset.
     */
    private void onRecord(boolean start) {
        if (start) {
            cdots.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.circular_dots_colored));
            startRecording();
        } else {
            cdots.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.dots));
            resetRecording();
        }
    }

    /**
     * The flag flips even when startRecording returns early after a failed prepare, so the next
     * tap runs resetRecording. That call tolerates a null recorder.
     */
    public void recordButtonClick(View v) {
        onRecord(mStartRecording);
        mStartRecording = !mStartRecording;
    }

    /**
     * Removing the handler callbacks cancels the pending auto-stop, so a reset recording never
     * moves on to playback.
     */
    private void resetRecording(){
        releaseRecorder();
        recordButton.setImageResource(R.drawable.red_horse);
        recordText.setText("TAP TO RECORD");
        mHandler.removeCallbacksAndMessages(null);
    }

    private void startRecording() {
        // MediaRecorder needs this order: source, then format, then output file and encoder, all
        // before prepare.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // The timer is created before prepare, so a reset after a failed prepare still finds a
        // timer to cancel.
        timer = new Timer();
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(this, "Recording could not be started", Toast.LENGTH_SHORT).show();
            return;
        }

        // RecorderTask keeps this recorder instance, so a late tick can tell that it has been
        // replaced.
        mRecorder.start();
        // Polls the amplitude every 50 ms while recording.
        timer.scheduleAtFixedRate(new RecorderTask(mRecorder), 0, 50);
        mVisualizerView.resetLoader();
        mVisualizerView.setVisibility(View.VISIBLE);
        recordButton.setImageResource(R.drawable.img_reset);
        recordText.setText("RECORDING");
        // After 7000 ms the recording ends on its own and the screen switches to playback.
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                    }
                }, 7000);

    }

    /**
     * The recorder is stopped and released first, so setupPlayer reads a completed file.
     */
    private void stopRecording() {
        releaseRecorder();
        setupPlayer();
    }

    private void releaseRecorder(){
        // Cancelling and purging stops any further ticks. A tick already posted to the UI thread
        // is filtered inside RecorderTask.
        timer.cancel();
        timer.purge();
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded yet, e.g. on a reset right after the start.
            }
            mRecorder.release();
            mRecorder = null;
        }
        mVisualizerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches the UI to playback: the record controls are hidden, the frame shrinks, and an
     * unprepared MediaPlayer is made for the recorded file.
     */
    private void setupPlayer(){
        recordButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        relativeVroomImage.setVisibility(View.INVISIBLE);
        relativeEffects.setVisibility(View.VISIBLE);
        recordText.setText("");

        // A top-centre pivot makes the scale_down animation shrink the frame toward its top edge.
        visualizerFrame.setPivotX(visualizerFrame.getWidth()/2);
        visualizerFrame.setPivotY(0);

        ViewGroup.MarginLayoutParams p =
                (ViewGroup.MarginLayoutParams) visualizerFrame.getLayoutParams();
        p.setMargins(0, 0, 0, 0);
        visualizerFrame.setLayoutParams(p);
        visualizerFrame.setLayoutParams(p);

        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.scale_down);
        set.setTarget(visualizerFrame);
        set.start();

        visualizerLinear.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.vroom_small_height);
        visualizerLinear.requestLayout();
        visualizerLinear.setBackgroundColor(Color.argb(50,0,0,0));

        // The player only gets its data source here. It is prepared on the first play in
        // playPause.
        mp = new MediaPlayer();
        try {
            mp.setDataSource(mFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The Visualizer must exist before playPause or the completion listener run, since both
        // use mVisualizer.
        setupVisualizerFxAndUI();
        mVisualizerView.resetLoader();
        playButton.setImageResource(R.drawable.img_play);
        // On completion, capture is disabled and the view hidden; the next play turns both back on
        // in playPause.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playButton.setImageResource(R.drawable.img_play);
                mVisualizer.setEnabled(false);
                mVisualizerView.setVisibility(View.INVISIBLE);
            }
        });

        // The equalizer shares the player's session, and any ep.applyPreset call needs this to
        // have run.
        ep.setupEqualizerFxAndUI(mp.getAudioSessionId());
    }

    public void playPause(View v)  {
        try {
            if (!mp.isPlaying()) {
                playButton.setImageResource(R.drawable.img_pause);
                // Capture is turned on only when it is off, and the view is shown along with it.
                if (!mVisualizer.getEnabled())
                {
                    mVisualizer.setEnabled(true);
                    mVisualizerView.setVisibility(View.VISIBLE);
                }
                // The first play registers a listener that starts playback once asynchronous
                // preparation finishes. Later plays start the prepared player directly.
                if (!isPlayerPrepare) {
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            isPlayerPrepare = true;
                        }
                    });
                    mp.prepareAsync();
                } else {
                    mp.start();
                }
            } else {
                // Pausing stops capture, so the view keeps its last frame and stays visible.
                mp.pause();
                playButton.setImageResource(R.drawable.img_play);
                mVisualizer.setEnabled(false);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Reverses setupPlayer: effects are cleared, the player and its effects are released, and the
     * record controls and large frame come back.
     */
    public void goBackToRecord(View v){

        cdots.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.dots));
        // the next recording plays flat, so the chosen effect is turned off with it
        if (currentEffectId != 0) {
            // Passing the selected image back to applyPreset works as a toggle. Its top padding is
            // non-zero, so every image is reset and the equalizer is flattened. This must run
            // before the equalizer is released below.
            applyPreset(findViewById(currentEffectId));
        }
        if (mp != null) {
            // A player that was never played is not prepared, and stop() would throw.
            if (isPlayerPrepare) {
                mp.stop();
            }
            mp.release();
            mp = null;
            isPlayerPrepare = false;
            // The visualizer and equalizer of this player go with it; the next recording makes new ones.
            mVisualizer.release();
            ep.mEqualizer.release();
        }

        recordButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        mVisualizerView.setVisibility(View.INVISIBLE);
        relativeVroomImage.setVisibility(View.VISIBLE);
        relativeEffects.setVisibility(View.INVISIBLE);
        // The auto-stop path never flipped the flag back, so it is set here for the next tap to
        // start a recording.
        mStartRecording = true;
        recordText.setText("TAP TO RECORD");
        recordButton.setImageResource(R.drawable.red_horse);

        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.scale_up);
        set.setTarget(visualizerFrame);
        set.start();

        // Restores the large height that setupPlayer replaced with the small one.
        visualizerLinear.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.vroom_large_height);
        visualizerLinear.requestLayout();
        visualizerLinear.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Top padding marks the selected effect: zero means not selected, so this tap selects it;
     * otherwise it is deselected and every band is flattened.
     */
    public void applyPreset(View v){
        int currentPadding = v.getPaddingTop();
        // For example, tapping an unselected imgEffect2 (padding 0) selects imgEffect2, so it gets
        // the padding and 1.2 scale while the others are reset. Tapping it again gives 0, so all
        // three are reset.
        int selectedPresetId = currentPadding == 0 ? v.getId() : 0;
        int selectedPadding = getResources().getDimensionPixelSize(R.dimen.effects_image_padding);
        // The two arrays are parallel: index i pairs an effect image with its background image.
        int imageIds [] = new int []{R.id.imgEffect1,R.id.imgEffect2,R.id.imgEffect3};
        int imagebk_Ids [] = new int []{R.id.imgEffect1_bk,R.id.imgEffect2_bk, R.id.imgEffect3_bk };
        for (int i = 0; i < imageIds.length; i ++ )
        {
            ImageView imgv = (ImageView) findViewById(imageIds[i]);
            ImageView bk_imgv = (ImageView) findViewById(imagebk_Ids[i]);
            if (imageIds[i] != selectedPresetId) {
                System.out.println("image view" + imgv.getId());
                imgv.setPadding(0, 0, 0, 0);
                imgv.setScaleX(1.0f);
                imgv.setScaleY(1.0f);
                imgv.setBackgroundColor(Color.TRANSPARENT);
                bk_imgv.setVisibility(View.INVISIBLE);
            }
            else {
                imgv.setPadding(0, selectedPadding, 0, 0);
                imgv.setScaleX(1.20f);
                imgv.setScaleY(1.20f);
                bk_imgv.setVisibility(View.VISIBLE);
            }

        }

        // The selected id maps to preset 1, 2 or 3, and no selection maps to 0, which flattens
        // every band.
        if(selectedPresetId == R.id.imgEffect1) { ep.applyPreset(1); }
        else if(selectedPresetId == R.id.imgEffect2) { ep.applyPreset(2); }
        else if(selectedPresetId == R.id.imgEffect3) { ep.applyPreset(3); }
        else { ep.applyPreset(0); }
        // Kept so that goBackToRecord can toggle the effect off.
        currentEffectId = selectedPresetId;
    }

    public void goBackToDashboard(View v){
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(this,MainActivity.class);
    }

    /**
     * MediaMultiplexer is asked to build the video. The chooser opens only if the output file then
     * exists; otherwise nothing is shown.
     */
    public void shareVroom(View v){
        try {
            MediaMultiplexer mediaMultiplexer = new MediaMultiplexer();
            mediaMultiplexer.startMuxing(this);

            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            String shareableFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
            shareableFileName += getString(R.string.vroom_video_output_file_name);
            File fileWithinMyDir = new File(shareableFileName);
            if(fileWithinMyDir.exists()) {
                intentShareFile.setType("video/*");
                // The stream is given as a file URI built from the external storage path.
                intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + shareableFileName));
                intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Listen to my VROOM");
                intentShareFile.putExtra(Intent.EXTRA_TEXT, "Vroom attached");
                startActivity(Intent.createChooser(intentShareFile, "Share your Vroom with"));
            }
        }
        catch(IllegalStateException ex){
            ex.printStackTrace();
            Log.e("tag", ex.getMessage(),ex);
        }
    }

    /**
     * A running recording is reset. A finishing activity releases the player and its effects,
     * while any other pause only pauses playback and keeps them for the return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mRecorder != null) {
            resetRecording();
            // The flag was false while recording, so flipping it makes the next tap start a new
            // recording.
            mStartRecording = !mStartRecording;
        }
        if (mp!=null) {
            if (isFinishing()) {
                if (isPlayerPrepare) {
                    mp.stop();
                }
                mp.release();
                mp = null;
                isPlayerPrepare = false;
                mVisualizer.release();
                ep.mEqualizer.release();
            } else {
                // An unprepared player has nothing playing, and pause() would throw.
                if (isPlayerPrepare) {
                    mp.pause();
                }
                playButton.setImageResource(R.drawable.img_play);
            }
        }
    }

    /**
     * Uses the largest capture size and half the maximum capture rate. The listener asks for
     * waveform data only, so only onWaveFormDataCapture fires. Capture stays off until playPause
     * enables it.
     */
    private void setupVisualizerFxAndUI() {
        int audioSession = mp.getAudioSessionId();
        mVisualizer = new Visualizer(audioSession);
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        // Pass through Visualizer data to VisualizerView
        Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener()
        {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                              int samplingRate)
            {
                // Dividing by 150 keeps playback levels on the scale of the recording path. The
                // largest mean-square value, about 32258, becomes about 215, close to 32767 / 150
                // ≈ 218 from the recorder. Passing false hides the loader arc.
                float playerLevel = (float) meanSquareLevel(bytes);
                mVisualizerView.createShazam(playerLevel/150,false);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate)
            {
                float playerLevel = (float) meanSquareLevel(bytes);
                mVisualizerView.createShazam(playerLevel/150,false);
            }
        };

        mVisualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    /**
     * Shows a long toast, then returns to the dashboard.
     */
    private void navigateAway() {
        Toast.makeText(this, "Please go to settings and enable recording and storage permissions to use this feature", Toast.LENGTH_LONG).show();
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(this, MainActivity.class);
    }

    /**
     * Runs on the Timer's thread and posts each reading to the UI thread, because the view is
     * updated there.
     */
    private class RecorderTask extends TimerTask{
        private MediaRecorder recorder;
        public RecorderTask(MediaRecorder recorder){ this.recorder = recorder; }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A tick posted just before a stop finds its recorder released.
                    if (recorder != mRecorder) {
                        return;
                    }
                    // getMaxAmplitude returns the peak since its previous call, so each tick
                    // reports the peak of its own 50 ms window.
                    int x = recorder.getMaxAmplitude();
                    double db = 20 * Math.log10((double) Math.abs( x ));
                    // For example, a peak of 15000 gives a level of 100. Passing true makes the
                    // loader arc advance 2.8 degrees on each draw.
                    mVisualizerView.createShazam( (float) x/150, true);

                }
            });
        }
    }

    /**
     * Treats the buffer as the Visualizer's 8-bit unsigned samples, scaled to 16 bits, and returns
     * the mean square divided by 32768, not decibels.
     */
    public double meanSquareLevel(byte[] buf) {
        double rms = 0;
        for(int index=0; index<buf.length; index++) {
            // Masking gives 0 to 255, and centring at 128 gives -128 to 127. The shift then scales
            // it: byte 0xFF gives 127 << 8 = 32512, and 0x80 gives 0. A silent buffer therefore
            // returns 0, which VisualizerView treats as hidden.
            double sample = ((buf[index] & 0xFF) - 128) << 8;
            rms += sample*sample;
        }
        // An empty buffer divides 0 by 0 and yields NaN.
        rms = rms/buf.length;
        double amplitudeDb = 20*Math.log10(rms / 32768);
        return rms/32768;
    }

}
