// Stand-in for the Crashlytics SDK, which no registry serves: a kit that records no crash.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics extends io.fabric.sdk.android.Kit {
    public static class Builder {
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
