/*
 * Wraps a TabLayout inside a vertical LinearLayout so an optional shadow image can sit right below
 * the tabs. The color setters treat Color.WHITE as a request for the app's default palette color
 * and forward the resolved color to the inner TabLayout. Construction applies those defaults at
 * once.
 */
package com.norremex.android.util;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norremex.android.R;

public class CustomTabLayout extends LinearLayout {
    private TabLayout tabLayout;

    public CustomTabLayout(Context context) {
        super(context);
        initView();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        tabLayout = new TabLayout(getContext());
        // The tabs always sit at index 0, so addShadow's image at index 1 lands directly beneath
        // them.
        addView(tabLayout, 0);

        setSelectedTabIndicatorColor(Color.WHITE);
        setTabTextColors(Color.WHITE, Color.WHITE);
    }

    public void setTabMode(int mode) {
        tabLayout.setTabMode(mode);

        // Forces a redraw of the tabs after the mode change.
        tabLayout.invalidate();
    }

    public void setTabGravity(int gravity) {
        tabLayout.setTabGravity(gravity);
    }

    public void addShadow() {
        ImageView shadowImageView = new ImageView(getContext());
        // Each call adds another shadow view at index 1, above any shadow added earlier.
        shadowImageView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.img_title_shadow));
        addView(shadowImageView, 1);
    }

    // Color.WHITE (-1) stands for the default color
    public void setSelectedTabIndicatorColor(@ColorInt int color) {
        // Because of this mapping, pure white can never be used as the indicator color.
        if(color == Color.WHITE) {
            color = ContextCompat.getColor(getContext(), R.color.color_color09);
        }
        tabLayout.setSelectedTabIndicatorColor(color);
    }

    public void setTabTextColors(@ColorInt int normalColor, @ColorInt int selectedColor) {
        // Each of the two colors is mapped separately. For example, passing (WHITE, WHITE) gives
        // the color06 normal text and the color09 selected text.
        if(normalColor == Color.WHITE) {
            normalColor = ContextCompat.getColor(getContext(), R.color.color_color06);
        }
        if(selectedColor == Color.WHITE) {
            selectedColor = ContextCompat.getColor(getContext(), R.color.color_color09);
        }
        tabLayout.setTabTextColors(normalColor, selectedColor);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        if(color == Color.WHITE) {
            color = ContextCompat.getColor(getContext(), R.color.color_f0f0f0);
        }
        tabLayout.setBackgroundColor(color);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        tabLayout.setupWithViewPager(viewPager);
    }
}
