// Stand-in for the Google Analytics (Play services) SDK, which no registry serves: hits are sent nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {
    }
}
