/*
 * Extends ViewPager so it moves forward one page every duration milliseconds with a slower,
 * decelerating slide. A Handler message loop does the stepping: each SCROLL_MESSAGE moves to the
 * page after the last selected one and queues the next message. onPageSelected keeps
 * currentPosition in step with manual swipes. A touch pauses the loop and lifting the finger
 * resumes it. Detaching from the window drops the pending message but leaves autoScrolling set, so
 * reattaching starts the loop again.
 */
package com.norremex.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
    private int currentPosition;
    private long duration;
    private boolean autoScrolling = false;
    private boolean stoppedByTouch = false;

    private static final int SCROLL_MESSAGE = 0x1;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrollStateChanged(int state) {}

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        public void onPageSelected(int position) {
            currentPosition = position;
        }
    };

    /**
     * Bound to the Looper of the thread that builds the view. Each message re-arms the loop
     * through startAutoScroll, so the loop runs until stopAutoScroll or a detach removes the
     * pending message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SCROLL_MESSAGE:
                    int position = currentPosition + 1;

                    setCurrentItem(position, true);
                    startAutoScroll();
                    break;
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Default gap between page moves is 2000 ms, while the slide itself takes 500 ms through
        // SlowScroller.
        duration = 2000;

        addOnPageChangeListener(pageChangeListener);
        replaceScroller();
    }

    /**
     * Replaces ViewPager's private mScroller field by reflection; if the field is missing or can't
     * be set, the stack trace is printed and the stock scroller stays.
     */
    private void replaceScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");

            scrollerField.setAccessible(true);
            scrollerField.set(this,new SlowScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startAutoScroll() {
        if (handler != null) {
            // Removing any pending message first keeps at most one tick queued, so calling this
            // twice does not double the scroll rate.
            handler.removeMessages(SCROLL_MESSAGE);
            handler.sendEmptyMessageDelayed(SCROLL_MESSAGE, duration);
        }
        autoScrolling = true;
    }

    public void stopAutoScroll() {
        if (handler != null) {
            handler.removeMessages(SCROLL_MESSAGE);
        }
        autoScrolling = false;
        stoppedByTouch = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrolling) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeMessages(SCROLL_MESSAGE);
        }
        super.onDetachedFromWindow();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (autoScrolling) {
                    // stopAutoScroll clears stoppedByTouch, so the flag is set after it; in the
                    // other order the finger-up branch would never resume scrolling.
                    stopAutoScroll();
                    stoppedByTouch = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stoppedByTouch) {
                    stoppedByTouch = false;
                    startAutoScroll();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public int getmCurPos(){
        return currentPosition;
    }

    public boolean isAutoScrolling() {
        return autoScrolling;
    }

    public class SlowScroller extends Scroller {
        public SlowScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignores the requested duration, so every scroll, timed page moves included, takes
            // 500 ms.
            super.startScroll(startX, startY, dx, dy, 500);
        }
    }

}
