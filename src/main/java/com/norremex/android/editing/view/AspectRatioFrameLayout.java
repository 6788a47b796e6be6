/*
 * Lets the frame layout measure itself normally and then, once a width-to-height ratio is set and
 * the measured size differs from it by more than one percent, shrinks one side to fit the ratio
 * and measures again with exact sizes.
 */
package com.norremex.android.editing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A {@link FrameLayout} that resizes itself to match a specified aspect ratio.
 */
public final class AspectRatioFrameLayout extends FrameLayout {

    private static final float ASPECT_TOLERANCE = 0.01f;

    private float aspectRatio;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float widthHeightRatio) {
        // A layout pass is requested only when the ratio really changes, so setting the same value
        // again does nothing.
        if (aspectRatio != widthHeightRatio) {
            aspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Zero is the field's default and means no ratio is set, so the normal measurement is
        // kept.
        if (aspectRatio == 0) {

            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = (float) width / height;
        // Example: a target of 16/9 (about 1.778) on a 1000x1000 view gives 1.778 / 1.0 - 1 =
        // 0.778, which is above zero, so the height shrinks to (int) (1000 / 1.778) = 562 while
        // the width stays 1000.
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;
        if (Math.abs(aspectDeformation) <= ASPECT_TOLERANCE) {

            return;
        }


        if (aspectDeformation > 0) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
