/*
 * Wraps one arbitrary data object as a list item, inheriting position and visibility-percentage
 * tracking.
 */
package com.norremex.android.list.home;

public class AnotherItem extends VisibilityTracker {
    private final String tag = "HomeAnotherItem";

    public Object data = null;

    public AnotherItem(Object _data) {
        data = _data;
    }

    public Object getData() {
        return data;
    }

}
