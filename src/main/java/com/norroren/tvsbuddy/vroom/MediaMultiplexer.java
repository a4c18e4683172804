/*
 * startMuxing reads the clip from external storage with a MediaExtractor and registers its first
 * audio track with a 3GPP MediaMuxer. It then copies each compressed sample, with its timestamp
 * and key-frame flag, into the output file. Both objects are released in the finally block whether
 * the copy completes, fails on I/O or throws.
 */
package com.norroren.tvsbuddy.vroom;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.util.Log;

import com.norroren.tvsbuddy.R;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Copies the recorded clip's audio track into the shareable video container. No video source
 * exists, so the file carries the audio track alone.
 */
public class MediaMultiplexer {

    private static final String LOG_TAG = "MediaMultiplexer";

    /**
     * Writes the output file before it returns; a muxer failure arrives as IllegalStateException.
     */
    public void startMuxing(Context context) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Each path is the storage root plus the resource string with no separator added, so each
        // resource string must begin with one.
        String audioFile = root + context.getString(R.string.vroom_audio_file_name);
        String outputFile = root + context.getString(R.string.vroom_video_output_file_name);

        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(audioFile);
            muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP);
            int audioTrack = -1;
            // The audioTrack test stops the loop at the first audio track, so any later audio
            // tracks are left out.
            for (int i = 0; i < extractor.getTrackCount() && audioTrack < 0; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    // A track must be selected before readSampleData returns its samples.
                    extractor.selectTrack(i);
                    audioTrack = muxer.addTrack(format);
                }
            }
            if (audioTrack < 0) {
                throw new IllegalStateException("No audio track in " + audioFile);
            }
            // start must come after every addTrack, and no tracks can be added once it has run.
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // A negative size from readSampleData marks the end of the track and stops the loop;
            // the same buffer is reused for each sample.
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(audioTrack, buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not mux " + audioFile, e);
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
