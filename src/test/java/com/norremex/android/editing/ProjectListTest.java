/*
 * Tests for the project list and for getting videos into projects. The static project helper, also
 * used by the editor tests, seeds a project through EditProjectProvider with one video layer per
 * path and then overwrites its create_date so a test can put it on any day. The tests cover the
 * date grouping and titles of the list, opening a project and the error for a missing file,
 * deleting in edit mode, picking videos through an ACTION_GET_CONTENT result that passes the
 * format checks, and the codes from VideoFormatChecker.checkLimits.
 */
package com.norremex.android.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import com.norremex.android.AppDriver;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.editing.clip.VideoClip;
import com.norremex.android.editing.encoder.format.VideoFormatChecker;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.standin.ApiServer;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Job 51: the project list, from the camera menu's edit button. */
@RunWith(RobolectricTestRunner.class)
public class ProjectListTest {
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private ApiServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        EditingFixture.provider();
    }

    /**
     * With no paths it makes a project without clips, which the list leaves out.
     */
    static VideoProject project(long createDate, String... clipPaths) {
        VideoProject p = EditProjectProvider.createProject(RuntimeEnvironment.getApplication());
        for (String path : clipPaths) {
            VideoClip clip = new VideoClip(path);
            // The trim end is set to the full duration, so the whole clip counts, for example 7000
            // for a 7000 ms clip.
            clip.setTrimEnd(clip.getDuration());
            EditProjectProvider.addVideoLayer(p.id, clip);
        }
        ContentValues v = new ContentValues();
        // create_date is overwritten through the content resolver, matching the row by _id, after
        // the project is made.
        v.put("create_date", createDate);
        RuntimeEnvironment.getApplication().getContentResolver().update(EditProjectProvider.PROJECT_URI, v,
                "_id=?", new String[]{"" + p.id});
        return p;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void projectsShowByDayAndOpenInTheEditor() throws Exception {
        String a = EditingFixture.video("a.mp4", 5000, 2, 20000);
        long now = System.currentTimeMillis();
        // Four projects: one 3 days old, one DAY/1000 = 86,400 ms old, one with no clips made now,
        // and the newest with two clips.
        VideoProject old = project(now - 3 * DAY, a);
        project(now - DAY / 1000, a);
        project(now);
        VideoProject newest = project(now, a, a);

        ProjectActivity list = EditingFixture.projects(driver, server);
        String texts = AppDriver.texts(list.getWindow().getDecorView());
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy");
        // Today's date heading comes before the heading from 3 days ago, so newer days are listed
        // first.
        assertTrue(texts, texts.indexOf(f.format(new Date(now))) < texts.indexOf(f.format(new Date(now - 3 * DAY))));
        // Titles show the id plus one in two digits and the clip count in parentheses: an id of 3
        // shows as Project 04 (2).
        assertTrue(texts, texts.contains(String.format("Project %02d (2)", newest.id + 1)));
        assertTrue(texts, texts.contains(String.format("Project %02d (1)", old.id + 1)));
        // The clipless project was made just before the newest, so its id is newest.id and its
        // title would read Project newest.id (0).
        assertFalse("a project without clips is left out", texts.contains(String.format("Project %02d (0)", newest.id)));

        EditingActivity editor = EditingFixture.openFirst(driver, list);
        // Opening the first entry opens the newest project with both of its clips.
        assertEquals(newest.id, EditingActivity.currentProject.id);
        assertEquals(2, VideoEditor.clips.size());
        editor.findViewById(R.id.editing_btn_back).performClick();
        driver.await(ProjectActivity.class);

        // With its clip file deleted, the newest project fails to open: the dialog shows the
        // project error, the error flag is stored and the list stays on top.
        new File(a).delete();
        // The thumbnails reappear after the return from the editor, so they are awaited before the
        // tap.
        driver.until(2000, () -> !EditingFixture.views(list, R.id.project_img_thumbnail).isEmpty());
        EditingFixture.views(list, R.id.project_img_thumbnail).get(0).performClick();
        assertEquals(list.getString(R.string.editing_message_project_error), driver.answer(AlertDialog.BUTTON_POSITIVE));
        assertTrue("the error is stored", EditProjectProvider.getProject(newest.id).error);
        assertTrue(driver.top() instanceof ProjectActivity);
    }

    @Test
    public void editModeDeletesTheSelectedProjects() throws Exception {
        String a = EditingFixture.video("a.mp4", 5000, 2, 20000);
        VideoProject keep = project(System.currentTimeMillis(), a);
        VideoProject gone = project(System.currentTimeMillis(), a);
        ProjectActivity list = EditingFixture.projects(driver, server);

        // The title button enters edit mode, the first thumbnail is selected, and the same button
        // again deletes it.
        list.findViewById(R.id.project_title_right_txtbtn).performClick();
        EditingFixture.views(list, R.id.project_img_thumbnail).get(0).performClick();
        list.findViewById(R.id.project_title_right_txtbtn).performClick();
        driver.until(1000, () -> false);

        // The first thumbnail was gone's, the later of the two projects, and one thumbnail is
        // left.
        assertNull(EditProjectProvider.getProject(gone.id));
        assertNotNull(EditProjectProvider.getProject(keep.id));
        assertEquals(1, EditingFixture.views(list, R.id.project_img_thumbnail).size());
    }

    /**
     * Needs at least one path, because paths[0] builds the ClipData and the rest are added as
     * items.
     */
    private static Intent picked(String... paths) {
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("videos", Uri.fromFile(new File(paths[0])));
        for (int i = 1; i < paths.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(new File(paths[i]))));
        }
        data.setClipData(clip);
        return data;
    }

    /**
     * Taps My albums, checks that the started intent is ACTION_GET_CONTENT and feeds the picked
     * data back as RESULT_OK. It returns the message of a dialog if one appears and null if none
     * does.
     */
    private CharSequence pick(ProjectActivity list, Intent data) throws Exception {
        list.findViewById(R.id.project_btn_myalbums).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, data);
        return driver.dialog() == null ? null : driver.answer(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedVideosPassTheFormatChecksIntoANewProject() throws Exception {
        ProjectActivity list = EditingFixture.projects(driver, server);
        // Each bad file differs from a good one in a single argument: the .mov extension, 6 in
        // place of 2, or 500 in place of 5000.
        String mov = EditingFixture.video("b.mov", 5000, 2, 20000);
        String surround = EditingFixture.video("c.mp4", 5000, 6, 20000);
        String tiny = EditingFixture.video("d.mp4", 500, 2, 20000);
        String a = EditingFixture.video("a.mp4", 5000, 2, 20000);
        String b = EditingFixture.video("b.mp4", 7000, 2, 20000);

        assertEquals(list.getString(R.string.editing_noti_format_not_supported_mp4), pick(list, picked(mov)));
        assertEquals(list.getString(R.string.editing_noti_format_not_supported_channel), pick(list, picked(surround)));
        assertEquals(list.getString(R.string.editing_noti_video_time_lack), pick(list, picked(tiny)));
        // Two files that fail for different reasons get the general not-supported message instead
        // of either specific one.
        assertEquals(list.getString(R.string.editing_noti_format_not_supported), pick(list, picked(mov, surround)));
        // None of the four rejected picks left the project list.
        assertTrue(driver.top() instanceof ProjectActivity);

        // A pick with some good files shows no dialog: the .mov is dropped, and a new project with
        // a and b, in that order, opens in the editor.
        assertNull(pick(list, picked(a, mov, b)));
        EditingActivity editor = driver.await(EditingActivity.class);
        VideoProject stored = EditProjectProvider.getProject(EditingActivity.currentProject.id);
        assertEquals(2, stored.clips.size());
        assertEquals(Arrays.asList(a, b), Arrays.asList(stored.clips.get(0).getPath(), stored.clips.get(1).getPath()));
        // b's trim end is its full 7000 ms.
        assertEquals(7000, stored.clips.get(1).getTrimEnd());
    }

    @Test
    public void limitsOnTotalTimeAndSize() throws Exception {
        // a and b together run 200000 + 100001 = 300001 ms. big is one byte over 1L << 30 =
        // 1,073,741,824, and small is 10 * 1024 - 1 = 10239 bytes.
        String a = EditingFixture.video("a.mp4", 200000, 2, 20000);
        String b = EditingFixture.video("b.mp4", 100001, 2, 20000);
        String big = EditingFixture.video("big.mp4", 5000, 2, (1L << 30) + 1);
        String small = EditingFixture.video("small.mp4", 5000, 2, 10 * 1024 - 1);
        // 0 means the list passes the limits.
        assertEquals(0, VideoFormatChecker.checkLimits(Arrays.asList(a)));
        assertEquals(1008, VideoFormatChecker.checkLimits(Arrays.asList(a, b)));
        assertEquals(1009, VideoFormatChecker.checkLimits(Arrays.asList(big)));
        assertEquals(1011, VideoFormatChecker.checkLimits(Arrays.asList(small)));
        // small fails alone but passes next to a, so the size floor is not checked file by file.
        assertEquals(0, VideoFormatChecker.checkLimits(Arrays.asList(small, a)));
    }
}
