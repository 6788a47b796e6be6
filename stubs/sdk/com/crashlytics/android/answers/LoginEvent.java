// Stand-in for the Fabric Answers SDK, which no registry serves: an event that is recorded nowhere.
package com.crashlytics.android.answers;

public class LoginEvent {
    public LoginEvent putMethod(String method) {
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        return this;
    }

    public LoginEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
