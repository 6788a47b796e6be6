package com.norremex.android.editing.encoder.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Moves a trim point to the video key frame at or before it, since the export copies samples and
 * can only start a clip on a key frame.
 */
public class TrimTimeConverter {

    /** Returns the time in ms of that key frame, or ms itself if none is found. */
    public static long convertTrimTime(String path, long ms) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    extractor.seekTo(ms * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    // no key frame time found (0 or none): keep ms, the export seeks back to the
                    // previous key frame itself
                    long time = extractor.getSampleTime();
                    return time <= 0 ? ms : time / 1000;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        return ms;
    }
}
