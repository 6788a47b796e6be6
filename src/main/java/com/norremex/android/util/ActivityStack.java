/*
 * Keeps one process-wide list of open Activity instances so that code anywhere can check for them,
 * finish them or drop them. getInstance builds the single holder lazily with a double-checked
 * lock. push, finishActivity and removeActivity edit the list, matching entries by reference
 * identity rather than equals, and the query methods scan it linearly.
 */
package com.norremex.android.util;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityStack {

    private static ActivityStack instance = null;
    private ArrayList<Activity> activities = null;

    private ActivityStack() {
        activities = new ArrayList<Activity>();
    }


    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }


    public void push(Activity activity) {
        // The identity check stops the same instance from being added twice, but two distinct
        // instances of one Activity class can both be held.
        if (!containsActivity(activity)) {
            activities.add(activity);
        }
    }

    public void finishActivity(Activity activity) {
        if (containsActivity(activity)) {
            activity.finish();
            activities.remove(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (containsActivity(activity)) {
            activities.remove(activity);
        }
    }

    public boolean containsActivity(Activity activity) {
        for (Activity activity1 : activities) {
            if (activity1 == activity) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    public boolean hasActivity(Class clazz) {
        for (Activity activity : activities) {
            // Only an exact class match counts, so an instance of a subclass of clazz returns
            // false.
            if (clazz == activity.getClass()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Calls finish on each held activity but leaves the list unchanged; entries leave it only
     * through finishActivity or removeActivity.
     */
    public void finishAll() {
        try {
            for (Activity activity : activities) {
            	if(activity!=null){
            		activity.finish();
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
