/*
 * Exercises CameraActivity in landscape. setUp registers two cameras with 1080p and 720p camcorder
 * profiles, free storage, the camera feature and permissions, an accelerometer, a DCIM folder and
 * EditProjectProvider. Each test launches the app as a returning user with AppDriver and opens the
 * camera from the main screen's camera tab. Recording is driven by tapping take_photo, then faking
 * what the recorder would produce: write() sizes the output file, metadata gives its duration and
 * frame() draws the preview. The activity's and preview's private state (clips, recorder, camera,
 * timers) is read by reflection through field(), so renaming those fields breaks these tests.
 */
package com.norremex.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.norremex.android.AppConfig;
import com.norremex.android.AppDriver;
import com.norremex.android.MainActivity;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.camera.OrientationDetector.CameraCallback;
import com.norremex.android.editing.EditingActivity;
import com.norremex.android.editing.VideoProject;
import com.norremex.android.list.recordvideo.RecordedVideoInfo;
import com.norremex.android.provider.EditProjectProvider;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/** Jobs 49-50: recording clips from the camera tab, the clip strip, preview and hand-off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CameraTest {
    /**
     * A new driver per test, since JUnit creates a fresh instance for each test method.
     */
    private final AppDriver driver = new AppDriver();
    /**
     * Registered with the SensorManager in setUp; tilt() sends its readings to the app's
     * orientation listeners.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private File dcim;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // facing = id gives id 0 CAMERA_FACING_BACK and id 1 CAMERA_FACING_FRONT, matching the ids
        // switch_camera_btn opens.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            // Two sizes per camera: the default quality records at 1280 wide from the 720p
            // profile, and after a quality toggle the preview and recorder use 1920.
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_1080P, profile(1920, 1080));
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_720P, profile(1280, 720));
        }
        // Large block counts for external storage, so StatFs queries there report ample free
        // space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Granted up front, so opening the camera asks for no runtime permission.
        shadowOf(app).grantPermissions(MainActivity.cameraPermissions);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        Robolectric.setupContentProvider(EditProjectProvider.class, EditProjectProvider.AUTHORITY);
        // EMULATE makes a player call in the wrong state report an error as a device would,
        // instead of throwing out of the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    @Test
    public void recordsClipsWithCountdownGalleryCopyAndFiveMinuteCap() throws Exception {
        CameraActivity cam = openCamera(false, "3");
        TextView number = cam.findViewById(R.id.clip_number);
        TextView total = cam.findViewById(R.id.total_elapsed_timer);
        ImageView digit = cam.findViewById(R.id.count_down_img);

        cam.findViewById(R.id.take_photo).performClick();
        assertEquals(View.VISIBLE, digit.getVisibility());
        CountDownTimer countdown = field(cam, "countDownTimer");
        // With the timer at "3" the countdown runs 4000 ms, one second longer than the chosen
        // value.
        assertEquals(4000, shadowOf(countdown).getMillisInFuture());
        shadowOf(countdown).invokeTick(2000);
        // A tick with 2000 ms left shows the "2" digit image.
        assertEquals(R.drawable.img_time_02, shadowOf(digit.getDrawable()).getCreatedFromResId());
        shadowOf(countdown).invokeTick(400); // the last tick comes with under a second left
        // The recorder field stays null until the countdown ends.
        assertNull("recording waits for the countdown", recorder(cam));

        String path = awaitRecording(cam);
        ShadowMediaRecorder rec = shadowOf(recorder(cam));
        // Default quality is 720, so the recorder takes 1280 from the 720p profile.
        assertEquals(1280, rec.getVideoWidth());
        // 5 × 60 × 1000 = 300000 ms, the five-minute cap handed to the recorder.
        assertEquals(5 * 60 * 1000, rec.getMaxDuration());
        frame(cam);
        assertEquals("a frame while recording ends the countdown", View.GONE, digit.getVisibility());
        // The clip counter names the clip being recorded, so the first one is #01 and the total is
        // still zero.
        assertEquals("#01", number.getText().toString());
        assertEquals("00:00", total.getText().toString());

        // A 4000 ms, 20000-byte clip gives a tile "1" of 00:04, moves the counter to #02 and the
        // total to 00:04.
        stop(cam, path, 4000, 20000);
        ViewGroup tile = tile(cam, 0);
        assertEquals("1", text(tile, R.id.view_camera_clip_number));
        assertEquals("00:04", text(tile, R.id.view_camera_clip_duration));
        assertNotNull(((ImageView) tile.findViewById(R.id.view_camera_clip_img)).getDrawable());
        assertEquals("#02", number.getText().toString());
        assertEquals("00:04", total.getText().toString());
        // The gallery copy keeps the clip's file name, and both paths are handed to the media
        // scanner.
        File copy = new File(dcim, new File(path).getName());
        assertTrue("copied to DCIM", driver.until(3000, copy::exists));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(Arrays.asList(path, copy.getPath())));

        cam.findViewById(R.id.take_photo).performClick();
        String capped = awaitRecording(cam);
        // The capped clip gets 300000 ms of metadata before the recorder reports
        // MAX_DURATION_REACHED, as a device recorder does at its limit.
        write(capped, 20000);
        ShadowMediaMetadataRetriever.addMetadata(capped, MediaMetadataRetriever.METADATA_KEY_DURATION, "300000");
        MediaRecorder recorder = recorder(cam);
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(cam.getString(R.string.camera_over_5mins), driver.answer(AlertDialog.BUTTON_POSITIVE).toString());
        assertEquals(2, tiles(cam));
        assertEquals("05:00", text(tile(cam, 1), R.id.view_camera_clip_duration));
        // The total adds both clips: 4000 + 300000 = 304000 ms, shown as 05:04.
        assertEquals("05:04", total.getText().toString());
    }

    @Test
    public void portraitRefusesCaptureAndOrientationsFallInFourBuckets() throws Exception {
        List<CameraCallback> seen = new ArrayList<>();
        OrientationDetector detector = new OrientationDetector(RuntimeEnvironment.getApplication(),
                SensorManager.SENSOR_DELAY_NORMAL, seen::add);
        // Eleven readings make five callbacks: 10, 350 and 44 give PORTRAIT, 45 and 134
        // REVERSED_LANDSCAPE, 135 and 224 REVERSED_PORTRAIT, 225 and 314 LANDSCAPE, 315 PORTRAIT
        // again. A repeated bucket and ORIENTATION_UNKNOWN add nothing.
        for (int degrees : new int[] {10, 350, 44, 45, 134, 135, 224, 225, 314, 315,
                OrientationEventListener.ORIENTATION_UNKNOWN}) {
            detector.onOrientationChanged(degrees);
        }
        assertEquals(Arrays.asList(CameraCallback.PORTRAIT, CameraCallback.REVERSED_LANDSCAPE,
                CameraCallback.REVERSED_PORTRAIT, CameraCallback.LANDSCAPE, CameraCallback.PORTRAIT), seen);

        CameraActivity cam = openCamera(false, "0");
        View warning = cam.findViewById(R.id.rotation_warning);
        // Gravity along y, with the device held upright in portrait.
        tilt(0, 9.8f);
        assertEquals("the warning waits 700 ms", View.GONE, warning.getVisibility());
        assertTrue(driver.until(1000, () -> warning.getVisibility() == View.VISIBLE));
        assertTrue("the warning shows an image", ((ImageView) warning).getDrawable().getCurrent().getIntrinsicWidth() > 0 && warning.getWidth() > 0);
        cam.findViewById(R.id.take_photo).performClick();
        // Half a second passes after the tap, and still no recorder has been created.
        driver.until(500, () -> false);
        assertNull("no capture in portrait", recorder(cam));

        // Gravity along negative x is reversed landscape: the warning hides at once and the
        // controls turn 180 degrees.
        tilt(-9.8f, 0);
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals(180f, cam.findViewById(R.id.back_btn).getRotation(), 0);
        // Gravity along positive x is landscape, so the controls return to 0 and capture is
        // allowed again.
        tilt(9.8f, 0);
        assertEquals(0f, cam.findViewById(R.id.back_btn).getRotation(), 0);
        cam.findViewById(R.id.take_photo).performClick();
        awaitRecording(cam);
    }

    @Test
    public void settingsAndCoachMarksAreKeptForTheNextOpen() throws Exception {
        CameraActivity cam = openCamera(true, "3");
        View coach = cam.findViewById(R.id.camera_first_guide1);
        assertEquals(View.VISIBLE, coach.getVisibility());
        driver.until(1200, () -> false);
        cam.findViewById(R.id.camera_first_guide1_btn).performClick();
        assertEquals(View.VISIBLE, cam.findViewById(R.id.camera_right_sub_menu).getVisibility());
        cam.findViewById(R.id.camera_first_guide1_sub_btn).performClick();
        assertEquals(View.GONE, coach.getVisibility());
        // Dismissing the first coach mark saves the guide setting as "half".
        assertEquals("half", AppConfig.getInstance().getCameraGuide());

        cam.findViewById(R.id.flash_btn).performClick();
        assertTrue(AppConfig.getInstance().isCameraFlash());
        List<String> timers = new ArrayList<>();
        // The timer starts at "3" from openCamera and each tap steps 3→5→10→0→3. The three taps
        // after the loop leave it at "0", which the reopened screen shows as btn_time_off.
        for (int i = 0; i < 4; i++) {
            cam.findViewById(R.id.timer_btn).performClick();
            timers.add(AppConfig.getInstance().getCameraTimer());
        }
        assertEquals(Arrays.asList("5", "10", "0", "3"), timers);
        cam.findViewById(R.id.timer_btn).performClick();
        cam.findViewById(R.id.timer_btn).performClick();
        cam.findViewById(R.id.timer_btn).performClick();
        // One tap moves quality from 720 to 1080, and the open camera's preview size follows at
        // 1920 wide.
        cam.findViewById(R.id.quality_btn).performClick();
        assertEquals("1080", AppConfig.getInstance().getCameraQuality());
        assertEquals(1920, ((Camera) field(preview(cam), "camera")).getParameters().getPreviewSize().width);
        driver.until(400, () -> false);
        cam.findViewById(R.id.guide_btn).performClick();
        cam.findViewById(R.id.guide_grid).performClick();
        assertEquals("grid", AppConfig.getInstance().getCameraGuide());
        assertEquals(View.VISIBLE, cam.findViewById(R.id.guide_line_layer).getVisibility());

        // the first clip sits in the second coach mark until it is tapped
        cam.findViewById(R.id.take_photo).performClick();
        stop(cam, awaitRecording(cam), 2000, 20000);
        assertEquals(View.VISIBLE, cam.findViewById(R.id.camera_first_guide2).getVisibility());
        ((ViewGroup) cam.findViewById(R.id.camera_first_guide2_list_area)).getChildAt(0).performClick();
        assertEquals(View.GONE, cam.findViewById(R.id.camera_first_guide2).getVisibility());
        assertEquals(1, tiles(cam));
        assertFalse(AppConfig.getInstance().isCameraFirst());

        // The front camera is id 1; its facing is saved and the flash button is hidden for it.
        cam.findViewById(R.id.switch_camera_btn).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("front", AppConfig.getInstance().getCameraFacing());
        assertEquals("flash is for the back camera only", View.INVISIBLE, cam.findViewById(R.id.flash_btn).getVisibility());
        // Back returns to MainActivity. The reopened camera must show every saved choice: front
        // camera, no coach mark, timer off, FHD, grid.
        cam.findViewById(R.id.back_btn).performClick();

        CameraActivity again = openFromTab(driver.await(MainActivity.class));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, again.findViewById(R.id.camera_first_guide1).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.flash_btn).getVisibility());
        assertEquals(R.drawable.btn_time_off, drawable(again, R.id.timer_btn));
        assertEquals(R.drawable.btn_fhd, drawable(again, R.id.quality_btn));
        assertEquals(R.drawable.btn_camera_grid_s, drawable(again, R.id.guide_btn));
        assertEquals(View.VISIBLE, again.findViewById(R.id.guide_line_layer).getVisibility());
        // Switching back to the rear camera shows the flash button again, and the saved flash puts
        // the camera in torch mode while recording.
        again.findViewById(R.id.switch_camera_btn).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.flash_btn).getVisibility());
        again.findViewById(R.id.take_photo).performClick();
        awaitRecording(again);
        assertEquals("the kept quality", 1920, shadowOf(recorder(again)).getVideoWidth());
        assertEquals("the kept flash lights the clip", Camera.Parameters.FLASH_MODE_TORCH,
                ((Camera) field(preview(again), "camera")).getParameters().getFlashMode());
    }

    @Test
    public void clipStripCollapsesExpandsAndDeletesWithRenumbering() throws Exception {
        CameraActivity cam = openCamera(false, "0");
        // Three clips of 2, 3 and 4 seconds, numbered 1 to 3.
        for (long ms : new long[] {2000, 3000, 4000}) {
            cam.findViewById(R.id.take_photo).performClick();
            stop(cam, awaitRecording(cam), ms, 20000);
        }
        View collapse = cam.findViewById(R.id.clip_collapse_btn);
        assertEquals(View.VISIBLE, collapse.getVisibility());
        collapse.performClick();
        assertTrue(driver.until(1000, () -> collapse.getVisibility() == View.INVISIBLE));
        // Collapsed tiles show their number as the third child view; expanded, a tile has two
        // children.
        assertEquals("3", ((TextView) tile(cam, 2).getChildAt(2)).getText().toString());
        tile(cam, 2).performClick();
        assertTrue(driver.until(1000, () -> collapse.getVisibility() == View.VISIBLE));
        assertEquals(2, tile(cam, 2).getChildCount());

        String second = ((RecordedVideoInfo) clipsOf(cam).get(1)).getPath();
        tile(cam, 1).findViewById(R.id.view_camera_clip_delete_btn).performClick();
        AlertDialog confirm = driver.dialog();
        // Cancel in the confirm dialog keeps all three tiles.
        confirm.findViewById(R.id.dialog_clip_delete_cancel).performClick();
        assertEquals(3, tiles(cam));
        tile(cam, 1).findViewById(R.id.view_camera_clip_delete_btn).performClick();
        // OK removes the second clip's file and its DCIM copy. The strip renumbers, so the 4 s
        // clip becomes tile "2", the counter reads #03 and the total is 2 + 4 = 6 s, shown as
        // 00:06.
        driver.dialog().findViewById(R.id.dialog_clip_delete_ok).performClick();
        assertFalse(new File(second).exists());
        assertFalse("and its gallery copy", new File(dcim, new File(second).getName()).exists());
        assertTrue(driver.until(1000, () -> tiles(cam) == 2 && "2".equals(text(tile(cam, 1), R.id.view_camera_clip_number))));
        assertEquals("00:04", text(tile(cam, 1), R.id.view_camera_clip_duration));
        assertEquals("#03", ((TextView) cam.findViewById(R.id.clip_number)).getText().toString());
        assertEquals("00:06", ((TextView) cam.findViewById(R.id.total_elapsed_timer)).getText().toString());
    }

    @Test
    public void previewPlaysSeeksStepsAndDeletesAndTheStripFollows() throws Exception {
        CameraActivity cam = openCamera(false, "0");
        List<String> paths = new ArrayList<>();
        for (int ms : new int[] {2000, 3000, 4000}) {
            cam.findViewById(R.id.take_photo).performClick();
            String path = awaitRecording(cam);
            // Registers each clip's duration with the media player shadow, so the preview player
            // can open and time it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
            stop(cam, path, ms, 20000);
            paths.add(path);
        }
        // Waits until the last clip's gallery copy has been written before the preview opens.
        driver.until(3000, () -> new File(dcim, new File(paths.get(2)).getName()).exists());
        // Tapping tile 1 opens the preview on clip #2, whose length is 3 s.
        tile(cam, 1).performClick();
        PreviewPlayerActivity player = driver.await(PreviewPlayerActivity.class);
        // Playback starts only after the player's surface reports itself created.
        surface(player.findViewById(R.id.video_surfaceview));
        MediaPlayer media = field(player, "mediaPlayer");
        assertTrue(media.isPlaying());
        assertEquals("#2", text(player, R.id.preview_sequence));
        assertEquals("00:03", text(player, R.id.preview_total_timer));

        player.findViewById(R.id.preview_play_pause).performClick();
        assertFalse(media.isPlaying());
        player.findViewById(R.id.preview_play_pause).performClick();
        assertTrue(media.isPlaying());
        player.findViewById(R.id.preview_next).performClick();
        assertEquals("#3", text(player, R.id.preview_sequence));
        assertEquals("00:04", text(player, R.id.preview_total_timer));
        player.findViewById(R.id.preview_prev).performClick();
        assertEquals("#2", text(player, R.id.preview_sequence));

        SeekBar bar = player.findViewById(R.id.preview_seekbar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        // Seeking to 2500 ms shows elapsed 00:02, since whole seconds are shown, and playback
        // resumes after the touch ends.
        bar.setProgress(2500);
        seek.onProgressChanged(bar, 2500, true);
        seek.onStopTrackingTouch(bar);
        assertEquals("00:02", text(player, R.id.preview_elapsed_timer));
        assertTrue(media.isPlaying());
        // 2500 ms plus 700 ms of playback passes 3 s, where previous rewinds the current clip to 0
        // instead of stepping back.
        driver.until(700, () -> false);
        player.findViewById(R.id.preview_prev).performClick();
        assertEquals("past 3 s, previous rewinds the clip", "#2", text(player, R.id.preview_sequence));
        assertEquals(0, bar.getProgress());

        player.findViewById(R.id.preview_delete).performClick();
        // The negative button cancels the delete, and play still works afterwards.
        driver.answer(AlertDialog.BUTTON_NEGATIVE);
        player.findViewById(R.id.preview_play_pause).performClick();
        assertTrue("a cancelled delete leaves the clip playable", media.isPlaying());
        player.findViewById(R.id.preview_delete).performClick();
        // Deleting clip #2 removes its file and gallery copy, and the 4 s clip that followed takes
        // its place as #2.
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(paths.get(1)).exists());
        assertFalse(new File(dcim, new File(paths.get(1)).getName()).exists());
        assertEquals("#2", text(player, R.id.preview_sequence));
        assertEquals("00:04", text(player, R.id.preview_total_timer));

        // Finishing the preview returns to the camera, whose strip shows the two clips left and
        // counts on from #03.
        player.findViewById(R.id.preview_finish).performClick();
        assertTrue(driver.until(2000, () -> driver.top() == cam && tiles(cam) == 2));
        assertEquals("00:04", text(tile(cam, 1), R.id.view_camera_clip_duration));
        assertEquals("#03", ((TextView) cam.findViewById(R.id.clip_number)).getText().toString());
    }

    @Test
    public void editChecksTheClipsThenHandsAProjectToTheEditor() throws Exception {
        CameraActivity cam = openCamera(false, "0");
        cam.findViewById(R.id.take_photo).performClick();
        String path = awaitRecording(cam);
        stop(cam, path, 4000, 20000);
        View edit = cam.findViewById(R.id.edit_btn);

        // Each case gives a duration in ms, a file size in bytes and the alert expected. 300001 ms
        // is too long, 1 GiB + 1 byte too big, 900 ms too short and 9000 bytes too small, while
        // 4000 ms at 20000 bytes passes.
        Object[][] cases = {{"300001", 20000L, R.string.editing_noti_video_time_over},
                {"4000", 1024L * 1024 * 1024 + 1, R.string.editing_noti_video_capa_over},
                {"900", 20000L, R.string.editing_noti_video_time_lack},
                {"4000", 9000L, R.string.editing_noti_video_capa_lack}};
        for (Object[] c : cases) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, (String) c[0]);
            write(path, (Long) c[1]);
            edit.performClick();
            assertEquals(cam.getString((Integer) c[2]), driver.answer(AlertDialog.BUTTON_POSITIVE).toString());
            // After each refusal the camera stays open for another try.
            assertFalse(cam.isFinishing());
        }

        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        write(path, 20000);
        edit.performClick();
        // A passing clip starts EditingActivity and finishes the camera. The project is handed
        // through the static EditingActivity.currentProject, and the provider must hold a row with
        // the same id and title.
        Intent started = shadowOf(cam).getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(cam.isFinishing());
        VideoProject handed = EditingActivity.currentProject;
        assertEquals(path, handed.videos.get(0).getPath());
        VideoProject row = EditProjectProvider.getProject(handed.id);
        assertNotNull("the project row", row);
        assertEquals(handed.title, row.title);
    }

    // ---- the app's start and the device ----

    private CameraActivity openCamera(boolean coachMarks, String timer) throws Exception {
        // The token, coach-mark flag and timer are stored before launch, so the camera reads them
        // when it opens.
        TestSupport.returningUser("tok-ada-1001");
        AppConfig config = AppConfig.getInstance();
        config.setCameraFirst(coachMarks);
        config.setCameraTimer(timer);
        driver.launch();
        return openFromTab(driver.await(MainActivity.class));
    }

    private CameraActivity openFromTab(MainActivity main) throws Exception {
        AppConfig config = AppConfig.getInstance();
        // Marks the camera, storage and microphone consents as given in the app's settings before
        // the camera tab is used.
        config.setAuthCamera(true);
        config.setAuthStorage(true);
        config.setAuthMic(true);
        main.findViewById(R.id.bottom_menu_btn_camera).performClick();
        // The camera tab opens a menu, and its camera_btn starts CameraActivity.
        main.findViewById(R.id.camera_btn).performClick();
        CameraActivity cam = driver.await(CameraActivity.class);
        // The preview's camera starts once its surface is reported created.
        surface(preview(cam));
        return cam;
    }

    private static CamcorderProfile profile(int width, int height) {
        // Duration and quality 0, MPEG-4 with H.264 at 8 Mbit/s and 30 fps at the given size, and
        // AAC audio at 128 kbit/s, 44100 Hz, two channels.
        return ShadowCamcorderProfile.createProfile(0, 0, MediaRecorder.OutputFormat.MPEG_4,
                MediaRecorder.VideoEncoder.H264, 8000000, 30, width, height,
                MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2);
    }

    private static void surface(SurfaceView view) {
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks during surfaceCreated
        // does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private void tilt(float x, float y) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // x and y are the gravity components in m/s², with z 0. The main looper is then idled so
        // reactions the app posts (rotation, warning) run before the caller checks.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, 0}).setTimestamp(1).build());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static CameraPreview preview(CameraActivity cam) {
        // The CameraPreview is the first child of the preview container.
        return (CameraPreview) ((ViewGroup) cam.findViewById(R.id.preview)).getChildAt(0);
    }

    private static MediaRecorder recorder(CameraActivity cam) {
        // Null until a recording starts, which the countdown checks rely on.
        return field(preview(cam), "mediaRecorder");
    }

    /** Waits until the recorder runs and answers the file it writes. */
    private String awaitRecording(CameraActivity cam) throws Exception {
        java.util.function.BooleanSupplier recording = () -> recorder(cam) != null
                && shadowOf(recorder(cam)).getState() == ShadowMediaRecorder.STATE_RECORDING;
        long end = System.currentTimeMillis() + 6000; // the countdown runs on a real timer
        // Each round lets 100 ms of app time pass and sleeps 50 ms of real time, for up to 6 s of
        // real time in all.
        while (!driver.until(100, recording) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("recording", recording.getAsBoolean());
        // The path the recorder writes to, which the tests then size and give metadata.
        return shadowOf(recorder(cam)).getOutputPath();
    }

    /** The recorder has written the clip; the second tap stops it and its tile appears. */
    private void stop(CameraActivity cam, String path, long ms, long bytes) throws Exception {
        // File size, duration and a drawn frame are all set before the stop tap, so the new clip's
        // tile reads them.
        write(path, bytes);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        frame(cam);
        driver.until(1100, () -> false); // taps in the first second of a clip are ignored
        // The clip count before the tap; the tap must add exactly one within 2000 ms.
        int before = clipsOf(cam).size();
        cam.findViewById(R.id.take_photo).performClick();
        assertTrue("clip added", driver.until(2000, () -> clipsOf(cam).size() == before + 1));
    }

    private static void frame(CameraActivity cam) {
        // Drawing the preview into a throwaway 8×8 bitmap counts as a frame for the app, which
        // ends a running countdown.
        preview(cam).draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static List<?> clipsOf(CameraActivity cam) {
        return field(cam, "clips");
    }

    private static int tiles(CameraActivity cam) {
        return ((ViewGroup) cam.findViewById(R.id.clip_list_view)).getChildCount();
    }

    private static ViewGroup tile(CameraActivity cam, int i) {
        return (ViewGroup) ((ViewGroup) cam.findViewById(R.id.clip_list_view)).getChildAt(i);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static int drawable(android.app.Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void write(String path, long bytes) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // setLength gives the file exactly the byte count a case needs, e.g. 1024³ + 1 for the
            // size-over case, without writing its content.
            file.setLength(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField only looks at the owner's own class, so a field declared in a
            // superclass fails with an AssertionError.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
