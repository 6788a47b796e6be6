package com.norremex.android;

import android.os.Looper;
import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The device's clock for the tests and the start command (set in robolectric.properties):
 * Robolectric's paused clock, except that SystemClock.sleep on a thread other than the main one
 * waits, as a phone's worker thread does. Robolectric's returns at once there, so the player's
 * poll threads posted to the main looper without pause.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        if (Looper.getMainLooper().isCurrentThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        boolean interrupted = false; // as on the device, an interrupt waits for the next interruptible call
        for (long end = System.currentTimeMillis() + millis, left = millis; left > 0; left = end - System.currentTimeMillis()) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
