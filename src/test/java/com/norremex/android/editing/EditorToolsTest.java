/*
 * Tests for the editor's tool screens: the BGM picker, product search, the volume popup and the
 * filter and frame lists. setUp creates a one-clip project and opens it, so each test starts in
 * the editor with project pointing at the stored project. Most tests open a tool, act in the child
 * activity, wait for EditingActivity to return and then read the result from EditProjectProvider.
 * inRow finds a control inside the list row whose texts contain a given label, so rows are picked
 * by what they show and not by their position.
 */
package com.norremex.android.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.norremex.android.AppDriver;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.editing.clip.ProductItem;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.standin.ApiServer;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 53-55: the BGM picker, product search and the volume popup, from the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {
    private ApiServer server;
    private final AppDriver driver = new AppDriver();
    /**
     * Set fresh in setUp for each test; tests read the stored result back through its id.
     */
    private VideoProject project;
    private EditingActivity editor;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        EditingFixture.provider();
        // Created before the project list opens, so the list shows it and openFirst opens it.
        project = ProjectListTest.project(System.currentTimeMillis(), EditingFixture.video("a.mp4", 5000, 2, 20000));
        ProjectActivity list = EditingFixture.projects(driver, server);
        editor = EditingFixture.openFirst(driver, list);
    }

    /** The view of that id inside the list row that shows the text. */
    private static android.view.View inRow(android.app.Activity a, int rowId, String text, int id) {
        // Rows are every view with rowId in the activity, and the first whose texts contain the
        // label wins.
        for (android.view.View row : EditingFixture.views(a, rowId)) {
            if (AppDriver.texts(row).contains(text)) {
                // findViewById also matches the row itself, so passing the row's own id, as the
                // BGM test does, returns the row.
                return row.findViewById(id);
            }
        }
        // A missing row fails with its label instead of a NullPointerException later.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void bgmIsPreviewedDownloadedAndSelected() throws Exception {
        // The path the download is expected to write, under the app's files directory in bgm.
        String local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bgm/City Lights.mp3").getPath();
        // Gives the file a 95000 ms duration for ShadowMediaPlayer, so playing it has media to
        // open; 95000 ms is 1:35.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(95000, 0));

        editor.findViewById(R.id.editing_btn_bgm).performClick();
        BGMSelectActivity picker = driver.await(BGMSelectActivity.class);
        // The picker's list arrives after the activity starts, so the wait comes before any text
        // check.
        assertTrue(driver.until(5000, () -> AppDriver.texts(picker.getWindow().getDecorView()).contains("City Lights")));
        String texts = AppDriver.texts(picker.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Upbeat") && texts.contains("Calm") && texts.contains("1:35"));

        // Selecting the song and confirming before it is downloaded must leave the picker open and
        // not finishing.
        inRow(picker, R.id.bgmselect_layout, "City Lights", R.id.bgmselect_layout).performClick();
        picker.findViewById(R.id.bgmselect_title_right_txtbtn).performClick();
        assertTrue("not downloaded yet: nothing returned", driver.top() == picker && !picker.isFinishing());

        inRow(picker, R.id.bgmselect_layout, "City Lights", R.id.bgmselect_list_btn_down).performClick();
        // Waits until the downloaded file has some bytes, then pauses 500 ms before the row is
        // used again.
        TestSupport.waitFor("the download", () -> new File(local).length() > 0);
        driver.until(500, () -> false);
        // Select, then play the song, then confirm, which returns to the editor.
        inRow(picker, R.id.bgmselect_layout, "City Lights", R.id.bgmselect_layout).performClick();
        inRow(picker, R.id.bgmselect_layout, "City Lights", R.id.bgmselect_list_btn_playpause).performClick();
        driver.until(500, () -> false);
        picker.findViewById(R.id.bgmselect_title_right_txtbtn).performClick();
        driver.await(EditingActivity.class);

        VideoProject stored = EditProjectProvider.getProject(project.id);
        // Exactly one audio clip is stored, holding the local file path and the song's name.
        assertEquals(1, stored.audioClips.size());
        assertEquals(local, stored.audioClips.get(0).getPath());
        assertEquals("City Lights", stored.audioClips.get(0).getName());
    }

    @Test
    public void productLayerIsFilledFromSearch() throws Exception {
        editor.findViewById(R.id.editing_btn_product).performClick();
        // The product button adds a product layer, and tapping its first product_layout opens the
        // search screen.
        EditingFixture.views(editor, R.id.product_layout).get(0).performClick();
        ProductSearchActivity search = driver.await(ProductSearchActivity.class);
        EditText input = search.findViewById(R.id.product_search_title_edit_text);
        input.setText("sneakers");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The result layout becomes visible once the search answers, and the wait below then gives
        // the rows time to fill.
        TestSupport.waitFor("the results", () -> search.findViewById(R.id.product_search_result_layout).getVisibility() == View.VISIBLE);
        assertTrue(driver.until(2000, () -> AppDriver.texts(search.getWindow().getDecorView()).contains("Running sneakers")));
        // The text typed goes to the server as the query parameter.
        assertEquals("sneakers", server.last("/api/v1/shop/searchProduct").param("query"));
        String texts = AppDriver.texts(search.getWindow().getDecorView());
        // The window's texts must hold one sneaker result and must not hold the backpack.
        assertTrue(texts, !texts.contains("Leather backpack") && texts.contains("Canvas sneakers"));

        // Row 1 of the results is the one that comes back stored as Running sneakers.
        EditingFixture.views(search, R.id.product_search_list_main).get(1).performClick();
        driver.until(300, () -> false);
        search.findViewById(R.id.product_search_apply_btn).performClick();
        driver.await(EditingActivity.class);

        // The stored product keeps id, name and sku together.
        ProductItem item = EditProjectProvider.getProject(project.id).productItems.get(0);
        assertEquals(803, item.getProduct().id);
        assertEquals("Running sneakers", item.getProduct().name);
        assertEquals("SH-803", item.getProduct().sku);
    }

    @Test
    public void volumePopupSetsTheBalance() throws Exception {
        editor.findViewById(R.id.editing_btn_volume).performClick();
        VolumeControlPopupActivity popup = driver.await(VolumeControlPopupActivity.class);
        SeekBar bar = popup.findViewById(R.id.dialog_volume_control_seekbar);
        // A new project's volume starts at 0.
        assertEquals(0, bar.getProgress());
        bar.setProgress(75);
        // The popup's ok button uses the dialog_edit_caption_ok id.
        popup.findViewById(R.id.dialog_edit_caption_ok).performClick();
        driver.await(EditingActivity.class);
        // The bar's progress is stored unchanged as the project's volume, 75.
        assertEquals(75, EditProjectProvider.getProject(project.id).volume);
    }

    @Test
    public void chosenFilterAndFrameAreMarkedAndTheFrameLeavesTheVideoSeen() throws Exception {
        RecyclerView filters = editor.findViewById(R.id.editing_filter_list);
        // Rows come from the server, so three rows are awaited before row 2 is tapped.
        assertTrue(driver.until(5000, () -> filters.getChildCount() == 3));
        EditorTest.find(filters.getChildAt(2), ImageView.class).performClick(); // Mono
        EditingFixture.views(editor, R.id.edit_frame_img).get(2).performClick(); // P3
        driver.until(300, () -> false);
        for (View mark : new View[] {filters.getChildAt(2).findViewById(R.id.edit_filter_selected),
                EditingFixture.views(editor, R.id.edit_frame_layout_selected).get(2)}) {
            // isShown needs the mark and every ancestor visible, and the drawable check rules out
            // an empty ImageView.
            assertTrue(mark.isShown() && ((ImageView) mark).getDrawable() != null);
        }
        // the frame the preview lays over the video: an opaque border around a clear middle
        Bitmap frame = EditingFixture.previewFilter(editor).getFrame();
        // The middle pixel has alpha 0, so the video shows through there.
        assertEquals(0, Color.alpha(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));
        // The pixel at x=1, halfway down, has alpha 255.
        assertEquals(255, Color.alpha(frame.getPixel(1, frame.getHeight() / 2)));
    }
}
