/*
 * Checks the editor's export from end to end under Robolectric. UploadFixture writes clips whose
 * tracks are plain byte runs, one byte per millisecond, saves them into a project and starts
 * EncodingActivity. TimedExtractor shadows MediaExtractor, so the exported file is those bytes
 * copied in order. Tests read the result from the project's resultFilePath or from the media
 * scanner's saved paths, and check which screen follows. The static TimedExtractor.gate latch
 * holds sample reads for the cancel case; tearDown clears it so it never carries into the next
 * test.
 */
package com.norremex.android.upload;

import static com.norremex.android.upload.UploadFixture.clip;
import static com.norremex.android.upload.UploadFixture.fill;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import com.norremex.android.AppDriver;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.editing.EncodingActivity;
import com.norremex.android.editing.ProjectActivity;
import com.norremex.android.editing.UploadActivity;
import com.norremex.android.editing.VideoProject;
import com.norremex.android.editing.clip.VideoClip;
import com.norremex.android.editing.encoder.format.VideoFormatChecker;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.android.util.CommonUtils;
import com.norremex.standin.ApiServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Job 56: export from the editor, to the gallery or on to the upload screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UploadFixture.TimedExtractor.class)
public class ExportTest {
    private ApiServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Every export here runs for logged-in user 1001, with the storage permissions and the
        // project provider in place.
        UploadFixture.home(driver, server, "1001");
    }

    @After
    public void tearDown() {
        UploadFixture.TimedExtractor.gate = null;
    }

    @Test
    public void exportWritesTheTrimmedClipsInOrderAndOpensUpload() throws Exception {
        VideoClip a = clip("a.mp4", 3000, 'A', 'a', 1280, 720);
        a.setTrimStart(1000);
        // Trimming 1000 to 2500 keeps 1500 ms, so both tracks of clip a add 1500 bytes each, while
        // the untrimmed b adds 800 each.
        a.setTrimEnd(2500);
        VideoClip b = clip("b.mp4", 800, 'B', 'b', 1280, 720);
        VideoProject p = UploadFixture.project(a, b);

        // false means not to the gallery, so the export goes on to UploadActivity.
        UploadFixture.export(driver, false);
        String out = UploadFixture.exported(p);
        driver.await(UploadActivity.class);

        // Thirteen digits is the width of a current epoch-milliseconds value.
        assertTrue(out, out.matches(".*/files/project_\\d{13}\\.mp4"));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(fill(1500, 'A'));
        expected.write(fill(1500, 'a'));
        expected.write(fill(800, 'B'));
        expected.write(fill(800, 'b'));
        // Expected 1500 + 1500 + 800 + 800 = 4600 bytes: per clip the video bytes, then the audio
        // bytes, with clips in project order.
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(new File(out).toPath()));
    }

    @Test
    public void galleryExportIsNumberedScannedAndOpensTheProjects() throws Exception {
        VideoProject p = UploadFixture.project(clip("a.mp4", 500, 'A', 'a', 1280, 720));
        // The gallery file is written under CommonUtils.getAppDir(), created here before the
        // export runs.
        new File(CommonUtils.getAppDir()).mkdirs();

        // true sends the file to the gallery, after which the projects screen opens rather than
        // upload.
        UploadFixture.export(driver, true);
        driver.await(ProjectActivity.class);

        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        String out = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(out, out.startsWith(CommonUtils.getAppDir() + "/clipmaker"));
        // clipmaker, then eight date digits, an underscore, six time digits and sequence 001 for
        // the first file.
        assertTrue(out, out.matches(".*/clipmaker\\d{8}_\\d{6}_001\\.mp4"));
        // 1000 bytes is 500 video plus 500 audio bytes of the single 500 ms clip.
        assertEquals(1000, new File(out).length());
        // A gallery export leaves the project's result path unset.
        assertTrue(EditProjectProvider.getProject(p.id).resultFilePath == null
                || EditProjectProvider.getProject(p.id).resultFilePath.isEmpty());
    }

    @Test
    public void cancelAndAFailingClipEndTheExport() throws Exception {
        // cancel while the clips are being copied
        VideoProject p = UploadFixture.project(clip("a.mp4", 500, 'A', 'a', 1280, 720));
        // Set before the export, so the first sample read blocks and the copy is still running
        // when cancel is clicked.
        UploadFixture.TimedExtractor.gate = new CountDownLatch(1);
        UploadFixture.export(driver, false);
        EncodingActivity encoding = driver.await(EncodingActivity.class);
        encoding.findViewById(R.id.encoding_btn_cancel).performClick();
        // Released only after the cancel click, so the blocked background copy can end.
        UploadFixture.TimedExtractor.gate.countDown();
        assertTrue(driver.until(5000, encoding::isFinishing));
        // A further 300 ms of looper time gives a late UploadActivity start the chance to appear
        // before the check below.
        driver.until(300, () -> false);
        assertFalse(driver.top() instanceof UploadActivity);
        assertTrue(EditProjectProvider.getProject(p.id).resultFilePath == null
                || EditProjectProvider.getProject(p.id).resultFilePath.isEmpty());

        // the second clip's file is gone: the error names it and closes the screen
        UploadFixture.TimedExtractor.gate = null;
        VideoClip b = clip("b.mp4", 500, 'B', 'b', 1280, 720);
        UploadFixture.project(clip("c.mp4", 500, 'C', 'c', 1280, 720), b);
        // Deleting b's file after it was registered makes the second clip fail; the error string
        // is formatted with its path.
        new File(b.getPath()).delete();
        UploadFixture.export(driver, false);
        encoding = driver.await(EncodingActivity.class);
        String failed = encoding.getString(R.string.fail_save_name, b.getPath());
        assertTrue(driver.until(5000, () -> driver.dialog() != null && failed.equals(String.valueOf(shadowOf(driver.dialog()).getMessage()))));
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        // The positive answer on the error dialog closes the encoding screen.
        assertTrue(driver.until(2000, encoding::isFinishing));
    }

    @Test
    public void fullHdNeedsEveryClipAvcAndWithin1920x1080() throws Exception {
        // Bounds hold in either orientation: 1920x1080 and 1080x1920 pass, while 1920x1200 fails
        // because 1200 exceeds 1080. 3840x2160 fails, and so does a path with no media.
        assertTrue(VideoFormatChecker.isCompatible(clip("hd.mp4", 10, 'x', 'x', 1920, 1080).getPath()));
        assertTrue(VideoFormatChecker.isCompatible(clip("portrait.mp4", 10, 'x', 'x', 1080, 1920).getPath()));
        assertFalse(VideoFormatChecker.isCompatible(clip("uhd.mp4", 10, 'x', 'x', 3840, 2160).getPath()));
        assertFalse(VideoFormatChecker.isCompatible(clip("wide.mp4", 10, 'x', 'x', 1920, 1200).getPath()));
        assertFalse(VideoFormatChecker.isCompatible(new File("missing.mp4").getAbsolutePath()));
    }
}
