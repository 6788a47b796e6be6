/*
 * Robolectric tests drive the video editor through its screens, checking both the live clips in
 * VideoEditor and what EditProjectProvider holds after the project is left and reopened. Each test
 * seeds a project with ProjectListTest.project, opens the project list and then the first project
 * through EditingFixture, and acts on views found by id or by class. find walks the view tree to
 * reach views that have no id of their own. drag feeds a four-event touch gesture with pauses
 * between the events. The tests rely on setUp having prepared the server and the provider before
 * any fixture call.
 */
package com.norremex.android.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.norremex.android.AppDriver;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.editing.clip.VideoClip;
import com.norremex.android.editing.view.ClipListView;
import com.norremex.android.editing.view.LayerView;
import com.norremex.android.editing.view.SubtitleTrackLayout;
import com.norremex.android.editing.view.SubtitleView;
import com.norremex.android.editing.view.TrimLayout;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.standin.ApiServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Job 52: the editor, opened from the project list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    private ApiServer server;
    /**
     * until(ms, condition) returns whether the condition came true in time, and with () -> false
     * it serves as a plain pause of that many milliseconds.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // The provider is set up before any test creates a project in it.
        EditingFixture.provider();
    }

    /**
     * Depth-first and pre-order: the view itself wins if it is of the class, otherwise the first
     * match among its children in child order, or null when the subtree holds none. Visibility is
     * not checked, so a hidden view can be returned.
     */
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger on the view from one screen x to another, with frames drawn between the events. */
    void drag(View v, float fromX, float toX) throws Exception {
        // Every event shares this down time, and the event times step by 50 ms: 0, 50, 100 and 150
        // after it.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Only the DOWN is at fromX; both MOVEs and the UP are at toX, so the whole distance
            // is covered in the first move. y stays at 10 and meta state at 0.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], i == 0 ? fromX : toX, 10, 0));
            // Lets queued UI work and frames run for 100 ms before the next event.
            driver.until(100, () -> false);
        }
    }

    @Test
    public void editsAreStoredAndShowWhenTheProjectIsReopened() throws Exception {
        // Clips of 5000 and 7000 ms; ProjectListTest.project sets each trim end to the clip's full
        // duration.
        String a = EditingFixture.video("a.mp4", 5000, 2, 20000);
        String b = EditingFixture.video("b.mp4", 7000, 2, 20000);
        // Created at the current time, so it is the newest project and the one openFirst opens, as
        // ProjectListTest shows.
        VideoProject p = ProjectListTest.project(System.currentTimeMillis(), a, b);
        ProjectActivity list = EditingFixture.projects(driver, server);
        EditingActivity editor = EditingFixture.openFirst(driver, list);

        assertEquals(a, VideoEditor.clips.get(0).getPath());
        assertEquals(b, VideoEditor.clips.get(1).getPath());
        editor.findViewById(R.id.editing_btn_play).performClick();

        // trim the first clip's head as far as it goes: 2 seconds stay
        TrimLayout trim = find(editor.findViewById(R.id.editing_time_bar), TrimLayout.class);
        // Child 1 of the trim layout's child 1 is taken as the left handle, so this lookup depends
        // on TrimLayout's child order.
        View leftHandle = ((ViewGroup) trim.getChildAt(1)).getChildAt(1);
        // The 1000 px drag hits the limit: trimStart lands near 3000 of 5000 ms, leaving 2000 ms.
        drag(leftHandle, 0, 1000);
        VideoClip first = VideoEditor.clips.get(0);
        // The 20 ms tolerance covers rounding from pixel to time.
        assertEquals("2 seconds stay, to the pixel", 3000, first.getTrimStart(), 20);
        assertEquals(5000, first.getTrimEnd());

        // The subtitle button adds a SubtitleView to the overlay, and its EditText takes the text,
        // which the Done action commits.
        editor.findViewById(R.id.editing_btn_subtitle).performClick();
        SubtitleView subtitle = find(editor.findViewById(R.id.editing_overlay), SubtitleView.class);
        EditText text = find(subtitle, EditText.class);
        text.setText("Hello lake");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue("the subtitle bar shows the text", AppDriver.texts(find(editor.findViewById(R.id.editing_scroller), SubtitleTrackLayout.class)).contains("Hello lake"));
        // One product layer, one rotation and one mirror; the stored project later shows one
        // product item, 90 degrees and isMirrored.
        editor.findViewById(R.id.editing_btn_product).performClick();
        editor.findViewById(R.id.editing_btn_rotate).performClick();
        editor.findViewById(R.id.editing_btn_mirror).performClick();

        // The filter list comes from the server after the editor opens, so both the request and
        // the three rows are awaited.
        assertTrue(driver.until(5000, () -> server.last("/api/v1/filter/list") != null));
        RecyclerView filters = editor.findViewById(R.id.editing_filter_list);
        assertTrue(driver.until(5000, () -> filters.getChildCount() == 3));
        // Row 2 holds the filter named Mono, as the preview check below shows.
        find(filters.getChildAt(2), android.widget.ImageView.class).performClick();
        driver.until(300, () -> false);
        assertEquals("the preview draws with it", "Mono", EditingFixture.previewFilter(editor).getFilterInfo().filterName);

        // After trim, subtitle, product, rotate, mirror and filter, the undo history holds one
        // entry, so only the trim records one.
        assertEquals("the trim is recorded", 1, EditProjectProvider.getProject(p.id).undoHistory.size());
        // undo puts the trim back
        editor.findViewById(R.id.editing_btn_undo).performClick();
        // Undo puts trimStart back from about 3000 to 0.
        assertEquals(0, first.getTrimStart());

        // Save starts EncodingActivity for a result, and its extras carry the gallery flag, the
        // subtitle texts and the product list.
        editor.findViewById(R.id.editing_btn_save).performClick();
        ShadowActivity.IntentForResult export = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EncodingActivity.class.getName(), export.intent.getComponent().getClassName());
        assertTrue(export.intent.getBooleanExtra("savetogallery", false));
        assertEquals("Hello lake", export.intent.getStringArrayListExtra("subtitles").get(0));
        assertEquals(1, export.intent.getStringArrayListExtra("products").size());

        // Going back stores the edits and returns to the project list, so the provider is read
        // only after the list is on top.
        editor.findViewById(R.id.editing_btn_back).performClick();
        driver.await(ProjectActivity.class);
        VideoProject stored = EditProjectProvider.getProject(p.id);
        assertEquals("Hello lake", stored.subtitleItems.get(0).getText());
        assertEquals(1, stored.productItems.size());
        // The filter is stored both by id and by name.
        assertEquals(2, stored.filtergroupId);
        assertEquals("Mono", stored.filtergroupName);
        assertEquals(90, stored.clips.get(0).getRotationDegrees());
        assertTrue(stored.clips.get(0).isMirrored());
        // With its only entry undone, the history is stored as null, not as an empty list.
        assertNull("the undone trim's record is gone", stored.undoHistory);

        // Reopened from the same list activity, so the editor loads from the provider again.
        EditingActivity again = EditingFixture.openFirst(driver, list);
        // Yields 1 only when a SubtitleView is found in the overlay, so the subtitle is restored
        // on reopen.
        assertEquals(1, find(again.findViewById(R.id.editing_overlay), SubtitleView.class) == null ? 0 : 1);
        assertEquals(90, VideoEditor.clips.get(0).getRotationDegrees());
        // The restored filter reaches the preview only after the editor opens, hence the wait.
        assertTrue(driver.until(5000, () -> "Mono".equals(EditingFixture.previewFilter(again).getFilterInfo().filterName)));
    }

    @Test
    public void deleteAfterTheSubtitleBarIsDeselectedKeepsTheSubtitle() throws Exception {
        // One 5000 ms clip is enough, since only the subtitle is edited.
        VideoProject p = ProjectListTest.project(System.currentTimeMillis(), EditingFixture.video("a.mp4", 5000, 2, 20000));
        EditingActivity editor = EditingFixture.openFirst(driver, EditingFixture.projects(driver, server));
        editor.findViewById(R.id.editing_btn_subtitle).performClick();
        EditText text = find(find(editor.findViewById(R.id.editing_overlay), SubtitleView.class), EditText.class);
        text.setText("Hello lake");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        SubtitleTrackLayout track = find(editor.findViewById(R.id.editing_scroller), SubtitleTrackLayout.class);
        // tap the bar to select it, tap it again to deselect it, then press delete
        for (int i = 0; i < 2; i++) {
            // The first tap selects the subtitle bar and the second deselects it, with a 300 ms
            // pause after each.
            find(track, LayerView.class).performClick();
            driver.until(300, () -> false);
        }
        // Delete is pressed with nothing selected.
        editor.findViewById(R.id.editing_btn_delete).performClick();
        driver.until(300, () -> false);

        // driver.top is the activity on top; the delete neither left the editor nor started
        // finishing it.
        assertTrue("the editor is still open", driver.top() == editor && !editor.isFinishing());
        assertTrue("the bar still shows", AppDriver.texts(track).contains("Hello lake"));
        // The subtitle also survives in the provider, not only on the track.
        assertEquals("Hello lake", EditProjectProvider.getProject(p.id).subtitleItems.get(0).getText());
    }

    @Test
    public void aTransitionIsPickedOnItsThumbAndStoredOnTheClip() throws Exception {
        // Two clips, so there is a transition thumb after the first clip.
        VideoProject p = ProjectListTest.project(System.currentTimeMillis(), EditingFixture.video("a.mp4", 5000, 2, 20000),
                EditingFixture.video("b.mp4", 7000, 2, 20000));
        ProjectActivity list = EditingFixture.projects(driver, server);
        EditingActivity editor = EditingFixture.openFirst(driver, list);
        // each tap takes the next of the five types: none, dissolve, slide
        for (int i = 0; i < 2; i++) {
            // Transition thumbs are found by id across the editor, and index 0 belongs to clip 0,
            // whose thumb index is checked.
            EditingFixture.views(editor, R.id.transition_img_thumb).get(0).performClick();
            driver.until(300, () -> false);
        }
        // Two taps from the start land on TRANSITION_SLIDE, and the clip's thumb index holds it.
        assertEquals("what the preview renderer reads", ClipListView.TRANSITION_SLIDE, VideoEditor.clips.get(0).getThumbIndex());
        // The thumb's background follows the choice and is built from img_slide.
        assertEquals(R.drawable.img_slide, shadowOf(EditingFixture.views(editor, R.id.transition_img_thumb).get(0).getBackground()).getCreatedFromResId());

        editor.findViewById(R.id.editing_btn_back).performClick();
        driver.await(ProjectActivity.class);
        // The transition is stored on clip 0 of the project, and after reopening the thumb is
        // drawn from it again.
        assertEquals(ClipListView.TRANSITION_SLIDE, EditProjectProvider.getProject(p.id).clips.get(0).getThumbIndex());
        EditingActivity again = EditingFixture.openFirst(driver, list);
        assertEquals(R.drawable.img_slide, shadowOf(EditingFixture.views(again, R.id.transition_img_thumb).get(0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aFrameIsMarkedStoredAndLaidOverThePreview() throws Exception {
        VideoProject p = ProjectListTest.project(System.currentTimeMillis(), EditingFixture.video("a.mp4", 5000, 2, 20000));
        ProjectActivity list = EditingFixture.projects(driver, server);
        EditingActivity editor = EditingFixture.openFirst(driver, list);
        // Frame at index 2 of the frame list.
        EditingFixture.views(editor, R.id.edit_frame_img).get(2).performClick();
        driver.until(300, () -> false);
        // Only the tapped frame's selected mark is checked visible, at the same index 2.
        assertEquals(View.VISIBLE, EditingFixture.views(editor, R.id.edit_frame_layout_selected).get(2).getVisibility());
        // Index 2 draws the preview frame from img_frame_p03, so the index counts from 0.
        assertEquals(R.drawable.img_frame_p03, shadowOf(EditingFixture.previewFilter(editor).getFrame()).getCreatedFromResId());

        editor.findViewById(R.id.editing_btn_back).performClick();
        driver.await(ProjectActivity.class);
        // The frame is stored as its list index, 2.
        assertEquals(2, EditProjectProvider.getProject(p.id).frameIndex);
        EditingActivity again = EditingFixture.openFirst(driver, list);
        assertEquals(View.VISIBLE, EditingFixture.views(again, R.id.edit_frame_layout_selected).get(2).getVisibility());
        assertEquals(R.drawable.img_frame_p03, shadowOf(EditingFixture.previewFilter(again).getFrame()).getCreatedFromResId());
    }
}
