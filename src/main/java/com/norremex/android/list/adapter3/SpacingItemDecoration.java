/*
 * Adds gaps between the cells of a two-item-per-row grid by giving even and odd adapter positions
 * offsets on opposite sides.
 */
package com.norremex.android.list.adapter3;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration{
    private int spacing;
    
    public SpacingItemDecoration(int space) {
        this.spacing = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
            // Even positions get half the spacing on the right and odd positions half on the left,
            // with full spacing below both. A spacing of 10 gives 5 + 5 between columns; a spacing
            // of 5 gives 2 + 2, because of integer division.
            if (parent.getChildAdapterPosition(view)%2 == 0) {
                outRect.right = spacing /2;
                outRect.bottom = spacing;
            } else {
                outRect.left = spacing /2;
                outRect.bottom = spacing;
            }
    }

}
