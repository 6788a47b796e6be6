/*
 * Robolectric tests of the main shell. Each test opens MainActivity through AppDriver against a
 * local ApiServer whose tables it may edit first. It then taps views and polls with driver.until
 * or awaits an activity, checking screen text, the requests the server received and the activities
 * started. Helpers read the content fragment from FragmentStackManager, scroll a RecyclerView row
 * into view, open a row's Pick menu item and find a category tab's list inside its ViewPager.
 * started() drains the activity's queue of started activities so each check sees only what its own
 * tap launched. setUp runs before each test: it gets the server, goes online and registers
 * SearchProvider.
 */
package com.norremex.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norremex.android.PublicFunction.dispatchAction;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norremex.android.AppConfig;
import com.norremex.android.AppDriver;
import com.norremex.android.FragmentStackManager;
import com.norremex.android.MainActivity;
import com.norremex.android.MainHomeFragment;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.editing.ProjectActivity;
import com.norremex.android.fragment.CategoryFragment;
import com.norremex.android.list.decoration.SearchResultAdapter;
import com.norremex.android.membership.LoginActivity;
import com.norremex.android.provider.SearchProvider;
import com.norremex.android.search.SearchBarFragment;
import com.norremex.android.search.SearchResultActivity;
import com.norremex.android.util.EventPopupActivity;
import com.norremex.android.webview.CameraInfoWebFragment;
import com.norremex.standin.ApiServer;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 8-15: the main shell, home feed, pick, fan, categories, search, landing and event popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp", shadows = MainKit.PlayServicesPresent.class)
public class MainScreensTest {
    private ApiServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        MainKit.online(true);
        // Registers SearchProvider under its authority so search history reads and writes made by
        // the screens reach a live provider.
        org.robolectric.Robolectric.setupContentProvider(SearchProvider.class, SearchProvider.AUTHORITY);
    }

    private static String screen(Activity a) {
        // All text under the window's decor view, as AppDriver.texts collects it, so checks can
        // use contains and indexOf on one string.
        return AppDriver.texts(a.getWindow().getDecorView());
    }

    private boolean toastIs(Activity a, int message) throws InterruptedException {
        // Polls up to 5 s until the latest toast equals the given string resource.
        return driver.until(5000, () -> a.getString(message).equals(MainKit.toast()));
    }

    /** Picks the video of that row from its menu. */
    private void pick(RecyclerView list, int position) throws Exception {
        // The row's more button opens a popup menu; clickPopupItem then selects the entry titled
        // "Pick".
        row(list, position).findViewById(R.id.list_instant_video_more_btn_frame).performClick();
        MainKit.clickPopupItem("Pick");
    }

    private static Fragment content() {
        return FragmentStackManager.INSTANCE.getContentFragment();
    }

    private RecyclerView homeList(MainActivity main) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.home_recylerview);
        // Waits up to 10 s for an adapter holding more than one item, as the home feed loads
        // asynchronously.
        assertTrue("home rows", driver.until(10000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1));
        return list;
    }

    /** The row view at an adapter position, scrolled into view. */
    private View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        // A condition that is never true makes until a 300 ms pause, letting the list lay out and
        // bind the scrolled-to row. Without it findViewHolderForAdapterPosition can return null.
        driver.until(300, () -> false);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String started(Activity from, String extra) {
        // Idling first runs any start still queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        shadowOf(from).getNextStartedActivityForResult(); // not for the driver to open
        // Short class name plus the named extra, e.g. ".vplayer.VideoDetailActivity 5001"; a null
        // extra name gives the class name alone.
        return i.getComponent().getShortClassName() + (extra == null ? "" : " " + i.getExtras().get(extra));
    }

    @Test
    public void bottomTabsShowTheirScreensAndBackLeavesFromHomeOnly() throws Exception {
        MainActivity main = driver.home(server, null);
        main.findViewById(R.id.bottom_menu_btn_search).performClick();
        assertTrue(driver.until(2000, () -> content() instanceof SearchBarFragment));
        main.findViewById(R.id.bottom_menu_btn_now).performClick();
        assertTrue(driver.until(2000, () -> content() instanceof CategoryFragment));

        // Camera feature, granted camera permissions and the three auth flags are all set before
        // the camera tab is tapped; with them the tab is expected to show CameraInfoWebFragment.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(main.getApplication()).grantPermissions(MainActivity.cameraPermissions);
        AppConfig.getInstance().setAuthCamera(true);
        AppConfig.getInstance().setAuthStorage(true);
        AppConfig.getInstance().setAuthMic(true);
        main.findViewById(R.id.bottom_menu_btn_camera).performClick();
        assertTrue(driver.until(2000, () -> content() instanceof CameraInfoWebFragment));
        // The edit button opens ProjectActivity; finishing it must bring main back on top.
        main.findViewById(R.id.edit_btn).performClick();
        driver.await(ProjectActivity.class).finish();
        driver.await(MainActivity.class);

        main.findViewById(R.id.bottom_menu_btn_my).performClick();
        LoginActivity login = driver.await(LoginActivity.class);
        TestSupport.loginAs(server, "1001"); // what logging in there leaves
        // RESULT_OK with result=true is the answer after which main is expected to show the
        // my-page fragment.
        login.setResult(Activity.RESULT_OK, new Intent().putExtra("result", true));
        login.finish();
        assertTrue(driver.until(5000, () -> content() instanceof com.norremex.android.mypage.MyPageFragment));

        // From my page, back returns to home; on home, the first back only shows the exit toast
        // and the second finishes.
        main.onBackPressed();
        assertTrue("back to home", driver.until(2000, () -> content() instanceof MainHomeFragment));
        main.onBackPressed();
        assertEquals(main.getString(R.string.msg_exit), MainKit.toast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnHomeExitsOnlyWhenPressedAgainWithinTwoSeconds() throws Exception {
        MainActivity main = driver.home(server, null);
        main.onBackPressed();
        // Advances the main looper's clock 2.1 s, past the two-second window, so anything the
        // first press scheduled has run; the second press must then only arm the exit again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse("the first press was disarmed after 2 s", main.isFinishing());
        main.onBackPressed(); // the app times this press on the wall clock: pressed again at once
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeFeedPagesRefreshesAndRetriesAfterANetworkError() throws Exception {
        MainActivity main = driver.home(server, "1002");
        RecyclerView list = homeList(main);
        assertTrue(screen(main).contains("Morning run by the river") && screen(main).contains("Creators"));

        list.scrollBy(0, 100000);
        // The next page grows the list to 18 items. It is requested with page 1, so pages count
        // from 0.
        assertTrue("next page", driver.until(10000, () -> list.getAdapter().getItemCount() == 18));
        assertEquals("1", server.last("/api/v2/main").param("page"));
        assertEquals("1002", server.last("/api/v2/main").param("uno"));
        View banner = row(list, 0);
        int dots = 0;
        // Counts the visible indicator dots on the top banner row; two are expected, one per
        // banner, even after the rows were bound again by the paging.
        for (int id : new int[] {R.id.home_type_inven_pot0, R.id.home_type_inven_pot1, R.id.home_type_inven_pot2, R.id.home_type_inven_pot3}) {
            dots += banner.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals("a dot per banner after the rows were bound again", 2, dots);

        MainKit.pull(main.findViewById(R.id.home_pull_to_refresh));
        // A pull to refresh asks for page 0 again, and the list drops back to the first page's 16
        // items.
        assertTrue("first page again", driver.until(10000, () -> list.getAdapter().getItemCount() == 16));
        assertEquals("0", server.last("/api/v2/main").param("page"));

        // While offline, the refresh fails and the network error area must become visible.
        MainKit.online(false);
        MainKit.pull(main.findViewById(R.id.home_pull_to_refresh));
        View error = main.findViewById(R.id.home_network_error_area);
        assertEquals(View.VISIBLE, error.getVisibility());
        MainKit.online(true);
        // The request count taken before the retry tap proves the retry made a new request, not
        // just the earlier list still showing.
        int requests = server.received().size();
        error.findViewById(R.id.network_error_btn_frame).performClick();
        assertTrue(driver.until(10000, () -> server.received().size() > requests && list.getAdapter().getItemCount() == 16));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void homeRowsOpenVideoCreatorProductBannerLandingAndTagSearch() throws Exception {
        // A copy of the first product tied to video 5001 gives that video's row a product area,
        // which the tap below opens.
        com.google.gson.JsonObject product = server.table("products").get(0).getAsJsonObject().deepCopy();
        product.addProperty("videoId", 5001);
        server.table("products").add(product);
        MainActivity main = driver.home(server, "1002");
        RecyclerView list = homeList(main);
        // Row 2 is video 5001's row. Its body, its creator name and its product area each start a
        // different screen, checked through started().
        View video = row(list, 2);
        video.performClick();
        assertEquals(".vplayer.VideoDetailActivity 5001", started(main, "video_id"));
        video.findViewById(R.id.list_instant_video_profile_name).performClick();
        assertEquals(".mypage.OthersMyActivity 1001", started(main, "targetUno"));
        video.findViewById(R.id.list_instant_video_product_area).performClick();
        assertEquals(".vplayer.VideoDetailActivity product", started(main, "landing"));

        row(list, 1).findViewById(R.id.home_type_banner_img).performClick();
        assertEquals(".vplayer.VideoDetailActivity 5002", started(main, "video_id"));
        row(list, 6).findViewById(R.id.home_type_recom_area).performClick();
        assertEquals(".vplayer.VideoDetailActivity 5003", started(main, "video_id"));
        // The top banner is a ViewPager of fragments; clicking the current page's view opens its
        // video, 5001.
        ViewPager pager = row(list, 0).findViewById(R.id.home_type_inven_viewpager);
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().performClick();
        assertEquals(".vplayer.VideoDetailActivity 5001", started(main, "video_id"));
        View tags = row(list, 5);
        // Tag chips can be laid out after binding, so the test waits until the "pasta" chip exists
        // and is shown before tapping it.
        assertTrue(driver.until(2000, () -> tags.findViewWithTag("pasta") != null && tags.findViewWithTag("pasta").isShown()));
        tags.findViewWithTag("pasta").performClick();
        assertEquals(".search.SearchResultActivity pasta", started(main, "keyword"));
    }

    @Test
    public void modulesAreSortedByIndexAndInsertedAmongTheMainVideosBelowTheTopBanner() throws Exception {
        // Sets video 0, creator 1, banner 2, search 1. The expected order fits sorting to video 0,
        // creator 1, search 1, banner 2 and then inserting each at its index after the top banner.
        // The list grows as V, then V C, then V S C, then V S B C, giving "5 4 0 3".
        JsonObject modules = server.db.getAsJsonObject("modules");
        String[][] indexes = {{"moduleVideoList", "0"}, {"moduleCreatorList", "1"}, {"moduleBannerList", "2"}, {"moduleSearchList", "1"}};
        for (String[] m : indexes) {
            modules.getAsJsonArray(m[0]).get(0).getAsJsonObject().addProperty("moduleIndex", Integer.parseInt(m[1]));
        }
        modules.getAsJsonArray("moduleVideoList").get(0).getAsJsonObject().getAsJsonArray("videoList").get(0).getAsJsonObject()
                .addProperty("durationPlaytime", "4:35");
        MainActivity main = driver.home(server, null);
        RecyclerView list = homeList(main);
        StringBuilder types = new StringBuilder();
        // The last item is left out of the joined view types.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            types.append(list.getAdapter().getItemViewType(i)).append(' ');
        }
        // 2 top banner, 5 weekly, 4 tags, 3 creators, 0 banner module, 1 main video
        assertEquals("2 5 4 0 3 1 1 1 1 1 1 1 1 1 1", types.toString().trim());
        // A playtime already in "m:ss" form, as "4:35" here, is shown unchanged in the weekly row.
        assertEquals("a short playtime shows as it is", "4:35",
                ((TextView) row(list, 1).findViewById(R.id.home_type_weekrecom_time)).getText().toString());
    }

    @Test
    public void pickFromTheHomeAndCategoryRowMenus() throws Exception {
        MainActivity main = driver.home(server, null);
        RecyclerView list = homeList(main);
        // Logged out, the row menu offers only Share.
        row(list, 2).findViewById(R.id.list_instant_video_more_btn_frame).performClick();
        assertEquals("Share\n", MainKit.popupTitles());

        // Logged in as 1002. The first pick of 5001 succeeds and is stored on the server; a second
        // pick of the same video gets the overlap error.
        TestSupport.loginAs(server, "1002");
        pick(list, 2);
        assertTrue(toastIs(main, R.string.category_pick_success_message));
        assertTrue(server.video(server.find("videos", "videoId", "5001"), "1002").get("isPick").getAsBoolean());
        pick(list, 2);
        assertTrue(toastIs(main, R.string.category_pick_overlap_error_message));
        // With 5004 removed from the server, the pick request is still sent, but no success toast
        // may follow.
        server.table("videos").remove(server.find("videos", "videoId", "5004")); // deleted meanwhile
        pick(list, 8);
        assertTrue(driver.until(5000, () -> "5004".equals(server.last("/api/v1/pick/save").param("videoId"))));
        // A 500 ms pause gives any late toast time to show before the negative check.
        driver.until(500, () -> false);
        assertFalse("no success for a refused pick", main.getString(R.string.category_pick_success_message).equals(MainKit.toast()));
        // Row 3 is a video of 1002's own. Picking it shows a dialog and sends no request, so the
        // request count is unchanged.
        int requests = server.received().size();
        pick(list, 3);
        assertTrue("own video", driver.until(2000, () -> driver.dialog() != null));
        assertEquals(main.getString(R.string.detail_comment_my_not_pick), shadowOf(driver.dialog()).getMessage().toString());
        assertEquals(requests, server.received().size());

        main.findViewById(R.id.bottom_menu_btn_now).performClick();
        // The first category tab lists 3 rows. Row 0 shows the count raised by the pick above, and
        // picking row 1 saves video 5007.
        RecyclerView videos = categoryPage(main, 0, 3); // Sports holds its children's videos 5007 and 5010
        assertTrue("the pick counted", AppDriver.texts(row(videos, 0)).contains("\n1 PICKs"));
        pick(videos, 1);
        assertTrue(toastIs(main, R.string.category_pick_success_message));
        assertEquals("5007", server.last("/api/v1/pick/save").param("videoId"));
    }

    @Test
    public void aPickAnsweredAfterHomeWasLeftStillSaysSo() throws Exception {
        MainActivity main = driver.home(server, null);
        RecyclerView list = homeList(main);
        TestSupport.loginAs(server, "1002");
        pick(list, 2);
        // Switching tab before the pick answer arrives; the success toast must still show, with
        // the category screen left in place.
        main.findViewById(R.id.bottom_menu_btn_now).performClick(); // before the answer comes
        assertTrue(toastIs(main, R.string.category_pick_success_message));
        assertTrue(content() instanceof CategoryFragment);
    }

    @Test
    public void fanACreatorFromTheCreatorRow() throws Exception {
        MainActivity main = driver.home(server, null);
        RecyclerView list = homeList(main);
        RecyclerView creators = row(list, 4).findViewById(R.id.home_type_creator_recylerview);
        // Logged out, the second creator's fan button is hidden.
        assertEquals(View.GONE, creators.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.home_type_creator_fan_btn).getVisibility());

        // After logging in as 1003 and refreshing, the test waits for a main request carrying uno
        // 1003 and a full 16-item list before using the creator row.
        TestSupport.loginAs(server, "1003");
        MainKit.pull(main.findViewById(R.id.home_pull_to_refresh));
        assertTrue(driver.until(10000, () -> "1003".equals(server.last("/api/v2/main").param("uno")) && list.getAdapter().getItemCount() == 16));
        RecyclerView shown = row(list, 4).findViewById(R.id.home_type_creator_recylerview);
        View fan = shown.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.home_type_creator_fan_btn);
        assertEquals(View.VISIBLE, fan.getVisibility());
        fan.performClick();
        // The button's background switches to the faned drawable once saved, and the fans table
        // gains a 1003 to 1001 record. A second tap restores the plain drawable and removes the
        // record.
        assertTrue("fan saved", driver.until(5000, () -> fanDrawn(shown, R.drawable.home_btn_faned)));
        assertTrue(server.table("fans").toString().contains("{\"subscriberUno\":\"1003\",\"publisherUno\":\"1001\""));
        shown.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.home_type_creator_fan_btn).performClick();
        assertTrue("fan deleted", driver.until(5000, () -> fanDrawn(shown, R.drawable.home_btn_fan)));
        assertFalse(server.table("fans").toString().contains("\"subscriberUno\":\"1003\""));
    }

    private static boolean fanDrawn(RecyclerView creators, int drawable) {
        RecyclerView.ViewHolder ada = creators.findViewHolderForAdapterPosition(1);
        // Checks the fan button of the creator at position 1 by the resource id its background
        // came from; false while that holder is not bound.
        return ada != null && shadowOf(ada.itemView.findViewById(R.id.home_type_creator_fan_btn).getBackground()).getCreatedFromResId() == drawable;
    }

    /** The video list of the category page at that tab, once it holds the count of rows. */
    private RecyclerView categoryPage(MainActivity main, int tab, int rows) throws InterruptedException {
        // Waits for the category screen with its five tabs before selecting one.
        assertTrue(driver.until(10000, () -> content() instanceof CategoryFragment && main.findViewById(R.id.now_tab_bar) != null
                && ((TabLayout) main.findViewById(R.id.now_tab_bar)).getTabCount() == 5));
        ((TabLayout) main.findViewById(R.id.now_tab_bar)).getTabAt(tab).select();
        ViewPager pager = main.findViewById(R.id.now_list_view_pager);
        // A one-slot array lets the lambda below pass the list out, since captured locals must be
        // effectively final.
        RecyclerView[] found = new RecyclerView[1];
        assertTrue("category rows", driver.until(10000, () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Pager pages are matched to the tab index by the tag stored under key -1. If
                // several pages match, the last one found is kept.
                if (Integer.valueOf(tab).equals(pager.getChildAt(i).getTag(-1))) {
                    found[0] = pager.getChildAt(i).findViewById(R.id.now_list);
                }
            }
            // Done only when the matching page's list has an adapter holding exactly the requested
            // item count.
            return found[0] != null && found[0].getAdapter() != null && found[0].getAdapter().getItemCount() == rows;
        }));
        return found[0];
    }

    @Test
    public void categoryTabsPageByTokenAndRefresh() throws Exception {
        JsonArray videos = server.table("videos");
        // Adds 22 food copies of video 5002, ids 6001 to 6022, to the four food videos already
        // there, 26 in all.
        for (int i = 1; i <= 22; i++) {
            JsonObject copy = server.find("videos", "videoId", "5002").deepCopy();
            copy.addProperty("videoId", 6000 + i);
            copy.addProperty("title", "Food clip " + i);
            videos.add(copy);
        }
        MainActivity main = driver.home(server, null);
        main.findViewById(R.id.bottom_menu_btn_now).performClick();
        // The first page is 20 videos plus a progress row, 21 items, requested with an empty
        // pageToken.
        RecyclerView food = categoryPage(main, 3, 21);
        TabLayout bar = main.findViewById(R.id.now_tab_bar);
        assertEquals("SPORTS ALL\nRUNNING\nCYCLING\nFOOD\nTRAVEL\n", AppDriver.texts(bar));
        StringBuilder dividers = new StringBuilder();
        for (int i = 0; i < bar.getTabCount(); i++) {
            dividers.append(bar.getTabAt(i).getCustomView().findViewById(R.id.category_tab_divider).getVisibility() == View.VISIBLE ? '|' : '-');
        }
        // Only the tabs at positions 3 and 4 show a divider.
        assertEquals("a divider on each parent but the first", "---||", dividers.toString());
        assertEquals("", server.last("/api/v2/category/videos").param("pageToken"));

        food.scrollBy(0, 100000);
        // The second page, token "20", adds the last 6 videos: 26 plus the progress row is 27. The
        // next request, token "26", returns nothing and removes the progress row, leaving 26.
        assertTrue("second page", driver.until(10000, () -> food.getAdapter().getItemCount() == 27));
        assertEquals("20", server.last("/api/v2/category/videos").param("pageToken"));
        food.scrollBy(0, 100000);
        assertTrue("end of the list", driver.until(10000, () -> food.getAdapter().getItemCount() == 26));
        assertEquals("26", server.last("/api/v2/category/videos").param("pageToken"));

        // The pull-to-refresh view is a sibling of the list in the page, so it is found through
        // the list's parent; refreshing starts over with an empty token.
        MainKit.pull(((View) food.getParent()).findViewById(R.id.now_pull_to_refresh));
        assertTrue(driver.until(10000, () -> "".equals(server.last("/api/v2/category/videos").param("pageToken"))));
        RecyclerView refreshed = categoryPage(main, 3, 21);
        assertEquals("a finished video shows no Posting", View.GONE, row(refreshed, 0).findViewById(R.id.posting).getVisibility());
        row(refreshed, 0).performClick();
        assertEquals(".vplayer.VideoDetailActivity", started(main, null));
    }

    @Test
    public void loadingMoreAtTheEndOfAShortCategoryKeepsItsLastVideo() throws Exception {
        MainActivity main = driver.home(server, null);
        main.findViewById(R.id.bottom_menu_btn_now).performClick();
        RecyclerView food = categoryPage(main, 3, 4); // fewer than a page of 20: no progress row
        food.scrollBy(0, 100000);
        // With only 4 videos, loading more asks with token "4".
        assertTrue("next page", driver.until(5000, () -> "4".equals(server.last("/api/v2/category/videos").param("pageToken"))));
        driver.until(500, () -> false); // its empty answer handled
        assertEquals("no video dropped for the empty page", 4, food.getAdapter().getItemCount());
        // The last video is still bound in row 3.
        assertTrue(AppDriver.texts(row(food, 3)).contains("Garden in spring"));
    }

    @Test
    public void searchHistoryAutocompleteSectionsResultsSortsAndOtherLanguageWords() throws Exception {
        MainActivity main = driver.home(server, null);
        main.findViewById(R.id.bottom_menu_btn_search).performClick();
        // The search home has loaded once its sections' text, such as "Travel", appears.
        assertTrue("search home sections", driver.until(10000, () -> screen(main).contains("Travel")));
        EditText edit = main.findViewById(R.id.search_toolbar_edit_text);
        edit.requestFocus();
        // Typing into the focused field asks for completions, which must list a matching title.
        edit.setText("night");
        View completions = main.findViewById(R.id.search_history_completion_list);
        assertTrue("autocomplete", driver.until(5000, () -> AppDriver.texts(completions).contains("Night market walk")));
        edit.setText("night market run");
        // The search action opens SearchResultActivity, sorted by "score" by default.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        SearchResultActivity result = driver.await(SearchResultActivity.class);
        assertTrue(driver.until(5000, () -> screen(result).contains("Morning run")));
        assertEquals("score", server.last("/api/v1/search").param("of"));
        // Under score sorting, "Night market walk" comes before "Morning run by the river";
        // switching to "recent" must reverse the two.
        assertTrue(screen(result).indexOf("Night market walk") < screen(result).indexOf("Morning run by the river"));
        result.findViewById(R.id.search_result_recent_text).performClick();
        assertTrue(driver.until(5000, () -> "recent".equals(server.last("/api/v1/search").param("of"))
                && screen(result).contains("Night market walk") && screen(result).indexOf("Morning run") < screen(result).indexOf("Night market walk")));

        EditText resultEdit = result.findViewById(R.id.search_toolbar_edit_text);
        // A word with other-language matches shows them as tagged chips. Tapping the "night" chip
        // searches for "night", with results including the word "nuit".
        resultEdit.setText("Nacht");
        resultEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue("other-language words", driver.until(5000, () -> result.findViewById(R.id.more_language_wrapper).findViewWithTag("night") != null));
        result.findViewById(R.id.more_language_wrapper).findViewWithTag("night").performClick();
        assertTrue(driver.until(5000, () -> "night".equals(server.last("/api/v1/search").param("query"))
                && screen(result).contains("Night market walk") && screen(result).contains("nuit")));
        resultEdit.setText("e"); // 12 videos: a page of 10, then 2 and no more
        resultEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(driver.until(5000, () -> "e".equals(server.last("/api/v1/search").param("query"))
                && MainKit.find(result.findViewById(R.id.search_result_list_area), RecyclerView.class) != null));
        RecyclerView found = MainKit.find(result.findViewById(R.id.search_result_list_area), RecyclerView.class);
        // Scrolling to the end requests page "2" for "e"; after that page the adapter must turn
        // its progress row off.
        found.scrollBy(0, 100000);
        assertTrue(driver.until(5000, () -> "2".equals(server.last("/api/v1/search").param("page")) && "e".equals(server.last("/api/v1/search").param("query"))));
        assertTrue("no more pages", driver.until(2000, () -> !((SearchResultAdapter) found.getAdapter()).isProgressEnabled()));

        // Back on main, clearing the keyword and focusing the field shows the saved history with
        // its delete entry, and the provider's history holds "night".
        result.finish();
        driver.await(MainActivity.class);
        main.findViewById(R.id.search_keyword_clear_btn).performClick();
        edit.setFocusable(false); // the field lost focus when the result opened (touch mode); a tap focuses it again
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        assertTrue("history", driver.until(2000, () -> AppDriver.texts(completions).contains("night market run")
                && AppDriver.texts(completions).contains("Nacht") && AppDriver.texts(completions).contains(main.getString(R.string.search_record_delete))));
        assertTrue(SearchProvider.getSearchHistory2().contains("night"));
    }

    @Test
    public void aDeepLinkAndEachLandingTypeOpenTheirScreens() throws Exception {
        MainActivity main = driver.home(server, "1001");
        java.lang.reflect.Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true); // singleTask: the running main screen gets the link
        // Landing type 10 with target 2 selects the category tab at index 3, whose list holds 4
        // rows.
        onNewIntent.invoke(main, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("sampleapp://detail?landingType=10&landingTarget=2")));
        categoryPage(main, 3, 4);
        assertEquals(3, ((TabLayout) main.findViewById(R.id.now_tab_bar)).getSelectedTabPosition());

        // Drops earlier starts so each case reads only the activity its own landing started.
        shadowOf(main).clearNextStartedActivities();
        String[][] cases = {
                {"1", "5001", ".vplayer.VideoDetailActivity relation"}, {"2", "5001", ".vplayer.VideoDetailActivity product"},
                {"3", "5001", ".vplayer.VideoDetailActivity comment"},
                {"8", "1002", ".mypage.OthersMyActivity"}, {"11", "", ".settings.alarm.AlarmActivity"},
                {"14", "pasta", ".search.SearchResultActivity"}, {"16", "", ".settings.SettingsActivity"},
                {"19", "", ".webview.PublicWebviewActivity"},
                {"26", "https://api.service.example/promo", ".webview.PromotionWebviewActivity"},
                {"29", "https://api.service.example/event", ".webview.EventWebviewActivity"}};
        for (String[] c : cases) {
            dispatchAction(main, c[0], c[1]);
            // Each row is {landing type, target, expected}; the landing type is the failure
            // message. Video detail cases also compare the "landing" extra, e.g.
            // ".vplayer.VideoDetailActivity comment" for type 3.
            assertEquals(c[0], c[2], started(main, c[2].contains("VideoDetail") ? "landing" : null));
        }
        // Type 13 opens the search screen but must make no result search without a keyword; the
        // one-second pause lets a stray request show up.
        dispatchAction(main, "13", "");
        assertTrue(driver.until(2000, () -> content() instanceof SearchBarFragment));
        driver.until(1000, () -> false);
        assertNull("no result search without a keyword", server.last("/api/v1/search"));
        dispatchAction(main, "6", "");
        assertTrue(driver.until(2000, () -> content() instanceof MainHomeFragment));
        // Type 4 while logged in starts nothing.
        dispatchAction(main, "4", "");
        assertNull("login landing while logged in", shadowOf(main).getNextStartedActivity());
        com.norremex.android.membership.LoginInfo.getInstance().logout();
        // Type 11 opened AlarmActivity while logged in; after logout the same landing must open
        // LoginActivity instead.
        dispatchAction(main, "11", "");
        assertEquals(".membership.LoginActivity", started(main, null));
        // Type 100 finishes the main screen.
        dispatchAction(main, "100", "");
        assertTrue(main.isFinishing());
    }

    @Test
    public void eventPopupOpensItsLandingAndDontShowTodayIsKept() throws Exception {
        JsonObject popup = new JsonObject();
        popup.addProperty("popupImgUrl", "https://api.service.example/img/e1.png");
        popup.addProperty("landingType", "14");
        popup.addProperty("landingTarget", "pasta");
        // The popup config, with landing type 14 and target "pasta", is served to the next launch.
        server.db.getAsJsonObject("config").add("popup", popup);
        TestSupport.returningUser("");
        driver.launch();
        EventPopupActivity shown = driver.await(EventPopupActivity.class);
        ((CheckBox) shown.findViewById(R.id.event_popup_checkbox)).setChecked(true);
        shown.findViewById(R.id.event_popup_close_btn).performClick();
        driver.await(MainActivity.class);
        // Checking the box and closing stores today's date as yyyyMMdd.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), AppConfig.getInstance().getEventPopupVisibleDate());

        driver.launch();
        driver.await(MainActivity.class);
        // On a relaunch the same day, the popup must not appear within 2 s.
        assertFalse("not again today", driver.until(2000, () -> driver.top() instanceof EventPopupActivity));

        // An old stored date makes the popup show again; tapping its image opens the search result
        // for "pasta".
        AppConfig.getInstance().setEventPopupVisibleDate("20000101");
        driver.launch();
        driver.await(EventPopupActivity.class).findViewById(R.id.event_popup_img_frame).performClick();
        assertEquals("pasta", driver.await(SearchResultActivity.class).getIntent().getStringExtra("keyword"));
    }
}
