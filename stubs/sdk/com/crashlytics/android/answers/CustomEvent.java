// Stand-in for the Fabric Answers SDK, which no registry serves: an event that is recorded nowhere.
package com.crashlytics.android.answers;

public class CustomEvent {
    public CustomEvent(String name) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
