/*
 * Drives the app from its launcher through AppDriver against the ApiServer from
 * TestSupport.server(), one start path per test: first run through consent, two dialogs and the
 * walkthrough to home, auto-login with a stored token, a refused token, a forced update and a
 * service shutdown. Each test writes the stored settings through TestSupport and any server config
 * before driver.launch(), so the launch already sees them. Requests answer on other threads, so
 * checks on the server's record wait with driver.until instead of asserting at once.
 */
package com.norremex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CompoundButton;
import com.norremex.android.membership.LoginInfo;
import com.norremex.standin.ApiServer;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-7: the app started from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Replaced in setUp for each test, so a change to server.db in one test starts from fresh seed
     * data in the next.
     */
    private ApiServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    @Test
    public void firstRunGoesThroughConsentPushConsentAndWalkthroughToHome() throws Exception {
        TestSupport.freshInstall();
        // The logo belongs to the first activity launch() opens, and it is kept here because that
        // screen is gone once consent is on top.
        android.widget.ImageView logo = driver.launch().findViewById(R.id.intro_norremex_logo);

        AuthAgreeActivity consent = driver.await(AuthAgreeActivity.class);
        assertTrue("the splash shows its logo", logo.getDrawable() != null && logo.isShown() && logo.getWidth() > 0);
        consent.findViewById(R.id.auth_ok_btn).performClick();
        // With the cell switch off, a tap on agree leaves the consent screen open.
        assertFalse("agree is refused while the cell switch is off", consent.isFinishing());
        ((CompoundButton) consent.findViewById(R.id.auth_cell_switch)).setChecked(true);
        consent.findViewById(R.id.auth_ok_btn).performClick();

        // The first dialog is accepted. The second one's message comes back from answer() and must
        // contain today's date as yyyy-MM-dd, e.g. 2024-05-01 in that form.
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        CharSequence receipt = driver.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(receipt.toString().contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(AppConfig.getInstance().isPushOn());
        assertTrue(AppConfig.getInstance().isMarketingPushOn());

        WalkThroughActivity walkthrough = driver.await(WalkThroughActivity.class);
        walkthrough.findViewById(R.id.walkthrough_next_btn).performClick();
        walkthrough.findViewById(R.id.walkthrough2_start_btn).performClick();

        MainActivity main = driver.await(MainActivity.class);
        // Up to 10000 ms of app time for the home list to fill with a row title from the seed
        // data.
        assertTrue("home rows from the stand-in", driver.until(10000,
                () -> AppDriver.texts(main.getWindow().getDecorView()).contains("Morning run by the river")));
        assertFalse(AppConfig.getInstance().isAppFirst());
        // server.last gives the latest recorded request to that path, or null when none came.
        assertNotNull(server.last("/api/v1/loading"));
    }

    @Test
    public void laterRunLogsInWithTheStoredToken() throws Exception {
        TestSupport.returningUser("tok-ada-1001");
        driver.launch();

        driver.await(MainActivity.class);
        assertTrue(LoginInfo.getInstance().isLoggedIn());
        assertEquals("1001", LoginInfo.getInstance().uno);
        // The push registration request is sent asynchronously after login, so it is awaited, and
        // the second lookup then reads the same request's uno parameter.
        assertTrue(driver.until(5000, () -> server.last("/api/v1/push/on") != null));
        assertEquals("1001", server.last("/api/v1/push/on").param("uno"));
    }

    @Test
    public void aRefusedTokenLogsOutAndSwitchesAutoLoginOff() throws Exception {
        // A token the server does not accept: the app still reaches home, but logged out and with
        // auto-login turned off.
        TestSupport.returningUser("tok-expired");
        driver.launch();

        driver.await(MainActivity.class);
        assertFalse(LoginInfo.getInstance().isLoggedIn());
        assertFalse(AppConfig.getInstance().isAutoLogin());
        assertTrue(driver.until(5000, () -> server.last("/api/v1/push/off") != null));
    }

    @Test
    public void aNewerAppVersionForcesTheUpdateThroughTheStore() throws Exception {
        // A newer version in the server config than the app's own triggers the forced-update alert
        // before any login.
        server.db.getAsJsonObject("config").addProperty("appVersion", "1.3.0");
        TestSupport.returningUser("tok-ada-1001");
        driver.launch();

        // answer() returns the alert's message. top() is read first, while the activity is still
        // showing.
        assertEquals(driver.top().getString(R.string.force_update_message), driver.answer(AlertDialog.BUTTON_POSITIVE).toString());
        // A null top means follow() popped every finished activity, so the app has closed.
        assertTrue(driver.until(2000, () -> driver.top() == null));
        // The store intent has no component, so follow() put it in elsewhere instead of opening
        // it.
        assertEquals("market://details?id=com.norremex.android", driver.elsewhere.get(0).getData().toString());
        assertFalse("no auto-login after the update alert", LoginInfo.getInstance().isLoggedIn());
    }

    @Test
    public void serviceSwitchedOffShowsTheStopAlert() throws Exception {
        // The "Y" flag in the server config makes the app stop at a dialog on its intro screen
        // without going further.
        server.db.getAsJsonObject("config").addProperty("serviceOff", "Y");
        TestSupport.freshInstall();
        driver.launch();

        assertTrue(driver.until(10000, () -> driver.dialog() != null));
        assertEquals(driver.top().getString(R.string.service_app_end),
                org.robolectric.Shadows.shadowOf(driver.dialog()).getMessage().toString());
        assertTrue(driver.top() instanceof IntroActivity);
    }
}
