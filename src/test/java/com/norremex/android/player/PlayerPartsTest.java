/*
 * Tests the player's info header, the related-video list and the products tab against the scripted
 * server, plus the description ellipsizer on its own. row() and find() search a view tree depth
 * first for a list row containing a text, polling for up to 10 s because lists fill after network
 * answers; PlayerMenuTest uses row() as well. Pick and fan taps are checked through the server's
 * tables, and taps that leave the screen are checked through started intents, the finishing state
 * or the fragment stack.
 */
package com.norremex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import com.norremex.android.AppDriver;
import com.norremex.android.FragmentStackManager;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.fragment.CategoryFragment;
import com.norremex.android.search.SearchResultActivity;
import com.norremex.android.util.TextEllipsizer;
import com.norremex.android.vplayer.VideoDetailActivity;
import com.norremex.standin.ApiServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 37, 38, 40: the info header, the related videos and the products tab. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPartsTest {
    /**
     * A fresh scripted server per test, so table changes such as picks and fans start from the
     * same data.
     */
    private ApiServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /**
     * The view must be a TextView; any other type throws ClassCastException.
     */
    private String text(VideoDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row showing the text in a list (a RecyclerView) under root, once there is one. */
    public static View row(AppDriver d, View root, String text) throws InterruptedException {
        // The array lets the lambda hand back the row; until's result is ignored and assertNotNull
        // gives the failure message.
        View[] found = new View[1];
        d.until(10000, () -> (found[0] = find(root, text)) != null);
        assertNotNull("no row " + text, found[0]);
        return found[0];
    }

    /**
     * Only direct children of a RecyclerView count as rows, and a RecyclerView's rows are not
     * searched deeper. Other groups are searched child by child and the first match wins; a plain
     * view yields null.
     */
    private static View find(View v, String text) {
        if (v instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) v).getChildCount(); i++) {
                if (AppDriver.texts(((RecyclerView) v).getChildAt(i)).contains(text)) {
                    return ((RecyclerView) v).getChildAt(i);
                }
            }
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View row = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    @Test
    public void infoHeaderShowsTheVideoAndPicksFansSearchesAndOpensTheCategory() throws Exception {
        String description = "A short clip: morning run by the river.\nFive kilometres at dawn.\nShot on a phone.\nNo music.\nThanks for watching.";
        // Set before the screen opens, so the header loads this five-line text and starts
        // collapsed.
        server.find("videos", "videoId", "5001").addProperty("videoDescription", description);
        VideoDetailActivity a = PlayerFixture.open(driver, server, "1002", "Morning run by the river");
        assertTrue(driver.until(10000, () -> text(a, R.id.detail_view_info_header_text_watched).equals("101 Views"))); // Ben's first view counts
        assertEquals("0 PICKs", text(a, R.id.detail_view_info_header_text_pick));
        assertEquals("a long description first shows collapsed, with the open button", View.VISIBLE, a.findViewById(R.id.detail_view_info_header_open_btn).getVisibility());
        // Collapsed, the description spans at most two lines.
        assertTrue(((TextView) a.findViewById(R.id.detail_view_info_header_content_text)).getLineCount() <= 2);
        a.findViewById(R.id.detail_view_info_header_open_btn).performClick();
        assertEquals(description, text(a, R.id.detail_view_info_header_content_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.detail_view_info_header_close_btn).getVisibility());
        a.findViewById(R.id.detail_view_info_header_close_btn).performClick();
        assertEquals("closed again", View.VISIBLE, a.findViewById(R.id.detail_view_info_header_open_btn).getVisibility());
        // Each tag is followed by a space, including the last.
        assertEquals("#run #river ", text(a, R.id.detail_view_info_header_content_sharp_full));
        assertEquals("Ada Lane", text(a, R.id.detail_view_info_header_fan_text_title));
        assertEquals("1 FAN", text(a, R.id.detail_view_info_header_fan_text_fan));

        a.findViewById(R.id.detail_view_info_header_pick_btn).performClick();
        assertTrue(driver.until(5000, () -> server.table("picks").size() == 1));
        // The pick is stored under the signed-in user's number.
        assertEquals("1002", server.table("picks").get(0).getAsJsonObject().get("uno").getAsString());
        driver.until(1000, () -> false); // the answer reaches the screen
        a.findViewById(R.id.detail_view_info_header_pick_btn).performClick();
        // A second tap removes the pick, so toggling needs the first answer on screen.
        assertTrue("picked: the second tap un-picks", driver.until(5000, () -> server.table("picks").size() == 0));

        a.findViewById(R.id.detail_view_info_header_fan_plus_btn).performClick(); // Ben is already Ada's fan
        // The first tap un-fans, emptying the fans table.
        assertTrue(driver.until(5000, () -> server.table("fans").size() == 0));
        driver.until(1000, () -> false);
        a.findViewById(R.id.detail_view_info_header_fan_plus_btn).performClick();
        assertTrue(driver.until(5000, () -> server.table("fans").size() == 1));

        a.findViewById(R.id.detail_view_info_header_share_btn).performClick();
        // The header's share button only shows the service-end notice; answer accepts it and
        // returns its text.
        assertEquals(a.getString(R.string.service_end), driver.answer(AlertDialog.BUTTON_POSITIVE).toString());

        TextView tags = (TextView) a.findViewById(R.id.detail_view_info_header_content_sharp_full);
        ClickableSpan[] spans = ((Spanned) tags.getText()).getSpans(0, tags.length(), ClickableSpan.class);
        // The second clickable span is the second tag, so the search keyword below is "river".
        spans[1].onClick(tags);
        android.content.Intent search = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult().intent; // not opened: search is its own area
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("river", search.getStringExtra("keyword"));

        a.findViewById(R.id.detail_view_info_header_content_category).performClick();
        assertTrue(driver.until(5000, () -> a.isFinishing()));
        // A category tap finishes the player and leaves a CategoryFragment as the content
        // fragment.
        assertTrue(FragmentStackManager.INSTANCE.getContentFragment() instanceof CategoryFragment);
    }

    @Test
    public void aCollapsedDescriptionKeepsTwoWholeLines() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        // One pixel wider than "hello world", so that phrase is the most a line can hold.
        float w = tv.getPaint().measureText("hello world") + 1;
        // the callers pass the tag preview's line count: 0 with no tag line above
        assertEquals("one wrap fits two lines", "hello world\nfoo", TextEllipsizer.ellipsizeWrapped(tv, "hello world foo", w, 0));
        // This text needs more than two lines, so the result is cut to two and ends with "...".
        String longer = TextEllipsizer.ellipsizeWrapped(tv, "hello world foo bar baz qux quux corge", w, 0);
        String[] lines = longer.split("\n");
        assertTrue(longer, lines.length <= 2 && longer.endsWith("..."));
        assertEquals("line 1 stays whole", "hello world", lines[0]);
    }

    @Test
    public void aRelatedVideoTapPlaysIt() throws Exception {
        VideoDetailActivity a = PlayerFixture.open(driver, server, null, "Morning run by the river");
        // The title is read from the server's table, so the test follows the data.
        String title = server.find("videos", "videoId", "5004").get("title").getAsString();
        row(driver, a.findViewById(R.id.relation_recyclerView), title).performClick();
        assertTrue(driver.until(10000, () -> server.last("/api/v1/video/5004") != null));
        assertTrue(driver.until(10000, () -> text(a, R.id.detail_view_info_header_title).equals(title)));
        // The shadow's path switches to video 5004's media file.
        assertEquals("https://api.service.example/media/5004.mp4", org.robolectric.Shadows.shadowOf(PlayerFixture.player(a)).getVideoPath());
        // playHistory is static and records the video that was playing before the tap.
        assertEquals("the video before goes to the history", 5001L, (long) VideoDetailActivity.playHistory.get(0));
    }

    @Test
    public void productsTabListsTheVideosProductsAndATapOpensItsPage() throws Exception {
        VideoDetailActivity a = PlayerFixture.open(driver, server, null, 5010);
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.video_detail_pager)).setCurrentItem(1);
        // Waiting for both rows confirms the tab lists both of the video's products.
        row(driver, a.findViewById(R.id.product_recyclerView), "Water bottle");
        row(driver, a.findViewById(R.id.product_recyclerView), "Trail shoes").performClick();
        driver.follow();
        // The product page opens with the product's URL in the "url" extra.
        assertEquals("https://api.shop.example/product/701", driver.top().getIntent().getStringExtra("url"));
        // Destroys the player so its poll threads end.
        PlayerFixture.destroy(driver);
    }
}
