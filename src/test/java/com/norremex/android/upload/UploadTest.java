/*
 * Tests the upload screen and AwsVideoUploader against the ApiServer from TestSupport, which also
 * answers storage requests under BUCKET. uploadScreen exports a project through UploadFixture and
 * waits for UploadActivity to show its frames. pick and fill then set the category, sub-category,
 * text fields and thumbnail, and a click on the title's right area starts the upload. Tests read
 * the server's video record, storage entry and request log, or replace bucket responses with onRaw
 * to force a refusal or hold a request open while cancelling.
 */
package com.norremex.android.upload;

import static com.norremex.android.upload.UploadFixture.clip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import com.amazonaws.event.ProgressEvent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norremex.android.AppConfig;
import com.norremex.android.AppDriver;
import com.norremex.android.MainActivity;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.editing.UploadActivity;
import com.norremex.android.editing.VideoProject;
import com.norremex.android.editing.clip.ProductItem;
import com.norremex.android.editing.clip.SubtitleItem;
import com.norremex.android.editing.upload.AwsVideoUploader;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.parser.Product;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.standin.ApiServer;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 57: upload of an exported video, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UploadFixture.TimedExtractor.class)
public class UploadTest {
    /**
     * The path onRaw matches to take over storage requests; each refusal set-up below uses it.
     */
    private static final String BUCKET = "/videoshare-upload/";
    private ApiServer server;
    private final AppDriver driver = new AppDriver();
    /**
     * Bytes of the file uploadScreen exported, compared by MD5 with the storage etag.
     */
    private byte[] exported;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** Home → a 2 s project → export for upload → the upload screen with its five frames. */
    private UploadActivity uploadScreen(VideoProject project) throws Exception {
        // the export holds until the screen is up, so that the device knows the file when upload opens
        UploadFixture.TimedExtractor.gate = new CountDownLatch(1);
        UploadFixture.export(driver, false);
        // UploadFixture.export has already run the driver forward to the new screen, so the copy
        // starts only now; clearing the field makes later reads skip the latch.
        UploadFixture.TimedExtractor.gate.countDown();
        UploadFixture.TimedExtractor.gate = null;
        // Runs the main looper for up to 15 s until the project records its result file.
        String out = UploadFixture.exported(project);
        exported = Files.readAllBytes(new File(out).toPath());
        // Registers a 2000 ms duration and a frame at each millisecond for the exported path, so
        // the upload screen can take its frames.
        UploadFixture.media(out, 2000);
        UploadActivity upload = driver.await(UploadActivity.class);
        ImageView fifth = upload.findViewById(R.id.upload_img_thumb_5);
        // Slot 5 is used as the sign that the frames have loaded.
        assertTrue("five frames", driver.until(5000, () -> fifth.getDrawable() != null));
        return upload;
    }

    /** Opens a category list and picks an entry. */
    private void pick(UploadActivity upload, int field, int item) throws Exception {
        // The dialog already up is remembered, so the wait below waits for a different one, not a
        // list still on screen.
        AlertDialog before = driver.dialog();
        upload.findViewById(field).performClick();
        assertTrue(driver.until(5000, () -> driver.dialog() != null && driver.dialog() != before));
        shadowOf(driver.dialog()).clickOnItem(item);
    }

    private void fill(UploadActivity upload) throws Exception {
        // Category entry 0 must bring up a sub-category list of exactly two entries, of which
        // entry 1 is chosen.
        pick(upload, R.id.upload_edit_category1, 0);
        assertTrue(driver.until(5000, () -> driver.dialog() != null && shadowOf(driver.dialog()).getItems() != null
                && shadowOf(driver.dialog()).getItems().length == 2));
        shadowOf(driver.dialog()).clickOnItem(1);
        ((EditText) upload.findViewById(R.id.upload_edit_title)).setText("River run");
        ((EditText) upload.findViewById(R.id.upload_edit_tag)).setText("run river");
        ((EditText) upload.findViewById(R.id.upload_edit_description)).setText("Two laps");
        // Slot 1 is taken as the thumbnail; the upload refuses to start without one, as the second
        // test shows.
        upload.findViewById(R.id.upload_layout_thumb_1).performClick();
    }

    @Test
    public void uploadSendsTheVideoToStorageAndItJoinsTheLists() throws Exception {
        UploadFixture.home(driver, server, "1001");
        VideoProject p = UploadFixture.project(clip("a.mp4", 2000, 'A', 'a', 1280, 720));
        SubtitleItem kept = new SubtitleItem("Hello", 2);
        kept.setStartTime(500);
        // Ends at 2600, past the 2000 ms video, so the server is expected to store end 2000; late
        // starts at 2100, after the end, and is expected to be dropped.
        kept.setEndTime(2600);
        EditProjectProvider.addSubtitleLayer(p.id, kept);
        SubtitleItem late = new SubtitleItem("Too late", 0);
        late.setStartTime(2100);
        late.setEndTime(2500);
        EditProjectProvider.addSubtitleLayer(p.id, late);
        ProductItem shoes = new ProductItem("Shoes", 1);
        shoes.setProduct(new Product());
        shoes.setProductId(701);
        shoes.getProduct().sku = "SKU-701";
        shoes.setStartTime(100);
        shoes.setEndTime(900);
        EditProjectProvider.addProductLayer(p.id, shoes);
        ProductItem empty = new ProductItem("Empty", 1);
        empty.setProduct(new Product());
        // Of the two products, only shoes, id 701 with its SKU, is expected on the video.
        empty.setProductId(-1);
        EditProjectProvider.addProductLayer(p.id, empty);
        UploadActivity upload = uploadScreen(p);

        // a custom thumbnail: the gallery's pick goes through the crop screen into slot 1
        upload.findViewById(R.id.upload_layout_add_library).performClick();
        // driver.elsewhere collects intents sent outside the app; the gallery pick appears there
        // asynchronously.
        assertTrue(driver.until(2000, () -> !driver.elsewhere.isEmpty()));
        Intent picked = driver.elsewhere.get(driver.elsewhere.size() - 1);
        assertEquals(Intent.ACTION_PICK, picked.getAction());
        File png = new File(upload.getCacheDir(), "mine.png");
        try (FileOutputStream os = new FileOutputStream(png)) {
            Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // Returns the PNG as the gallery's answer; width 160 in slot 1 tells the crop apart from
        // the 32x18 frames media() registered.
        shadowOf(upload).receiveResult(picked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ImageView first = upload.findViewById(R.id.upload_img_thumb_1);
        assertTrue("the crop shows in slot 1", driver.until(3000, () -> first.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 160));

        fill(upload);
        AppConfig.getInstance().setWifiOnly(true);
        upload.findViewById(R.id.upload_title_right_area).performClick();
        // With Wi-Fi only on, the upload click shows the Wi-Fi notice, which driver.answer returns
        // as text; accepting it turns the setting off and the upload goes on to home.
        assertEquals(upload.getString(R.string.editing_noti_wifi_only), String.valueOf(driver.answer(AlertDialog.BUTTON_POSITIVE)));
        assertFalse(AppConfig.getInstance().isWifiOnly());
        driver.await(MainActivity.class);

        JsonObject video = null;
        // Scans the videos table for the title set in fill; a later match replaces an earlier one.
        for (JsonElement v : server.table("videos")) {
            if ("River run".equals(ApiServer.str(v.getAsJsonObject(), "title"))) {
                video = v.getAsJsonObject();
            }
        }
        assertEquals("1001", ApiServer.str(video, "uno"));
        assertEquals("COMPLETE_TRANSCODING", ApiServer.str(video, "videoStatus"));
        // The thumbnail file is read under the name built from p.id + 1 and compared byte for byte
        // with what the server serves at attachUrl.
        assertArrayEquals("the thumbnail sent is served where the video points",
                Files.readAllBytes(new File(upload.getFilesDir(), "project_" + (p.id + 1) + "temp_upload_thumb.png").toPath()),
                new java.net.URL(ApiServer.str(video.getAsJsonArray("thumbnails").get(0).getAsJsonObject(), "attachUrl")).openStream().readAllBytes());
        assertEquals(12, video.get("categoryId").getAsInt());
        assertEquals("Two laps", ApiServer.str(video, "videoDescription"));
        // The tag text "run river" yields two tags.
        assertEquals(2, video.getAsJsonArray("tags").size());
        String key = ApiServer.str(video, "uploadPath");
        // Key shape: upload/original_video, an eight-digit date, then the uploader's uno and a
        // fourteen-digit timestamp.
        assertTrue(key, key.matches("upload/original_video/\\d{8}/1001_\\d{14}\\.mp4"));
        // The timestamp sits between the last underscore and the four-character .mp4; it must be
        // within two minutes of now.
        long stamp = new SimpleDateFormat("yyyyMMddHHmmss").parse(key.substring(key.lastIndexOf('_') + 1, key.length() - 4)).getTime();
        assertTrue(key, Math.abs(System.currentTimeMillis() - stamp) < 120000);
        // The etag equals the MD5 of the exported bytes, so storage holds the file exactly as
        // exported.
        assertEquals(md5(exported), ApiServer.str(server.find("storage", "key", key), "etag"));
        // subtitles and products as the video has them: starting after its end dropped, ends clamped
        assertEquals(1, video.getAsJsonArray("subtitles").size());
        JsonObject s = video.getAsJsonArray("subtitles").get(0).getAsJsonObject();
        assertEquals("Hello", ApiServer.str(s, "body"));
        assertEquals(2, s.get("subtitleType").getAsInt());
        assertEquals(500, s.get("startTime").getAsInt());
        assertEquals(2000, s.get("endTime").getAsInt());
        assertEquals(1, video.getAsJsonArray("products").size());
        JsonObject pr = video.getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals(701, pr.get("productId").getAsInt());
        assertEquals("SKU-701", ApiServer.str(pr, "productSku"));
        assertEquals(900, pr.get("endTime").getAsInt());
    }

    @Test
    public void uploadAsksForCategoryTitleThumbnailAndLogin() throws Exception {
        UploadFixture.home(driver, server, "1001");
        UploadActivity upload = uploadScreen(UploadFixture.project(clip("a.mp4", 2000, 'A', 'a', 1280, 720)));
        AppConfig.getInstance().setWifiOnly(false);
        upload.findViewById(R.id.upload_title_right_area).performClick();
        assertEquals(upload.getString(R.string.editing_upload_noti_need_category), String.valueOf(driver.answer(AlertDialog.BUTTON_POSITIVE)));
        // Waiting for the child-category request means its empty answer is handled before the next
        // click.
        pick(upload, R.id.upload_edit_category1, 1); // Food has no sub-categories
        assertTrue(driver.until(3000, () -> server.last("/api/v2/category/child") != null));
        upload.findViewById(R.id.upload_title_right_area).performClick();
        assertEquals(upload.getString(R.string.editing_upload_noti_need_title), String.valueOf(driver.answer(AlertDialog.BUTTON_POSITIVE)));
        ((EditText) upload.findViewById(R.id.upload_edit_title)).setText("Soup");
        upload.findViewById(R.id.upload_title_right_area).performClick();
        assertEquals(upload.getString(R.string.editing_upload_noti_need_thumb), String.valueOf(driver.answer(AlertDialog.BUTTON_POSITIVE)));
        upload.findViewById(R.id.upload_layout_thumb_3).performClick();
        // With category, title and thumbnail set, logging out leaves login as the only missing
        // requirement.
        LoginInfo.getInstance().logout();
        upload.findViewById(R.id.upload_title_right_area).performClick();
        assertEquals(upload.getString(R.string.login_request), String.valueOf(driver.answer(AlertDialog.BUTTON_POSITIVE)));
        // None of these refusals let an upload request reach the server.
        assertNull(server.last("/api/v1/video/upload"));
    }

    @Test
    public void uploadFailureAndCancelShowTheirMessages() throws Exception {
        UploadFixture.home(driver, server, "1001");
        UploadActivity upload = uploadScreen(UploadFixture.project(clip("a.mp4", 2000, 'A', 'a', 1280, 720)));
        fill(upload);
        AppConfig.getInstance().setWifiOnly(false);

        // storage refuses the file
        server.onRaw(BUCKET, r -> new ApiServer.Raw(403, "application/xml", "<Error><Code>AccessDenied</Code></Error>"));
        upload.findViewById(R.id.upload_title_right_area).performClick();
        String failed = upload.getString(R.string.editing_upload_noti_upload_failed);
        assertTrue(driver.until(5000, () -> driver.dialog() != null && failed.equals(String.valueOf(shadowOf(driver.dialog()).getMessage()))));
        assertEquals(upload.getString(R.string.editing_upload_noti_upload_failed), String.valueOf(driver.answer(AlertDialog.BUTTON_POSITIVE)));

        // cancelled while storage holds the file: no failure message, the screen stays
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Signals entry, then holds the storage request for up to 10 s, so cancel is clicked while
        // it is open.
        server.onRaw(BUCKET, r -> {
            entered.countDown();
            release.await(10, TimeUnit.SECONDS);
            return new ApiServer.Raw(403, "application/xml", "<Error><Code>AccessDenied</Code></Error>");
        });
        upload.findViewById(R.id.upload_title_right_area).performClick();
        assertTrue(driver.until(5000, () -> entered.getCount() == 0));
        AlertDialog uploading = driver.dialog();
        assertEquals(upload.getString(R.string.editing_upload_noti_uploading), String.valueOf(shadowOf(uploading).getTitle()));
        // The positive button of the uploading dialog is the cancel action.
        uploading.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The held request then ends in a 403, which after a cancel must not bring up the failure
        // message.
        release.countDown();
        // 1.5 s of looper time lets any late dialog or finish appear before the checks.
        driver.until(1500, () -> false);
        assertNull(driver.dialog());
        assertTrue(driver.top() == upload && !upload.isFinishing());
        // No uploaded notice is sent after a cancel.
        assertNull(server.last("/api/v1/video/uploaded"));
    }

    @Test
    public void uploaderReportsStartBytesThenCompletedFailedOrCanceled() throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        byte[] data = new byte[300000];
        // The fixed seed 7 makes the 300000 bytes, and so their MD5, the same on every run.
        new Random(7).nextBytes(data);
        Files.write(file.toPath(), data);
        AwsVideoUploader uploader = new AwsVideoUploader(RuntimeEnvironment.getApplication());

        // run returns once upload returns, while events may still be arriving on the SDK's thread;
        // waitFinal covers that.
        List<ProgressEvent> events = run(uploader, "upload/k/1.mp4", file);
        assertEquals(ProgressEvent.COMPLETED_EVENT_CODE, waitFinal(events));
        assertEquals(ProgressEvent.STARTED_EVENT_CODE, events.get(0).getEventCode());
        long bytes = 0;
        for (ProgressEvent e : events) {
            bytes += e.getBytesTransferred();
        }
        // The bytes reported across all events sum to the file's length.
        assertEquals(data.length, bytes);
        assertFalse(uploader.hasError());
        assertEquals(md5(data), ApiServer.str(server.find("storage", "key", "upload/k/1.mp4"), "etag"));

        server.onRaw(BUCKET, r -> new ApiServer.Raw(403, "application/xml", "<Error><Code>AccessDenied</Code></Error>"));
        // With the 403 handler installed, the same uploader now ends in failure and reports an
        // error.
        assertEquals(ProgressEvent.FAILED_EVENT_CODE, waitFinal(run(uploader, "upload/k/2.mp4", file)));
        assertTrue(uploader.hasError());

        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        server.onRaw(BUCKET, r -> {
            entered.countDown();
            release.await(10, TimeUnit.SECONDS);
            return new ApiServer.Raw(403, "application/xml", "<Error><Code>AccessDenied</Code></Error>");
        });
        List<ProgressEvent> canceled = new ArrayList<>();
        // Upload runs on its own thread, so the test thread stays free to call cancel while the
        // held request is open.
        Thread t = new Thread(() -> uploader.upload("upload/k/3.mp4", file.getPath(), e -> add(canceled, e)));
        t.start();
        assertTrue(entered.await(10, TimeUnit.SECONDS));
        uploader.cancel();
        // The held request is released only after cancel; the final event must still be the
        // cancel, and no error is set.
        release.countDown();
        // Waits for up to 10 s for the upload thread to end.
        t.join(10000);
        assertEquals(ProgressEvent.CANCELED_EVENT_CODE, waitFinal(canceled));
        assertFalse(uploader.hasError());
    }

    private static String md5(byte[] data) throws Exception {
        // BigInteger with signum 1 reads the digest as positive, and %032x pads it to 32
        // lower-case hex digits, keeping leading zeros.
        return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(data)));
    }

    private static void add(List<ProgressEvent> list, ProgressEvent e) {
        // The listener's thread adds while waitFinal reads, so both lock the list itself.
        synchronized (list) {
            list.add(e);
        }
    }

    private static List<ProgressEvent> run(AwsVideoUploader uploader, String key, File file) throws Exception {
        List<ProgressEvent> events = new ArrayList<>();
        uploader.upload(key, file.getPath(), e -> add(events, e));
        return events;
    }

    /** The SDK hands events to the listener on its own thread: waits for the 4, 8 or 16 one. */
    private static int waitFinal(List<ProgressEvent> events) throws Exception {
        // Up to 500 polls, 20 ms apart, about 10 s; the first matching code in list order is
        // returned.
        for (int i = 0; i < 500; i++) {
            synchronized (events) {
                for (ProgressEvent e : events) {
                    if (e.getEventCode() == 4 || e.getEventCode() == 8 || e.getEventCode() == 16) {
                        return e.getEventCode();
                    }
                }
            }
            Thread.sleep(20);
        }
        // The event count shows whether any events came at all.
        throw new AssertionError("no final event in " + events.size());
    }
}
