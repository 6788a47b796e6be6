// Stand-in for the Crashlytics SDK, which no registry serves: a kit that records no crash.
package com.crashlytics.android.core;

public class CrashlyticsCore extends io.fabric.sdk.android.Kit {
    public static class Builder {
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
