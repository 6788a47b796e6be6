/*
 * Robolectric tests drive the profile screens end to end against the test API server: each test
 * seeds rows into the server's tables, opens user 1001's own page from the My tab, then clicks
 * through albums, folders, the wallet or video-info editing. Each test then checks both the views
 * on screen and what the server stored or recorded. Waits go through AppDriver.until with a time
 * limit in milliseconds and a condition, and its boolean result is asserted. The private helpers
 * wrap the repeated steps: seeding a pick, opening the page, firing a popup-menu item, picking
 * from a list dialog and reading text out of views.
 */
package com.norremex.android.mypage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norremex.android.player.PlayerPartsTest.row;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.norremex.android.AppDriver;
import com.norremex.android.FragmentStackManager;
import com.norremex.android.MainActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.player.PlayerFixture;
import com.norremex.android.vplayer.VideoDetailActivity;
import com.norremex.standin.ApiServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Jobs 44-48: my page, others' page, album contents, folders, wallet, video info editing. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    /**
     * Set again before every test; tests add rows to its tables and read back the requests it
     * recorded.
     */
    private ApiServer server;
    /**
     * JUnit builds a new instance for each test method, so every test starts with its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /**
     * Adds a picks row tying user number uno to a video; no album id is set here.
     */
    private void pick(String uno, long videoId) {
        JsonObject p = new JsonObject();
        p.addProperty("uno", uno);
        p.addProperty("videoId", videoId);
        server.table("picks").add(p);
    }

    /** Ada's own page through the My tab. */
    private View myPage() throws Exception {
        // Opens the main screen for user number 1001 against this server.
        MainActivity main = driver.home(server, "1001");
        org.robolectric.RuntimeEnvironment.setQualifiers("w360dp-h1400dp"); // the screens it opens show all rows
        main.findViewById(R.id.bottom_menu_btn_my).performClick();
        // The content fragment is swapped after the tab click, so the test waits for it before
        // taking its view.
        assertTrue(driver.until(5000, () -> FragmentStackManager.INSTANCE.getContentFragment() instanceof MyPageFragment));
        View page = FragmentStackManager.INSTANCE.getContentFragment().getView();
        // The profile name shows only once the page's data is in, so returning earlier would hand
        // callers a page without its rows.
        assertTrue(driver.until(5000, () -> AppDriver.texts(page).contains("Ada Lane")));
        return page;
    }

    private void menuItem(int id) {
        // Targets the framework PopupMenu shown most recently, so this must run after the click
        // that opens the menu.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's item listener directly with the item found by id, without touching the
        // popup on screen.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    /** Does the action and picks an item of the list dialog it opens. */
    private void choose(Runnable action, int item) throws InterruptedException {
        // Remembered so the wait below can tell a dialog opened by the action from one that was
        // already the latest; the comparison is by reference.
        android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
        action.run();
        assertTrue(driver.until(5000, () -> ShadowAlertDialog.getLatestDialog() != before));
        // The item index counts from zero in the dialog's list.
        Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
    }

    private static View find(View v, String text) {
        // Depth-first: the view itself is checked first, then each child in order, so the first
        // match in layout order wins; null when nothing contains the text.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views, so only
        // ViewGroups are walked.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String text(View v, int id) {
        // A missing id or a view that is not a TextView throws here, so a wrong id fails the test
        // instead of passing quietly.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String text(android.app.Activity a, int id) {
        // Searches the activity's decor view, so the id is looked up across the whole window.
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void myPageShowsTheProfileAndAlbumsAndOthersPagesTakeAFan() throws Exception {
        // One pick of video 5002 for user 1001, which the picks album opened below must list.
        pick("1001", 5002);
        View page = myPage();
        // Own page: the fan count shows, the wallet button is visible and the fan button hidden;
        // the other user's page checked later has the two buttons the other way round.
        assertEquals("1 " + page.getContext().getString(R.string.my_pick_fan), text(page, R.id.my_page_fan_count));
        assertEquals(View.VISIBLE, page.findViewById(R.id.my_page_wallet_btn).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.my_page_fan_btn).getVisibility());
        // The picks row must show a 1 among its texts.
        assertTrue(AppDriver.texts(row(driver, page, "My picks")).contains("1"));
        row(driver, page, "My picks").performClick();
        AlbumVideoListActivity album = driver.await(AlbumVideoListActivity.class);
        // The title is read from the server's videos table, so the check follows whatever the seed
        // holds.
        row(driver, album.findViewById(R.id.album_video_list_list),
                server.find("videos", "videoId", "5002").get("title").getAsString());
        album.finish();
        driver.follow();
        PublicFunction.openOthersPage(driver.top(), "1001"); // one's own avatar in a home list
        // Opening one's own page raises PublicFunction.openingMyPage at once, and the flag must
        // fall back within three seconds.
        assertTrue(PublicFunction.openingMyPage);
        assertTrue(driver.until(3000, () -> !PublicFunction.openingMyPage));

        // a creator's avatar in the player opens the page of another user, who can be fanned
        driver.stack.clear();
        // Opened as user 1003, so the creator in the header is another user.
        VideoDetailActivity player = PlayerFixture.open(driver, server, "1003", "Morning run by the river");
        assertTrue(driver.until(5000, () -> text(player, R.id.detail_view_info_header_fan_text_title).equals("Ada Lane")));
        player.findViewById(R.id.detail_view_info_header_fan_profile_img).performClick();
        OthersMyActivity others = driver.await(OthersMyActivity.class);
        // The others' page hosts the page fragment under the tag MY.
        View theirs = others.getSupportFragmentManager().findFragmentByTag("MY").getView();
        // Before the tap the button offers to fan; after it the button shows a check mark.
        assertTrue(driver.until(5000, () -> text(theirs, R.id.my_page_fan_btn).equals("FAN +")));
        assertEquals(View.GONE, theirs.findViewById(R.id.my_page_wallet_btn).getVisibility());
        theirs.findViewById(R.id.my_page_fan_btn).performClick();
        assertTrue(driver.until(5000, () -> text(theirs, R.id.my_page_fan_btn).equals("FAN \u2713")));
        // The own page showed one fan; user 1003 becomes the second, so the count reads 2.
        assertTrue(AppDriver.texts(theirs).contains("2 " + others.getString(R.string.my_pick_fan)));

        // Ben is Ada's fan: his page opens at its FAN tab (landing 9), with the video Cleo watched marked
        PublicFunction.dispatchAction(others, "9", "1002");
        // One-element array, because the lambda may only capture effectively final locals but must
        // hand the new view out.
        View[] bens = new View[1];
        // Landing 9 replaces the fragment, so the wait needs a view that is both present and
        // different from the previous one.
        assertTrue(driver.until(5000, () -> (bens[0] = others.getSupportFragmentManager().findFragmentByTag("MY").getView()) != theirs && bens[0] != null));
        TextView watched = row(driver, bens[0], "Morning run by the river").findViewById(R.id.type3_cover_watched);
        assertEquals(View.VISIBLE, watched.getVisibility());
        assertEquals("Watched", watched.getText().toString());
        // A positive width means the label was laid out, and a background must sit behind its
        // text.
        assertTrue("drawn on a shade", watched.getWidth() > 0 && watched.getBackground() != null);
        // The other video in the list carries no watched label.
        assertEquals(View.GONE, row(driver, bens[0], "City lights timelapse").findViewById(R.id.type3_cover_watched).getVisibility());
    }

    @Test
    public void albumContentsFilterByTagMoveDeleteAndPlay() throws Exception {
        // Three picks of user 1001, added in the order 5002, 5003, 5004.
        pick("1001", 5002);
        pick("1001", 5003);
        pick("1001", 5004);
        // A second PICK album, not the default, gives the move dialog a target named Trips.
        JsonObject other = new JsonObject();
        other.addProperty("albumId", 900);
        other.addProperty("uno", "1001");
        other.addProperty("albumName", "Trips");
        other.addProperty("albumType", "PICK");
        other.addProperty("defaultYn", "N");
        server.table("albums").add(other);
        String t2 = server.find("videos", "videoId", "5002").get("title").getAsString();
        String t3 = server.find("videos", "videoId", "5003").get("title").getAsString();
        // The first tag of video 5003 is the filter used below.
        String tag3 = server.find("videos", "videoId", "5003").getAsJsonArray("tags").get(0).getAsJsonObject().get("tagName").getAsString();
        View page = myPage();
        row(driver, page, "My picks").performClick();
        AlbumVideoListActivity album = driver.await(AlbumVideoListActivity.class);
        View list = album.findViewById(R.id.album_video_list_list);
        row(driver, list, t2);

        View tagArea = album.findViewById(R.id.album_video_list_tag_area);
        // The chip is found by its text inside the tag area.
        View tag = find(tagArea, tag3);
        tag.performClick();
        // Selecting the tag must reload the album with that tag name in the tags parameter of the
        // video-list request.
        assertTrue(driver.until(5000, () -> tag3.equals(server.last("/api/v1/album/videoList").param("tags"))));
        // The filtered list must drop video 5002's row.
        assertTrue(driver.until(5000, () -> !AppDriver.texts(list).contains(t2)));

        row(driver, list, t3).findViewById(R.id.type5_more_btn).performClick();
        choose(() -> menuItem(R.id.album_item_menu_move), 1); // "Trips"
        assertTrue(driver.until(5000, () -> server.last("/api/v1/video/move") != null));
        // The check relies on the picks table holding only the three rows added above, so that
        // index 1 is the pick of 5003 that was moved to album 900.
        assertEquals(900, server.table("picks").get(1).getAsJsonObject().get("albumId").getAsInt());

        tag.performClick(); // all tags again
        // Delete goes through a confirm dialog, answered next with the positive button.
        row(driver, list, t2).findViewById(R.id.type5_more_btn).performClick();
        menuItem(R.id.album_item_menu_delete);
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        // Three picks less the deleted one leaves two.
        assertTrue(driver.until(5000, () -> server.table("picks").size() == 2));
        assertTrue(driver.until(5000, () -> !AppDriver.texts(list).contains(t2)));

        row(driver, list, server.find("videos", "videoId", "5004").get("title").getAsString()).performClick();
        VideoDetailActivity player = driver.await(VideoDetailActivity.class);
        // Both extras come from the album's row click; -1 as the default makes a missing video id
        // fail.
        assertEquals(5004, player.getIntent().getLongExtra("video_id", -1));
        assertEquals("PICK", player.getIntent().getStringExtra("inflow_route"));
    }

    @Test
    public void aFolderIsCreatedWithAtMostFiftyCharactersAndRenamed() throws Exception {
        View page = myPage();
        // Adding a folder opens its own screen.
        page.findViewById(R.id.my_page_add_folder_btn).performClick();
        AddFolderActivity add = driver.await(AddFolderActivity.class);
        EditText name = (EditText) add.findViewById(R.id.add_folder_name);
        assertTrue("Save and the back arrow show", add.findViewById(R.id.component_right_txtbtn).isShown()
                && add.findViewById(R.id.component_left_imgbtn).isShown());
        String fifty = "Summer trips along the river and the hills in 2026";
        // Pins the sample at exactly fifty characters, so the next lines test the limit itself.
        assertEquals(50, fifty.length());
        // One character over the limit: the field keeps the first fifty and shows its error text.
        name.setText(fifty + "!");
        assertEquals("the 51st character is dropped", fifty, name.getText().toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_folder_error).getVisibility());
        // Save sits in the right area of the title bar.
        add.findViewById(R.id.component_right_area).performClick();
        assertTrue(driver.until(5000, () -> server.find("albums", "albumName", fifty) != null));
        android.app.Instrumentation device = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // A condition that is never true turns until into a one-second pause for pending work.
        driver.until(1000, () -> false);
        device.callActivityOnPause(driver.top()); // My page comes back on top
        device.callActivityOnResume(driver.top());
        // The new folder must now be a row on the page.
        row(driver, page, fifty).performClick();

        AlbumVideoListActivity album = driver.await(AlbumVideoListActivity.class);
        // Waits for the album's video-list request before checking the header name.
        assertTrue(driver.until(5000, () -> server.last("/api/v1/album/videoList") != null));
        assertTrue(driver.until(5000, () -> text(album, R.id.album_video_list_name).equals(fifty)));
        album.findViewById(R.id.album_video_list_menu_btn).performClick();
        // Edit in the album menu reopens the add-folder screen, now for renaming.
        menuItem(R.id.album_list_menu_edit);
        AddFolderActivity rename = driver.await(AddFolderActivity.class);
        ((EditText) rename.findViewById(R.id.add_folder_name)).setText("Trips");
        rename.findViewById(R.id.component_right_area).performClick();
        assertTrue(driver.until(5000, () -> server.find("albums", "albumName", "Trips") != null));
        // The old name must be gone, so the folder was renamed and not added a second time.
        assertNull(server.find("albums", "albumName", fifty));
    }

    @Test
    public void theWalletShowsTheCreatorsTotalsAndThisWeekAgainstTheWeekBefore() throws Exception {
        // the week before: two views, a pick and a fan of Ada's; this week she watches her video and comments on it
        long weekBefore = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        // Each entry is table, key, value; the loop adds the link and the timestamp.
        String[][] before = {{"watched", "uno", "1002"}, {"watched", "uno", "1003"}, {"picks", "uno", "1002"}, {"fans", "subscriberUno", "1003"}};
        for (String[] b : before) {
            JsonObject row = new JsonObject();
            row.addProperty(b[1], b[2]);
            // Fans rows get publisherUno 1001 and the others videoId 5004; the fans entry, for
            // example, becomes subscriberUno 1003 with publisherUno 1001.
            row.addProperty(b[0].equals("fans") ? "publisherUno" : "videoId", b[0].equals("fans") ? "1001" : "5004");
            // Eight days back is 8*24*3600*1000 = 691,200,000 ms before now, meant to fall in the
            // week before this one.
            row.addProperty("time", weekBefore);
            server.table(b[0]).add(row);
        }
        VideoDetailActivity player = PlayerFixture.open(driver, server, "1001", "Morning run by the river");
        android.widget.EditText input = (android.widget.EditText) player.findViewById(R.id.video_detail_comment_input);
        input.setText("Thanks for watching");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // The table held two comments before the post, so three means it was saved.
        assertTrue(driver.until(5000, () -> server.table("comments").size() == 3));
        // The player is torn down and the driver's stack emptied before the My tab is opened
        // again.
        PlayerFixture.destroy(driver);
        driver.stack.clear();

        View page = myPage();
        page.findViewById(R.id.my_page_wallet_btn).performClick();
        MyWalletActivity wallet = driver.await(MyWalletActivity.class);
        // The wait ends once any text on screen contains a dollar sign.
        assertTrue(driver.until(5000, () -> AppDriver.texts(wallet.getWindow().getDecorView()).contains("$")));
        // Expected total views: the sum of viewCount over every video whose uno is 1001.
        long views = 0;
        for (com.google.gson.JsonElement v : server.table("videos")) {
            views += v.getAsJsonObject().get("uno").getAsString().equals("1001") ? v.getAsJsonObject().get("viewCount").getAsLong() : 0;
        }
        assertTrue(AppDriver.texts(wallet.getWindow().getDecorView()).contains(String.valueOf(views)));
        assertEquals("$0.01 " + wallet.getString(R.string.my_wallet_revenue_predict), text(wallet, R.id.list_text_revenue));
        // Fans: none this week against one the week before, shown as 0 with 100%.
        assertEquals("0 " + wallet.getString(R.string.my_pick_fan) + " 100%", text(wallet, R.id.list_text_fan) + " " + text(wallet, R.id.list_point_fan));
        // Views: one this week against two the week before gives 50%, and the arrow points down.
        assertEquals("1 " + wallet.getString(R.string.search_item_views) + " 50%", text(wallet, R.id.list_text_views) + " " + text(wallet, R.id.list_point_views));
        // Comments: one this week against none before reads 100%, with the arrow up.
        assertEquals("1 " + wallet.getString(R.string.my_wallet_comments) + " 100%", text(wallet, R.id.list_text_comments) + " " + text(wallet, R.id.list_point_comments));
        assertEquals("the seed's two and hers", "3", text(wallet, R.id.wallet_total_comment));
        // Picks: none this week against one before, 100% like the fans.
        assertEquals("0 " + wallet.getString(R.string.search_item_pick) + " 100%", text(wallet, R.id.list_text_picks) + " " + text(wallet, R.id.list_point_picks));
        assertEquals(R.drawable.img_arr_down, Shadows.shadowOf(((android.widget.ImageView) wallet.findViewById(R.id.list_arr_views)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.img_arr_up, Shadows.shadowOf(((android.widget.ImageView) wallet.findViewById(R.id.list_arr_comments)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Native graphics mode renders real bitmaps and drawables, which the PNG written below and the
     * drawn sizes checked later rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoInfoIsEditedAndTheNextLoadShowsIt() throws Exception {
        // Made private before the page loads, so the saved update can be checked to keep it.
        server.find("videos", "videoId", "5001").addProperty("privacyPolicy", "PRIVATE");
        View page = myPage();
        row(driver, page, "My videos").performClick();
        AlbumVideoListActivity album = driver.await(AlbumVideoListActivity.class);
        assertTrue("the back button is drawn", ((ImageView) album.findViewById(R.id.album_video_list_back_btn)).getDrawable() != null);
        row(driver, album.findViewById(R.id.album_video_list_list), "Morning run by the river")
                .findViewById(R.id.type5_more_btn).performClick();
        // Edit in the video's row menu opens the info screen.
        menuItem(R.id.album_item_menu_edit);
        VideoInfoActivity info = driver.await(VideoInfoActivity.class);
        assertTrue(driver.until(5000, () -> text(info, R.id.video_info_txt_title).equals("Morning run by the river")));

        // Tapping the title row opens a popup screen that holds the edit field.
        info.findViewById(R.id.video_info_layout_title).performClick();
        VideoInfoPopupActivity popup = driver.await(VideoInfoPopupActivity.class);
        EditText input = (EditText) popup.findViewById(R.id.dialog_video_info_txt);
        input.setText("Evening run by the river, with friends and a dog, and a long sunset");
        // The sample is longer than fifty characters, and the field keeps exactly fifty.
        assertEquals("titles keep 50 characters", 50, input.getText().length());
        input.setText("Evening run");
        popup.findViewById(R.id.dialog_video_info_ok).performClick();
        // OK carries the new title back to the info screen.
        assertTrue(driver.until(5000, () -> text(info, R.id.video_info_txt_title).equals("Evening run")));

        choose(() -> info.findViewById(R.id.video_info_edit_category1).performClick(), 2); // Travel

        // a thumbnail from the gallery (the test answers for it) through the crop screen
        com.norremex.android.AppConfig.getInstance().setAuthCamera(true);
        // Both the app's own permission flags and the shadowed grants are set, so the change
        // button goes straight to the gallery.
        com.norremex.android.AppConfig.getInstance().setAuthStorage(true);
        com.norremex.android.AppConfig.getInstance().setAuthMic(true);
        Shadows.shadowOf(info.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageView change = info.findViewById(R.id.video_info_btn_change_thumb);
        assertTrue("the change-thumbnail button shows", change.getDrawable() != null && change.isShown() && change.getWidth() > 0
                && AppDriver.texts(info.findViewById(R.id.video_info_thumb_layout)).contains("Change"));
        change.performClick();
        // The click starts an activity for a result; the test takes that intent and answers it
        // itself.
        android.content.Intent gallery = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_PICK, gallery.getAction());
        // A 32 by 18 PNG is 16:9, the shape the thumbnail frame is checked against.
        java.io.File shot = new java.io.File(info.getCacheDir(), "shot.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            android.graphics.Bitmap.createBitmap(32, 18, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(info).receiveResult(gallery, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(shot)));
        // The picked bitmap shows in its own view once the result is handled.
        assertTrue(driver.until(3000, () -> info.findViewById(R.id.video_info_img_thumb_bitmap).getVisibility() == View.VISIBLE));
        driver.until(1000, () -> false);
        View picked = info.findViewById(R.id.video_info_img_thumb_bitmap);
        // Width must equal height times 1.777 within 2% of the width: a 320-wide view needs a
        // height near 180 (180*1.777 ≈ 319.9, well inside 6.4).
        assertTrue("the picked picture fills a 16:9 frame", picked.getWidth() > 0 && Math.abs(picked.getWidth() - picked.getHeight() * 1.777f) < picked.getWidth() / 50f);
        info.findViewById(R.id.video_info_title_right_txtbtn).performClick();
        // Save asks for confirmation first.
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(driver.until(5000, () -> server.last("/api/v1/video/update") != null));
        JsonObject v = server.find("videos", "videoId", "5001");
        assertEquals("Evening run", v.get("title").getAsString());
        assertEquals("a private video stays private", "PRIVATE", v.get("privacyPolicy").getAsString());
        // Category item 2 chosen above must be stored as category id 3.
        assertEquals(3, v.getAsJsonObject("videoCategory").get("videoCategoryId").getAsInt());
        // The bytes of the file written above must equal what the server returns at the video's
        // first thumbnail URL.
        assertArrayEquals("the thumbnail sent is served where the video points", java.nio.file.Files.readAllBytes(shot.toPath()),
                new java.net.URL(v.getAsJsonArray("thumbnails").get(0).getAsJsonObject().get("attachUrl").getAsString()).openStream().readAllBytes());

        info.finish();
        // Back on the album list, the edited title must show once the list reloads.
        driver.follow();
        assertTrue(driver.until(5000, () -> AppDriver.texts(album.getWindow().getDecorView()).contains("Evening run")));
    }
}
