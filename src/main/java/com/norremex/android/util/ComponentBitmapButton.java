package com.norremex.android.util;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A clickable label with an image that changes while pressed, and that can grow while pressed.
 */
public class ComponentBitmapButton extends TextView {

    private boolean scaleEffect;
    private float pressedScale = 1f;

    public ComponentBitmapButton(Context context) {
        this(context, null);
    }

    public ComponentBitmapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    /** Shows the normal image, or the pressed one while pressed, centred above the text. */
    public void setImageResources(int normalResId, int pressedResId) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(getContext(), pressedResId));
        states.addState(new int[]{}, ContextCompat.getDrawable(getContext(), normalResId));
        setCompoundDrawablesWithIntrinsicBounds(null, states, null, null);
    }

    /** With enabled, the button is drawn scale times its size while pressed. */
    public void setScaleEffect(boolean enabled, float scale) {
        scaleEffect = enabled;
        pressedScale = scale;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        float scale = scaleEffect && pressed ? pressedScale : 1f;
        setScaleX(scale);
        setScaleY(scale);
    }
}
