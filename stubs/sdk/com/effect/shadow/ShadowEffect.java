// Stand-in for the ShadowEffect library, which no registry serves: the shadow is drawn as the view's
// elevation of the given radius (colour, alpha and animation are not drawn).
package com.effect.shadow;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ShadowEffect {
    private final View view;
    private boolean enabled;
    private int radius;

    private ShadowEffect(View view) {
        this.view = view;
    }

    public static ShadowEffect of(View view) {
        return new ShadowEffect(view);
    }

    public ShadowEffect enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ShadowEffect animated(boolean animated) {
        return this;
    }

    public ShadowEffect radius(int radius) {
        this.radius = radius;
        return this;
    }

    public ShadowEffect alpha(float alpha) {
        return this;
    }

    public ShadowEffect color(int color) {
        return this;
    }

    public void apply() {
        ViewCompat.setElevation(view, enabled ? radius : 0);
    }
}
