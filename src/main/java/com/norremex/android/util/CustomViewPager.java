/*
 * Adds a ViewPager that tracks the selected page and redraws a caller-supplied row of dot
 * indicators to match. Both constructors register a single page-change listener whose
 * onPageSelected stores the position and updates the dots. The dot list and the adapter are set
 * separately, and dots only update once a list has been supplied.
 */
package com.norremex.android.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norremex.android.R;

import java.util.ArrayList;

public class CustomViewPager extends ViewPager {
    /**
     * Kept so setMainHomeAdpter can pass the same adapter to setAdapter.
     */
    private com.norremex.android.MainHomeInvenPagerAdapter mainAdapter;
    private Context context;
    /**
     * Dot index i stands for page i. The list is owned by the caller and only read here.
     */
    private ArrayList<ImageView> dotImageViews;
    private int currentPos;
    private int lastPosition = 0;

    public CustomViewPager(Context context)
    {
        super(context);
        currentPos = 0;
        this.context = context;
        // Field initializers have already run at this point, so the listener exists. Removing it
        // before adding keeps it registered at most once.
        removeOnPageChangeListener(pageChangeListener);
        initListeners();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentPos = 0;
        this.context = context;
        removeOnPageChangeListener(pageChangeListener);
        initListeners();
    }

    final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageSelected(final int position) {
            // Stored before the dots are updated, so getCurPos reflects the selection even if the
            // dot update throws.
            currentPos = position;
            CommonUtils.logDebug("devuser", "pos : "+currentPos);
            try {
                // highlight the dot of the current page
                if (dotImageViews != null && !dotImageViews.isEmpty()) {
                    for (int i = 0; i < dotImageViews.size(); i++) {
                        ImageView imageView = dotImageViews.get(i);
                        // Hidden dots keep their current drawable and are skipped. For example,
                        // with four visible dots and position 2, dot 2 gets the selected drawable
                        // and dots 0, 1 and 3 get the unselected one.
                        if (imageView.getVisibility() == VISIBLE) {
                            if (i == position) {
                                imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.pager_indicator_select));
                            } else {
                                imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.pager_indicator_unselect));
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public void setDotImageViews(ArrayList<ImageView> dotImageViews) {
        this.dotImageViews = dotImageViews;
    }

    public int getCurPos() {
        return currentPos;
    }

    private void initListeners() {
        addOnPageChangeListener(pageChangeListener);
    }

    public void setMainHomeAdpter(com.norremex.android.MainHomeInvenPagerAdapter adapter) {
        this.mainAdapter = adapter;
        setAdapter(mainAdapter);
    }
}
