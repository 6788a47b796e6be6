/*
 * Sets up the device state the editing tests need under Robolectric and drives the app from home
 * into the editor. video writes a sized file and registers that path with the metadata, extractor
 * and player shadows, so each of them reports a 1280x720 clip of the requested length. freeSpace
 * and provider prepare storage and the content provider. projects grants camera and storage access
 * and walks to the project list, openFirst opens its first project, and views and previewFilter
 * let tests inspect the screens that result.
 */
package com.norremex.android.editing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import com.norremex.android.editing.shaders.OverlayFilter;
import com.norremex.android.editing.shaders.VideoRenderer;
import com.norremex.android.editing.view.PlayerOverlay;
import com.norremex.android.provider.EditProjectProvider;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import android.content.pm.PackageManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import com.norremex.android.AppConfig;
import com.norremex.android.AppDriver;
import com.norremex.android.MainActivity;
import com.norremex.android.R;
import com.norremex.standin.ApiServer;
import java.io.File;
import java.io.RandomAccessFile;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/** The device for the editing tests: videos known to the media shadows, free space, the way in. */
final class EditingFixture {
    private EditingFixture() {
    }

    /** A video file of the given length and size that the media shadows describe. */
    static String video(String name, long durationMs, int channels, long size) throws Exception {
        // Bare names go into a clips folder under the app's files directory, while names
        // containing a slash, such as "theme/intro21.mp4", keep their own subfolder.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name.contains("/") ? name : "clips/" + name);
        f.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // The content stays zero bytes because the shadows describe the clip by its path, so
            // only the length is real.
            raf.setLength(size);
        }
        String path = f.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        MediaFormat v = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        // MediaFormat durations are in microseconds, so a 12000 ms clip is stored as 12,000,000.
        v.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        // Video is added before audio, and each track gets a 16-byte sample so the extractor has
        // some data to return.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), v, new byte[16]);
        MediaFormat a = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, channels);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), a, new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        return path;
    }

    /** Plenty of free space on the external storage. */
    static void freeSpace(long bytes) {
        // Stats use 4096-byte blocks: 1 GiB gives 262144 free and available blocks and twice that
        // in total, and the block count must fit in an int.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (bytes / 4096) * 2,
                (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /** The edit project provider, as the system starts it with the app. */
    static void provider() {
        // Creates the provider and registers it under its authority so content resolver calls
        // reach it; it must run before the app or a test touches project data.
        Robolectric.setupContentProvider(EditProjectProvider.class, EditProjectProvider.AUTHORITY);
    }

    /** The views of that id under the activity's window. */
    static List<View> views(Activity a, int id) {
        // Every match is returned, not only the first, because list rows repeat the same ids.
        List<View> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), id, out);
        return out;
    }

    /**
     * Walks depth-first with each parent before its children, so matches come in layout order, and
     * callers take index 0 or 1 by that order.
     */
    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** The preview's filter after one frame drawn as its GL thread would (none draws under Robolectric). */
    static OverlayFilter previewFilter(EditingActivity editor) {
        VideoRenderer renderer = ((PlayerOverlay) editor.findViewById(R.id.editing_player)).getRenderer();
        // One frame is drawn here on the test thread with a null GL argument, and the filter is
        // read only after it.
        renderer.onDrawFrame(null);
        return (OverlayFilter) renderer.getFilter();
    }

    /** The list's first project opened in the editor. */
    static EditingActivity openFirst(AppDriver driver, ProjectActivity list) throws Exception {
        // Waits up to 2 s for at least one thumbnail to be bound, then clicks the first in layout
        // order.
        driver.until(2000, () -> !views(list, R.id.project_img_thumbnail).isEmpty());
        views(list, R.id.project_img_thumbnail).get(0).performClick();
        EditingActivity editor = driver.await(EditingActivity.class);
        // The condition never holds, so this acts as a fixed 1000 ms pause while the editor loads
        // its project.
        driver.until(1000, () -> false);
        return editor;
    }

    /** Home → camera tab → edit → the project list. */
    static ProjectActivity projects(AppDriver driver, ApiServer server) throws Exception {
        // Free space, the camera feature and the permissions are all set before home opens, so
        // they are in place before any app screen starts.
        freeSpace(1L << 30);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = driver.home(server, "1001");
        // The app's own permission flags are set after home is reached and before the camera tab
        // is opened.
        AppConfig.getInstance().setAuthCamera(true);
        AppConfig.getInstance().setAuthStorage(true);
        AppConfig.getInstance().setAuthMic(true);
        driver.until(500, () -> false);
        main.findViewById(R.id.bottom_menu_btn_camera).performClick();
        driver.until(500, () -> false);
        main.findViewById(R.id.edit_btn).performClick();
        ProjectActivity list = driver.await(ProjectActivity.class);
        // Waits up to 5 s for at least one project row, then pauses another 300 ms before
        // returning.
        driver.until(5000, () -> ((ViewGroup) list.findViewById(R.id.project_list_layout)).getChildCount() > 0);
        driver.until(300, () -> false);
        return list;
    }
}
