/*
 * Draws TextView text with an optional outline, switched on and sized and colored from XML
 * attributes. When enabled, onDraw first paints the text in stroke style with strokeColor. It then
 * restores fill style and the original colors and paints again, so the fill lands on top of the
 * outline.
 */
package com.norremex.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norremex.android.R;

public class StrokeTextView extends TextView {

    private boolean strokeEnabled = false;
    private float strokeWidth = 0;
    private int strokeColor;

    /**
     * Reads no attributes, so the stroke stays off.
     */
    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(context, attrs);
    }

    /**
     * Indices 0, 1 and 2 are positions in R.styleable.StrokeTextView, so they
     * must follow its order. Defaults are stroke off, width 0 and color -1 (opaque white).
     */
    protected void readAttributes(Context ctx, AttributeSet attrs){
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        this.strokeEnabled = a.getBoolean(0, false);

        this.strokeWidth = a.getFloat(1, 0);
        this.strokeColor = a.getColor(2, -1);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (this.strokeEnabled) {
            // The whole ColorStateList is saved rather than one color, so state-dependent colors
            // such as pressed or disabled come back intact after the stroke pass.
            ColorStateList states = this.getTextColors();
            this.getPaint().setStyle(Paint.Style.STROKE);
            this.getPaint().setStrokeWidth(this.strokeWidth);
            this.setTextColor(this.strokeColor);
            super.onDraw(canvas);
            this.getPaint().setStyle(Paint.Style.FILL);
            this.setTextColor(states);
        }
        super.onDraw(canvas);
    }

}
