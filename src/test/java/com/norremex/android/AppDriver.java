package com.norremex.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app as its user does under Robolectric: starts the launcher activity, lets time pass
 * (timers, requests to the backend stand-in), opens each activity the app starts and hands
 * results back to the activity that asked for them.
 */
public class AppDriver {
    public final Deque<Activity> stack = new ArrayDeque<>();
    /** Intents the app sent to other apps (store, browser, share sheet), oldest first. */
    public final List<Intent> elsewhere = new ArrayList<>();
    private final Map<Activity, ShadowActivity.IntentForResult> startedBy = new HashMap<>();

    /** The manifest's permissions that a device asks the user for at run time (dangerous ones). */
    private static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * Starts the app from the launcher intent, as the launcher does. The manifest's install-time
     * permissions (INTERNET, ...) are granted, as a device grants them when it installs the app,
     * and the app's content providers are created first, as a device creates them when it starts
     * the app's process.
     */
    public Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (String p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (!RUNTIME_PERMISSIONS.contains(p)) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p);
            }
        }
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launch, null);
    }

    /**
     * Starts the app as a returning user (consent given, walkthrough seen) logged in with the
     * stand-in's user of that uno, or logged out for null, and waits for the home screen.
     */
    public MainActivity home(com.norremex.standin.ApiServer server, String uno) throws Exception {
        TestSupport.returningUser(uno == null ? "" : server.user(uno).get("accessToken").getAsString());
        launch();
        return await(MainActivity.class);
    }

    public Activity top() {
        return stack.peek();
    }

    /**
     * Lets up to maxMs of app time pass, in steps, until the condition holds; true if it did. The
     * app's requests run on real threads: while one is still under way when that time is spent,
     * it waits for it (real time, the app's clock stands still) before it gives up.
     */
    public boolean until(long maxMs, BooleanSupplier condition) throws InterruptedException {
        long realEnd = System.currentTimeMillis() + 30000;
        for (long t = 0; ; ) {
            follow();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (t < maxMs) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                t += 100;
            } else if (RequestsSettle.requestRunning() && System.currentTimeMillis() < realEnd) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idle(); // the answer of a request that ended since the last look
                follow();
                return condition.getAsBoolean();
            }
            Thread.sleep(15);
        }
    }

    /** Waits until the given activity class is on top. */
    public <T extends Activity> T await(Class<T> cls) throws InterruptedException {
        if (!until(20000, () -> cls.isInstance(top()))) {
            throw new AssertionError("expected " + cls.getSimpleName() + " on top, found " + top()
                    + (dialog() != null ? " with a dialog open" : ""));
        }
        return cls.cast(top());
    }

    /** The alert dialog on screen, or null. */
    public AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for an alert dialog and clicks one of its buttons (AlertDialog.BUTTON_POSITIVE, ...). */
    public CharSequence answer(int button) throws InterruptedException {
        if (!until(20000, () -> dialog() != null)) {
            throw new AssertionError("no dialog on " + top());
        }
        AlertDialog d = dialog();
        CharSequence message = shadowOf(d).getMessage();
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Opens what the top activity started, and closes finished activities, handing back results. */
    public void follow() {
        for (boolean changed = true; changed && !stack.isEmpty(); ) {
            changed = false;
            Activity top = stack.peek();
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                if (next.intent.getComponent() != null) {
                    open(next.intent, next);
                } else {
                    elsewhere.add(next.intent);
                }
                changed = true;
                continue;
            }
            if (top.isFinishing()) {
                stack.pop();
                ShadowActivity.IntentForResult asked = startedBy.remove(top);
                Activity parent = stack.peek();
                if (asked != null && asked.requestCode >= 0 && parent != null) {
                    shadowOf(parent).receiveResult(asked.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                changed = true;
            }
        }
    }

    private Activity open(Intent intent, ShadowActivity.IntentForResult asked) {
        try {
            ComponentName component = intent.getComponent();
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // an activity below that started this one and finished stays out of the way
            stack.push(activity);
            if (asked != null) {
                startedBy.put(activity, asked);
            }
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts of a screen, one per line, depth-first. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Draws the view into a PNG file. */
    public static void png(View v, File out) throws Exception {
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
