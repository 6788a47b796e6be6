/*
 * Robolectric tests for the list screens reached from Settings: notifications, recent videos,
 * problem reports, subscriptions and earnings. Each test seeds or trims tables of the ApiServer
 * from TestSupport.server(), opens Settings through SettingsTest.openSettings, and drives the
 * RecyclerViews with list and tap. Paging is checked by scrolling far past the end and reading the
 * page parameter of the last request, then confirming that the row count holds. The static list
 * and tap helpers are shared with AccountTest.
 */
package com.norremex.android.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;
import com.norremex.android.*;
import com.norremex.android.mypage.*;
import com.norremex.android.settings.alarm.*;
import com.norremex.android.settings.recentvideo.*;
import com.norremex.android.settings.report.*;
import com.norremex.android.settings.subscriptions.*;
import com.norremex.android.vplayer.*;
import com.norremex.android.webview.*;
import com.norremex.standin.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

/** Jobs 30-34: earnings, notifications, recent videos, problem reports, subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private ApiServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /**
     * Returns the first direct child that is a RecyclerView, so the container must hold one as a
     * direct child.
     */
    static RecyclerView list(android.app.Activity a, int containerId) {
        ViewGroup container = a.findViewById(containerId);
        for (int i = 0; ; i++) {
            if (container.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) container.getChildAt(i);
            }
        }
    }

    static void tap(RecyclerView list, int position) {
        // After scrolling, idling the main looper lets layout run so the target row gets a bound
        // view holder. findViewHolderForAdapterPosition returns null for rows that are not laid
        // out.
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The notifications screen, from the bell of Settings' title. */
    private RecyclerView alarms(SettingsActivity settings) throws Exception {
        // The notifications screen opens from the bell in the Settings title bar.
        settings.findViewById(R.id.menu_settings_title_area).findViewById(R.id.component_right_alarm_area).performClick();
        return driver.await(AlarmActivity.class).findViewById(R.id.settings_alarm_recyclerview);
    }

    private boolean read(String id) {
        // A notification counts as read when its row in the server's notifications table has
        // readYn Y.
        return "Y".equals(ApiServer.str(server.find("notifications", "id", id), "readYn"));
    }

    @Test
    public void notificationsPageAndOpenByType() throws Exception {
        RecyclerView list = alarms(SettingsTest.openSettings(driver, server, "1001"));
        assertTrue(driver.until(5000, () -> list.getAdapter().getItemCount() >= 20));
        // The first page holds 20 notifications, and a loading row brings the count to 21.
        assertEquals("20 and the loading row", 21, list.getAdapter().getItemCount());
        String published = AppDriver.texts(list.findViewHolderForAdapterPosition(3).itemView);
        assertTrue(published, published.contains(list.getContext().getString(R.string.alarm_published_title_text)) && published.contains("\"Morning run by the river\"") && published.contains("4 hours ago"));

        // Scrolling far past the end triggers loading of the next page.
        list.scrollBy(0, 100000);
        assertTrue("second page", driver.until(5000, () -> server.received().stream()
                .filter(r -> r.path.endsWith("notificationLogList")).count() == 2 && list.getAdapter().getItemCount() >= 23));
        // The next page's token is the number already loaded, here 20.
        assertEquals("20", server.last("/api/v1/log/notificationLogList").param("pageToken"));

        // Row 1 is notification 9001 and row 3 is 9003, and opening either marks it read.
        tap(list, 1); // PICK: the user who picked
        OthersMyActivity other = driver.await(OthersMyActivity.class);
        assertEquals("1002", other.getIntent().getStringExtra("targetUno"));
        assertTrue(driver.until(5000, () -> read("9001")));
        other.finish();
        driver.await(AlarmActivity.class);

        tap(list, 3); // PUBLISHED: the video
        VideoDetailActivity video = driver.await(VideoDetailActivity.class);
        assertEquals(5001L, video.getIntent().getLongExtra("video_id", -1));
        assertTrue(driver.until(5000, () -> read("9003")));
    }

    @Test
    public void recentVideosListOpenAndDeleteAll() throws Exception {
        SettingsActivity settings = SettingsTest.openSettings(driver, server, "1001");
        RecyclerView alarms = alarms(settings);
        assertTrue(driver.until(5000, () -> alarms.getAdapter().getItemCount() > 3));
        // Opening the video from a notification records a watch, which fills the watched table
        // used by the recent-videos screen.
        tap(alarms, 3); // the player records the video as watched
        driver.await(VideoDetailActivity.class);
        assertTrue(driver.until(5000, () -> server.table("watched").size() == 1));
        driver.top().finish();
        driver.await(AlarmActivity.class).finish();
        driver.await(SettingsActivity.class);

        settings.findViewById(R.id.settings_recent_layout).performClick();
        RecentVideoActivity recent = driver.await(RecentVideoActivity.class);
        RecyclerView list = list(recent, R.id.rencent_video_listarea);
        assertTrue(driver.until(5000, () -> list.getAdapter().getItemCount() >= 1));
        assertTrue(AppDriver.texts(list).contains("Morning run by the river"));
        tap(list, 0);
        assertEquals(5001L, driver.await(VideoDetailActivity.class).getIntent().getLongExtra("video_id", -1));
        driver.until(300, () -> false); // the player's requests (it records the watch again) end before it closes
        driver.top().finish();
        driver.await(RecentVideoActivity.class);

        // Deleting all, once confirmed, empties the server table and shows the empty view.
        recent.findViewById(R.id.recent_video_delete).performClick();
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(driver.until(5000, () -> server.table("watched").size() == 0));
        assertEquals(android.view.View.VISIBLE, recent.findViewById(R.id.recent_video_list_empty).getVisibility());
    }

    @Test
    public void reportsAProblem() throws Exception {
        SettingsActivity settings = SettingsTest.openSettings(driver, server, "1001");
        settings.findViewById(R.id.settings_report_layout).performClick();
        ReportProblemActivity report = driver.await(ReportProblemActivity.class);
        EditText type = report.findViewById(R.id.report_problem_spinner_text);
        // Waits until the default problem type is shown, meaning the types have loaded.
        assertTrue(driver.until(5000, () -> "Videos do not play".contentEquals(type.getText())));
        // With no text entered, saving sends nothing.
        AccountTest.save(report, R.id.report_problem_title_area);
        assertEquals("empty text is not sent", null, server.last("/api/v1/report/reportProblem"));

        type.performClick();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ((EditText) report.findViewById(R.id.report_problem_input)).setText("The sign-in page stays blank.");
        AccountTest.save(report, R.id.report_problem_title_area);
        assertTrue(driver.until(5000, report::isFinishing));
        ApiServer.Request sent = server.last("/api/v1/report/reportProblem");
        assertEquals("1001", sent.param("uno"));
        assertEquals("LOGIN", sent.param("problemType"));
        assertEquals(1, server.table("reports").size());
    }

    @Test
    public void subscriptionsListAndOpenPublisher() throws Exception {
        // Copies user 1003 for unos 2002 to 2019, giving 18 creators that 1002 subscribes to. With
        // 1002's existing subscription that makes 19 rows.
        for (int i = 2; i <= 19; i++) {
            // deepCopy keeps the edits below off the original record.
            com.google.gson.JsonObject creator = server.user("1003").deepCopy(), fan = new com.google.gson.JsonObject();
            creator.addProperty("uno", String.valueOf(2000 + i));
            creator.addProperty("name", "Creator No" + i);
            server.table("users").add(creator);
            fan.addProperty("subscriberUno", "1002");
            fan.addProperty("publisherUno", String.valueOf(2000 + i));
            server.table("fans").add(fan);
        }
        SettingsActivity settings = SettingsTest.openSettings(driver, server, "1002");
        settings.findViewById(R.id.settings_subscriptions_layout).performClick();
        SubscriptionsActivity subs = driver.await(SubscriptionsActivity.class);
        RecyclerView list = list(subs, R.id.settings_subscriptions_listarea);
        assertTrue(driver.until(5000, () -> list.getAdapter().getItemCount() == 19));
        assertTrue(AppDriver.texts(list).contains("Ada Lane"));
        list.scrollBy(0, 100000);
        // The next page is requested with token 19, the number of rows loaded.
        assertTrue(driver.until(5000, () -> "19".equals(server.last("/api/v1/fan/list").param("pageToken"))));
        driver.until(500, () -> false);
        // An empty next page must not remove any loaded rows.
        assertEquals("the end of the list keeps all rows", 19, list.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(list).contains("Creator No19"));
        // Row 0 is the pre-existing publisher, user 1001.
        tap(list, 0);
        assertEquals("1001", driver.await(OthersMyActivity.class).getIntent().getStringExtra("targetUno"));
    }

    @Test
    public void aSubscriptionWhosePublisherIsGoneShowsAndItsTapOpensNothing() throws Exception {
        com.google.gson.JsonObject fan = new com.google.gson.JsonObject();
        fan.addProperty("subscriberUno", "1002");
        fan.addProperty("publisherUno", "2999"); // an account that no longer exists
        server.table("fans").add(fan);
        SettingsActivity settings = SettingsTest.openSettings(driver, server, "1002");
        settings.findViewById(R.id.settings_subscriptions_layout).performClick();
        SubscriptionsActivity subs = driver.await(SubscriptionsActivity.class);
        RecyclerView list = list(subs, R.id.settings_subscriptions_listarea);
        // The missing publisher's subscription still appears as a second row.
        assertTrue(driver.until(5000, () -> list.getAdapter().getItemCount() == 2));
        assertTrue(AppDriver.texts(list).contains("Ada Lane"));
        tap(list, 1);
        driver.until(300, () -> false);
        // Tapping it leaves the subscriptions screen on top.
        assertSame(subs, driver.top());
    }

    @Test
    public void earningsAdsSwitchAndPaymentPages() throws Exception {
        SettingsActivity settings = SettingsTest.openSettings(driver, server, "1001");
        settings.findViewById(R.id.settings_receivership_layout).performClick();
        ReceivershipActivity earnings = driver.await(ReceivershipActivity.class);
        TextView balance = earnings.findViewById(R.id.receivership_current_balance_txt);
        assertTrue(driver.until(5000, () -> balance.getText().toString().contains("40.25")));
        assertTrue(((TextView) earnings.findViewById(R.id.receivership_predict_income_txt)).getText().toString().contains("12.50"));

        // Turning ads off, once confirmed, sets adExposureYn to N in the user's profits row.
        earnings.findViewById(R.id.receivership_ads_setting_area).performClick();
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(driver.until(5000, () -> "N".equals(ApiServer.str(server.find("profits", "uno", "1001"), "adExposureYn"))));

        earnings.findViewById(R.id.receivership_payments_info_area).performClick();
        // answer returns the dialog's message. While settingBlock is present, the payout row
        // explains the allowed setting days instead of opening a page.
        assertTrue("outside the setting days", driver.answer(AlertDialog.BUTTON_POSITIVE).toString().contains("1st to the 20th"));
        // Without settingBlock the same row opens the payment authentication page.
        server.find("profits", "uno", "1001").remove("settingBlock");
        earnings.findViewById(R.id.receivership_payments_info_area).performClick();
        PublicWebviewActivity page = driver.await(PublicWebviewActivity.class);
        // The URL carries the user's uno.
        String url = SettingsTest.loaded(page, R.id.event_webview);
        assertTrue(url, url.startsWith("https://api.sample-service.example/web/payment/authentication?"));
        assertTrue(url, url.contains("uno=1001"));
        page.finish();
        driver.await(ReceivershipActivity.class);

        earnings.findViewById(R.id.receivership_recent_payments_area).performClick();
        page = driver.await(PublicWebviewActivity.class);
        assertTrue(SettingsTest.loaded(page, R.id.event_webview).startsWith("https://api.sample-service.example/web/payment/paymentLog?"));
        // The payment log page stays open after loading.
        assertFalse(page.isFinishing());
    }

    @Test
    public void thePayoutRowOfAUserWithoutEarningsAsksWhetherSettingIsOpen() throws Exception {
        SettingsActivity settings = SettingsTest.openSettings(driver, server, "1002");
        settings.findViewById(R.id.settings_receivership_layout).performClick();
        ReceivershipActivity earnings = driver.await(ReceivershipActivity.class);
        // Opening earnings for a user without any shows a dialog at once.
        assertTrue(driver.answer(AlertDialog.BUTTON_POSITIVE).toString().contains("No earnings"));
        earnings.findViewById(R.id.receivership_payments_info_area).performClick();
        PublicWebviewActivity page = driver.await(PublicWebviewActivity.class);
        // For this user the payout row first asks the server, with the uno, whether setting is
        // available, then opens the authentication page.
        assertEquals("1002", server.last("/api/v1/profit/checkSettingAvailability").param("uno"));
        String url = SettingsTest.loaded(page, R.id.event_webview);
        assertTrue(url, url.startsWith("https://api.sample-service.example/web/payment/authentication?") && url.contains("uno=1002"));
    }

    @Test
    public void aShortListKeepsItsLastRowAtTheEnd() throws Exception {
        // Seeds seven watched videos for user 1001, ids 5001 to 5007, with times 0 to 6.
        for (int i = 0; i < 7; i++) {
            com.google.gson.JsonObject w = new com.google.gson.JsonObject();
            w.addProperty("uno", "1001");
            w.addProperty("videoId", 5001 + i);
            w.addProperty("time", i);
            server.table("watched").add(w);
        }
        // Removing index 8 until eight rows remain cuts the notifications to one short page.
        while (server.table("notifications").size() > 8) {
            server.table("notifications").remove(8);
        }
        SettingsActivity settings = SettingsTest.openSettings(driver, server, "1001");
        settings.findViewById(R.id.settings_recent_layout).performClick();
        RecyclerView recent = list(driver.await(RecentVideoActivity.class), R.id.rencent_video_listarea);
        // Seven rows and no loading row, because the list is shorter than a page.
        assertTrue(driver.until(5000, () -> recent.getAdapter().getItemCount() == 7));
        recent.scrollBy(0, 100000);
        // Recent videos page by number, so the next request asks for page 1.
        assertTrue(driver.until(5000, () -> "1".equals(server.last("/api/v1/video/recentWatchedVideos").param("pageNum"))));
        driver.until(500, () -> false);
        // An empty next page leaves the seven rows in place.
        assertEquals("the end of the list", 7, recent.getAdapter().getItemCount());
        driver.top().finish();

        RecyclerView alarms = alarms(driver.await(SettingsActivity.class));
        assertTrue(driver.until(5000, () -> alarms.getAdapter().getItemCount() == 8));
        alarms.scrollBy(0, 100000);
        // Notifications page by token, which equals the eight rows already loaded.
        assertTrue(driver.until(5000, () -> "8".equals(server.last("/api/v1/log/notificationLogList").param("pageToken"))));
        driver.until(500, () -> false);
        // The row count holds at eight once the end is reached.
        assertEquals("the end of the list", 8, alarms.getAdapter().getItemCount());
    }
}
