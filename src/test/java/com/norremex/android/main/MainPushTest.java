/*
 * Robolectric tests of push handling, run against a local ApiServer with the network marked online
 * before each test. deliver() turns key/value pairs into a Bundle and hands it straight to a newly
 * created GCMListenerService. tapNotification() fires the content intent of the notification
 * posted under id 2321. It checks that the intent first reaches PendingActivity, which must finish
 * at once, and returns whatever that activity started next. The tests cover storing the
 * registration token, the answer the app posts for a push, which switches let a notification show,
 * and where a tap lands.
 */
package com.norremex.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.norremex.android.AppConfig;
import com.norremex.android.AppDriver;
import com.norremex.android.FragmentStackManager;
import com.norremex.android.MainActivity;
import com.norremex.android.PendingActivity;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.fragment.CategoryFragment;
import com.norremex.android.gcm.GCMListenerService;
import com.norremex.android.gcm.RegistrationIntentService;
import com.norremex.android.util.ActivityStack;
import com.norremex.standin.ApiServer;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 16: push token registration, a push message's notification and its landing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp", shadows = MainKit.PlayServicesPresent.class)
public class MainPushTest {
    private ApiServer server;
    private final AppDriver driver = new AppDriver();
    /**
     * Looked up once per test instance; JUnit builds a new instance for each test, so each test
     * reads the shadow of the current application's manager.
     */
    private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        MainKit.online(true);
    }

    /** A push as GCM delivers it to the app's listener service. */
    private static void deliver(String... keysAndValues) {
        Bundle push = new Bundle();
        // Reads the arguments in pairs: even index is the key, the next is the value. An odd count
        // throws ArrayIndexOutOfBoundsException on the last i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            push.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // create() runs the service's onCreate, and the message is handed over directly, with
        // "/topics/global" as the sender.
        Robolectric.buildService(GCMListenerService.class).create().get().onMessageReceived("/topics/global", push);
    }

    /** The notification's tap, as far as PendingActivity's hand-off. */
    private Intent tapNotification() throws Exception {
        // Fails with a NullPointerException on the next line if nothing was posted under that id.
        Notification n = shadowOf(notifications).getNotification(2321);
        n.contentIntent.send();
        // Sending the PendingIntent only queues the start; idling the main looper lets it run
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toPending = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PendingActivity.class.getName(), toPending.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its hand-off runs and
        // it is already finishing afterwards.
        Activity pending = Robolectric.buildActivity(PendingActivity.class, toPending).setup().get();
        assertTrue(pending.isFinishing());
        return shadowOf(pending).getNextStartedActivity();
    }

    @Test
    public void tokenIsStoredAndAPushTapRoutesItsLandingToTheRunningMainScreen() throws Exception {
        MainActivity main = driver.home(server, "1001");
        Intent registration;
        // Main starts several services; this pops them in order, skipping intents without a
        // component, until the registration service's intent turns up.
        do {
            registration = shadowOf(main).getNextStartedService();
        } while (registration.getComponent() == null || !RegistrationIntentService.class.getName().equals(registration.getComponent().getClassName()));
        // handleIntent runs the intent service's work synchronously on this thread, so the token
        // is stored before the next line reads it.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        String token = AppConfig.getInstance().getGcmPushId();
        assertTrue(token, token.startsWith(main.getString(R.string.gcm_SenderId) + ":"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("sentTokenToServer", false));

        deliver("title", "New clip", "message", "Fresh pasta", "isMarketing", "N", "pushIdx", "77", "pushType", "VIDEO",
                "landingType", "1", "landingTarget", "5003");
        // The answer reaches the server asynchronously, so this polls until exactly one record is
        // in the table.
        TestSupport.waitFor("push answer kept", () -> server.table("pushAnswers").size() == 1);
        com.google.gson.JsonObject answer = server.table("pushAnswers").get(0).getAsJsonObject();
        // Joining the three fields into one string makes a single assertion report all of them,
        // e.g. "77 VIDEO <token>".
        assertEquals("77 VIDEO " + token, ApiServer.str(answer, "pushIdx") + " " + ApiServer.str(answer, "pushType") + " " + ApiServer.str(answer, "tokenId"));
        assertEquals("New clip", shadowOf(shadowOf(notifications).getNotification(2321)).getContentTitle());

        Intent toMain = tapNotification();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Drops whatever main had started so far, so the next started activity read below is the
        // one caused by the new intent.
        shadowOf(main).clearNextStartedActivities();
        // onNewIntent is protected on Activity, so it is reached through reflection and made
        // accessible first.
        java.lang.reflect.Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        // Landing type 1 with target 5003 from the push should end at the video detail screen for
        // video 5003.
        onNewIntent.invoke(main, toMain); // singleTask: the running main screen gets the intent
        shadowOf(Looper.getMainLooper()).idle();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(".vplayer.VideoDetailActivity 5003", video.getComponent().getShortClassName() + " " + video.getLongExtra("video_id", -1));
    }

    @Test
    public void aPushTapStartsTheAppThroughIntroWhenItIsNotRunning() throws Exception {
        TestSupport.returningUser("tok-ada-1001");
        deliver("title", "Food", "message", "New food clips", "isMarketing", "N", "pushIdx", "78", "pushType", "CATEGORY",
                "landingType", "10", "landingTarget", "2");
        // ActivityStack keeps its running activities in a private list; emptying it makes the tap
        // take the cold-start path through IntroActivity.
        Field activities = ActivityStack.class.getDeclaredField("activities");
        activities.setAccessible(true);
        ((List<?>) activities.get(ActivityStack.getInstance())).clear(); // a new process: no activity runs
        Intent toIntro = tapNotification();
        assertEquals(".IntroActivity", toIntro.getComponent().getShortClassName());

        // A plain activity pushed on the driver's stack gives the intent a context to start from,
        // as the launcher would.
        driver.stack.push(Robolectric.buildActivity(Activity.class).setup().get());
        driver.stack.peek().startActivity(toIntro);
        driver.await(MainActivity.class);
        // Landing type 10 with target 2 from the push must finally show the category screen.
        assertTrue(driver.until(5000, () -> FragmentStackManager.INSTANCE.getContentFragment() instanceof CategoryFragment));
    }

    @Test
    public void theSwitchesDecideWhichPushesNotifyAndAPushMayHaveNoLanding() throws Exception {
        TestSupport.returningUser("");
        // {general switch, marketing switch, isMarketing, notified}
        String[][] cases = {{"N", "Y", "N", "0"}, {"Y", "N", "Y", "0"}, {"Y", "N", "N", "1"}, {"Y", "Y", "Y", "1"}, {"N", "Y", "Y", "0"}};
        // The cases notify only when the general switch is on and the push is either non-marketing
        // or the marketing switch is on. {"Y","N","Y"} stays silent; {"Y","N","N"} notifies.
        for (String[] c : cases) {
            // Clears earlier rounds so that size() counts only this push's notification.
            notifications.cancelAll();
            AppConfig.getInstance().setPushOn("Y".equals(c[0]));
            AppConfig.getInstance().setMarketingPushOn("Y".equals(c[1]));
            deliver("title", "Hello", "message", "News", "isMarketing", c[2], "pushIdx", "1", "pushType", "NOTICE",
                    "landingType", "6", "landingTarget", "");
            // The joined case, e.g. "Y,N,N,1", is the failure message, so a failing round names
            // itself.
            assertEquals(String.join(",", c), Integer.parseInt(c[3]), shadowOf(notifications).size());
        }
        notifications.cancelAll();
        AppConfig.getInstance().setPushOn(true);
        // No landingType or landingTarget keys at all; the push still notifies.
        deliver("title", "Notice", "message", "No landing", "isMarketing", "N", "pushIdx", "2", "pushType", "NOTICE");
        assertEquals(1, shadowOf(notifications).size());
        // Three answers match the two notifying cases plus the landing-less push, so the silent
        // pushes are expected to post none.
        TestSupport.waitFor("answers", () -> server.received().stream().filter(r -> r.path.equals("/api/v1/push/answer")).count() == 3);
    }
}
