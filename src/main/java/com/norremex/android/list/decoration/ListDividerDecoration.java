/*
 * Draws a drawable line under list rows and reserves extra bottom space in one case. onDrawOver
 * paints the divider just below each attached child except one child index given at construction,
 * and getItemOffsets compares that same number with the current child count.
 */
package com.norremex.android.list.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norremex.android.R;

public class ListDividerDecoration  extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int lastItemIndex;

    public ListDividerDecoration(Context context, int lastItemIndex) {
        divider = context.getResources().getDrawable(R.drawable.settings_list_line_divider);
        this.lastItemIndex = lastItemIndex;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // Here i indexes the currently attached child views, not adapter positions, so the
            // child that is skipped is the one at index lastItemIndex - 1 among those on screen.
            if ((lastItemIndex - 1) == i) {
                continue;
            }

            View child = parent.getChildAt(i);
            
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

            // The line starts below the child's bottom margin, is as tall as the drawable's
            // intrinsic height, and spans the list's width inside its padding.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
    
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        
        // When the number of attached children equals lastItemIndex, the view being measured gets
        // a 21 pixel bottom offset.
        if (lastItemIndex == parent.getChildCount()) {
            outRect.bottom = 21;
        }
    }
}
