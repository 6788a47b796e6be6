/*
 * Tests the player's overflow menu, opened in landscape by tapping the rotation button first.
 * menu() taps the more button and fires the popup's item listener for the item whose title matches
 * exactly. share() goes from that menu to the share sheet, taps the slot with the given label,
 * waits for the short-URL request and returns the next activity the sheet started, or null when
 * the sheet only finished. The tests cover the share targets, a caption edit saved on the server,
 * deletion that returns a DELETE result and reloads home, and reporting for a user who does not
 * own the video.
 */
package com.norremex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norremex.android.AppDriver;
import com.norremex.android.MainActivity;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.vplayer.EditCaptionActivity;
import com.norremex.android.vplayer.EditCaptionPopupActivity;
import com.norremex.android.vplayer.VideoDetailActivity;
import com.norremex.android.vplayer.VideoShareActivity;
import com.norremex.standin.ApiServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;

/** The player's menu: jobs 42 (share sheet), 43 (caption editor), report and delete. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {
    /**
     * Rebuilt before each test, so edits to its tables, such as removed caption lists or a deleted
     * video, do not carry into the next test.
     */
    private ApiServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** Opens the player's menu (in landscape, where it shows) and picks the item titled so. */
    private void menu(VideoDetailActivity a, String title) throws InterruptedException {
        a.findViewById(R.id.player_more_button).performClick();
        assertTrue(driver.until(3000, () -> ShadowPopupMenu.getLatestPopupMenu() != null));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().toString().equals(title)) {
                // Calls the popup's stored listener directly, which is what a tap on the item
                // triggers, without drawing the menu.
                Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Shares through the sheet's button labelled so; the sheet closes after most. */
    private Intent share(VideoDetailActivity a, String label) throws InterruptedException {
        menu(a, a.getString(R.string.video_detail_menu_share));
        VideoShareActivity sheet = driver.await(VideoShareActivity.class);
        // The six slots are checked in order; a slot's text is trimmed before it is compared with
        // the label.
        for (int slot : new int[] {R.id.share_slot1, R.id.share_slot2, R.id.share_slot3, R.id.share_slot4, R.id.share_slot5, R.id.share_slot6}) {
            View v = sheet.findViewById(slot);
            if (AppDriver.texts(v).trim().equals(label)) {
                // Drains activities the sheet started earlier, so the next one read after the
                // click is the one this click started.
                while (Shadows.shadowOf(sheet).getNextStartedActivity() != null) {
                    // what was started before
                }
                v.performClick();
                // After the first share of a test the server already has a shortUrl request, so
                // this wait only holds back the first share.
                assertTrue(driver.until(5000, () -> server.last("/api/v1/shortUrl") != null));
                Intent[] sent = new Intent[1];
                // Stops on a started activity or on the sheet finishing; copying starts nothing,
                // so sent stays null for it. The wait's result is not checked, and null is
                // returned on timeout.
                driver.until(5000, () -> (sent[0] = Shadows.shadowOf(sheet).getNextStartedActivity()) != null || sheet.isFinishing());
                driver.follow();
                return sent[0];
            }
        }
        throw new AssertionError("no share button " + label);
    }

    @Test
    public void theShareSheetCopiesAndSharesTheShortUrl() throws Exception {
        VideoDetailActivity a = PlayerFixture.open(driver, server, null, "Morning run by the river");
        // The related-list request marks the screen as loaded before the menu is used.
        assertTrue(driver.until(5000, () -> server.last("/api/v1/video/relatedVideoList") != null));
        // Switches to landscape, where the menu button shows.
        a.findViewById(R.id.change_rotation_button).performClick();
        String url = "https://api.videoapp.example/s/3ux"; // 5001 in base 36

        // Copying starts no activity and leaves the short URL as the clipboard's first item.
        assertNull(share(a, a.getString(R.string.share_copy)));
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Intent more = share(a, a.getString(R.string.share_more));
        // The "more" button's intent wraps the plain text intent in EXTRA_INTENT, as a chooser
        // does.
        assertEquals(url, ((Intent) more.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        Intent tweet = share(a, a.getString(R.string.share_twitter));
        // The message text contains the URL but may carry more, so only containment is checked.
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains(url));
        Intent qq = share(a, a.getString(R.string.share_qq)); // not installed: its store page
        assertEquals("market://details?id=com.tencent.mobileqq", qq.getDataString());
        Intent facebook = share(a, a.getString(R.string.share_facebook));
        // This target goes to the SDK's own activity, with the link under params inside the
        // protocol arguments bundle.
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertEquals(url, facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
    }

    @Test
    public void theOwnerEditsTheCaptions() throws Exception {
        JsonArray lists = server.find("subtitles", "videoId", "5010").getAsJsonArray("subtitleList");
        // Index 3 is removed before index 2; removing 2 first would shift the old index 3 down to
        // 2 and drop the wrong list.
        lists.remove(3);
        lists.remove(2); // Korean and English captions only
        // User 1001 is the video's owner, so the menu offers editing.
        VideoDetailActivity a = PlayerFixture.open(driver, server, "1001", 5010);
        assertTrue(driver.until(5000, () -> server.last("/api/v1/video/relatedVideoList") != null));
        a.findViewById(R.id.change_rotation_button).performClick();
        // A predicate that is never true just lets the main looper run for 500 ms.
        driver.until(500, () -> false);

        menu(a, "Edit captions");
        EditCaptionActivity editor = driver.await(EditCaptionActivity.class);
        assertEquals("Edit captions\nSave\n", AppDriver.texts(editor.findViewById(R.id.edit_caption_title_area)));
        ViewPager pager = (ViewPager) editor.findViewById(R.id.edit_caption_viewpager);
        assertTrue(driver.until(5000, () -> pager.getAdapter() != null));
        // Visits every tab and ends on tab 0, whose Korean caption row is looked up next.
        for (int tab = 3; tab >= 0; tab--) { // every language's tab, empty where it has no captions
            pager.setCurrentItem(tab);
            driver.until(300, () -> false);
        }
        // row() from PlayerPartsTest searches the pager's lists; the tap on the caption's layout
        // opens the popup editor.
        PlayerPartsTest.row(driver, editor.findViewById(R.id.edit_caption_viewpager), "거의 다 왔어").findViewById(R.id.edit_caption_layout).performClick();
        EditCaptionPopupActivity popup = driver.await(EditCaptionPopupActivity.class);
        ((EditText) popup.findViewById(R.id.dialog_edit_caption_subtitle)).setText("거의 도착");
        popup.findViewById(R.id.dialog_edit_caption_ok).performClick();
        // OK closes the popup and returns to the editor, whose title area also shows Save.
        driver.await(EditCaptionActivity.class);
        // The right area of the editor's title bar saves, after the confirmation that answer
        // accepts.
        editor.findViewById(R.id.component_right_area).performClick();
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(driver.until(5000, () -> server.last("/api/v1/subtitle/update") != null));
        JsonObject ko = server.find("subtitles", "videoId", "5010").getAsJsonArray("subtitleList").get(0).getAsJsonObject();
        // The edit lands in the Korean list, which is index 0, as its second subtitle's body.
        assertEquals("거의 도착", ko.getAsJsonArray("subtitles").get(1).getAsJsonObject().get("body").getAsString());
        // Destroys the player so its overlay poll threads end.
        PlayerFixture.destroy(driver);
    }

    @Test
    public void theOwnerDeletesTheVideoSoHomeReloads() throws Exception {
        VideoDetailActivity a = PlayerFixture.open(driver, server, "1001", "Morning run by the river");
        assertTrue(driver.until(5000, () -> server.last("/api/v1/video/relatedVideoList") != null));
        a.findViewById(R.id.change_rotation_button).performClick();
        driver.until(500, () -> false);
        // Home loads counted before the delete, so any later increase proves home reloaded.
        long homeLoads = server.received().stream().filter(r -> r.path.equals("/api/v2/main")).count();
        menu(a, a.getString(R.string.video_detail_menu_delete));
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        MainActivity main = driver.await(MainActivity.class);
        // The player hands MainActivity an OK result with action DELETE, which triggers the reload
        // checked below.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        assertEquals("DELETE", Shadows.shadowOf(a).getResultIntent().getAction());
        // The deleted video is gone from the server's videos table.
        assertNull(server.find("videos", "videoId", "5001"));
        assertTrue(driver.until(5000, () -> server.received().stream().filter(r -> r.path.equals("/api/v2/main")).count() > homeLoads));
    }

    @Test
    public void othersReportTheVideoInsteadOfDeletingIt() throws Exception {
        // User 1002 does not own the video, so the menu offers report in place of delete.
        VideoDetailActivity a = PlayerFixture.open(driver, server, "1002", "Morning run by the river");
        assertTrue(driver.until(5000, () -> server.last("/api/v1/video/relatedVideoList") != null));
        menu(a, a.getString(R.string.video_detail_menu_report));
        assertTrue(driver.until(5000, () -> server.last("/api/v1/report/reportVideo") != null));
        // The report names the video that is open.
        assertEquals("5001", server.last("/api/v1/report/reportVideo").param("videoId"));
        driver.until(1000, () -> false); // its answer
        // The menu is opened again and read directly; none of its items may carry the delete
        // title.
        a.findViewById(R.id.player_more_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            assertTrue(!menu.getMenu().getItem(i).getTitle().toString().equals(a.getString(R.string.video_detail_menu_delete)));
        }
    }
}
