/*
 * A base list entry that holds a view type, COMPACT unless a subclass changes it; the three
 * constants double as RecyclerView view types in InstantVideoAdapter.
 */
package com.norremex.android.list.adapter2;

import android.graphics.Rect;

public class ListItem {
    private final Rect bounds = new Rect();

    public static final int VIEW_TYPE_COMPACT = 0;
    public static final int VIEW_TYPE_FULL = 1;
    public static final int VIEW_TYPE_PROGRESS = 2;

    /**
     * Subclasses set their own type in their constructors.
     */
    private int viewType = VIEW_TYPE_COMPACT;

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return this.viewType;
    }

    private boolean isBottomBefore(int boundTopValue) {
        return bounds.bottom > 0 && bounds.bottom < boundTopValue;
    }

    private boolean isTopVisible() {
        return bounds.top > 0;
    }
}
