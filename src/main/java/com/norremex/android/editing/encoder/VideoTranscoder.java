/*
 * Copies the compressed samples of a project's clips into one MP4 on one background thread, and
 * reports back through listener calls that are posted to the main thread. transcode clears the
 * cancel flag and queues run on the single-thread executor, so jobs on the shared instance run in
 * order and never overlap. run opens the muxer and takes its output tracks and orientation from
 * the first clip. For each clip it then copies the video samples and then the audio samples inside
 * the trim window, shifting their times by a running offset so the clips follow one another.
 * cancel only sets a flag, which the copy loop and the per-clip check read.
 */
package com.norremex.android.editing.encoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.norremex.android.editing.VideoProject;
import com.norremex.android.editing.clip.VideoClip;
import com.norremex.android.editing.encoder.format.FormatStrategy;
import com.norremex.android.editing.encoder.format.VideoFormatChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Writes a project's clips, each within its trim points, one after another into one MP4. Samples
 * are copied as they are (MediaExtractor to MediaMuxer), so every clip must share the first clip's
 * track formats; the strategy only names the export profile the caller chose. The listener is
 * called on the main thread.
 * <p>
 * Not rebuilt: re-encoding to the strategy's format (720p/1080p) and burning in filters,
 * overlays, subtitles, products and transitions. Those need the GPU (OpenGL rendering) and the
 * device's codecs (MediaCodec), which the rebuild does not have.
 */
public class VideoTranscoder {
    /**
     * Created lazily and shared; getInstance is synchronized so two threads cannot create two
     * instances.
     */
    private static VideoTranscoder instance;
    /**
     * One worker thread, so a second transcode call waits until the first run returns.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Listener callbacks are posted through this handler so they run on the main thread and not on
     * the worker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * cancel writes this flag on the caller's thread and the worker reads it, hence volatile, so
     * the worker sees the change without locking.
     */
    private volatile boolean canceled = false;

    public interface TranscodeListener {
        /** 0..1; 1 when the file is complete. */
        void onProgress(double progress);

        void onComplete();

        void onCancel();

        /**
         * clipIndex is the clip being copied when the failure happened, capped at the last clip.
         */
        void onError(Exception exception, int clipIndex);
    }

    public static synchronized VideoTranscoder getInstance() {
        if (instance == null) {
            instance = new VideoTranscoder();
        }
        return instance;
    }

    public Future<Void> transcode(final VideoProject project, final String outPath, final FormatStrategy strategy,
                                  final TranscodeListener listener) {
        // Cleared before queuing, so a cancel made for an earlier job does not stop this one.
        canceled = false;
        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                run(project, outPath, listener);
                return null;
            }
        });
    }

    public void cancel() {
        canceled = true;
    }

    private void run(VideoProject project, String outPath, final TranscodeListener listener) {
        MediaMuxer muxer = null;
        int clipIndex = 0;
        try {
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoOut = -1, audioOut = -1;
            long offsetUs = 0;
            // One 4 MB buffer and one BufferInfo are reused for every sample of every clip;
            // readSampleData writes from offset 0 each time.
            ByteBuffer buffer = ByteBuffer.allocate(4 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int count = project.clips.size();
            // clipIndex is declared at method level so the catch block can report which clip
            // failed.
            for (clipIndex = 0; clipIndex < count; clipIndex++) {
                VideoClip clip = project.clips.get(clipIndex);
                MediaExtractor extractor = new MediaExtractor();
                try {
                    // the device's extractor fails on a missing file
                    if (!new File(clip.getPath()).isFile()) {
                        throw new FileNotFoundException(clip.getPath());
                    }
                    extractor.setDataSource(clip.getPath());
                    int videoIn = -1, audioIn = -1;
                    // Only the first video track and the first audio track of each file are used;
                    // any further tracks of either kind are ignored.
                    for (int t = 0; t < extractor.getTrackCount(); t++) {
                        MediaFormat format = extractor.getTrackFormat(t);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime == null) {
                            continue;
                        }
                        if (videoIn < 0 && mime.startsWith("video/")) {
                            videoIn = t;
                            // Output tracks come from the first clip alone and later clips write
                            // into them, so a kind of track the first clip lacks keeps -1 and is
                            // skipped for every clip.
                            if (clipIndex == 0) {
                                videoOut = muxer.addTrack(format);
                            }
                        } else if (audioIn < 0 && mime.startsWith("audio/")) {
                            audioIn = t;
                            if (clipIndex == 0) {
                                audioOut = muxer.addTrack(format);
                            }
                        }
                    }
                    if (clipIndex == 0) {
                        // MediaMuxer accepts the orientation hint only before start. The file's
                        // stored rotation and the clip's rotation add up modulo 360, e.g. 90 + 270
                        // gives 0.
                        muxer.setOrientationHint((VideoFormatChecker.getVideoRotation(clip.getPath()).getDegrees() + clip.getRotationDegrees()) % 360);
                        muxer.start();
                    }
                    // Trim points are in ms and the extractor works in µs, so a trim start of 2500
                    // ms becomes 2,500,000.
                    long startUs = clip.getTrimStart() * 1000;
                    // A trim end of 0 or less means no end, and every sample up to the end of the
                    // file is copied.
                    long endUs = clip.getTrimEnd() > 0 ? clip.getTrimEnd() * 1000 : Long.MAX_VALUE;
                    long lastUs = 0;
                    // Pairs of input and output track index. Video is copied before audio, so when
                    // there is a video track its first sample sets firstUs.
                    int[][] tracks = {{videoIn, videoOut}, {audioIn, audioOut}};
                    // Both tracks of this clip share firstUs: the earliest copied time becomes
                    // zero in the clip's own timeline.
                    long firstUs = -1;
                    for (int[] track : tracks) {
                        if (track[0] < 0 || track[1] < 0) {
                            continue;
                        }
                        extractor.selectTrack(track[0]);
                        // Seeking to the previous sync sample starts the clip on the key frame
                        // before the trim start, e.g. a start of 2,500,000 with a key frame every
                        // second gives 2,000,000.
                        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        while (!canceled) {
                            buffer.clear();
                            int size = extractor.readSampleData(buffer, 0);
                            long timeUs = extractor.getSampleTime();
                            // The loop stops at the end of the stream, on a sample with no time,
                            // or at the first sample at or past the trim end.
                            if (size < 0 || timeUs < 0 || timeUs >= endUs) {
                                break;
                            }
                            if (firstUs < 0) {
                                firstUs = timeUs;
                            } else if (timeUs < firstUs) {
                                extractor.advance();
                                continue;
                            }
                            // Output time is the running offset plus the time since firstUs; of
                            // the sample flags, only the key-frame flag is carried over.
                            info.set(0, size, offsetUs + timeUs - firstUs,
                                    (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                            muxer.writeSampleData(track[1], buffer, info);
                            // lastUs keeps the latest relative time over both tracks, and that
                            // value decides where the next clip begins.
                            lastUs = Math.max(lastUs, timeUs - firstUs);
                            extractor.advance();
                        }
                        extractor.unselectTrack(track[0]);
                    }
                    // next clip starts one frame (at 30 fps) after this one's last sample
                    offsetUs += lastUs + 33333;
                } finally {
                    // Released in finally, so a failure on one clip still frees its extractor
                    // before the catch below reports the failure.
                    extractor.release();
                }
                // Checked after the extractor is released, so a cancel in the middle of a clip
                // skips the progress report for that clip.
                if (canceled) {
                    break;
                }
                // Progress leaves room for the finish: with 3 clips it reports 0.25, 0.5 and 0.75,
                // and 1.0 comes only after the muxer stops.
                final double progress = (clipIndex + 1.0) / (count + 1.0);
                post(new Runnable() {
                    public void run() {
                        listener.onProgress(progress);
                    }
                });
            }
            if (canceled) {
                // On cancel the muxer is released without stop, so the file is left unfinished;
                // the listener gets onCancel and no onComplete.
                muxer.release();
                muxer = null;
                post(new Runnable() {
                    public void run() {
                        listener.onCancel();
                    }
                });
                return;
            }
            // stop finishes writing the file, so the output is complete only after this call
            // returns.
            muxer.stop();
            muxer.release();
            muxer = null;
            post(new Runnable() {
                public void run() {
                    listener.onProgress(1.0);
                    listener.onComplete();
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignore) {
                }
            }
            // After the loop, clipIndex equals the clip count, so a failure in stop is reported
            // against the last clip.
            final int index = Math.min(clipIndex, project.clips.size() - 1);
            post(new Runnable() {
                public void run() {
                    listener.onError(e, index);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
