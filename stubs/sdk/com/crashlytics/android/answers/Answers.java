// Stand-in for the Fabric Answers SDK, which no registry serves: events are recorded nowhere.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
    }

    public void logLogin(LoginEvent event) {
    }

    public void logSignUp(SignUpEvent event) {
    }
}
