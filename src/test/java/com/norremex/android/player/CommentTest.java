/*
 * Robolectric tests of the comment tab in the video player, run against the test API server. One
 * test posts, replies to, edits, reports and deletes comments through the screen, checking the
 * comments table and recorded requests after each step; the other checks paging. Row menus are
 * reached through a private PopupMenu field of CommentRecyclerViewFragment read by reflection, and
 * paging is driven by calling the fragment's private scroll listener directly.
 */
package com.norremex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import com.google.gson.JsonObject;
import com.norremex.android.AppDriver;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.vplayer.CommentEditPopupActivity;
import com.norremex.android.vplayer.CommentRecyclerViewFragment;
import com.norremex.android.vplayer.VideoDetailActivity;
import com.norremex.standin.ApiServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.lang.reflect.Field;

/** Job 39: comments. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    private ApiServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /**
     * Text of the i-th row of the server's comments table.
     */
    private String comment(int i) {
        return server.table("comments").get(i).getAsJsonObject().get("comment").getAsString();
    }

    /**
     * Reads a private field from the first CommentRecyclerViewFragment attached to the activity;
     * null when none is attached.
     */
    private Object field(VideoDetailActivity a, String name) throws Exception {
        Field field = CommentRecyclerViewFragment.class.getDeclaredField(name);
        // The field is private, so access must be opened before reading it.
        field.setAccessible(true);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommentRecyclerViewFragment) {
                return field.get(f);
            }
        }
        return null;
    }

    /** Picks an item of the row menu the comment list shows (a support PopupMenu). */
    private void menu(VideoDetailActivity a, int item) throws Exception {
        ((PopupMenu) field(a, "popupMenu")).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void commentsAreListedPostedRepliedEditedReportedAndDeleted() throws Exception {
        // Opened as user 1001, the author of the comments posted below.
        VideoDetailActivity a = PlayerFixture.open(driver, server, "1001", "Morning run by the river");
        ((ViewPager) a.findViewById(R.id.video_detail_pager)).setCurrentItem(2);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.comment_recyclerView);
        // Waits for a seeded comment, so the list has loaded before posting.
        PlayerPartsTest.row(driver, list, "Where is this river?");

        EditText input = (EditText) a.findViewById(R.id.video_detail_comment_input);
        input.setText("Lovely light");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Two seeded comments plus the new one.
        assertTrue(driver.until(5000, () -> server.table("comments").size() == 3));
        PlayerPartsTest.row(driver, list, "Lovely light");

        // reply to Cleo's comment: it goes right after it
        PlayerPartsTest.row(driver, list, "Where is this river?").findViewById(R.id.detail_comment_comment).performClick();
        input.setText("Up north");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(driver.until(5000, () -> server.table("comments").size() == 4));
        // The reply carries its parent's comment id, 2.
        assertEquals("2", server.last("/api/v1/comment/save").param("parentId"));
        // The reply sits at index 2, right after its parent, which pushes the earlier post to
        // index 3, where the edit check looks for it.
        assertEquals("Up north", comment(2));
        PlayerPartsTest.row(driver, list, "Up north");

        // Tapping a row opens its menu.
        PlayerPartsTest.row(driver, list, "Lovely light").performClick();
        menu(a, R.id.comment_menu_edit);
        CommentEditPopupActivity edit = driver.await(CommentEditPopupActivity.class);
        ((EditText) edit.findViewById(R.id.dialog_edit_caption_subtitle)).setText("Lovely morning light");
        edit.findViewById(R.id.dialog_edit_caption_ok).performClick();
        // The edit changes the row in place at index 3.
        assertTrue(driver.until(5000, () -> "Lovely morning light".equals(comment(3))));
        PlayerPartsTest.row(driver, list, "Lovely morning light");

        PlayerPartsTest.row(driver, list, "Nice pace!").performClick();
        menu(a, R.id.comment_menu_report);
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(driver.until(5000, () -> server.last("/api/v1/report/reportComment") != null));
        // Comment id 1 belongs to the reported row.
        assertEquals("1", server.last("/api/v1/report/reportComment").param("commentId"));
        driver.until(1500, () -> false); // the list reloads

        PlayerPartsTest.row(driver, list, "Lovely morning light").performClick();
        menu(a, R.id.comment_menu_delete);
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        // Deleting the edited post takes the table from four rows back to three.
        assertTrue(driver.until(5000, () -> server.table("comments").size() == 3));
        assertTrue(driver.until(5000, () -> !AppDriver.texts(list).contains("Lovely morning light")));
    }

    @Test
    public void commentsComeInPagesOfTenAndTheNextPageLoadsAtTheEnd() throws Exception {
        // Twelve more comments, ids 3 to 14, on video 5001, all by user 1002 and none a reply.
        for (int i = 3; i <= 14; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("commentId", i);
            c.addProperty("videoId", 5001);
            c.addProperty("uno", "1002");
            c.addProperty("comment", "Comment " + i);
            c.addProperty("replyYn", "N");
            server.table("comments").add(c);
        }
        // Opened with no user number.
        VideoDetailActivity a = PlayerFixture.open(driver, server, null, "Morning run by the river");
        ((ViewPager) a.findViewById(R.id.video_detail_pager)).setCurrentItem(2);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.comment_recyclerView);
        PlayerPartsTest.row(driver, list, "Comment 3");
        // Item count after the first page.
        int first = list.getAdapter().getItemCount();
        // the list reports the user's downward scroll at its end once it has laid that end out
        // (scrolling a list that fits the screen reports nothing); the user scrolls there again
        // while a late answer to the video's request re-binds the info header and the list's
        // height changes
        RecyclerView.OnScrollListener scroll = (RecyclerView.OnScrollListener) field(a, "scrollListener");
        // Each poll scrolls to the last loaded row and reports a 10-pixel downward scroll,
        // repeating until the next page has arrived.
        assertTrue(driver.until(5000, () -> {
            list.scrollToPosition(first - 1);
            scroll.onScrolled(list, 0, 10);
            // With the two seeded comments the video has fourteen, so after a first page of ten
            // the next page brings the last four.
            return list.getAdapter().getItemCount() == first + 4;
        }));
        // The second request's pageToken is 10, the size of the first page.
        assertEquals("10", server.last("/api/v1/comment/list").param("pageToken"));
    }
}
