/*
 * Estimates what percentage of a view's height is visible by using getLocalVisibleRect, and stores
 * a list position that defaults to -1. A single Rect is reused across calls.
 */
package com.norremex.android.list.home;

import android.graphics.Rect;
import android.view.View;

public class VisibilityTracker {
    private final Rect visibleRect = new Rect();
    private int position = -1;

    private boolean isBottomPartlyVisible(final int height) {
        return visibleRect.bottom > 0 && visibleRect.bottom < height;
    }

    private boolean isTopCut() {
        return visibleRect.top > 0;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns 100 for a null view or a fully visible one. For a height of 200, a visible top of 50
     * gives (200-50)*100/200 = 75, and a visible bottom of 120 gives 60. Integer division
     * truncates, so 199 of 200 pixels gives 99.
     */
    public int getVisiblePercent(final View view) {
        int percentVisible = 100;

        if (view != null) {
            view.getLocalVisibleRect(visibleRect);

            final int height = view.getHeight();

            if (isTopCut()) {
                percentVisible = (height - visibleRect.top) * 100 / height;
            } else if (isBottomPartlyVisible(height)) {
                percentVisible = visibleRect.bottom * 100 / height;
            }
        }

        return percentVisible;
    }
}
