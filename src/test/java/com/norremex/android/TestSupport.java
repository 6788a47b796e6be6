package com.norremex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.parser.Profile;
import com.norremex.android.parser.VGsonParser;
import com.norremex.standin.ApiServer;
import java.util.function.BooleanSupplier;

/** Shared set-up for the tests: the backend stand-in and waiting for the app's async work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the backend stand-in with fresh seed data. */
    public static ApiServer server() throws Exception {
        return ApiServer.start();
    }

    /** A fresh install: the app's stored settings at their defaults, nobody logged in. */
    public static void freshInstall() {
        AppConfig.getInstance().saveDefaultConfig2();
        LoginInfo.getInstance().logout();
    }

    /** A later run: consent given, walkthrough seen, auto-login on with the given stored token. */
    public static void returningUser(String token) {
        freshInstall();
        AppConfig.getInstance().setAuthCell(true);
        AppConfig.getInstance().setAppFirst(false);
        AppConfig.getInstance().setUserToken(token);
        AppConfig.getInstance().setAutoLogin(true);
    }

    /** The stand-in's user logged in on this device, as a login answer would leave it. */
    public static Profile loginAs(ApiServer server, String uno) {
        Profile profile = VGsonParser.parse(server.profile(server.user(uno)).toString(), Profile.class);
        LoginInfo.getInstance().markLoggedIn();
        LoginInfo.getInstance().setProfile(profile);
        AppConfig.getInstance().setUserToken(profile.userToken.accessToken);
        AppConfig.getInstance().setAutoLogin(true);
        return profile;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
