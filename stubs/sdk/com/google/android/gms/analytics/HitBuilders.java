// Stand-in for the Google Analytics (Play services) SDK, which no registry serves: builds an event hit that
// is sent nowhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
