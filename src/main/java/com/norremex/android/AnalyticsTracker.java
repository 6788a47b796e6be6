/*
 * Holds one app-wide Google Analytics Tracker and sends event hits through it. The tracker is
 * built from the R.xml.global_tracker configuration on the first getTracker call, and sendEvent
 * goes through getTracker, so either can be called first.
 */
package com.norremex.android;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {
    private static AnalyticsTracker instance = new AnalyticsTracker();
    private AnalyticsTracker() {}
    public static AnalyticsTracker getInstance() {
        return instance;
    }
    private Tracker tracker;
    /**
     * Synchronized so two first calls cannot build two trackers. The Context is used only on that
     * first call and ignored afterwards.
     */
    synchronized public Tracker getTracker(Context context) {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
    // 이벤트 전송
    public void sendEvent(Context context, String category, String action, String label) {
        getTracker(context).send(new HitBuilders.EventBuilder()
                .setCategory(category) // 이벤트 카테고리
                .setAction(action) // 어떤 이벤트인지
                .setLabel(label) // 세부 내용
                .build());
    }
}
