/*
 * Checks editor rules end to end under Robolectric with native graphics. Each test stores a
 * project holding one 12 s clip, walks from home into the editor for it, drives buttons or the
 * clip adapter, and reads the result back from EditProjectProvider. The tests cover layer
 * placement, clip reordering with undo, and applying and then removing a theme.
 */
package com.norremex.android.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import com.norremex.android.AppDriver;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.editing.view.adapter.ClipDragDropAdapter;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.standin.ApiServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the editor rests on: layer placement and themes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {
    private ApiServer server;
    private final AppDriver driver = new AppDriver();
    private VideoProject project;
    private EditingActivity editor;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        EditingFixture.provider();
        // The clip is registered with the media shadows before the project that points to it is
        // stored, and the provider is set up before both.
        project = ProjectListTest.project(System.currentTimeMillis(), EditingFixture.video("a.mp4", 12000, 2, 20000));
        editor = EditingFixture.openFirst(driver, EditingFixture.projects(driver, server));
    }

    @Test
    public void newLayersDoNotOverlapAndOneThatDoesNotFitIsRefused() throws Exception {
        // The four clicks of each kind alternate between subtitle and product; only the first two
        // of each kind are accepted.
        for (int i = 0; i < 4; i++) {
            editor.findViewById(R.id.editing_btn_subtitle).performClick();
            editor.findViewById(R.id.editing_btn_product).performClick();
        }
        // 12 s is three layer widths; with the gap kept between layers the third no longer fits
        VideoProject stored = EditProjectProvider.getProject(project.id);
        assertEquals(2, stored.subtitleItems.size());
        assertEquals(2, stored.productItems.size());
        // First subtitle spans 0 to 4000 ms; the second starts after 4000 and lasts 4000, so it
        // ends after 8000, and less than a further 4000 ms remains before 12000.
        assertEquals(0, stored.subtitleItems.get(0).getStartTime());
        assertEquals(4000, stored.subtitleItems.get(0).getEndTime());
        assertTrue(stored.subtitleItems.get(1).getStartTime() > 4000);
        assertEquals(4000, stored.subtitleItems.get(1).getEndTime() - stored.subtitleItems.get(1).getStartTime());
        assertTrue(stored.productItems.get(1).getStartTime() > stored.productItems.get(0).getEndTime());
        // The subtitle counter counts accepted layers, not clicks.
        assertEquals(2, stored.subtitleNumber);
    }

    @Test
    public void aDraggedClipIsStoredInItsNewPlaceAndUndoPutsItBack() throws Exception {
        String b = EditingFixture.video("b.mp4", 7000, 2, 20000);
        // The second clip goes straight into storage, so the editor is left and reopened to load
        // the two-clip project.
        EditProjectProvider.addVideoLayer(project.id, clip(b, 1));
        editor.findViewById(R.id.editing_btn_back).performClick();
        editor = EditingFixture.openFirst(driver, driver.await(ProjectActivity.class));
        ClipDragDropAdapter clips = (ClipDragDropAdapter) EditorTest.find(editor.findViewById(R.id.editing_thumbnail_bar), RecyclerView.class).getAdapter();

        clips.move(1, 0); // what the drag library reports while the thumbnail is dragged
        clips.onDrop();
        driver.until(300, () -> false);
        VideoProject stored = EditProjectProvider.getProject(project.id);
        assertEquals(b, stored.clips.get(0).getPath());
        assertEquals(3, stored.undoHistory.get(0).actionType);

        // Undo restores the stored order, so b goes back to index 1.
        editor.findViewById(R.id.editing_btn_undo).performClick();
        driver.until(300, () -> false);
        assertEquals(b, EditProjectProvider.getProject(project.id).clips.get(1).getPath());
    }

    private static com.norremex.android.editing.clip.VideoClip clip(String path, int index) {
        com.norremex.android.editing.clip.VideoClip clip = new com.norremex.android.editing.clip.VideoClip(path);
        // The trim end is set to the full duration, so the whole 7 s clip is used.
        clip.setTrimEnd(clip.getDuration());
        clip.setOrientation(index);
        return clip;
    }

    @Test
    public void aThemeBringsItsFilterAndIntroAndOutroClips() throws Exception {
        // These paths contain a slash, so the fixture stores them under theme/ rather than clips/.
        String intro = EditingFixture.video("theme/intro21.mp4", 1500, 2, 20000);
        String outro = EditingFixture.video("theme/outro21.mp4", 2500, 2, 20000);
        RecyclerView themes = editor.findViewById(R.id.editing_theme_list);
        // Waits for two theme entries; the second is applied here, and the first is clicked at the
        // end of the test.
        driver.until(3000, () -> themes.getChildCount() == 2);
        EditorTest.find(themes.getChildAt(1), ImageView.class).performClick();
        // VideoEditor.clips is a static list; it reaches three once the intro and outro surround
        // the project's own clip.
        TestSupport.waitFor("intro and outro", () -> VideoEditor.clips.size() == 3);

        VideoProject stored = EditProjectProvider.getProject(project.id);
        assertEquals(21, stored.themeId);
        assertEquals("Travel", stored.themeName);
        assertEquals(1, stored.filtergroupId);
        assertEquals(intro, stored.clips.get(0).getPath());
        assertEquals(outro, stored.clips.get(2).getPath());
        assertEquals(2500, stored.clips.get(2).getTrimEnd());
        assertEquals("the theme's transition (dissolve)", 1, stored.clips.get(1).getThumbIndex());
        assertEquals("Warm", EditingFixture.previewFilter(editor).getFilterInfo().filterName);
        driver.until(300, () -> false);
        // Index 1 is the second selection marker in the filter list, checked after a 300 ms pause.
        assertEquals("the filter list marks Warm", View.VISIBLE, EditingFixture.views(editor, R.id.edit_filter_selected).get(1).getVisibility());

        EditorTest.find(themes.getChildAt(0), ImageView.class).performClick();
        driver.until(500, () -> false);
        // Choosing the first theme removes the intro and outro, leaving only the original clip.
        assertEquals(1, EditProjectProvider.getProject(project.id).clips.size());
    }
}
