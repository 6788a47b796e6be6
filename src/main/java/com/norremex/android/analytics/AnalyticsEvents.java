/*
 * Sends Answers custom events for main screen areas, video creation routes and categories; every
 * public method goes through log, which builds a CustomEvent with one attribute. The two video
 * creation methods share one event name and differ only in the attribute key.
 */
package com.norremex.android.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * Answers events of the main screen areas and of the ways a video gets made.
 */
public class AnalyticsEvents {

    public static void logMainArea(String area) {
        log("Main Area", "Area", area);
    }

    public static void logCreateCamera(String route) {
        log("Make Video", "Camera", route);
    }

    public static void logCreateProject(String route) {
        log("Make Video", "Project", route);
    }

    public static void logCreateCategory(String category) {
        log("Category", "Name", category);
    }

    private static void log(String event, String key, String value) {
        Answers.getInstance().logCustom(new CustomEvent(event).putCustomAttribute(key, value));
    }
}
