/*
 * Draws a single filled bar whose top edge moves up and down to look like one equalizer band. An
 * ObjectAnimator drives the animProgress property through setAnimProgress, which invalidates the
 * view. onDraw then fills from that Y offset down to the bottom. Each repeat picks a new end
 * value: a random height while animating is set, or the fixed defaultPlayValue otherwise. A
 * measure pass starts the loop, and detaching from the window cancels it.
 */
package com.norremex.android.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.norremex.android.R;

public class EqualizerView extends View {
    /**
     * The top edge of the bar in pixels from the view's top. A larger value gives a shorter bar.
     */
    private float animProgress;
    private ObjectAnimator animator;
    private Paint paint;
    private Context context;
    private final String tag = "EqualizerView";
    private boolean animating = false;
    /**
     * The end value used on each repeat while animating is false. It is used as a raw pixel
     * offset.
     */
    private float defaultPlayValue = 24f;
    private final int animDuration = android.R.integer.config_mediumAnimTime;

    public EqualizerView(Context context) {
        super(context);
        this.context = context;
        setUp(context);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setUp(context);
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setUp(context);
    }

    public void setDefaultPlayValue(float defaultPlayValue) {
        this.defaultPlayValue = defaultPlayValue;
    }

    public static float randomBetween(float min, float max) {
        // Scales Math.random()'s range of 0 up to but not including 1 onto min to max. For
        // example, min 0 and max 24 with a random value of 0.5 gives 12.
        return (float) (min + Math.random() * (max - min));
    }

    public void setEqualizerAnimation(boolean animating) {
        // Only read when the animator repeats, so a change shows up at the next cycle boundary.
        this.animating = animating;
    }

    private void setUp(Context context) {
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(this.context, R.color.color_color01));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStrokeWidth(1);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        paint.setStyle(Paint.Style.FILL);

        int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        try {
            // The property name must match the getAnimProgress and setAnimProgress pair, which the
            // animator calls by reflection. Start and end values of 0 are placeholders until
            // startEqualizer supplies real ones.
            animator = ObjectAnimator.ofFloat(this, "animProgress", 0f, 0f);
            animator.setDuration(duration);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (Build.VERSION.SDK_INT > 10) {
                    if (!animating) {
                        // The next cycle runs from the current position to the fixed value.
                        // Repeating this makes the bar settle at that height.
                        animator.setFloatValues(animProgress, defaultPlayValue);
                    } else {
                        // pick a random bar height for the next cycle
                        float randomValue = DisplayUtil.dpToPx(EqualizerView.this.context, randomBetween(0, 24));
                        animator.setFloatValues(animProgress, randomValue);

                    }
                }
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fills from y = animProgress down to the bottom. For example, with a measured height of
        // 100 and animProgress 24, the drawn bar is 76 px tall.
        canvas.drawRect(0, animProgress, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    public float getAnimProgress() {
        return animProgress;
    }

    public void setAnimProgress(float mAnimProgress) {
        this.animProgress = mAnimProgress;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so a repeat that runs during cancellation would choose the fixed value.
        animating = false;
        if (Build.VERSION.SDK_INT > 10) {
            if (animator != null) {
                animator.cancel();
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each measure pass restarts the infinite animation from the current position toward an
        // offset of 50.
        startEqualizer(50f);
    }

    public void startEqualizer(float repeatVal) {
        try {
            // The new cycle begins at the current animProgress, so restarting does not make the
            // bar jump.
            animator.setFloatValues(animProgress, repeatVal);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
