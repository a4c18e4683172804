/*
 * Robolectric tests of the recordAudio screen, opened through the dashboard's vroom action. A tap
 * records from the microphone for 7 s, after which the screen switches to playback with a
 * Visualizer and EqualizerPresets effects; share muxes the clip into a video file. Two added
 * shadows give the Visualizer a capture range and rate, and make MediaRecorder throw when stopped
 * within 100 ms of starting or read after release. The tests reach the screen's private mRecorder,
 * mp, mVisualizer and ep fields by reflection, and drive time with the main looper.
 */
package com.norroren.tvsbuddy.vroom;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Vroom: record a clip, play it back with an effect, share it as a video file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordAudioTest.ShadowVisualizerWithRange.class, RecordAudioTest.DeviceRecorder.class})
public class RecordAudioTest {

    /** The capture size range and rate are native statics that Robolectric's ShadowVisualizer leaves out. */
    @Implements(Visualizer.class)
    public static class ShadowVisualizerWithRange extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Capture sizes run from 128 to 1024 samples, with a top rate of 20000.
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    /** As on a device: stop() throws before any audio came in, and a released recorder has no amplitude. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Uptime when start() ran; stop() measures against it.
         */
        private long startedAt;

        @Implementation
        protected void start() {
            super.start();
            startedAt = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void stop() {
            // With under 100 ms of clock time since start(), the stop fails, as when record is
            // tapped twice in a row.
            if (SystemClock.uptimeMillis() - startedAt < 100) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
        }

        @Implementation
        protected int getMaxAmplitude() {
            // After release, any amplitude read throws, so a late amplitude tick shows up as a
            // crash. Before release it always reads 0.
            if (getState() == STATE_RELEASED) {
                throw new IllegalStateException("released");
            }
            return 0;
        }
    }

    // These bytes are written as the recorded file and later given to the extractor as the track's
    // sample data, so the shared video must hold exactly these bytes.
    private static final byte[] CLIP = "#!AMR\n recorded clip bytes".getBytes();

    private Application app;
    private ActivityController<recordAudio> controller;
    private recordAudio screen;
    private String clipPath;

    @Before
    public void openFromDashboard() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The clip lives at the external storage root plus the file-name string resource. Its
        // folders are made first so that the test can write the clip there.
        clipPath = Environment.getExternalStorageDirectory().getAbsolutePath() + app.getString(R.string.vroom_audio_file_name);
        new File(clipPath).getParentFile().mkdirs();
        // The player reports the clip as 7000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clipPath), new ShadowMediaPlayer.MediaInfo(7000, 0));

        // The dashboard is only built, not set up. Calling dashtovroom directly and launching the
        // intent it starts checks that the dashboard opens this screen.
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).get();
        dashboard.dashtovroom(null);
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        controller = Robolectric.buildActivity(recordAudio.class, opened).setup();
        screen = controller.get();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // Idling runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The microphone's clip: the shadow recorder writes no file, so the test writes what it would. */
    private void recordClip() throws Exception {
        tap(R.id.imgBtnRecord);
        try (FileOutputStream out = new FileOutputStream(clipPath)) {
            out.write(CLIP);
        }
        // 7000 ms of looper time lets the recording reach its 7 s limit and stop by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
    }

    private String text(int id) {
        return String.valueOf(((android.widget.TextView) screen.findViewById(id)).getText());
    }

    @Test
    public void recordingSevenSecondsSwitchesToPlayback() throws Exception {
        tap(R.id.imgBtnRecord);
        MediaRecorder recorder = ReflectionHelpers.getField(screen, "mRecorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowRecorder.getAudioSource());
        assertEquals(clipPath, shadowRecorder.getOutputPath());
        assertEquals("RECORDING", text(R.id.textViewRecord));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.myvisualizerview).getVisibility());

        // The clip is written while recording is still in progress, before the 7 s elapse.
        try (FileOutputStream out = new FileOutputStream(clipPath)) {
            out.write(CLIP);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));

        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imgBtnRecord).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgBtnPlay).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relative_effects).getVisibility());

        tap(R.id.imgBtnPlay);
        android.media.MediaPlayer player = ReflectionHelpers.getField(screen, "mp");
        assertEquals(DataSource.toDataSource(clipPath), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void tappingAgainOrLeavingResetsWithoutPlayback() {
        tap(R.id.imgBtnRecord);
        // The second tap comes with no clock time passed, so DeviceRecorder.stop throws. The
        // screen must still return to its idle label.
        tap(R.id.imgBtnRecord);
        assertEquals("TAP TO RECORD", text(R.id.textViewRecord));

        tap(R.id.imgBtnRecord);
        // Leaving the screen mid-recording also resets it.
        screen.onPause();
        assertEquals("TAP TO RECORD", text(R.id.textViewRecord));

        // Idling past the 7 s limit checks that the recording's own end does not switch to
        // playback after a reset: the record button stays and no player exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgBtnRecord).getVisibility());
        assertNull(ReflectionHelpers.getField(screen, "mp"));
    }

    @Test
    public void resetRightAfterTheStartAndLateAmplitudeTicksDoNotCrash() throws Exception {
        tap(R.id.imgBtnRecord);
        // the amplitude timer posts ticks meanwhile; they run after the reset has released the recorder
        Thread.sleep(100);
        // The second tap resets the screen again. The test passes only if neither the tap nor the
        // later amplitude ticks throw.
        tap(R.id.imgBtnRecord);
        assertEquals("TAP TO RECORD", text(R.id.textViewRecord));
    }

    @Test
    public void leavingAndGoingBackWithoutPlayingReleaseThePlayerAndItsEffects() throws Exception {
        recordClip();
        MediaPlayer player = ReflectionHelpers.getField(screen, "mp");
        // as on a device, a call that the player's state does not allow throws
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        Visualizer visualizer = ReflectionHelpers.getField(screen, "mVisualizer");
        Equalizer equalizer = ((EqualizerPresets) ReflectionHelpers.getField(screen, "ep")).mEqualizer;

        // Pausing and resuming without playing, then going back to recording, must release the
        // player. It must also return the Visualizer to STATE_UNINITIALIZED and the Equalizer to
        // state 0.
        controller.pause().resume();
        tap(R.id.imgBtnBackToRecording);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgBtnRecord).getVisibility());
        assertNull(ReflectionHelpers.getField(screen, "mp"));
        assertEquals(Visualizer.STATE_UNINITIALIZED, (int) ReflectionHelpers.getField(visualizer, "mState"));
        assertEquals(0, (int) ReflectionHelpers.getField(equalizer, "mState"));
    }

    private short[] bandLevels(Equalizer equalizer) {
        // One level per band, indexed by band number, so the arrays compare in band order.
        short[] levels = new short[equalizer.getNumberOfBands()];
        for (short band = 0; band < levels.length; band++) {
            levels[band] = equalizer.getBandLevel(band);
        }
        return levels;
    }

    @Test
    public void anEffectAppliesItsPresetAndASecondTapTurnsItOff() throws Exception {
        recordClip();
        Equalizer equalizer = ((EqualizerPresets) ReflectionHelpers.getField(screen, "ep")).mEqualizer;
        // a device range of -1500..1500 mB, one step = 150 mB
        equalizer.setParameter(Equalizer.PARAM_LEVEL_RANGE, ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
                .putShort((short) -1500).putShort((short) 1500).array());

        // Levels are preset steps times 150 mB. Effect 2's steps 5, 4, −1, 10, 10 give 750, 600,
        // −150, 1500, 1500, and its highlight shows.
        tap(R.id.imgEffect2);
        assertArrayEquals(new short[]{750, 600, -150, 1500, 1500}, bandLevels(equalizer));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgEffect2_bk).getVisibility());

        // Another effect replaces the first. Effect 3's steps 10, −8, 0, 10, −5 give 1500, −1200,
        // 0, 1500, −750, and effect 2's highlight hides.
        tap(R.id.imgEffect3);
        assertArrayEquals(new short[]{1500, -1200, 0, 1500, -750}, bandLevels(equalizer));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imgEffect2_bk).getVisibility());

        // Tapping the active effect turns it off: every band goes back to 0, the highlight hides
        // and the icon scale returns to 1.
        tap(R.id.imgEffect3);
        assertArrayEquals(new short[]{0, 0, 0, 0, 0}, bandLevels(equalizer));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imgEffect3_bk).getVisibility());
        assertEquals(1.0f, screen.findViewById(R.id.imgEffect3).getScaleX(), 0f);

        // back to recording: the next clip plays flat, so no effect stays marked
        tap(R.id.imgEffect1);
        // Going back to recording with effect 1 on clears its highlight and its top padding.
        tap(R.id.imgBtnBackToRecording);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imgEffect1_bk).getVisibility());
        assertEquals(0, screen.findViewById(R.id.imgEffect1).getPaddingTop());
    }

    @Test
    public void anEffectOnASixBandDeviceSetsTheFiveBandsItGives() throws Exception {
        recordClip();
        Equalizer equalizer = ((EqualizerPresets) ReflectionHelpers.getField(screen, "ep")).mEqualizer;
        // The equalizer is made to report six bands, while the preset has five values. Band 4, the
        // fifth, must get effect 2's 1500, and the tap must not throw.
        ReflectionHelpers.setField(equalizer, "mNumBands", (short) 6);
        equalizer.setParameter(Equalizer.PARAM_LEVEL_RANGE, ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
                .putShort((short) -1500).putShort((short) 1500).array());

        tap(R.id.imgEffect2);
        assertEquals(1500, equalizer.getBandLevel((short) 4));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgEffect2_bk).getVisibility());
    }

    @Test
    public void playbackLevelReadsUnsignedEightBitSamples() {
        // Samples are unsigned 8-bit with 0x80 as zero, so a buffer of 0x80 has level 0. A buffer
        // of 0x00, the lowest sample, gives the asserted 32768.0.
        byte[] silence = new byte[64];
        Arrays.fill(silence, (byte) 0x80);
        assertEquals(0.0, screen.meanSquareLevel(silence), 0.0);
        byte[] fullScale = new byte[64];
        Arrays.fill(fullScale, (byte) 0x00);
        assertEquals(32768.0, screen.meanSquareLevel(fullScale), 0.0);
    }

    @Test
    public void shareSendsTheMuxedVideo() throws Exception {
        recordClip();
        // One AMR-NB track, 8000 Hz mono, whose sample data is CLIP.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clipPath),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1), CLIP);

        tap(R.id.imgShareVroom);

        String videoPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + app.getString(R.string.vroom_video_output_file_name);
        // The video file holds exactly CLIP, the one sample taken from the track.
        assertArrayEquals(CLIP, Files.readAllBytes(new File(videoPath).toPath()));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals("file://" + videoPath, String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }
}
