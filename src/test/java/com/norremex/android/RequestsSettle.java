package com.norremex.android;

import java.util.Map;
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

    /**
     * Whether one of the app's HTTP request threads is still at work. A request thread that waits
     * on its empty queue is left out: Robolectric emptied it at the end of an earlier test, so its
     * request never answers and the thread never ends.
     */
    static boolean requestRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if ("HttpRequest".equals(t.getKey().getName()) && t.getKey().isAlive()
                    && !(t.getKey().getState() == Thread.State.WAITING && waitsOnItsQueue(t.getValue()))) {
                return true;
            }
        }
        return false;
    }

    private static boolean waitsOnItsQueue(StackTraceElement[] stack) {
        for (StackTraceElement e : stack) {
            if (e.getMethodName().equals("nativePollOnce")) {
                return true;
            }
        }
        return false;
    }
}
