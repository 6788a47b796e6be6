/*
 * Scrolls the editor's timelines together as one horizontal strip. A vertical container holds one
 * row per track: video, music, product and subtitle, in that order when all are set. Each row
 * wraps its track between two spacers half a screen wide, so both ends of a track can scroll to
 * the screen's center. Scroll offsets convert to time at 4000 progress units per SCALE_WIDTH
 * pixels, and a userScrolling flag, set by touch and cleared 500 ms after the last scroll change,
 * tells the scroll listener whether a move came from the user.
 */
package com.norremex.android.editing.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norremex.android.util.CommonUtils;

public class ScrollerView extends HorizontalScrollView {

    /**
     * Pixels per 4000 progress units; BgmLayer reads the same value to size its bars.
     */
    public static int SCALE_WIDTH = 256;
    public static int SCALE_HEIGHT = 144;

    private final String logTag = "ScrollerView";
    private LinearLayout container;
    private Context context;
    private VideoTimelineView videoTimeLine = null;
    private BgmLayer bgmTimeLine = null;
    private SubtitleTrackLayout subtitleTimeLine = null;
    private ProductLayerContainer productTimeLine = null;

    private boolean userScrolling = false; // Track whether the scroll is caused by user interaction
    private Handler handler = null;
    /**
     * Clears userScrolling once scrolling has been idle for the delay set in onScrollChanged.
     */
    private Runnable resetScrollingRunnable;
    public ScrollListener scrollListener = null;

    private Runnable scrollRightRunnable;
    private Runnable scrollLeftRunnable;
    /**
     * Set while an auto-scroll loop is posted, so a second start call adds no extra loop.
     */
    private boolean autoScrolling = false;

    // constructor
    public ScrollerView(Context context)
    {
        super(context);
        this.context = context;
        // All three constructors build the same three runnables, so a change to one must be made
        // in each.
        resetScrollingRunnable = new Runnable() {
            @Override
            public void run() {
                userScrolling = false;
            }
        };
        scrollRightRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick moves 50 units. Example: at scrollX 100 the progress is 1562, which
                // plus 50 gives 1612 and maps back to scrollX 103, so the strip moves about 3 px
                // every 5 ms until stopAutoScroll removes the callback.
                final int SCROLL_SPEED = 50;
                // Clearing the flag makes the listener treat auto-scroll moves as not coming from
                // the user.
                userScrolling = false;
                setProgress(getProgress() + SCROLL_SPEED);
                handler.postDelayed(scrollRightRunnable, 5);
            }
        };
        scrollLeftRunnable = new Runnable() {
            @Override
            public void run() {
                final int SCROLL_SPEED = 50;
                userScrolling = false;
                // Going left the rounding differs: scrollX 100 gives 1562 - 50 = 1512, which maps
                // to scrollX 96, a 4 px step.
                setProgress(getProgress() - SCROLL_SPEED);
                handler.postDelayed(scrollLeftRunnable, 5);
            }
        };
        initLayout();
    }
    public ScrollerView(Context context, AttributeSet attr)
    {
        super(context, attr);
        this.context = context;
        resetScrollingRunnable = new Runnable() {
            @Override
            public void run() {
                userScrolling = false;
            }
        };
        scrollRightRunnable = new Runnable() {
            @Override
            public void run() {
                final int SCROLL_SPEED = 50;
                userScrolling = false;
                setProgress(getProgress() + SCROLL_SPEED);
                handler.postDelayed(scrollRightRunnable, 5);
            }
        };
        scrollLeftRunnable = new Runnable() {
            @Override
            public void run() {
                final int SCROLL_SPEED = 50;
                userScrolling = false;
                setProgress(getProgress() - SCROLL_SPEED);
                handler.postDelayed(scrollLeftRunnable, 5);
            }
        };
        initLayout();
    }

    public ScrollerView(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
        this.context = context;
        resetScrollingRunnable = new Runnable() {
            @Override
            public void run() {
                userScrolling = false;
            }
        };
        scrollRightRunnable = new Runnable() {
            @Override
            public void run() {
                final int SCROLL_SPEED = 50;
                userScrolling = false;
                setProgress(getProgress() + SCROLL_SPEED);
                handler.postDelayed(scrollRightRunnable, 5);
            }
        };
        scrollLeftRunnable = new Runnable() {
            @Override
            public void run() {
                final int SCROLL_SPEED = 50;
                userScrolling = false;
                setProgress(getProgress() - SCROLL_SPEED);
                handler.postDelayed(scrollLeftRunnable, 5);
            }
        };
        initLayout();
    }

    private void initLayout()
    {
        container = new LinearLayout(context);
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams( layoutParam );
        container.setOrientation( LinearLayout.VERTICAL );
        addView(container);
        setHorizontalScrollBarEnabled(false);
        // Created without a Looper argument, so it posts to the looper of the thread that builds
        // the view.
        handler = new Handler();
    }

    /**
     * Puts a spacer half the display width at the start and at the end of a row.
     */
    private void setMargin(LinearLayout layTop)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Both spacers share this one LayoutParams object.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width/2, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout emptySpace1 = new RelativeLayout(context);
        emptySpace1.setLayoutParams(lp);

        RelativeLayout emptySpace2 = new RelativeLayout(context);
        emptySpace2.setLayoutParams(lp);
        layTop.addView( emptySpace1 , 0);
        layTop.addView( emptySpace2 , layTop.getChildCount() );
    }

    public void setVideoTimeLine(VideoTimelineView videoTimeLine)
    {
        CommonUtils.logDebug(logTag, "setVideoTimeLine()");
        this.videoTimeLine = videoTimeLine;
        // Passing null only clears the field; a row added earlier stays in the container.
        if( this.videoTimeLine != null )
        {
            LinearLayout layTop = new LinearLayout( context );
            LinearLayout.LayoutParams layTopParams= new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT );
            layTopParams.setMargins(0, 0, 0, CommonUtils.dpToPx(context, 7));
            layTop.setLayoutParams( layTopParams );
            layTop.setOrientation( LinearLayout.HORIZONTAL);
            layTop.addView(this.videoTimeLine);
            setMargin(layTop);
            // The video row always goes on top, at index 0.
            container.addView( layTop , 0 );
        }
    }

    public void removeVideoTimeLine(){
        if (this.videoTimeLine != null) {
            // Removes the wrapping row, spacers included, not just the track view.
            container.removeView((View) videoTimeLine.getParent());
            videoTimeLine = null;
        }
    }

    public void setBGMTimeLine(BgmLayer bgmTimeLine)
    {
        CommonUtils.logDebug(logTag, "setBGMTimeLine()");
        this.bgmTimeLine = bgmTimeLine;
        if( this.bgmTimeLine != null )
        {
            LinearLayout layTop = new LinearLayout( context );
            LinearLayout.LayoutParams layTopParams= new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT );
            layTopParams.setMargins(0, 0, 0, 0);
            layTop.setLayoutParams( layTopParams );
            layTop.setOrientation(LinearLayout.HORIZONTAL);
            layTop.addView(this.bgmTimeLine);
            setMargin(layTop);
            // With more than one row the music row goes at index 1, right under the video row;
            // with one row or none it is appended.
            if (container.getChildCount() > 1)
                container.addView(layTop, 1);
            else
                container.addView( layTop );
        }
    }

    public void removeBgmTimeLine(){
        if(this.bgmTimeLine != null) {
            container.removeView((View)bgmTimeLine.getParent());
            bgmTimeLine = null;
        }
    }

    public void setSubtitleTimeLine(SubtitleTrackLayout subtitleTimeLine)
    {
        CommonUtils.logDebug(logTag, "setSubtitleTimeLine()");
        this.subtitleTimeLine = subtitleTimeLine;
        if (this.subtitleTimeLine != null)
        {
            LinearLayout layTop = new LinearLayout(context);
            LinearLayout.LayoutParams layTopParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layTopParams.setMargins(0, 0, 0, 0);
            layTop.setLayoutParams(layTopParams);
            layTop.setOrientation(LinearLayout.HORIZONTAL);
            layTop.addView(this.subtitleTimeLine);
            setMargin(layTop);
            // The subtitle row is always appended as the bottom row.
            container.addView(layTop);
        }
    }

    public void removeSubtitleTimeLine(){
        if(this.subtitleTimeLine != null) {
            container.removeView((View)subtitleTimeLine.getParent());
            subtitleTimeLine = null;
        }
    }

    public void setProductTimeLine(ProductLayerContainer productTimeLine)
    {
        CommonUtils.logDebug(logTag, "setProductTimeLine()");
        this.productTimeLine = productTimeLine;
        if( productTimeLine != null )
        {
            LinearLayout layTop = new LinearLayout( context );
            LinearLayout.LayoutParams layTopParams= new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT );
            layTopParams.setMargins(0, 0, 0, 0);
            layTop.setLayoutParams( layTopParams );
            layTop.setOrientation( LinearLayout.HORIZONTAL );
            layTop.addView(this.productTimeLine);
            setMargin( layTop );
            // With one row the product row is appended. With two rows it follows the music row if
            // music is set, otherwise it goes at index 1 above the other row. With three or more
            // rows it goes at index 2, after video and music.
            if (container.getChildCount() == 1)
                container.addView( layTop );
            else if( container.getChildCount() == 2){
                if( this.bgmTimeLine != null )
                    container.addView( layTop );
                else
                    container.addView( layTop , 1 );
            }
            else
                container.addView( layTop , 2 );
        }
    }

    public void removeProductTimeLine(){
        if(this.productTimeLine != null) {
            container.removeView((View)productTimeLine.getParent());
            productTimeLine = null;
        }
    }

    public VideoTimelineView getVideoTimeLine()
    {
        return this.videoTimeLine;
    }


    /**
     * Example: 256 px of scroll gives 256 * 4000 / 256 = 4000 units.
     */
    public int getProgress() {
        return (int) (getScrollX() * (4000f / SCALE_WIDTH));
    }

    public void setProgress(int progress) {
        int scrollX = progressToScroll(progress);
        scrollTo(scrollX, 0);
    }

    /**
     * The reverse of getProgress; fractions of a pixel are truncated.
     */
    public int progressToScroll(int progress) {
        return (int) (progress * (SCALE_WIDTH / 4000f));
    }

    public void startScrollRight() {
        if (!autoScrolling) {
            // A start call made while either loop runs is ignored until stopAutoScroll clears the
            // flag.
            handler.post(scrollRightRunnable);
            autoScrolling = true;
        }
    }

    public void startScrollLeft() {
        if (!autoScrolling) {
            handler.post(scrollLeftRunnable);
            autoScrolling = true;
        }
    }

    /**
     * Removes both loops, so it can be called whichever direction is running or when none is.
     */
    public void stopAutoScroll() {
        handler.removeCallbacks(scrollRightRunnable);
        handler.removeCallbacks(scrollLeftRunnable);
        autoScrolling = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Scroll changes that keep coming after the finger lifts, such as a fling, keep pushing
        // the reset back, so the flag stays set until movement has stopped for 500 ms.
        if (userScrolling) {
            // Remove and post the Runnable to the Handler to set userScrolling to false after 500ms
            handler.removeCallbacks(resetScrollingRunnable);
            handler.postDelayed(resetScrollingRunnable, 500); // 500ms delay
        }

        if (scrollListener != null)
            scrollListener.onScrolled(l, t, oldl, oldt, userScrolling);
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setOnScrollChangedListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt, boolean isUserInteracted);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only DOWN and MOVE set the flag; UP leaves it for the delayed reset to clear.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            userScrolling = true;
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            userScrolling = true;
        }
        return super.onTouchEvent(ev);
    }

}
