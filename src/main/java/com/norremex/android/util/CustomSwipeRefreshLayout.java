/*
 * Adds a refresh layout that stops intercepting a gesture once it turns into a horizontal drag, so
 * horizontally scrolling children still get it. It also sets a four-color spinner and a spinner
 * offset range. The X position recorded on each down event is the reference point for the check on
 * move events.
 */
package com.norremex.android.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.norremex.android.R;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private final String tag = this.getClass().getSimpleName();
    /**
     * The system's scaled touch slop in pixels. A horizontal move must exceed this before the
     * gesture is handed to the children.
     */
    private int touchSlop;
    /**
     * The X position of the last ACTION_DOWN. Each move's horizontal distance is measured from
     * here.
     */
    private float lastTouchX;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
        setupView(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setColorSchemeResources(R.color.color_color09,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Converts 0 dp and 100 dp into pixels for this screen. These are the spinner's start and
        // end offsets, and passing false means the spinner is not scaled as it appears.
        int start = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        int end = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

        setProgressViewOffset(false, start, end);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The X is read from a copy made with MotionEvent.obtain rather than from the
                    // event itself.
                    lastTouchX = MotionEvent.obtain(event).getX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    final float currX = event.getX();
                    // For example, with a touch slop of 16 px, a down at x=100 and a move to x=120
                    // give a delta of 20. That exceeds the slop, so interception is refused.
                    final float deltaX = currX - lastTouchX;

                    // let horizontal drags pass through to the children
                    if (Math.abs(deltaX) > touchSlop) {
                        return false;
                    }

                    break;
            }


        } catch (Exception e) {
        }

        // Vertical or small moves, and any event whose handling threw, fall through to the normal
        // refresh interception.
        return super.onInterceptTouchEvent(event);
    }
}
