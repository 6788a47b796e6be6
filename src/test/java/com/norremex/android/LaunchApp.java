package com.norremex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Intent;
import android.widget.CompoundButton;
import android.view.View;
import com.norremex.android.main.MainKit;
import com.norremex.standin.ApiServer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (README): not part of the test suite (its name matches none of Surefire's
 * patterns). Starts the backend stand-in and the app from its launcher, then acts as a first-time
 * user would until the home screen shows: it agrees to the permissions and to push messages and
 * goes through the walkthrough. The device is a phone with Play services, and it runs the services
 * the app starts (push registration). Prints each screen and its texts and writes a PNG of each under
 * target/launch/.   mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MainKit.PlayServicesPresent.class)
public class LaunchApp {
    private final AppDriver driver = new AppDriver();
    private Activity shown;
    private int screens;

    @Test
    public void launch() throws Exception {
        ApiServer.start();
        driver.launch();
        for (int step = 0; step < 40 && !(shown instanceof MainActivity); step++) {
            driver.until(3000, () -> driver.top() != shown || driver.dialog() != null);
            show(driver.top());
            AlertDialog dialog = driver.dialog();
            if (dialog != null) {
                System.out.println("--- dialog: " + ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText()
                        + " on \"" + org.robolectric.Shadows.shadowOf(dialog).getMessage() + "\"");
                driver.answer(AlertDialog.BUTTON_POSITIVE);
            } else if (shown instanceof AuthAgreeActivity) {
                ((CompoundButton) shown.findViewById(R.id.auth_cell_switch)).setChecked(true);
                shown.findViewById(R.id.auth_ok_btn).performClick();
            } else if (shown instanceof WalkThroughActivity) {
                View next = shown.findViewById(R.id.walkthrough_next_btn);
                (next.isShown() ? next : shown.findViewById(R.id.walkthrough2_start_btn)).performClick();
            }
        }
        driver.until(5000, () -> false);
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<?> service = started.getComponent() == null ? Object.class : Class.forName(started.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService(service.asSubclass(IntentService.class), started).create().handleIntent();
                System.out.println("--- ran " + service.getName() + "; push token: " + AppConfig.getInstance().getGcmPushId());
            }
        }
        show(driver.top());
    }

    private void show(Activity activity) throws Exception {
        if (activity == null) {
            System.out.println("=== the app has closed");
            return;
        }
        boolean same = activity == shown;
        shown = activity;
        if (same && screens > 0 && !(activity instanceof MainActivity)) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        File png = new File(System.getProperty("app.out.dir", "target"),
                "launch/" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        AppDriver.png(decor, png);
        System.out.println("=== screen " + screens + ": " + activity.getClass().getName()
                + "  (" + png.getPath() + ")\n" + AppDriver.texts(decor));
    }
}
