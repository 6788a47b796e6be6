package com.norremex.android;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Lets the app's HTTP requests that a test left under way end before the next test sets up its
 * application: a request thread still running then meets no application (Robolectric clears it
 * while it sets up) and its failure is charged to the next test.
 */
public class RequestsSettle extends RunListener {
    @Override
    public void testFinished(Description description) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && requestRunning()) {
            Thread.sleep(20);
        }
    }

    /** Whether one of the app's HTTP request threads is still running. */
    static boolean requestRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("HttpRequest".equals(t.getName()) && t.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
