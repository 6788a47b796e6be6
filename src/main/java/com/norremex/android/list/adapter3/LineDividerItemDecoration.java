/*
 * Draws a divider drawable under each visible row of a RecyclerView, spanning the width inside the
 * list's padding. onDrawOver runs after the rows are drawn, so the line is painted on top of them.
 */
package com.norremex.android.list.adapter3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norremex.android.R;

public class LineDividerItemDecoration extends RecyclerView.ItemDecoration{

    private Drawable divider;

    public LineDividerItemDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.settings_list_line_divider);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts at the row's bottom edge plus its bottom margin and is as tall as
            // the drawable; example: bottom 200, margin 0 and height 2 give 200 to 202.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
