/*
 * Drives the settings screen, and the web pages reached from it, under Robolectric. AppDriver
 * moves between activities, and the ApiServer from TestSupport records every request the app
 * makes. Each test reaches a screen by clicking as a user would, then acts through rows, the popup
 * or the JavaScript bridge. It then checks the AppConfig and LoginInfo state, the recorded request
 * paths and parameters, and which activity comes to the top. driver.until polls wherever a result
 * arrives on another thread or only after the looper runs.
 */
package com.norremex.android.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.Manifest;
import android.app.*;
import android.content.pm.*;
import android.webkit.*;
import android.widget.*;
import com.google.gson.*;
import com.norremex.android.*;
import com.norremex.android.membership.*;
import com.norremex.android.network.*;
import com.norremex.android.util.*;
import com.norremex.android.webview.*;
import com.norremex.standin.*;
import java.io.*;
import java.net.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

/** Job 24 and the web pages (job 35). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Replaced in setUp before every test; tests read its recorded requests through last and
     * received, and seed its db.
     */
    private ApiServer server;
    /**
     * JUnit builds a new test instance for each test method, so each test starts with its own
     * driver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** Home's menu button opens Settings for the given user (null: logged out). */
    static SettingsActivity openSettings(AppDriver driver, ApiServer server, String uno) throws Exception {
        // The settings screen is reached only by the menu button on home, so the home screen for
        // this user is built first against the same server.
        MainActivity main = driver.home(server, uno);
        main.findViewById(R.id.home_search_btn_menu).performClick();
        SettingsActivity settings = driver.await(SettingsActivity.class);
        // A dialog left up would be the one driver.dialog and driver.answer find in later steps,
        // so it is closed before Settings is handed back.
        if (driver.dialog() != null) {
            driver.dialog().dismiss(); // Play services missing, over the home screen
        }
        return settings;
    }

    @Test
    public void switchesBadgeAndLogout() throws Exception {
        SettingsActivity settings = openSettings(driver, server, "1001");
        TextView badge = settings.findViewById(R.id.menu_settings_title_area).findViewById(R.id.component_right_alarm_count);
        // The unread count arrives asynchronously, so the badge is polled for up to 5 s until it
        // reads 23.
        assertTrue("unread count", driver.until(5000, () -> "23".contentEquals(badge.getText())));
        android.view.View title = settings.findViewById(R.id.menu_settings_title_area);
        // Comparing the bell area's left edge with the close area's right edge proves the two do
        // not overlap.
        assertTrue("the bell keeps right of the close button", title.findViewById(R.id.component_right_alarm_area).getLeft()
                >= title.findViewById(R.id.component_left_area).getRight());

        // Each switch reads its current value before the click, so the test holds whatever the
        // stored default is; the click must invert it.
        boolean push = AppConfig.getInstance().isPushOn();
        settings.findViewById(R.id.settings_notification_area).performClick();
        assertEquals(!push, AppConfig.getInstance().isPushOn());
        // The request is sent asynchronously, so the test waits for it to exist before reading its
        // parameter; when push was false the click must send notificationYn=Y.
        assertTrue(driver.until(5000, () -> server.last("/api/v1/push/on") != null
                && (push ? "N" : "Y").equals(server.last("/api/v1/push/on").param("notificationYn"))));

        boolean marketing = AppConfig.getInstance().isMarketingPushOn();
        settings.findViewById(R.id.settings_marketing_notification_area).performClick();
        // The marketing switch first asks for confirmation; only after the positive answer is the
        // flipped value expected.
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(!marketing, AppConfig.getInstance().isMarketingPushOn());
        // Same endpoint as the push switch, so the latest /api/v1/push/on request is the one the
        // marketing click sent.
        assertTrue(driver.until(5000, () -> (marketing ? "N" : "Y").equals(server.last("/api/v1/push/on").param("marketingYn"))));

        // Counts requests before the Wi-Fi click, so index sent is the first request recorded
        // after it.
        int sent = server.received().size();
        boolean wifi = AppConfig.getInstance().isWifiOnly();
        settings.findViewById(R.id.settings_upload_layout).performClick();
        assertEquals(!wifi, AppConfig.getInstance().isWifiOnly());

        settings.findViewById(R.id.settings_logout_layout).performClick();
        // The login and auto-login flags are cleared at once on click, while the two requests
        // below go out asynchronously.
        assertFalse(LoginInfo.getInstance().isLoggedIn());
        assertFalse(AppConfig.getInstance().isAutoLogin());
        assertTrue(driver.until(5000, () -> server.last("/api/v1/push/off") != null));
        assertEquals("1001", server.last("/api/v1/push/off").param("uno"));
        assertTrue(driver.until(5000, () -> server.last("/api/v1/auth/logout") != null));
        assertEquals("1001", server.last("/api/v1/auth/logout").param("uno"));
        // Compared as sets because the two requests may arrive in either order; their being
        // exactly entries sent and sent + 1 proves the Wi-Fi click sent nothing.
        assertEquals("the Wi-Fi switch stays local", new HashSet<>(Arrays.asList("/api/v1/push/off", "/api/v1/auth/logout")),
                new HashSet<>(Arrays.asList(server.received().get(sent).path, server.received().get(sent + 1).path)));
    }

    @Test
    public void rowsOpenTheirPages() throws Exception {
        SettingsActivity settings = openSettings(driver, server, "1001");
        settings.findViewById(R.id.settings_policy_layout).performClick();
        PublicWebviewActivity page = driver.await(PublicWebviewActivity.class);
        // startsWith leaves room for anything the activity appends after the privacy path.
        assertTrue(loaded(page, R.id.event_webview).startsWith("https://api.service.example/web/policy/privacy"));
        page.onBackPressed();
        // Waiting for Settings to return makes the next click land on a live screen.
        driver.await(SettingsActivity.class);

        settings.findViewById(R.id.settings_cart_layout).performClick();
        ProductWebviewActivity shop = driver.await(ProductWebviewActivity.class);
        // The cart URL is checked on the launching intent's url extra, not on a loaded page.
        assertEquals("https://api.service.example/web/shop/cartInfo", shop.getIntent().getStringExtra("url"));
    }

    static String loaded(android.app.Activity a, int webViewId) {
        // Reads the last URL handed to loadUrl, as recorded by Robolectric's WebView shadow.
        return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void eventPageFromThePopupAndItsBridge() throws Exception {
        String url = "https://api.service.example/web/event/spring";
        JsonObject popup = new JsonObject();
        popup.addProperty("popupImgUrl", "https://api.service.example/img/e1.png");
        popup.addProperty("landingType", "29");
        popup.addProperty("landingTarget", url);
        // Seeds the home popup in the server's config db so that it lands on this page; the
        // returning user's token then launches straight to it.
        server.db.getAsJsonObject("config").add("popup", popup);
        TestSupport.returningUser("tok-ada-1001");
        driver.launch();
        driver.await(EventPopupActivity.class).findViewById(R.id.event_popup_img_frame).performClick();
        EventWebviewActivity event = driver.await(EventWebviewActivity.class);
        assertEquals(url, event.getIntent().getStringExtra("url"));
        // The event page is expected to be opened with the POST send type.
        assertEquals(HttpRequest.RequestMethod.SEND_POST, event.getIntent().getSerializableExtra("send_type"));
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes Scanner return the whole page as one token; the
            // goMenu('16' call it must contain is the one called on the bridge below.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Interface.goMenu('16'"));
        }

        // The bridge registered on the event WebView under the name Interface is called directly,
        // as the page's script would.
        WebJsBridge bridge = (WebJsBridge) shadowOf((WebView) event.findViewById(R.id.event_webview)).getJavascriptInterface("Interface");
        // Menu code 26 with a URL opens PromotionWebviewActivity, which loads that URL.
        bridge.goMenu("26", "https://api.service.example/web/promotion/summer");
        PromotionWebviewActivity promotion = driver.await(PromotionWebviewActivity.class);
        assertEquals("https://api.service.example/web/promotion/summer", loaded(promotion, R.id.event_webview));
        promotion.onBackPressed();
        driver.await(EventWebviewActivity.class);
        // Menu code 16 with an empty URL leads to Settings, the same call the page itself makes.
        bridge.goMenu("16", "");
        driver.await(SettingsActivity.class);
    }

    @Test
    public void cameraMenuShowsTheCameraGuide() throws Exception {
        MainActivity main = driver.home(server, "1001");
        // Grants the camera feature, all four permissions and the app's own three auth flags
        // before the click.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConfig.getInstance().setAuthCamera(true);
        AppConfig.getInstance().setAuthStorage(true);
        AppConfig.getInstance().setAuthMic(true);
        main.findViewById(R.id.bottom_menu_btn_camera).performClick();
        // The guide WebView is added to the home layout only after the click, so it is polled for
        // up to 3 s.
        assertTrue(driver.until(3000, () -> main.findViewById(R.id.camera_info_webview) != null));
        String url = loaded(main, R.id.camera_info_webview);
        // startsWith leaves the language query value free.
        assertTrue(url, url.startsWith("https://api.videoapp.example/web/camera/info?language="));
        assertTrue(shadowOf((WebView) main.findViewById(R.id.camera_info_webview)).getJavascriptInterface("Interface") instanceof WebJsBridge);
    }
}
