/*
 * Static checks on video files, given a single path or a list of paths; each returns a code or a
 * flag and does not throw. checkFormat looks at one file's name and its audio tracks, checkLimits
 * sums durations and sizes over a list, isCompatible tests the size of the first AVC track, and
 * getVideoRotation reads the stored rotation. Every extractor and retriever is released in a
 * finally block, also when a check returns early from inside the try.
 */
package com.norremex.android.editing.encoder.format;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.norremex.android.editing.shaders.Rotation;

import java.io.File;
import java.util.List;

/**
 * Checks picked or recorded videos before they go into a project. Codes: 0 usable, 1003 not an
 * MP4, 1006 more than two audio channels, 1008 total time over 5 minutes, 1009 total size over
 * 1 GB, 1010 total time under 1 second, 1011 total size under 10 KB.
 */
public class VideoFormatChecker {
    /**
     * checkLimits uses these limits in ms and bytes: 300,000 ms, 1,073,741,824 bytes, 1,000 ms and
     * 10,240 bytes.
     */
    public static final int MAX_TOTAL_DURATION_MS = 5 * 60 * 1000;
    public static final long MAX_TOTAL_SIZE = 1024L * 1024 * 1024;
    public static final int MIN_TOTAL_DURATION_MS = 1000;
    public static final long MIN_TOTAL_SIZE = 10 * 1024;

    public static int checkFormat(String path) {
        // The name test comes first and ignores case, so "clip.MP4" passes it; a null path or any
        // other extension fails without the file being opened.
        if (path == null || !path.toLowerCase().endsWith(".mp4")) {
            return 1003;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            // A file the extractor cannot open also counts as not an MP4, and the catch returns
            // 1003.
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Any audio track that reports more than two channels fails the file; tracks
                // without a channel count pass.
                if (mime != null && mime.startsWith("audio/") && format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
                        && format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) > 2) {
                    return 1006;
                }
            }
        } catch (Exception e) {
            return 1003;
        } finally {
            extractor.release();
        }
        return 0;
    }

    public static int checkLimits(List<String> paths) {
        long totalDuration = 0;
        long totalSize = 0;
        // A file whose duration cannot be read adds 0 ms, and a missing file adds 0 bytes, because
        // File.length returns 0 for it.
        for (String path : paths) {
            totalDuration += getDuration(path);
            totalSize += new File(path).length();
        }
        // Upper limits are tested before lower ones, and duration before size. For example, two
        // 200 s clips total 400,000 ms and give 1008 whatever their size, and an empty list totals
        // 0 and gives 1010.
        if (totalDuration > MAX_TOTAL_DURATION_MS) {
            return 1008;
        }
        if (totalSize > MAX_TOTAL_SIZE) {
            return 1009;
        }
        if (totalDuration < MIN_TOTAL_DURATION_MS) {
            return 1010;
        }
        if (totalSize < MIN_TOTAL_SIZE) {
            return 1011;
        }
        return 0;
    }

    /** Whether the clip can go into a 1080p export: an AVC video track no larger than 1920x1080. */
    public static boolean isCompatible(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Only the first AVC track decides; comparing the longer and the shorter side lets
                // a 1080x1920 portrait clip pass.
                if (MediaFormatKeys.MIME_AVC.equals(format.getString(MediaFormat.KEY_MIME))) {
                    int w = format.getInteger(MediaFormat.KEY_WIDTH);
                    int h = format.getInteger(MediaFormat.KEY_HEIGHT);
                    return Math.max(w, h) <= 1920 && Math.min(w, h) <= 1080;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        // A file that cannot be read, or that has no AVC track, counts as not compatible.
        return false;
    }

    public static Rotation getVideoRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A missing rotation tag counts as 0; a value that does not parse falls through to
            // Rotation.NORMAL in the catch.
            return Rotation.fromInt(rotation == null ? 0 : Integer.parseInt(rotation));
        } catch (Exception e) {
            return Rotation.NORMAL;
        } finally {
            try {
                // release is wrapped so that an error while freeing the retriever cannot replace
                // the value being returned.
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    private static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration tag is in ms; a missing or unreadable tag gives 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }
}
