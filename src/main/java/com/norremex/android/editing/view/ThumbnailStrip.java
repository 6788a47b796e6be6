/*
 * Lays out thumbnail items in a row and scrolls the enclosing HorizontalScrollView while a handle
 * is dragged near its left or right edge. setContainerScrollView and setScrollSensitiveWidth must
 * be called for scrolling to happen. Until then the touch listener does nothing, and a width of 0
 * gives a scroll step of 0.
 */
package com.norremex.android.editing.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal row of thumbnails inside a HorizontalScrollView. Dragging a handle near either edge of
 * the container (within the scroll-sensitive width) scrolls it.
 */
public class ThumbnailStrip extends LinearLayout {
    private HorizontalScrollView containerScrollView = null;
    /**
     * Edge zone width in pixels; each scroll step is a quarter of it.
     */
    private int scrollSensitiveWidth = 0;

    public ThumbnailStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setContainerScrollView(HorizontalScrollView scrollView) {
        this.containerScrollView = scrollView;
    }

    public void setScrollSensitiveWidth(int width) {
        this.scrollSensitiveWidth = width;
    }

    public void addItem(View item, View handle) {
        addView(item);
        handle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (containerScrollView != null && event.getAction() == MotionEvent.ACTION_MOVE) {
                    int[] location = new int[2];
                    containerScrollView.getLocationOnScreen(location);
                    // Converts the finger's screen x into an offset from the container's left
                    // edge.
                    float x = event.getRawX() - location[0];
                    if (x < scrollSensitiveWidth) {
                        // For example, with a width of 80 the strip scrolls 20 pixels left for
                        // each move event inside the left zone.
                        containerScrollView.smoothScrollBy(-scrollSensitiveWidth / 4, 0);
                    } else if (x > containerScrollView.getWidth() - scrollSensitiveWidth) {
                        containerScrollView.smoothScrollBy(scrollSensitiveWidth / 4, 0);
                    }
                }
                // Returns false so the event is not consumed and the handle's own touch handling
                // still runs.
                return false;
            }
        });
    }
}
