// Stand-in for the Fabric Answers SDK, which no registry serves: an event that is recorded nowhere.
package com.crashlytics.android.answers;

public class SignUpEvent {
    public SignUpEvent putMethod(String method) {
        return this;
    }

    public SignUpEvent putSuccess(boolean success) {
        return this;
    }

    public SignUpEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
