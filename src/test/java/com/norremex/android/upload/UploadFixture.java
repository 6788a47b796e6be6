package com.norremex.android.upload;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import com.norremex.android.AppConfig;
import com.norremex.android.AppDriver;
import com.norremex.android.MainActivity;
import com.norremex.android.editing.EditingActivity;
import com.norremex.android.editing.EncodingActivity;
import com.norremex.android.editing.VideoProject;
import com.norremex.android.editing.clip.VideoClip;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.standin.ApiServer;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The device for the export and upload tests: clips the media shadows know, a project, the way in. */
final class UploadFixture {
    private UploadFixture() {
    }

    /**
     * The media extractor of the device as a clip container: each byte of a track is one key-frame
     * sample 1 ms long, so trims and seeks act on bytes. While {@link #gate} is set, reads wait.
     */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        static volatile CountDownLatch gate;

        @Implementation
        @Override
        protected int readSampleData(ByteBuffer buffer, int offset) {
            CountDownLatch g = gate;
            if (g != null) {
                try {
                    g.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            ByteBuffer one = ByteBuffer.allocate(1);
            int size = super.readSampleData(one, 0);
            if (size > 0) {
                buffer.put(one.get(0));
            }
            return size;
        }

        @Implementation
        protected long getSampleTime() {
            int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
            if (track < 0 || position(track) >= length(track)) {
                return -1;
            }
            return position(track) * 1000L;
        }

        @Implementation
        protected int getSampleFlags() {
            return MediaExtractor.SAMPLE_FLAG_SYNC;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
            int[] positions = ReflectionHelpers.getField(this, "trackSampleReadPositions");
            positions[track] = (int) Math.min(timeUs / 1000, length(track));
        }

        private int position(int track) {
            return ((int[]) ReflectionHelpers.getField(this, "trackSampleReadPositions"))[track];
        }

        private int length(int track) {
            List<?> tracks = ReflectionHelpers.getField(this, "tracks");
            return ((byte[]) ReflectionHelpers.getField(tracks.get(track), "sampleData")).length;
        }
    }

    /** A clip of ms milliseconds: its video track is ms bytes of v, its audio track ms bytes of a. */
    static VideoClip clip(String name, int ms, char v, char a, int width, int height) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clips");
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[ms * 2]);
        String path = f.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", width, height), fill(ms, v));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), fill(ms, a));
        return new VideoClip(path);
    }

    static byte[] fill(int n, char c) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) c);
        return b;
    }

    /** A saved project of these clips, open in the editor as the editor leaves it for an export. */
    static VideoProject project(VideoClip... clips) {
        VideoProject p = EditProjectProvider.createProject(RuntimeEnvironment.getApplication());
        for (VideoClip clip : clips) {
            EditProjectProvider.addVideoLayer(p.id, clip);
        }
        EditingActivity.currentProject = EditProjectProvider.getProject(p.id);
        return EditingActivity.currentProject;
    }

    /** Home screen of a logged-in user (or logged out for null) with the storage and camera granted. */
    static MainActivity home(AppDriver driver, ApiServer server, String uno) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = driver.home(server, uno);
        // the device starts the app's providers with its process
        Robolectric.setupContentProvider(EditProjectProvider.class, EditProjectProvider.AUTHORITY);
        AppConfig.getInstance().setAuthCamera(true);
        AppConfig.getInstance().setAuthStorage(true);
        AppConfig.getInstance().setAuthMic(true);
        return main;
    }

    /** The editor's export button: EncodingActivity with the editor's intent. */
    static void export(AppDriver driver, boolean gallery) {
        driver.top().startActivity(new Intent(driver.top(), EncodingActivity.class).putExtra("savetogallery", gallery));
        driver.follow();
    }

    /** Runs the main looper (no screen changes) until the export stored its file on the project. */
    static String exported(VideoProject p) throws Exception {
        String[] out = new String[1];
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            out[0] = EditProjectProvider.getProject(p.id).resultFilePath;
            if (out[0] != null && !out[0].isEmpty()) {
                return out[0];
            }
            Thread.sleep(10);
        }
        throw new AssertionError("export did not finish");
    }

    /** The device's view of the exported file: its length and a frame at every millisecond. */
    static void media(String path, int ms) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        for (int t = 0; t < ms; t++) {
            ShadowMediaMetadataRetriever.addFrame(path, t * 1000L, frame);
        }
    }
}
